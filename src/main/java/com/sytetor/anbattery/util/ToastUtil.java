/*
 * Shows a short toast from any thread: on the main thread it shows at once, and otherwise the same
 * call is posted to a Handler bound to the main looper.
 */
package com.sytetor.anbattery.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具, 可在子线程调用
 */
public class ToastUtil {

    public static void showToast(final Context context, final String msg) {
        // Compares the current thread's looper with the main one; a thread without a looper gets
        // null and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // 子线程: 切到主线程显示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
