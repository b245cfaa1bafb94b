/*
 * Callbacks a download task reports to: progress, a success with response metadata and a temp
 * path, a final path, or a failure.
 */
package com.iflytek.autoupdate.listener;

import com.iflytek.autoupdate.task.DownloadTask;

public interface TaskListener {
	void onFinish(String path, DownloadTask task);
	void onFailure(int errorCode, String message, DownloadTask task);
	void onProgress(long bytesRead, int percent, DownloadTask task);
    void onSuccess(long contentLength, String contentType, String tempPath, String contentDisposition, DownloadTask task);

}
