/*
 * Tests the main screen against the database, the preferences and the lighting service: the
 * first-start package list and its count, each switch with its permission path, the type choice
 * redrawing the overlay, the two buttons and the consent dialog. Each start() builds a new
 * activity on the same stored state, so a later start sees what an earlier one saved. Service
 * intents are passed on by hand with AppHost.deliver, and overlays are counted through the window
 * manager.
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

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ixrevel.edgelighting.notification.EdgeLightingEffect.EdgeLightingView;
import com.ixrevel.edgelighting.notification.Helper.DatabaseHelper;
import com.ixrevel.edgelighting.notification.Model.PackagesModel;
import com.ixrevel.edgelighting.notification.Services.GalaxyLightingService;
import com.ixrevel.edgelighting.notification.Utils.AdConstants;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    AppPrefrences prefs;

    @Before
    public void setUp() {
        prefs = new AppPrefrences(app());
    }

    private Main2Activity start() {
        // setup() takes the activity through create, start and resume, so onCreate's list filling
        // and consent check have run.
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    private void consentGiven() {
        // A known status keeps the consent dialog closed in tests that are not about it.
        ConsentInformation.getInstance(app()).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    private GalaxyLightingService lightingService() {
        return Robolectric.buildService(GalaxyLightingService.class).create().get();
    }

    private static int checkIcon(RecyclerView.ViewHolder holder) {
        // The resource id that the row's check background was built from; ic_check_box_black_24dp
        // means selected and ic_uncheck means not.
        return shadowOf(holder.itemView.findViewById(R.id.switchClick).getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstStartListsLaunchableAppsOnceAndTapsFollowTheCount() throws Exception {
        consentGiven();
        install("com.example.mail", "Mail", true);
        install("com.example.chat", "Chat", true);
        install("com.example.daemon", "Daemon", false);

        Main2Activity activity = start();
        DatabaseHelper db = new DatabaseHelper(app());
        // Two launchable apps give two rows; daemon has no launcher activity and the app's own
        // package is left out.
        assertEquals(2, db.packagesList().size());
        assertEquals(1, db.findPackage("com.example.mail").status);
        assertNull(db.findPackage(app().getPackageName()));

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Chat is at position 0, ahead of Mail.
        assertEquals("Chat", ((TextView) first.itemView.findViewById(R.id.appName)).getText().toString());
        TextView count = activity.findViewById(R.id.txtCount);
        assertEquals("Selected apps: 0", count.getText().toString());

        assertEquals(R.drawable.ic_uncheck, checkIcon(first));
        // The icon is the blue ColorDrawable that install set, so it comes from the package
        // manager.
        assertTrue(((ImageView) first.itemView.findViewById(R.id.appIcon)).getBackground() instanceof ColorDrawable);

        // Each tap flips the stored status, moves the count by one and swaps the check icon; a
        // second tap undoes all three.
        first.itemView.findViewById(R.id.switchClick).performClick();
        assertEquals(0, db.findPackage("com.example.chat").status);
        assertEquals("Selected apps: 1", count.getText().toString());
        assertEquals(R.drawable.ic_check_box_black_24dp, checkIcon(first));
        first.itemView.findViewById(R.id.switchClick).performClick();
        assertEquals(1, db.findPackage("com.example.chat").status);
        assertEquals("Selected apps: 0", count.getText().toString());

        // The first-launch flag is already cleared, so a second start adds no rows.
        start();
        assertEquals(2, db.packagesList().size());

        // A row whose app was removed unseen is left out, and the apps after it still show.
        db.insertPackage(new PackagesModel(0, "Alarm", "com.example.alarm", null, 1));
        // The alarm row exists in the database but the package is not installed, so the adapter
        // shows only the two installed apps.
        list = start().findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void edgeSwitchAddsTheOverlayAndTakesItAway() {
        consentGiven();
        // Granting the overlay permission lets the switch reach the service instead of the
        // settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        Main2Activity activity = start();
        GalaxyLightingService service = lightingService();

        activity.findViewById(R.id.switchEdge).performClick();
        assertTrue(prefs.edge_switch_enable());
        assertEquals(AppConstant.ACTION_CHANGE_EDGE_TOOLS, deliver(service).getAction());
        assertEquals(1, overlays(EdgeLightingView.class).size());

        activity.findViewById(R.id.switchEdge).performClick();
        assertFalse(prefs.edge_switch_enable());
        deliver(service);
        assertEquals(0, overlays(EdgeLightingView.class).size());
        // With the edge off, the service removes its overlay and stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void edgeSwitchWithoutOverlayPermissionOpensItsSettings() {
        consentGiven();
        Main2Activity activity = start();
        // No overlay permission is granted in this test.
        activity.findViewById(R.id.switchEdge).performClick();

        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // The switch ends up off because the listener unchecks it again.
        assertFalse(((Checkable) activity.findViewById(R.id.switchEdge)).isChecked());
        assertFalse(prefs.edge_switch_enable());
    }

    @Test
    public void notificationCallAndScreenSwitchesSaveAndAskForAccess() {
        consentGiven();
        Main2Activity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.switchNotification).performClick();
        assertTrue(prefs.edge_switch_enableNotification());
        ShadowActivity.IntentForResult access = shadow.getNextStartedActivityForResult();
        // The access screen is started for a result with NOTIFICATION_ACCESS_CODE.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.intent.getAction());
        assertEquals(AppConstant.NOTIFICATION_ACCESS_CODE, access.requestCode);

        activity.findViewById(R.id.switchCall).performClick();
        assertTrue(prefs.edge_switch_enableCall());
        // The request is made only because READ_PHONE_STATE is not granted in the test.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        activity.findViewById(R.id.switchScreen).performClick();
        assertTrue(prefs.edge_switch_enableScreen());

        // A new activity reads the saved switch back from the preferences.
        Main2Activity again = start();
        assertTrue(((Checkable) again.findViewById(R.id.switchCall)).isChecked());
    }

    @Test
    public void typeChoiceRedrawsTheOverlayWithTheNewType() {
        consentGiven();
        ShadowSettings.setCanDrawOverlays(true);
        Main2Activity activity = start();
        GalaxyLightingService service = lightingService();
        // The edge is turned on first so that there is an overlay to redraw.
        activity.findViewById(R.id.switchEdge).performClick();
        deliver(service);
        EdgeLightingView before = overlays(EdgeLightingView.class).get(0);

        activity.findViewById(R.id.radioType2).performClick();
        assertEquals(2, prefs.key_current_edge_lighting_type());
        assertEquals(AppConstant.ACTION_CHANGE_EDGE_TYPE, deliver(service).getAction());
        // The old overlay is removed at once; the new one is added later.
        assertEquals(0, overlays(EdgeLightingView.class).size());

        // A paused choreographer keeps the animation from running to its end within one idle.
        ShadowChoreographer.setPaused(true);
        // After 150 ms of main-looper time the new overlay is in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        EdgeLightingView after = overlays(EdgeLightingView.class).get(0);
        // Compares references, so a new view has replaced the old one.
        assertTrue(after != before);
        // Type 2 pulses the border drawable; type 1 draws a gradient line and sets no background.
        assertTrue(after.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void buttonsOpenTheScreensAndBackClosesThem() {
        consentGiven();
        Main2Activity activity = start();

        activity.findViewById(R.id.btnRoundCorner).performClick();
        Intent round = shadowOf(activity).getNextStartedActivity();
        RoundViewActivity roundView = Robolectric.buildActivity(RoundViewActivity.class, round).setup().get();
        // Up navigation finishes the round-corner screen.
        roundView.onSupportNavigateUp();
        assertTrue(roundView.isFinishing());

        activity.findViewById(R.id.btnUserGuide).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        UserGuide userGuide = Robolectric.buildActivity(UserGuide.class, guide).setup().get();
        // Back finishes the guide screen.
        userGuide.onBackPressed();
        assertTrue(userGuide.isFinishing());
    }

    @Test
    public void consentDialogSavesTheChoiceOnOkOnly() {
        // No consent has been given, so the status is UNKNOWN and the dialog opens.
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.txtprivacy).performClick();
        Intent privacy = shadowOf(app()).getNextStartedActivity();
        // The privacy link opens an intent whose data is EdgeDisclosure.strPrivacyUri.
        assertEquals(EdgeDisclosure.strPrivacyUri, privacy.getData().toString());

        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and stores no status.
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app()).getConsentStatus());

        start();
        // The status is still UNKNOWN, so this start opens a new dialog.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioNonPersonalized).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        // A non-personalized choice sets npaflag.
        assertTrue(AdConstants.npaflag);

        start();
        // After OK the status is known, so the third start opens no dialog and the latest dialog
        // is still the earlier one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
