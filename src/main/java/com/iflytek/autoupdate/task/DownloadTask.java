package com.iflytek.autoupdate.task;

import com.iflytek.autoupdate.listener.TaskListener;

public interface DownloadTask extends BaseTask {
	void saveFile(String path, byte[] data, String mimeType, boolean overwriteExisting);
	void download(String url, String overrideHeaders, String mimeType, boolean decompress, String md5);
    void setListener(TaskListener listener);
}
