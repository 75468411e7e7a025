/*
 * Tests the path from system events to the edge light: posted notifications, phone-state
 * broadcasts and package broadcasts go through the notification listener and the receivers to
 * GalaxyLightingService, then to its window overlay and the package database. setUp creates one
 * notification listener and one lighting service per test. The tests hand each started intent to
 * the service with AppHost.deliver, then count EdgeLightingView windows.
 */
package com.ixrevel.edgelighting.notification;

import static com.ixrevel.edgelighting.notification.AppHost.app;
import static com.ixrevel.edgelighting.notification.AppHost.deliver;
import static com.ixrevel.edgelighting.notification.AppHost.install;
import static com.ixrevel.edgelighting.notification.AppHost.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.ixrevel.edgelighting.notification.EdgeLightingEffect.EdgeLightingView;
import com.ixrevel.edgelighting.notification.Helper.DatabaseHelper;
import com.ixrevel.edgelighting.notification.Model.PackagesModel;
import com.ixrevel.edgelighting.notification.Services.GalaxyLightingService;
import com.ixrevel.edgelighting.notification.Services.GalaxyNotificationService;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EdgeEventsTest {

    AppPrefrences prefs;
    DatabaseHelper db;
    GalaxyNotificationService listener;
    GalaxyLightingService lighting;

    @Before
    public void setUp() {
        prefs = new AppPrefrences(app());
        db = new DatabaseHelper(app());
        // The service is created without binding, so tests call onNotificationPosted on it
        // directly.
        listener = Robolectric.buildService(GalaxyNotificationService.class).create().get();
        lighting = Robolectric.buildService(GalaxyLightingService.class).create().get();
    }

    /**
     * The notification has this process's uid and user, id 1 and no tag, which is all that the
     * selection and switch checks here need.
     */
    private void post(String packageName) {
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, 0, new Notification(), Process.myUserHandle(), 0));
    }

    /**
     * Status 0 makes the app selected and 1 leaves it unselected.
     */
    private void addApp(String packageName, int status) {
        db.insertPackage(new PackagesModel(0, packageName, packageName, null, status));
    }

    /**
     * Both shadow flags are set so that either screen check on PowerManager sees the same state.
     */
    private void screenOn(boolean on) {
        ShadowPowerManager power = shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE));
        power.setIsInteractive(on);
        power.setIsScreenOn(on);
    }

    private void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs the receivers before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void notificationOfASelectedAppLightsTheEdgeForAWhile() {
        addApp("com.example.mail", 0);
        prefs.set_edge_switch_enableNotification(true);

        post("com.example.mail");
        Intent started = deliver(lighting);
        assertEquals(AppConstant.ACTION_IN_COMING_NOTIFICATION, started.getAction());
        assertFalse(started.getBooleanExtra(AppConstant.LOCK_SCREEN_OPEN, true));
        // deliver adds the overlay before it returns, so it exists before any looper work runs.
        assertEquals(1, overlays(EdgeLightingView.class).size());

        // Running the main looper's pending work ends a notification's light and removes its
        // overlay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, overlays(EdgeLightingView.class).size());
    }

    @Test
    public void unselectedAppsAndTheSwitchOffLightNothing() {
        addApp("com.example.mail", 0);
        addApp("com.example.news", 1);
        prefs.set_edge_switch_enableNotification(true);
        // news has status 1 and unknown has no row, so neither starts the service.
        post("com.example.news");
        post("com.example.unknown");
        prefs.set_edge_switch_enableNotification(false);
        // mail is selected, but the notification switch is now off.
        post("com.example.mail");
        // A single null check covers all three posts, since any started service would still be
        // queued.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void screenOffWakesItAndOpensTheLockScreenOnlyWithTheScreenSwitch() {
        addApp("com.example.mail", 0);
        prefs.set_edge_switch_enableNotification(true);
        // With the screen off and the screen switch still off, a selected app's notification
        // starts nothing.
        screenOn(false);
        post("com.example.mail");
        assertNull(shadowOf(app()).getNextStartedService());

        prefs.set_edge_switch_enableScreen(true);
        post("com.example.mail");
        // The wake lock is taken before the screen is lit.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(deliver(lighting).getBooleanExtra(AppConstant.LOCK_SCREEN_OPEN, false));
        assertEquals(1, overlays(EdgeLightingView.class).size());

        // The lock-screen activity is started while the intent is delivered and is built here from
        // that intent.
        Intent lockScreen = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lockScreen.getComponent().getClassName());
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, lockScreen).setup().get();
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
        // Idling for exactly the edge duration runs the finish that onCreate posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(prefs.key_current_edge_duration()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringingLightsTheEdgeUntilTheCallStops() {
        prefs.set_edge_switch_enable(true);
        prefs.set_edge_switch_enableCall(true);

        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        Intent started = deliver(lighting);
        assertEquals(AppConstant.ACTION_IN_COMING_CALL, started.getAction());
        assertTrue(started.getBooleanExtra(AppConstant.ACTION_IN_COMING_CALL, false));
        // A notification's light ends after a few seconds; a call's stays while it rings.
        ShadowChoreographer.setPaused(true);
        // Ten seconds is longer than a notification's light lasts, yet the call overlay stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, overlays(EdgeLightingView.class).size());

        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        // The idle state sends an intent whose call extra is false, and that removes the overlay.
        assertFalse(deliver(lighting).getBooleanExtra(AppConstant.ACTION_IN_COMING_CALL, true));
        assertEquals(0, overlays(EdgeLightingView.class).size());
    }

    @Test
    public void ringingWithTheCallSwitchOffLightsNothing() {
        prefs.set_edge_switch_enable(true);
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        // With the call switch off an intent is still sent, but its call extra is false and
        // nothing is drawn.
        assertFalse(deliver(lighting).getBooleanExtra(AppConstant.ACTION_IN_COMING_CALL, true));
        assertEquals(0, overlays(EdgeLightingView.class).size());
    }

    @Test
    public void installsAndRemovalsKeepTheListCurrent() throws Exception {
        install("com.example.mail", "Mail", true);
        install("com.example.daemon", "Daemon", false);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail"));
        // The same add is sent twice and still gives only one row.
        broadcast(added);
        broadcast(added);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.daemon")));
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app().getPackageName())));
        // daemon has no launcher activity and the app's own package is left out, so mail is the
        // only row.
        assertEquals(1, db.packagesList().size());
        assertEquals("Mail", db.findPackage("com.example.mail").appName);
        // A newly added app starts unselected.
        assertEquals(1, db.findPackage("com.example.mail").status);

        // An update removes and adds the app again; the user's choice stays.
        db.updatePackage(0, db.findId("com.example.mail"));
        // Both the removal and the add carry EXTRA_REPLACING, which keeps the row and the status
        // set just above.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, added.getData()).putExtra(Intent.EXTRA_REPLACING, true));
        broadcast(new Intent(added).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(0, db.findPackage("com.example.mail").status);

        // A removal without EXTRA_REPLACING deletes the row.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        assertNull(db.findPackage("com.example.mail"));
    }
}
