/*
 * Thin wrappers that pass info and error messages to Android's Log with the given tag.
 */
package com.iflytek.autoupdate.util;

import android.util.Log;

public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
