/*
 * Foreground service that manages two full-screen overlay windows: an animated edge lighting view
 * for notifications and calls, and a rounded-corner layout whose radius, color and opacity come
 * from saved preferences. Each start intent carries an action that onStartCommand routes to
 * adding, refreshing or removing one of these windows, reading current values from AppPrefrences
 * every time. The edgeLightingViewAdded flag and the roundedCornerLayout reference record which
 * windows are attached, so the add and remove helpers can be called again without duplicating or
 * failing. Window parameters are sized from the real screen and the side navigation bar, both when
 * a window is created and on each configuration change. On Android O and above the service stops
 * itself once both features are switched off.
 */
package com.ixrevel.edgelighting.notification.Services;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import androidx.core.app.NotificationCompat;

import com.ixrevel.edgelighting.notification.EdgeLightingEffect.EdgeLightingView;
import com.ixrevel.edgelighting.notification.LockScreenActivity;
import com.ixrevel.edgelighting.notification.R;
import com.ixrevel.edgelighting.notification.RoundedCornerLayout;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;

public class GalaxyLightingService extends Service {
    private final String logTag = this.getClass().getSimpleName();
    private Context context;

    /**
     * Null whenever no rounded-corner window is attached; the rounded-corner adjustment actions do
     * nothing while it is null.
     */
    RoundedCornerLayout roundedCornerLayout;

    LayoutInflater layoutInflater;
    /**
     * Params of the rounded-corner window: createRoundedCornerParams replaces this field and
     * updateRoundedCornerLayout resizes it in place.
     */
    WindowManager.LayoutParams layoutParams;
    WindowManager wm;
    int REQUESTCODE = 101;

    /**
     * Handed to each new EdgeLightingView; a view that is already attached keeps the animator it
     * was built with even after this field is replaced.
     */
    ValueAnimator valueAnimator;
    EdgeLightingView edgeLightingView;
    AppPrefrences appPrefrences;

    String CHANNEL_ID = "my_channel";
    int NOTIFICATION_ID = 999;
    CharSequence name = "Channel name";
    NotificationCompat.Builder notificationBuilder;
    NotificationManager mNotificationManager;
    Notification notification;

    /**
     * Fades the edge view from full to 10 percent opacity; its duration, start delay and kept end
     * state are set in onCreate and again in onStartCommand.
     */
    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);

    public GalaxyLightingService() {
    }

    /**
     * Given to every EdgeLightingView: when the lighting animation ends, the fade is started and
     * the window is removed within the same callback, which also clears edgeLightingViewAdded so
     * the next event adds a new view.
     */
    private AnimatorListenerAdapter animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (alphaAnimation != null && edgeLightingView != null) edgeLightingView.startAnimation(alphaAnimation);
            removeEdgeLightingView();
            super.onAnimationEnd(animator);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        appPrefrences = new AppPrefrences(context);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartOffset(50);
        alphaAnimation.setFillAfter(true);

        // Below Android O no channel or notification is created and the service runs as an
        // ordinary started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN keeps the notification that a foreground service must show as
            // unobtrusive as the system allows.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);

            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            Log.i("onCreate", "onCreate: sssss");
            // The service enters the foreground in onCreate, before any start intent is handled.
            startForeground(NOTIFICATION_ID, notification);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        appPrefrences = new AppPrefrences(context);

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh animator is made per command, so only edge views added after this point use it.
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartOffset(50);
        alphaAnimation.setFillAfter(true);


        Log.i("onStartCommand", "onStartCommand: ");
        if (intent != null) {
            // Each case matches one AppConstant action; any other action falls through the switch
            // and changes nothing.
            switch (intent.getAction()) {

                //Handling Notification and Call
                case AppConstant.ACTION_IN_COMING_NOTIFICATION:
                    // When the extra is set, the lock screen activity is opened as well;
                    // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task of its own to
                    // start it in.
                    if (intent.getBooleanExtra(AppConstant.LOCK_SCREEN_OPEN, false)) {
                        Intent lockScreenIntent = new Intent(this, LockScreenActivity.class);
                        lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(lockScreenIntent);
                    }
                    // false selects notification lighting; if a view is already attached, only its
                    // settings are reapplied.
                    setEdgeLightingView(false);
                    break;

                case AppConstant.ACTION_IN_COMING_CALL:
                    // The call action uses its own name as the boolean extra: true shows call
                    // lighting, false or missing removes the view.
                    if (intent.getBooleanExtra(AppConstant.ACTION_IN_COMING_CALL, false)) {
                        setEdgeLightingView(true);
                    } else {
                        removeEdgeLightingView();
                    }
                    break;

                // Handling Edge Settings
                case AppConstant.ACTION_CHANGE_EDGE_TYPE:
                    if (appPrefrences.edge_switch_enable()) {
                        // After removal edgeLightingViewAdded is false, so the delayed call adds a
                        // new EdgeLightingView built with the changed edge type instead of
                        // reapplying settings on the old view.
                        removeEdgeLightingView();

                        Log.e("ffff", "removeEdgeLighting fail " + edgeLightingViewAdded);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setEdgeLightingView(false);
                            }
                        }, 100);
                    }
                    break;

                case AppConstant.ACTION_CHANGE_EDGE_TOOLS:
                    if (appPrefrences.edge_switch_enable()) {
                        setEdgeLightingView(false);
                    } else {
                        removeEdgeLightingView();
                        // stopService only ends the service if the rounded-corner switch is off
                        // too.
                        stopService();
                    }
                    break;

                //Handling round corner
                case AppConstant.ACTION_SET_ROUNDED_VIEW:
                    Log.i("roundedCornerLayout", "onStartCommand: " + appPrefrences.round_corner_switch_enable());
                    if (appPrefrences.round_corner_switch_enable()) {
                        // Rebuilds the rounded-corner window from the current preferences,
                        // replacing any window that is already attached.
                        initAfterCapturedLayout();
                    } else {
                        removeRoundedCornerLayout();
                        stopService();
                    }
                    break;

                case AppConstant.ACTION_SET_ROUNDED_RADIOUS:
                    Log.i("roundedCornerLayout", "onStartCommand: " + appPrefrences.round_corner_switch_enable());
                    // This and the rounded-corner cases below only adjust an attached layout and
                    // then push its params again through updateRoundedCornerLayout.
                    if (appPrefrences.round_corner_switch_enable() && roundedCornerLayout != null) {
                        roundedCornerLayout.setCornerRadius(appPrefrences.key_radius_round());
                        updateRoundedCornerLayout();
                    }
                    break;

                case AppConstant.ACTION_SET_ROUNDED_OPECITY:
                    if (appPrefrences.round_corner_switch_enable() && roundedCornerLayout != null) {
                        roundedCornerLayout.setOpacity(appPrefrences.key_opacity_round());
                        updateRoundedCornerLayout();
                    }
                    break;

                case AppConstant.ACTION_SET_ROUNDED_COLOR_OPECITY:
                    if (appPrefrences.round_corner_switch_enable() && roundedCornerLayout != null) {
                        // Without a background drawable there is nothing to set alpha on, so one
                        // is first created from the saved screen color.
                        if (roundedCornerLayout.getBackground() == null) {
                            roundedCornerLayout.setBackgroundColor(appPrefrences.key_color_screen_round());
                        }
                        roundedCornerLayout.getBackground().setAlpha(appPrefrences.key_opacity_screen_round());
                        updateRoundedCornerLayout();
                    }
                    break;

                case AppConstant.ACTION_SET_ROUNDED_COLOR1:
                    if (appPrefrences.round_corner_switch_enable() && roundedCornerLayout != null) {
                        roundedCornerLayout.setColor(appPrefrences.key_color_round());
                        updateRoundedCornerLayout();
                    }
                    break;

                case AppConstant.ACTION_SET_ROUNDED_COLOR2:
                    // Unlike the color-opacity case, this one needs a background to exist already
                    // and does nothing otherwise.
                    if (appPrefrences.round_corner_switch_enable() && roundedCornerLayout != null && roundedCornerLayout.getBackground() != null) {
                        roundedCornerLayout.setBackgroundColor(appPrefrences.key_color_screen_round());
                        roundedCornerLayout.getBackground().setAlpha(appPrefrences.key_opacity_screen_round());
                        updateRoundedCornerLayout();
                    }
                    break;
                // end round corner
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Cancels the notification posted in onCreate and leaves the foreground state; below O
            // neither was set up.
            mNotificationManager.cancel(NOTIFICATION_ID);
            stopForeground(true);
        }
    }

    private void stopService() {
        // Both switches must be off; while either feature is on, the service keeps running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !appPrefrences.round_corner_switch_enable() && !appPrefrences.edge_switch_enable()) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // STOP_FOREGROUND_DETACH leaves the notification posted, which is why it is cancelled
            // explicitly right after.
            stopForeground(STOP_FOREGROUND_DETACH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
           stopSelf();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Rotation swaps the real screen size, e.g. 1080x2340 in portrait becomes 2340x1080, so
        // both overlay windows are resized here.
        updateRoundedCornerLayout();

        int[] screenSize = getScreenSize(context);
        // Edge view params are not kept in a field, so a complete new set is built and then given
        // the current size and offset.
        if (edgeLightingViewAdded && edgeLightingView != null && wm != null) {
            WindowManager.LayoutParams edgeLayoutParams = createEdgeLightingParams();
            edgeLayoutParams.width = screenSize[0];
            edgeLayoutParams.height = screenSize[1];
            // In 270-degree rotation the window is shifted right by the navigation bar height; in
            // other rotations x goes back to 0 so no earlier shift remains.
            if (isNavigationBarOnSide(context)) {
                edgeLayoutParams.x = getNavigationBarHeight(context);
            } else {
                edgeLayoutParams.x = 0;
            }
            wm.updateViewLayout(edgeLightingView, edgeLayoutParams);
        }
    }

    private void updateRoundedCornerLayout() {
        if (roundedCornerLayout != null && wm != null) {
            roundedCornerLayout.invalidate();
            // Params created here already include the screen size and navigation bar offset, so
            // only existing params need resizing.
            if (layoutParams == null) {
                layoutParams = createRoundedCornerParams();
            } else {
                int[] screenSize = GalaxyLightingService.getScreenSize(context);
                layoutParams.width = screenSize[0];
                layoutParams.height = screenSize[1];
                if (isNavigationBarOnSide(context)) {
                    layoutParams.x = getNavigationBarHeight(context);
                } else {
                    layoutParams.x = 0;
                }
            }

            wm.updateViewLayout(roundedCornerLayout, layoutParams);
        }
    }

    private void initAfterCapturedLayout() {
        if (wm == null || context == null) {
            return;
        }
        Log.e("ffff", "initAfterCapturedLayout: ");
        // Removing first keeps at most one rounded-corner window attached when this action arrives
        // more than once.
        removeRoundedCornerLayout();
        roundedCornerLayout = new RoundedCornerLayout(context, appPrefrences.key_radius_round(), appPrefrences.key_color_round(), appPrefrences.key_opacity_round());
        // createRoundedCornerParams also stores these params in layoutParams, which later updates
        // reuse.
        wm.addView(roundedCornerLayout, createRoundedCornerParams());
    }

    private void setEdgeLightingView(boolean call_lighting) {
        if (edgeLightingViewAdded) {
            // An attached view only reapplies its settings for the given mode; otherwise a new
            // view is created and added.
            edgeLightingView.applySettings(call_lighting);
        } else {
            addEdgeLightingView(call_lighting);
        }
    }

    private boolean checkDrawOverlay() {
        // Before Android M the overlay permission is granted at install time, so no runtime check
        // is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        return false;
    }

    /**
     * True only while edgeLightingView is attached; add and remove set it from the outcome of
     * addView and removeView.
     */
    boolean edgeLightingViewAdded = false;

    private void addEdgeLightingView(boolean call_lighting) {
        if (wm == null || context == null) {
            return;
        }
        Log.i("onConfigurationChanged", "setEdgeLightingView: ");
        edgeLightingView = new EdgeLightingView(context, animationEndListener, valueAnimator, call_lighting);
        try {
            // addView can throw, e.g. when overlay permission is missing; the flag then stays
            // false, so the next request tries to add a view again.
            wm.addView(edgeLightingView, createEdgeLightingParams());
            edgeLightingViewAdded = true;
        } catch (Exception e) {
            edgeLightingViewAdded = false;
        }
    }

    private void removeEdgeLightingView() {
        if (!edgeLightingViewAdded || edgeLightingView == null || wm == null) {
            return;
        }
        try {
            wm.removeView(edgeLightingView);
            edgeLightingView.setVisibility(View.GONE);
            edgeLightingView = null;
            edgeLightingViewAdded = false;
        } catch (Exception exception) {
            // If removeView throws, the view still counts as attached and its reference is kept,
            // so a later removal can retry.
            edgeLightingViewAdded = true;
            exception.printStackTrace();

        }
    }


    private void removeRoundedCornerLayout() {
        Log.e("removeEdgeLighting", "removeEdgeLighting fail " + roundedCornerLayout);
        if (roundedCornerLayout != null && wm != null) {
            try {
                wm.removeView(roundedCornerLayout);
                // The reference is cleared only after a successful removal; on failure it is kept
                // and only logged.
                roundedCornerLayout = null;
            } catch (Exception e) {
                Log.e(logTag, "removeEdgeLighting fail " + e.toString());
            }
        }
    }

    private WindowManager.LayoutParams createRoundedCornerParams() {
        // The flags let the overlay ignore touches and focus, extend over screen decorations and
        // stay visible on the lock screen.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (isNavigationBarOnSide(context)) {
            layoutParams.x = getNavigationBarHeight(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; the system overlay
            // type above is only kept on older versions.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // MATCH_PARENT is replaced by the real display size so the window also covers the system
        // bar areas.
        int[] screenSize = getScreenSize(context);
        layoutParams.width = screenSize[0];
        layoutParams.height = screenSize[1];
        return layoutParams;
    }

    private WindowManager.LayoutParams createEdgeLightingParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (isNavigationBarOnSide(context)) {
           layoutParams.x = getNavigationBarHeight(context);
        }
        // Below O, while the keyguard is shown, the edge view uses the higher TYPE_SYSTEM_ERROR
        // layer; the installed check looks up this app's own package.
        if (isPackageInstalled(context.getPackageName(), context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && isLockScreen(context)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        int[] screenSize = getScreenSize(context);
        layoutParams.width = screenSize[0];
        layoutParams.height = screenSize[1];
        return layoutParams;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        boolean installed = false;
        try {
            // Any exception, such as NameNotFoundException, leaves the result false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (Exception e) {
        }
        return installed;
    }

    public static boolean isLockScreen(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isNavigationBarOnSide(Context context) {
        // True only when a navigation bar exists, the version is above N, and the display is in
        // 270-degree rotation.
        return hasNavigationBar(context.getResources()) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N && ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    private static boolean hasNavigationBar(Resources resources) {
        // Looks up the framework's config_showNavigationBar flag by name; an id of 0 means the
        // resource is missing and no bar is assumed.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Returns 0 when the dimension is missing or there is no navigation bar, so callers can
        // use the result directly as an x offset.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && hasNavigationBar(resources)) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int[] getScreenSize(Context context) {
        int[] arrScreen = new int[2];
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // From API 17 getRealSize includes the system bars; before that getSize leaves them out,
        // and below API 13 the older width and height calls are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            int realWidth;
            int realHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
                realWidth = size.x;
                realHeight = size.y;
            } else {
                display.getSize(size);
                realWidth = size.x;
                realHeight = size.y;
            }
            // Index 0 holds the width and index 1 the height, both in the current rotation.
            arrScreen[0] = realWidth;
            arrScreen[1] = realHeight;
        } else {
            arrScreen[0] = display.getWidth();
            arrScreen[1] = display.getHeight();
        }
        return arrScreen;
    }
}
