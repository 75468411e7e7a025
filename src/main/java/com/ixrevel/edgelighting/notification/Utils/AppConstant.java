/*
 * Holds shared intent action and extra keys, request codes, and two helpers. One helper checks
 * whether this app holds notification-listener access. The other starts a service in a way that
 * suits the running Android version.
 */
package com.ixrevel.edgelighting.notification.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

public class AppConstant {
    public static final int COLOR_IMAGE = 0;
    public static final int COLOR_FILTER_IMAGE = 1;

    public static final String LOCK_SCREEN_OPEN = "LOCK_SCREEN_OPEN";
    public static final String ACTION_IN_COMING_CALL = "ACTION_IN_COMING_CALL";
    public static final String ACTION_IN_COMING_NOTIFICATION = "ACTION_IN_COMING_NOTIFICATION";

    public static final int NOTIFICATION_ACCESS_CODE = 501;
    public static final int NOTIFICATION_ACCESS_CODE1 = 505;

    public static final String ACTION_CHANGE_EDGE_TOOLS = "ACTION_CHANGE_EDGE_TOOLS";
    public static final String ACTION_CHANGE_EDGE_TYPE = "ACTION_CHANGE_EDGE_TYPE";

    public static final String ACTION_SET_ROUNDED_OPECITY = "ACTION_SET_ROUNDED_OPECITY";
    public static final String ACTION_SET_ROUNDED_RADIOUS = "ACTION_SET_ROUNDED_RADIOUS";
    public static final String ACTION_SET_ROUNDED_COLOR1 = "ACTION_SET_ROUNDED_COLOR1";
    public static final String ACTION_SET_ROUNDED_COLOR2 = "ACTION_SET_ROUNDED_COLOR2";
    public static final String ACTION_SET_ROUNDED_COLOR_OPECITY = "ACTION_SET_ROUNDED_COLOR_OPECITY";
    public static final String ACTION_SET_ROUNDED_VIEW = "ACTION_SET_ROUNDED_VIEW";


    /**
     * True only when this app's package name is among the enabled notification-listener packages.
     */
    public static boolean checkNotificationAccess(Context context) {
        if (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName()))
            return true;
        return false;
    }

    /**
     * From Android O on, startForegroundService is tried first, with startService as the fallback
     * if it throws; failures of both are only logged. Before O only startService is used, and its
     * exceptions are not caught. A service started as a foreground service must call
     * startForeground shortly after it starts.
     */
    public static void startServices(Intent intent,Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(intent);
            } catch (Exception e){
                e.printStackTrace();
                try {
                    context.startService(intent);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        } else {
            context.startService(intent);
        }
    }
}
