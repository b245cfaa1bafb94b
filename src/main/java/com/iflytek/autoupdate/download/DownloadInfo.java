/*
 * Holds one download's identity and display flags, fixed at construction, plus a status and byte
 * progress that change while the download runs.
 */
package com.iflytek.autoupdate.download;

/**
 * 一个下载的记录：状态与进度
 * 状态：0/1/2 下载中，4 失败，5 等待，7 完成
 */
public class DownloadInfo {
    /**
     * The key under which DownloadRegistry stores and finds this record.
     */
    private final long id;
    private final String title;
    private final boolean notificationVisible;
    private final boolean silent;
    /**
     * volatile so a thread reading status sees the value most recently written by another thread;
     * no lock is taken.
     */
    private volatile int status;
    private volatile long currentBytes;
    private volatile long totalBytes;

    public DownloadInfo(long id, String title, boolean notificationVisible, boolean silent) {
        this.id = id;
        this.title = title;
        this.notificationVisible = notificationVisible;
        this.silent = silent;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNotificationVisible() {
        return notificationVisible;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setProgress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
