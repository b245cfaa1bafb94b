/*
 * Collects a whole download into one in-memory byte array and hands it to a DataListener when it
 * completes. start sizes the buffer from the content length, writeData appends each chunk, and
 * complete delivers the buffer. stop raises a cancelled flag that makes writes return -2 and
 * silences listener callbacks; downloadData clears that flag before handing new data to the
 * worker.
 */
package com.iflytek.autoupdate.download;

import android.content.Context;

import com.iflytek.autoupdate.listener.DataListener;
import com.iflytek.autoupdate.task.DataTask;

public class ByteArrayDownloadTask implements DownloadCallback, DataTask {
	/**
	 * 下载的空间
	 */
	private byte[] buffer;	
	
	/**
	 * 已下载的字节数
	 */
	private int bytesWritten;	
		
	/**
	 * 是否已经取消
	 */
	private boolean cancelled;
	
	private long taskId;
	private int type;
	private String errorMessage;
	private DataListener listener;
	private DownloadWorker worker;
	public ByteArrayDownloadTask() {
		this(System.currentTimeMillis(), 0, null);
	}
	public ByteArrayDownloadTask(long id, int type, Context context) {
		this.taskId = id;
		this.type = type;
		if (context != null)
			worker = new DownloadWorker(context, this);
		else
			worker = new DownloadWorker(null, this);
	}
	
	public int start(long contentLength, String contentType, String contentUrl,
			String contentDisposition, String saveFileName, String cookieString) {

		// Lengths above Integer.MAX_VALUE cannot size a Java array. Zero or negative lengths are
		// rejected too, so no buffer exists and later writes fail with 20103.
		if (contentLength > Integer.MAX_VALUE) {
			errorMessage = "http content length is too large";
			return 20103;
		}
		if (contentLength > 0) {
			buffer = new byte[(int)contentLength];
			bytesWritten = 0;
		} else {
			errorMessage = "http content length is not positive";
			return 20103;
		}
		return 0;
	}

	public int writeData(byte[] contentData,int dataLength) {
		if(cancelled){// 取消下载
			return -2;
		}
		if (buffer != null) {
			// Rejects negative lengths and chunks larger than the space left. For example, with a
			// 100-byte buffer holding 90 bytes, a 20-byte chunk exceeds the remaining 10 and
			// returns 20103.
			if (dataLength < 0 || dataLength > buffer.length - bytesWritten) {
				errorMessage = "http content exceeds content length";
				return 20103;
			}
			System.arraycopy(contentData, 0, buffer, bytesWritten, dataLength);

			bytesWritten += dataLength;			
		} else {
			errorMessage = "http content length is not positive";
			return 20103;
		}
		return 0;
	}

	@Override
	public synchronized void stop() {
		cancelled = true;
		worker.cancel();
	}

	@Override
	public void reportError(int errorCode, String reason) {
		// Once stop has run, errors are no longer passed to the listener.
		if(!cancelled && null != listener){
			listener.onError(errorCode, reason, this);
		}
	}

	@Override
	public void setDataListener(DataListener listener) {
		this.listener = listener;
	}

	@Override
	public void downloadData(String url, byte[] data) {
		// Clears the flag so a stopped task can be started again.
		cancelled = false;
		worker.saveBytes(url, data, 4096);	
	}
	@Override
	public long getTaskId() {
		return taskId;
	}
	@Override
	public void complete() {
		// The whole buffer is delivered even if fewer than contentLength bytes arrived. Because
		// cancel nulls the buffer, nothing is delivered after a cancel.
		if (!cancelled && null != listener && buffer != null) {
			listener.onData(buffer, this);
		}
	}
	@Override
	public int getType() {
		return type;
	}
	@Override
	public void cancel() {
		// With the buffer gone, any further writeData on a task that is not stopped returns 20103.
		buffer = null;
	}
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

}
