package com.iflytek.autoupdate.download;

public interface DownloadCallback {

	/**
	 * 在下载开始时被内核调用。
	 * @param contentLength
	 * @param contentType
	 * @param contentUrl
	 * @param contentDisposition
	 * @param saveFileName
	 * @param cookieString
	 * @return 0表示成功，否则为错误码
	 */
	int start(long contentLength, String contentType, String contentUrl,
			String contentDisposition, String saveFileName, String cookieString);

	/**
	 * 下载时被内核调用
	 * 
	 * @param buf
	 *            字节数组
	 * @param length
	 *            字节数组的有效长度
	 * @return 0表示成功，如果已经取消下载，返回-2，否则为错误码
	 */
	int writeData(byte[] buf, int length);

	/**
	 * 下载完成时被内核调用
	 */
	void complete();

	/**
	 * 下载取消时被内核调用
	 */
	void cancel();

	/**
	 * 下载错误时被内核调用
	 * 
	 * @param errorCode
	 *            错误码
	 * @param reason
	 *            错误描述
	 */
	void reportError(int errorCode, String reason);

	/**
	 * 取得下载错误的详细描述
	 * 
	 * @return 错误的详细描述
	 */
	String getErrorMessage();

}
