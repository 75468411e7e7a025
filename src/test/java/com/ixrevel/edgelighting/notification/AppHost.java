/*
 * Test helpers built on Robolectric shadows that act as the system. install registers a package
 * with a label, an icon and, if asked, a launcher activity. deliver takes the next service intent
 * the app started and hands it to a service instance, because Robolectric only records started
 * services and does not run them. overlays lists the views of one type held by the window manager.
 * A test usually acts on the app, then calls deliver, then checks overlays.
 */
package com.ixrevel.edgelighting.notification;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** What Android does for the app in the tests: installs apps, delivers started services, holds windows. */
final class AppHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A package installed with launchable false has no launcher activity, so a query for
     * ACTION_MAIN with CATEGORY_LAUNCHER does not find it.
     */
    static void install(String packageName, String label, boolean launchable) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(packageInfo);
        // The blue ColorDrawable lets tests check that a row's icon comes from the package
        // manager.
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            // The activity must exist before an intent filter can be attached to it.
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /** Hands the service intent that the app started last to the service, as Android would. */
    static Intent deliver(Service service) {
        // Each call removes the intent from the recorded queue, so calling again returns the next
        // started service, or null once the queue is empty.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service was started", intent);
        // Flags 0 and start id 1 are passed on every call, whatever came before.
        service.onStartCommand(intent, 0, 1);
        return intent;
    }

    static <T extends View> List<T> overlays(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<T> found = new ArrayList<>();
        for (View view : windows.getViews()) {
            // Windows of other types, such as other overlays, are left out of the result.
            if (type.isInstance(view)) found.add(type.cast(view));
        }
        return found;
    }
}
