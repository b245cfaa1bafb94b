/*
 * Lazily created singleton that exposes the registry's snapshot of downloads; the Context argument
 * is accepted but not stored.
 */
package com.iflytek.autoupdate.download;

import android.content.Context;

import java.util.ArrayList;

/**
 * 取得全部下载记录（即DownloadRegistry中登记的下载）
 */
public class DownloadStore {
    private static DownloadStore instance;

    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStore();
        }
        return instance;
    }

    public ArrayList<DownloadInfo> getAll() {
        return DownloadRegistry.getInstance().all();
    }
}
