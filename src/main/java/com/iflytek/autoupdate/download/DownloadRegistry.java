/*
 * Keeps one process-wide map from download id to DownloadInfo. Every method locks the shared
 * instance, and all() returns a snapshot list, so callers can iterate it without holding the lock.
 */
package com.iflytek.autoupdate.download;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 登记进行中的下载，按id查找
 */
public class DownloadRegistry {
    private static final DownloadRegistry instance = new DownloadRegistry();

    /**
     * LinkedHashMap keeps first-registration order; registering an id again replaces its record
     * but keeps its position.
     */
    private final LinkedHashMap<Long, DownloadInfo> downloads = new LinkedHashMap<Long, DownloadInfo>();

    public static DownloadRegistry getInstance() {
        return instance;
    }

    public synchronized void register(DownloadInfo info) {
        downloads.put(info.getId(), info);
    }

    public synchronized DownloadInfo find(long id) {
        return downloads.get(id);
    }

    synchronized ArrayList<DownloadInfo> all() {
        return new ArrayList<DownloadInfo>(downloads.values());
    }
}
