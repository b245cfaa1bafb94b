/*
 * Static helpers that check whether external storage is mounted, find its root path, and measure
 * the space the app can use on a partition.
 */
package com.iflytek.autoupdate.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * 外部存储是否可读写
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * path所在分区的可用字节数
     */
    public static long getAvailableSpace(String path) {
        // getUsableSpace returns 0 when the path names no partition, so a bad path reads as no
        // free space.
        return new File(path).getUsableSpace();
    }

    /**
     * 内部存储的可用字节数
     */
    public static long getAvailableSpace(Context context) {
        return getAvailableSpace(context.getFilesDir().getAbsolutePath());
    }
}
