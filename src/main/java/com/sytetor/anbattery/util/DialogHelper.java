/*
 * Builds a progress dialog that is shown as soon as it is created, and closes a dialog only if it
 * is non-null and still showing. A touch outside the dialog does not dismiss it.
 */
package com.sytetor.anbattery.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */
public class DialogHelper {

    /**
     * 创建并显示加载对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Safe to call twice or with null: the dismiss happens only on the first call.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
