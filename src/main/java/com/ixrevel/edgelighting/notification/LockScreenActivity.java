package com.ixrevel.edgelighting.notification;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;

/**
 * Opened by GalaxyLightingService for a notification that comes while the screen is off or locked:
 * a dark window over the lock screen, with the screen on, while the edge lights up.
 */
public class LockScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, new AppPrefrences(this).key_current_edge_duration());
    }
}
