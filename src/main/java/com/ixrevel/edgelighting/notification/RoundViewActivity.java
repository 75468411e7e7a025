/*
 * Settings screen for the rounded-corner overlay. It restores the switch, two colors, the corner
 * radius and two opacities from AppPrefrences, then writes each change back to preferences and
 * starts GalaxyLightingService with a matching action. Every edit follows the same order: save the
 * value first, then send an action-only intent through AppConstant.startServices. On Android 6.0
 * and later, turning the switch on needs the draw-over-other-apps permission, so a dialog sends
 * the user to system settings and onActivityResult checks the grant on return. While the switch is
 * off, the seek bars save nothing and shake the switch row instead.
 */
package com.ixrevel.edgelighting.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.ixrevel.edgelighting.notification.Services.GalaxyLightingService;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;
import com.ixrevel.edgelighting.notification.Utils.adBackScreenListener;

/**
 * Also acts as the ColorPickerDialogListener for both color dialogs, which it tells apart by
 * dialog id.
 */
public class RoundViewActivity extends AppCompatActivity implements ColorPickerDialogListener {

    private Context context;

    private SeekBar seekBarRadious;
    private SeekBar seekBarOpecity;
    private SeekBar seekBarFilterColorOpecity;
    private CardView colorImage;
    private CardView filterColorImage;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private boolean overlayPermissionRequested;
    private boolean colorPickerOpen;
    /**
     * Request code shared by the overlay-settings launch and onActivityResult; results with any
     * other code are ignored there.
     */
    int REQUESTCODE =101;
    /**
     * Upper end of the opacity bar, matching the 0 to 255 alpha range.
     */
    private int  maxOpacity=255;
    AppPrefrences appPrefrences;
    /**
     * The radius bar's max is this plus 20, so the stored radius runs from 0 to 30.
     */
    private int defaultCornerRadius = 10;

    SwitchCompat switchEnable;

    LinearLayout switchEnableLayout;

    /**
     * Played on the switch row when a seek bar is used while the feature is off.
     */
    Animation shake;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Leaving goes through Main2Activity.BackPressedAd, and the activity finishes only when that
     * call invokes BackScreen.
     */
    @Override
    public void onBackPressed() {
        Main2Activity.BackPressedAd(new adBackScreenListener() {
            @Override
            public void BackScreen() {
               finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_round_corner);

        Toolbar toolbar = findViewById(R.id.toolbar1);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context = this;
        appPrefrences = new AppPrefrences(context);

        switchEnableLayout = findViewById(R.id.switchEnableLayout);
        seekBarRadious = findViewById(R.id.seekBarRadious);
        seekBarOpecity = findViewById(R.id.seekBarOpecity);
        seekBarFilterColorOpecity = findViewById(R.id.seekBarFilterColorOpecity);
        colorImage = findViewById(R.id.img_color);
        filterColorImage = findViewById(R.id.img_filterColor);

        switchEnable = findViewById(R.id.switchEnable);


        seekBarRadious.setMax(defaultCornerRadius+20);
        seekBarOpecity.setMax(maxOpacity);

        // Values are restored before any listener is attached, so on startup the switch and bars
        // neither save, start the service nor shake.
        colorImage.setCardBackgroundColor(appPrefrences.key_color_round());
        filterColorImage.setCardBackgroundColor(appPrefrences.key_color_screen_round());
        seekBarRadious.setProgress(appPrefrences.key_radius_round());
        seekBarOpecity.setProgress(appPrefrences.key_opacity_round());
        seekBarFilterColorOpecity.setProgress(appPrefrences.key_opacity_screen_round());
        switchEnable.setChecked(appPrefrences.round_corner_switch_enable());

        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The new state is saved before any branch, so it is stored even if the permission
                // is later refused; on refusal the switch is unchecked again, which re-enters this
                // listener and saves false.
                appPrefrences.set_round_corner_switch_enable(isChecked);

                if(isChecked) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { //For android 6.0 or more
                        //check overlay permission enabled or not
                        if (!Settings.canDrawOverlays(context)) {

                            // The service is not started here; onActivityResult starts it once the
                            // permission is granted.
                            showPromptingDialog();
                        }
                        else {
                            startRoundCornerServices();
                        }
                    }
                    else {

                        startRoundCornerServices();

                    }

                }
                else{
                    // Switching off sends the same ACTION_SET_ROUNDED_VIEW as switching on, so
                    // only the saved state differs between the two cases.
                    startRoundCornerServices();
                }

            }
        });


        // One listener serves all three bars and tells them apart by view id in
        // onStopTrackingTouch, so nothing is saved while a thumb is still being dragged.
        seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

             // Shared by all three bars. onStopTrackingTouch sets it from the released bar before
             // saving it.
             int progress=0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int _progress, boolean fromUser) {


                // While the feature is off, every progress step shakes the switch row and shows a
                // toast; the bar still moves, but onStopTrackingTouch checks the switch again and
                // saves nothing.
                if(switchEnable.isChecked()) {
                    progress=_progress;
                }


                else
                {
                    switchEnableLayout.startAnimation(shake);
                    Toast.makeText(context,"Enable Feature before ",Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                Log.d("onStopTrackingTouch : ", "onStopTrackingTouch: ");


                if(switchEnable.isChecked()) {

                    // Read from the bar itself rather than relying on the field, which only tracks
                    // steps made while the switch was on.
                    progress = seekBar.getProgress();
                    // The intent carries no extras; the new value is written to preferences just
                    // before the service is started. For example, releasing the radius bar at 12
                    // stores 12 and sends ACTION_SET_ROUNDED_RADIOUS.
                    Intent intent = new Intent(context, GalaxyLightingService.class);


                    switch (seekBar.getId()) {
                        case R.id.seekBarRadious:
                            appPrefrences.set_key_radius_round(progress);
                            intent.setAction(AppConstant.ACTION_SET_ROUNDED_RADIOUS);
                            AppConstant.startServices(intent, context);

                            break;
                        case R.id.seekBarOpecity:
                            appPrefrences.set_key_opacity_round(progress);
                            intent.setAction(AppConstant.ACTION_SET_ROUNDED_OPECITY);
                            AppConstant.startServices(intent, context);

                            break;
                        case R.id.seekBarFilterColorOpecity:
                            appPrefrences.set_key_opacity_screen_round(progress );


                            intent.setAction(AppConstant.ACTION_SET_ROUNDED_COLOR_OPECITY);
                            AppConstant.startServices(intent, context);

                            break;

                    }
                }
                else
                {
                    switchEnableLayout.startAnimation(shake);
                    Toast.makeText(context,"Enable Feature before ",Toast.LENGTH_SHORT).show();

                }

            }

        };


        seekBarRadious.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBarOpecity.setOnSeekBarChangeListener(seekBarChangeListener);
        seekBarFilterColorOpecity.setOnSeekBarChangeListener(seekBarChangeListener);


        colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // COLOR_IMAGE is the corner color and COLOR_FILTER_IMAGE the filter color;
                // onColorSelected dispatches on these dialog ids.
                ColorPickerDialog.newBuilder()
                        .setDialogId(AppConstant.COLOR_IMAGE)
                        .setColor(appPrefrences.key_color_round())
                        .show(RoundViewActivity.this);
            }
        });

        filterColorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ColorPickerDialog.newBuilder()
                        .setDialogId(AppConstant.COLOR_FILTER_IMAGE)
                        .setColor(appPrefrences.key_color_screen_round())
                        .show(RoundViewActivity.this);
            }
        });
    }


    /**
     * Sends ACTION_SET_ROUNDED_VIEW with no extras; each call site runs after the switch state has
     * been saved.
     */
    private void startRoundCornerServices() {

        Intent intent = new Intent(context, GalaxyLightingService.class);
        intent.setAction(AppConstant.ACTION_SET_ROUNDED_VIEW);
        AppConstant.startServices(intent, context);

    }

    //prompt for the overlay (draw over other apps) permission
    private void showPromptingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.hint));
        builder.setMessage(getResources().getString(R.string.hint_content_window));
        // Not cancelable, so the user must pick one of the buttons and the switch state is always
        // resolved.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the overlay permission page for this package; the outcome is read
                        // in onActivityResult under REQUESTCODE.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        startActivityForResult(intent, REQUESTCODE);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecking fires the switch listener, which saves false and sends
                        // ACTION_SET_ROUNDED_VIEW.
                        switchEnable.setChecked(false);
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The version check is needed because Settings.canDrawOverlays exists only from Android
        // 6.0.
        if(requestCode == REQUESTCODE && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                // When the switch is still checked from the toggle, setChecked(true) does not
                // re-fire the listener; setChecked(false) on refusal does fire it, which saves
                // false.
                startRoundCornerServices();
                switchEnable.setChecked(true);
            } else switchEnable.setChecked(false);
        }
    }

    /**
     * Updates the matching swatch, saves the color and sends the matching action. Unlike the seek
     * bars, a color is applied whether or not the switch is on.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        Intent intent = new Intent(context, GalaxyLightingService.class);

        switch (dialogId) {
            case AppConstant.COLOR_IMAGE:
                colorImage.setCardBackgroundColor(color);
                intent.setAction(AppConstant.ACTION_SET_ROUNDED_COLOR1);
                appPrefrences.set_key_color_round(color );
                AppConstant.startServices(intent, context);
                break;
            case AppConstant.COLOR_FILTER_IMAGE:

                filterColorImage.setCardBackgroundColor(color);
                intent.setAction(AppConstant.ACTION_SET_ROUNDED_COLOR2);
                appPrefrences.set_key_color_screen_round(color);
                AppConstant.startServices(intent, context);
                break;
        }

        Log.i("onColorSelected---", "onColorSelected: ");


    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

}
