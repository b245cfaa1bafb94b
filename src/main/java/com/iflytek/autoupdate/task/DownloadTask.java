/*
 * A task that downloads or saves a URL to a path, optionally resuming, and reports to a
 * TaskListener.
 */
package com.iflytek.autoupdate.task;

import com.iflytek.autoupdate.listener.TaskListener;

public interface DownloadTask extends BaseTask {
	void saveFile(String url, byte[] data, String savePath, boolean resume);
	void download(String url, String fileName, String savePath, boolean resume, String cookie);
    void setListener(TaskListener listener);
}
