// Stand-in for the Tencent XG push SDK's XGPushManager: bind/unregister succeed locally and answer on the main thread; no messages arrive.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

    /**
     * Registers nothing with the push service: the token is a random UUID without dashes made
     * locally, and it is reused until unregisterPush clears it.
     */
    public static void bindAccount(Context context, String account, final XGIOperateCallback callback) {
        if (XGPushConfig.token.isEmpty()) {
            XGPushConfig.token = UUID.randomUUID().toString().replace("-", "");
        }
        final String token = XGPushConfig.token;
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void unregisterPush(Context context, final XGIOperateCallback callback) {
        XGPushConfig.token = "";
        answer(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("", 0);
            }
        });
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
