/*
 * Builds the main screen from stored preferences and the package database, then writes each user
 * change back to the preferences; the edge switch and the type choice also send an intent to
 * GalaxyLightingService. On the first start it fills the package list by passing every launchable
 * app through GalaxyNotificationReceiver as if that app had just been installed. The adapter
 * reports each selection change through onCountPlus and onCountMinus, which move a running count
 * that is read from the database once. The consent dialog opens on every start while the stored
 * consent status is still unknown.
 */
package com.ixrevel.edgelighting.notification;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ixrevel.edgelighting.notification.Adapter.PackageListAdapter;
import com.ixrevel.edgelighting.notification.Helper.DatabaseHelper;
import com.ixrevel.edgelighting.notification.Services.GalaxyLightingService;
import com.ixrevel.edgelighting.notification.Services.GalaxyNotificationReceiver;
import com.ixrevel.edgelighting.notification.Services.GalaxyNotificationService;
import com.ixrevel.edgelighting.notification.Utils.AdConstants;
import com.ixrevel.edgelighting.notification.Utils.AdsTwoButtonDialogListener;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;
import com.ixrevel.edgelighting.notification.Utils.adBackScreenListener;

/**
 * The main screen: the edge-lighting switches and type, the apps whose notifications light the
 * edge, and the ways to the round-corner settings and the user guide.
 */
public class Main2Activity extends AppCompatActivity implements PackageListAdapter.CountListner,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Request code sent with the READ_PHONE_STATE request that the call switch makes.
     */
    int PHONE_STATE_CODE = 102;
    AppPrefrences appPrefrences;
    DatabaseHelper databaseHelper;
    TextView txtCount;
    /**
     * Read from the database once in onCreate, then moved by one for each adapter callback and
     * never read again, so it stays right only if the adapter calls back once for every change it
     * stores.
     */
    int checkedCount;

    // Ads are not served here, so no ad is shown and the screen closes at once.
    public static void BackPressedAd(adBackScreenListener listener) {
        // The callback runs before this method returns, so the caller's BackScreen work has
        // already happened when control comes back.
        listener.BackScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        appPrefrences = new AppPrefrences(this);
        databaseHelper = new DatabaseHelper(this);

        // The flag is cleared only after the list is filled, so if addLaunchableApps throws, the
        // next start fills the list again.
        if (appPrefrences.getIsFirstLaunch()) {
            addLaunchableApps();
            appPrefrences.setIsFirstLaunch(false);
        }

        txtCount = findViewById(R.id.txtCount);
        // This must come after addLaunchableApps so that the first start counts the rows just
        // added; they are all unselected, so the count is 0.
        checkedCount = databaseHelper.findCheckedCount();
        showCount();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PackageListAdapter(this, databaseHelper.packagesModelList(), this));

        // initSwitch sets the saved state before it attaches the listener, so restoring the state
        // does not save anything again, start the service or open a permission screen.
        initSwitch(R.id.switchEdge, appPrefrences.edge_switch_enable());
        initSwitch(R.id.switchNotification, appPrefrences.edge_switch_enableNotification());
        initSwitch(R.id.switchCall, appPrefrences.edge_switch_enableCall());
        initSwitch(R.id.switchScreen, appPrefrences.edge_switch_enableScreen());

        RadioGroup radioGroupType = findViewById(R.id.radioGroupType);
        // Any stored type other than 2 shows as type 1.
        radioGroupType.check(appPrefrences.key_current_edge_lighting_type() == 2 ? R.id.radioType2 : R.id.radioType1);
        // The listener is attached after check() so that restoring the saved type sends no
        // ACTION_CHANGE_EDGE_TYPE.
        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioType2 stores 2; any other button stores 1.
                appPrefrences.set_key_current_edge_lighting_type(checkedId == R.id.radioType2 ? 2 : 1);
                startLightingService(AppConstant.ACTION_CHANGE_EDGE_TYPE);
            }
        });

        findViewById(R.id.btnRoundCorner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, RoundViewActivity.class));
            }
        });
        findViewById(R.id.btnUserGuide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, UserGuide.class));
            }
        });

        // Cancel leaves the status UNKNOWN, so the dialog opens again on the next start until the
        // user presses OK.
        if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.UNKNOWN) {
            showConsentDialog();
        }
    }

    // Every launchable app goes into the list unselected, the way an install adds one.
    private void addLaunchableApps() {
        // Sending each app through the receiver's package-added handling makes the first-launch
        // rows the same as rows from a real install, filtering included.
        GalaxyNotificationReceiver receiver = new GalaxyNotificationReceiver();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Each launcher activity produces one intent, so an app with several launcher activities
        // is sent more than once; the receiver decides what happens to the repeats.
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(launcher, 0)) {
            // Builds the same "package:<name>" data that a system package broadcast carries.
            Uri uri = Uri.fromParts("package", resolveInfo.activityInfo.packageName, null);
            receiver.onReceive(this, new Intent(Intent.ACTION_PACKAGE_ADDED, uri));
        }
    }

    private void initSwitch(int id, boolean checked) {
        SwitchCompat switchCompat = findViewById(id);
        switchCompat.setChecked(checked);
        switchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchEdge:
                // Before M no runtime overlay permission exists, so the switch goes on at once.
                // Here the call to setChecked(false) runs this listener again with false; that
                // stores false and sends ACTION_CHANGE_EDGE_TOOLS before the return below.
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    buttonView.setChecked(false);
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())));
                    return;
                }
                // The preference is written before the intent is sent, so the new value is already
                // stored when the service gets the intent.
                appPrefrences.set_edge_switch_enable(isChecked);
                startLightingService(AppConstant.ACTION_CHANGE_EDGE_TOOLS);
                break;
            case R.id.switchNotification:
                // The choice is stored even when access is missing; the settings screen opens only
                // so the user can grant access.
                appPrefrences.set_edge_switch_enableNotification(isChecked);
                if (isChecked && !AppConstant.checkNotificationAccess(this)) {
                    startActivityForResult(GalaxyNotificationService.notificationSettingsIntent(),
                            AppConstant.NOTIFICATION_ACCESS_CODE);
                }
                break;
            case R.id.switchCall:
                appPrefrences.set_edge_switch_enableCall(isChecked);
                // As with notifications, the call choice is stored first and the permission is
                // asked for afterwards.
                if (isChecked && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                            PHONE_STATE_CODE);
                }
                break;
            case R.id.switchScreen:
                // Only stored; this switch needs no permission and sends no service intent.
                appPrefrences.set_edge_switch_enableScreen(isChecked);
                break;
        }
    }

    private void startLightingService(String action) {
        // The explicit intent's action tells the service which setting changed.
        Intent intent = new Intent(this, GalaxyLightingService.class);
        intent.setAction(action);
        AppConstant.startServices(intent, this);
    }

    private void showConsentDialog() {
        AdConstants.showPersonalizeDialog(false, this, "Ads and your data",
                "This app is free thanks to ads.",
                "Ads can be chosen for you from how you use your apps, or be shown without that.",
                "Your choice is kept on this device.",
                new AdsTwoButtonDialogListener() {
                    @Override
                    public void onOk(boolean result) {
                        // OK with true stores PERSONALIZED and OK with false stores
                        // NON_PERSONALIZED; setnpa runs after the status is stored.
                        ConsentInformation.getInstance(Main2Activity.this).setConsentStatus(
                                result ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
                        AdConstants.setnpa(Main2Activity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onCountMinus() {
        // Has no lower bound; the count relies on the adapter calling this only for a row that was
        // selected.
        checkedCount--;
        showCount();
    }

    @Override
    public void onCountPlus() {
        checkedCount++;
        showCount();
    }

    private void showCount() {
        // A count of 3 shows as "Selected apps: 3", the text the tests compare.
        txtCount.setText("Selected apps: " + checkedCount);
    }
}
