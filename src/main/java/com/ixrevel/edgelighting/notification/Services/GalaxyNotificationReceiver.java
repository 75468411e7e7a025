/*
 * Reacts to phone-state broadcasts and to apps being installed or removed. A ringing call sends
 * GalaxyLightingService an incoming-call intent carrying true, but only when both the master edge
 * switch and the call switch are on; every other phone state sends false. Package removals delete
 * the app's row through DatabaseHelper, and additions insert a row for launchable apps, so the
 * stored app list follows what is installed. Each broadcast builds fresh DatabaseHelper and
 * AppPrefrences objects from the given Context before it dispatches on the action.
 */
package com.ixrevel.edgelighting.notification.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixrevel.edgelighting.notification.Helper.DatabaseHelper;
import com.ixrevel.edgelighting.notification.Model.PackagesModel;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;

public class GalaxyNotificationReceiver extends BroadcastReceiver {


    DatabaseHelper databaseHelper;
    AppPrefrences appPrefrences;

    /**
     * Holds the last computed ringing flag. A ringing state with either switch off leaves it at
     * its previous value, which is false on a new receiver.
     */
    boolean callState = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Broadcasts without an action are dropped before any helper is created.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();

        databaseHelper = new DatabaseHelper(context);
        appPrefrences = new AppPrefrences(context);
        switch (action) {
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:

                String callStateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Log.i("onCallStateChanged", "onCallStateChanged: "+callStateStr);
                // Example: RINGING with both switches on sends true; a later OFFHOOK or IDLE
                // resets the flag and sends false. Each phone-state broadcast therefore results in
                // one intent to the lighting service.
                if (callStateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    if (appPrefrences.edge_switch_enable()
                            && appPrefrences.edge_switch_enableCall()) {
                        callState = true;
                    }
                } else {
                    callState = false;
                }
                changeToolService(context, callState);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                onPackageRemoved(context,intent);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                onPackageAdded(context,intent);
                break;
        }

    }

    /**
     * Starts GalaxyLightingService with the incoming-call action. The boolean extra uses the same
     * constant as its key, so it is read under ACTION_IN_COMING_CALL.
     */
    private void changeToolService(Context context, boolean isCallComing) {
        Intent intentEdge = new Intent(context, GalaxyLightingService.class);
        intentEdge.setAction(AppConstant.ACTION_IN_COMING_CALL);
        intentEdge.putExtra(AppConstant.ACTION_IN_COMING_CALL, isCallComing);
        AppConstant.startServices(intentEdge,context);
    }

    private void onPackageRemoved(Context context,Intent intent) {
        // A package broadcast carries a package: URI whose scheme-specific part is the package
        // name.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        Log.i("onCallStateChanged", "onPackageRemoved: "+packageName);

        // An update sends this with EXTRA_REPLACING before adding the app again; its row stays.
        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) && !packageName.equalsIgnoreCase(context.getPackageName())) {
            // Only a non-negative id is treated as a stored row and deleted.
            int id = databaseHelper.findId(packageName);
            if (id >= 0) {
                databaseHelper.deletePackage(id);
            }
        }
    }

    private void onPackageAdded(Context context, Intent intent) {
        String packageName = intent.getData().getEncodedSchemeSpecificPart();
        Log.i("onCallStateChanged", "onPackageAdded: "+packageName);
        // The app's own package is never stored. An existing row is left as it is and keeps its
        // status.
        if (!packageName.equalsIgnoreCase(context.getPackageName())) {
            PackagesModel model = databaseHelper.findPackage(packageName);
            if (model == null) {
                // Only packages that have a launch intent are recorded.
                if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
                    try {
                        ApplicationInfo packageInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                        PackagesModel packagesModel = new PackagesModel();
                        packagesModel.packageName = packageInfo.packageName;
                        packagesModel.appName = packageInfo.loadLabel(context.getPackageManager()).toString();
                        // New rows start with status 1, while GalaxyNotificationService lights up
                        // only for rows with status 0.
                        packagesModel.status = 1;
                        databaseHelper.insertPackage(packagesModel);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
