// Stand-in for the Tencent XG push SDK's XGPushConfig: keeps the token given out by XGPushManager.bindAccount.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static String token = "";

    // 没有厂商通道，两个开关不起作用
    public static void enableOtherPush(Context context, boolean enable) {
    }

    public static void setHuaweiDebug(boolean debug) {
    }

    /** The token of the last bind, "" when not registered. */
    public static String getToken(Context context) {
        return token;
    }
}
