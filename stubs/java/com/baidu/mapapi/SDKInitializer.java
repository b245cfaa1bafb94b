// Stand-in for the Baidu map SDK's SDKInitializer: records the application context, loads nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        BMapManager.context = app != null ? app : context;
    }
}
