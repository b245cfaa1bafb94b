package com.iflytek.autoupdate.listener;

import com.iflytek.autoupdate.task.DownloadTask;

public interface TaskListener {
	void onFinish(String message, DownloadTask task);
	void onFailure(int errorCode, String message, DownloadTask task);
	void onProgress(long bytesRead, int percent, DownloadTask task);
    void onSuccess(long bytesRead, String fileSize, String savePath, String url, DownloadTask task);

}
