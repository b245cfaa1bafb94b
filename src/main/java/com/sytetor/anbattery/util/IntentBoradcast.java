/*
 * Any broadcast this receiver gets opens the warning screen. A new-task flag is needed because a
 * receiver's context is not an activity.
 */
package com.sytetor.anbattery.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytetor.anbattery.warn.WarnMationActivity;

public class IntentBoradcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context,WarnMationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

}
