/*
 * Starts RestartService when a broadcast arrives with one specific custom action string, and
 * ignores broadcasts with any other action.
 */
package com.jalvadex.zhichat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("com.ruralall.im.action.broadcasttest.startActivity".equals(intent.getAction())
                ) {
            context.startService(new Intent(context, RestartService.class));
        }
    }
}
