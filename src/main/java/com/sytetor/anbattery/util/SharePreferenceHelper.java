/*
 * Every read and write goes to one private preferences file named by NAME. The put helpers use
 * apply(), which updates memory at once and writes to disk in the background, so a read right
 * after a put sees the new value.
 */
package com.sytetor.anbattery.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存 (账号, 密码, 首次进入, 推送开关等)
 */
public class SharePreferenceHelper {

    private static final String NAME = "anbattery";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
