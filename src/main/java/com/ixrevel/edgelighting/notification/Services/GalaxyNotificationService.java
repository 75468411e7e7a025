/*
 * Listens to every posted notification and starts GalaxyLightingService with the
 * incoming-notification action. This happens only when the posting app has a stored row with
 * status 0 and the notification switch is on. The LOCK_SCREEN_OPEN extra is false when the screen
 * is on and unlocked. It is true when the screen is off or the keyguard is up; in that case the
 * screen switch must also be on, and the screen is woken briefly first. While alive, the service
 * registers a GalaxyNotificationReceiver for package broadcasts, and onDestroy unregisters it.
 */
package com.ixrevel.edgelighting.notification.Services;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.ixrevel.edgelighting.notification.Helper.DatabaseHelper;
import com.ixrevel.edgelighting.notification.Model.PackagesModel;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;

public class GalaxyNotificationService extends NotificationListenerService {
    GalaxyNotificationReceiver receiver;

    Context context;
    DatabaseHelper databaseHelper;
    AppPrefrences appPrefrences;
    String packageName;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        appPrefrences = new AppPrefrences(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme would not
        // match them.
        intentFilter.addDataScheme("package");

        receiver = new GalaxyNotificationReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Opens the system screen where the user grants notification-listener access, which
     * AppConstant.checkNotificationAccess checks.
     */
    public static Intent notificationSettingsIntent() {
        return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is kept in a field so that the
        // same instance can be unregistered here.
        unregisterReceiver(receiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        context = this.getApplicationContext();

        packageName = sbn.getPackageName();

        databaseHelper = new DatabaseHelper(this.getApplicationContext());
        // Apps without a stored row never trigger lighting.
        PackagesModel packagesModel = databaseHelper.findPackage(packageName);
        Log.i("onNotificationPosted", "onNotificationPosted:aa "+packageName);
        if (packagesModel != null) {

            if (packagesModel.status == 0) {
                if (appPrefrences.edge_switch_enableNotification()) {
                    // With the screen on and the keyguard down, lighting starts without waking
                    // anything.
                    if (isScreenOn(context)&&!isLockScrenn()) {
                        changeToolService(context, false);
                    } else {
                        if (appPrefrences.edge_switch_enableScreen()) {
                            PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                            PowerManager.WakeLock wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "EdgeLightingLock");
                            // The timed acquire releases itself after 1500 ms.
                            // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
                            // keeps it on a little after the release.
                            wakeLock.acquire(1500);

                            PowerManager.WakeLock cpuWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EdgeLightingCPULock");
                            // Holds the CPU awake for 3000 ms, which covers the service start
                            // below.
                            cpuWakeLock.acquire(3000);

                            changeToolService(context, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The Context argument is used only to start the service; the intent itself is built on the
     * application context.
     */
    private void changeToolService(Context context, boolean isLockScrenOpen) {
        Intent intentEdge = new Intent(getApplicationContext(), GalaxyLightingService.class);
        intentEdge.setAction(AppConstant.ACTION_IN_COMING_NOTIFICATION);
        intentEdge.putExtra(AppConstant.LOCK_SCREEN_OPEN, isLockScrenOpen);
        AppConstant.startServices(intentEdge, context);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Log.i("isScreenOn", "isScreenOn: " + powerManager.isScreenOn());
        return powerManager.isScreenOn();
    }

    /**
     * Reads the context field, which onCreate and each posted notification set. Returns true while
     * the keyguard restricts input.
     */
    public boolean isLockScrenn() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if( keyguardManager.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            return false;
        }
    }

}
