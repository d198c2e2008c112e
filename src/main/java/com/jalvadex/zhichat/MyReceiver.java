/*
 * Checks whether the push service process is running when a broadcast arrives and, if it is not,
 * brings MainActivity to the front and starts RestartService. onReceive runs a chain of guarded
 * blocks that share the local flag pending. Each block runs only while pending is still true and a
 * fresh service check fails. Most blocks clear pending after launching, which turns off the blocks
 * after them. Every launch goes through start and logs a tagged message through HttpUtils.Log.
 */
package com.jalvadex.zhichat;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvadex.zhichat.ui.MainActivity;
import com.jalvadex.zhichat.util.HttpUtils;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Starts RestartService from the receiver's context; each launch block calls it right after
     * startActivity.
     */
    private void start(Context context, Intent intent) {

        context.startService(new Intent(context, RestartService.class));
        Log.d("1", "start: 服务被唤醒");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ends at once when the push service process is already listed, so this receiver launches
        // nothing and logs nothing.
        if (isServiceRunning(context)){
            return;
        }
        // true while no branch below has launched the app yet
        boolean pending;
        // The action is compared with itself, so any non-null action passes. After the early
        // return above, this branch therefore depends only on the second service check also
        // reporting the service as stopped.
        if (!isServiceRunning(context) && intent.getAction().equals(intent.getAction())){
            Intent i = new Intent(context, MainActivity.class);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            start(context,intent);
            // A failure in HttpUtils.Log is caught so that it cannot end the receiver; the
            // fallback writes the same text to the platform log.
            try {
                HttpUtils.Log("rererere","onReceive: 1");
            }catch (Exception e){
                e.printStackTrace();
                Log.d("rererere", "onReceive: 1");
            }
            pending = false;
        }else{
            // Reached when the service check just above now reports the service as running; the
            // later blocks then each check it again.
            pending =true;
        }
        if (pending){
            // Each block re-queries the service list instead of reusing an earlier result, because
            // a service started in between may now be listed.
            if(!isServiceRunning(context)) {
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {//开机启动广播
                    Intent i = new Intent(context, MainActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    start(context, intent);
                    try {
                        HttpUtils.Log("rererere","onReceive: 2");
                    }catch (Exception e){
                        e.printStackTrace();
                        HttpUtils.Log("rererere","onReceive: 2");
                    }
                    pending = false;
                }
            }
        }

        if (pending){
            if(!isServiceRunning(context)) {
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    start(context, intent);
                    try {
                        HttpUtils.Log("rererere","onReceive: 3");
                    }catch (Exception e){
                        e.printStackTrace();

                        HttpUtils.Log("rererere","onReceive: 3");
                    }
                    pending = false;
                }
            }
        }
        if (pending){
            if(!isServiceRunning(context)) {
                if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    start(context, intent);
                    try {
                        HttpUtils.Log("rererere","onReceive: 4");
                    }catch (Exception e){
                        e.printStackTrace();
                        HttpUtils.Log("rererere","onReceive: 4");
                    }
                    pending = false;
                }
            }
        }

        if (pending){
            if(!isServiceRunning(context)) {
                // This block retargets the received intent itself to MainActivity, so its action
                // and any extras go along with the launch; the action test compares references,
                // not text.
                if (intent.getAction() == Intent.ACTION_BOOT_COMPLETED) {
                    intent.setClass(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    start(context, intent);
                    try {
                        HttpUtils.Log("rererere","onReceive: 5");
                    }catch (Exception e){
                        e.printStackTrace();
                        HttpUtils.Log( "rererere","onReceive: 5");
                    }
                    pending = false;
                }
            }
        }

        if (pending){
            if(!isServiceRunning(context)) {
                // Unlike the blocks above, this one leaves pending true after launching, so the
                // final block can launch again if the service is still not listed.
                if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                    Intent i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    start(context, intent);
                    try {
                        HttpUtils.Log( "rererere","onReceive: 6");
                    }catch (Exception e){
                        e.printStackTrace();
                        HttpUtils.Log( "rererere","onReceive: 6");
                    }
                }
            }
        }

        if (intent == null) {
            try {
                HttpUtils.Log("MyReceiver", intent.getAction());
            }catch (Exception e){
                e.printStackTrace();
                HttpUtils.Log("MyReceiver", intent.getAction());
            }
            return;
        }
        // Catch-all: launches MainActivity with whatever action is left when no earlier block
        // cleared pending and the service is still not listed.
        if (pending){
            if(!isServiceRunning(context)) {
                intent.setClass(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                start(context, intent);
                try {
                    HttpUtils.Log("rererere","onReceive: 7");
                }catch (Exception e){
                    e.printStackTrace();

                    Log.d("rererere", "onReceive: 7");
                }
            }
        }


    }

    /**
     * Returns true on the first running service whose process name equals
     * "com.ruralall.im:PushService". Returns false otherwise, including when the list is empty.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 entries are requested, so a matching process further down the system's list
        // is not seen.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(30);
        for (int i = 0; i < services.size(); i++) {
            // The match is on the name of the process the service runs in, not on the service
            // class.
            if (services.get(i).process.equals("com.ruralall.im:PushService")) {
                Log.d("2", "isServiceRunning: 服务器检测在启动");
                return true;
            }
        }
        Log.d("2", "isServiceRunning: 服务器检测未启动");
        return false;
    }

}
