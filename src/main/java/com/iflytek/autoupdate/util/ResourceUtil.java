/*
 * Looks up resource ids by name and type in the app's own package, so code can find resources
 * without the generated R constants. Each getInstance call makes a new wrapper.
 */
package com.iflytek.autoupdate.util;

import android.content.Context;

/**
 * 按名字取得应用包内的资源id
 */
public class ResourceUtil {
    private final Context context;

    private ResourceUtil(Context context) {
        this.context = context;
    }

    public static ResourceUtil getInstance(Context context) {
        return new ResourceUtil(context);
    }

    public int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    private int getIdentifier(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
