/*
 * Reads the app's icon resource id from its ApplicationInfo.
 */
package com.iflytek.autoupdate.util;

import android.content.Context;

public class AppUtil {

    /**
     * 应用图标的资源id，没有时为0
     */
    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
