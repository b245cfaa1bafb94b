/*
 * Holds the log tag string shared by the auto-update code.
 */
package com.iflytek.autoupdate.config;

public class Constants {
    // 日志标签
    public static final String TAG = "AutoUpdate";
}
