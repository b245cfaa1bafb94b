/*
 * Runs one HTTP transfer per call on a new background thread and reports it through
 * DownloadCallback: start with the length, type and file name, then writeData for each chunk, then
 * complete, cancel or reportError. download can add a Range header to resume and can send a
 * cookie; saveBytes first POSTs a body. cancel sets a shared flag and disconnects the live
 * connection, and handle turns each callback return code into continue, cancel or error.
 */
package com.iflytek.autoupdate.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载内核：在工作线程中用HTTP取数据，并回调DownloadCallback
 */
public class DownloadWorker {
    // Content-Disposition中的文件名，引号可有可无
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

    private final DownloadCallback callback;
    /**
     * Shared between the caller's thread and the transfer thread; execute resets it, so a cancel
     * made before the next execute is forgotten.
     */
    private volatile boolean cancelled;
    /**
     * The connection of the transfer in progress, or null; cancel disconnects it to interrupt a
     * blocked read.
     */
    private volatile HttpURLConnection connection;

    public DownloadWorker(Context context, DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * 下载url，offset大于0时从offset处续传
     */
    public void download(String url, long offset, String cookie, int bufferSize) {
        execute(url, offset, cookie, null, bufferSize);
    }

    /**
     * 以data为请求体POST到url，并下载应答
     */
    public void saveBytes(String url, byte[] data, int bufferSize) {
        execute(url, 0, null, data, bufferSize);
    }

    /**
     * 取消下载，之后不再汇报结果
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void execute(final String url, final long offset, final String cookie, final byte[] data,
            final int bufferSize) {
        // Clearing the flag here lets one worker be reused after a cancel.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer(url, offset, cookie, data, bufferSize);
            }
        }, "DownloadWorker").start();
    }

    private void transfer(String url, long offset, String cookie, byte[] data, int bufferSize) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int status = conn.getResponseCode();
            // A cancel made while connecting is reported as cancel, not as an HTTP result.
            if (cancelled) {
                callback.cancel();
                return;
            }
            if (status >= 400) {
                callback.reportError(20103, "http status " + status);
                return;
            }
            // 续传时的长度为整个文件的长度
            long length = conn.getContentLengthLong();
            // Example: resuming at offset 1000 with a 206 reply of 4000 bytes reports length 5000;
            // an unknown length of -1 stays -1.
            if (status == HttpURLConnection.HTTP_PARTIAL && length >= 0) {
                length += offset;
            }
            String disposition = conn.getHeaderField("Content-Disposition");
            String fileName = null;
            if (disposition != null) {
                Matcher m = FILE_NAME_PATTERN.matcher(disposition);
                if (m.find()) {
                    // For attachment; filename="app.apk" the group is app.apk, because quotes and
                    // semicolons are excluded from the match.
                    fileName = m.group(1).trim();
                }
            }
            if (!handle(callback.start(length, conn.getContentType(), url, disposition, fileName, cookie))) {
                return;
            }
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[bufferSize];
            int n;
            while ((n = in.read(buf)) != -1) {
                // A cancel seen between chunks becomes code -2, so handle reports cancel without
                // calling writeData again.
                if (!handle(cancelled ? -2 : callback.writeData(buf, n))) {
                    return;
                }
            }
            if (cancelled) {
                callback.cancel();
            } else {
                callback.complete();
            }
        } catch (IOException e) {
            // An IOException after cancel, such as one raised by the disconnect in cancel, is
            // reported as cancel instead of an error.
            if (cancelled) {
                callback.cancel();
            } else {
                callback.reportError(20103, e.toString());
            }
        } finally {
            // Cleared before disconnecting, so a later cancel does not act on a finished
            // connection.
            connection = null;
            if (conn != null) {
                conn.disconnect();// 同时关闭输入流
            }
        }
    }

    // 处理回调的返回值：0继续，-2为已取消，其他为错误码
    private boolean handle(int code) {
        if (code == 0) {
            return true;
        }
        // After cancel, any nonzero code counts as cancel; otherwise the callback's own message
        // goes with the error code.
        if (code == -2 || cancelled) {
            callback.cancel();
        } else {
            callback.reportError(code, callback.getErrorMessage());
        }
        return false;
    }
}
