package com.iflytek.autoupdate.factory;

import android.content.Context;

import com.iflytek.autoupdate.download.ByteArrayDownloadTask;
import com.iflytek.autoupdate.download.FileDownloadTask;
import com.iflytek.autoupdate.task.DataTask;
import com.iflytek.autoupdate.task.DownloadTask;

/**
 * 生成器
 * */
public class DownloadFactory {

	/**
	 * 新建一个文件下载器
	 * @param taskID
	 * @param type
	 * @param context
	 * */
	public static DownloadTask createFileDownloader(long taskID, int type, Context context) {
		return new FileDownloadTask(taskID, type, context);
	}

	/**
	 * 新建一个字节下载器（memory参数不影响结果）
	 * @param taskID
	 * @param type
	 * @param memory
	 * @param context
	 * */
	public static DataTask createByteDownloader(long taskID, int type, boolean memory, Context context) {
		return new ByteArrayDownloadTask(taskID, type, context);
	}

}
