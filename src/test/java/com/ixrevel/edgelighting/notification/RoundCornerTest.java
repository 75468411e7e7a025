/*
 * Tests the round-corner screen and its RoundedCornerLayout overlay: saved values shown on
 * opening, the enable switch with and without overlay permission, seek bars and colour pickers
 * stored and sent to GalaxyLightingService, and the pixels the layout draws. The helpers act as
 * user gestures: a click on the switch, a bar drag and release, and a colour chosen in the picker.
 * draw() renders a view into a 200 x 300 bitmap so that tests can read corner and middle pixels.
 * Each test hands service intents to one service instance with AppHost.deliver.
 */
package com.ixrevel.edgelighting.notification;

import static com.ixrevel.edgelighting.notification.AppHost.app;
import static com.ixrevel.edgelighting.notification.AppHost.deliver;
import static com.ixrevel.edgelighting.notification.AppHost.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.ixrevel.edgelighting.notification.Services.GalaxyLightingService;
import com.ixrevel.edgelighting.notification.Utils.AppConstant;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoundCornerTest {

    AppPrefrences prefs;
    GalaxyLightingService lighting;

    @Before
    public void setUp() {
        prefs = new AppPrefrences(app());
        // The same service instance gets every intent in a test, so its overlay state carries from
        // one deliver to the next.
        lighting = Robolectric.buildService(GalaxyLightingService.class).create().get();
    }

    private RoundViewActivity open() {
        return Robolectric.buildActivity(RoundViewActivity.class).setup().get();
    }

    /** Opens the screen and turns the corners on, with the overlay permission granted. */
    private RoundedCornerLayout openWithCorners(RoundViewActivity activity) {
        // Only one corner overlay exists at this point, so index 0 is the one just added.
        activity.findViewById(R.id.switchEnable).performClick();
        deliver(lighting);
        return overlays(RoundedCornerLayout.class).get(0);
    }

    /** A user's drag of a bar to a value, then its release. */
    private void drag(RoundViewActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress calls onProgressChanged only when the value actually changes; the value is
        // stored on the release below.
        bar.setProgress(progress);
        // Robolectric simulates no touch, so the release callback is called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private void pick(RoundViewActivity activity, int cardId, int color) {
        activity.findViewById(cardId).performClick();
        // Idling commits the fragment transaction so the picker can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
        // Sets the colour as if the user had chosen it; the positive button then confirms it.
        picker.onColorChanged(color);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted when the dialog is confirmed before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view at 200 x 300 as its parent window would. */
    private static Bitmap draw(View view) {
        // Exact 200 x 300 specs fix the size, so the pixel positions in the tests are in these
        // units.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 300);
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int saved = canvas.save();
        view.draw(canvas);
        canvas.restoreToCount(saved);
        return bitmap;
    }

    private static int cardColor(RoundViewActivity activity, int id) {
        // The card shows the chosen colour as its default background colour.
        return ((CardView) activity.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void opensWithTheSavedValues() {
        prefs.set_key_radius_round(25);
        prefs.set_key_opacity_round(90);
        prefs.set_key_opacity_screen_round(40);
        prefs.set_key_color_round(Color.GREEN);
        prefs.set_key_color_screen_round(Color.BLUE);
        prefs.set_round_corner_switch_enable(true);

        RoundViewActivity activity = open();
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.seekBarRadious)).getProgress());
        assertEquals(90, ((SeekBar) activity.findViewById(R.id.seekBarOpecity)).getProgress());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.seekBarFilterColorOpecity)).getProgress());
        assertEquals(Color.GREEN, cardColor(activity, R.id.img_color));
        assertEquals(Color.BLUE, cardColor(activity, R.id.img_filterColor));
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switchEnable)).isChecked());
        // Opening with corners already enabled sends no service intent.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void switchAddsTheOverlayAndTakesItAway() {
        ShadowSettings.setCanDrawOverlays(true);
        RoundViewActivity activity = open();
        openWithCorners(activity);
        assertTrue(prefs.round_corner_switch_enable());
        // Off and on again before the service has the first intent: both intents find it on.
        activity.findViewById(R.id.switchEnable).performClick();
        activity.findViewById(R.id.switchEnable).performClick();
        deliver(lighting);
        deliver(lighting);
        // Turning corners on again while they are already on does not add a second overlay.
        assertEquals(1, overlays(RoundedCornerLayout.class).size());

        activity.findViewById(R.id.switchEnable).performClick();
        assertFalse(prefs.round_corner_switch_enable());
        assertEquals(AppConstant.ACTION_SET_ROUNDED_VIEW, deliver(lighting).getAction());
        assertEquals(0, overlays(RoundedCornerLayout.class).size());
        // With corners off, the service removes the overlay and stops itself.
        assertTrue(shadowOf(lighting).isStoppedBySelf());
    }

    @Test
    public void withoutThePermissionThePromptDecides() {
        RoundViewActivity activity = open();
        SwitchCompat switchEnable = activity.findViewById(R.id.switchEnable);
        switchEnable.performClick();
        // Without overlay permission the switch opens this prompt.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button turns the switch back off and stores nothing.
        assertFalse(switchEnable.isChecked());
        assertFalse(prefs.round_corner_switch_enable());

        switchEnable.performClick();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result comes back, and that lets the result send
        // ACTION_SET_ROUNDED_VIEW.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals(AppConstant.ACTION_SET_ROUNDED_VIEW, deliver(lighting).getAction());
        assertEquals(1, overlays(RoundedCornerLayout.class).size());
    }

    @Test
    public void releasedBarsAreSavedAndTheOverlayTakesThem() {
        ShadowSettings.setCanDrawOverlays(true);
        RoundViewActivity activity = open();
        RoundedCornerLayout corners = openWithCorners(activity);

        drag(activity, R.id.seekBarRadious, 20);
        assertEquals(20, prefs.key_radius_round());
        assertEquals(AppConstant.ACTION_SET_ROUNDED_RADIOUS, deliver(lighting).getAction());
        // (25,25) is transparent at the default radius of 10 but painted at radius 20, as the last
        // test shows.
        assertEquals(255, Color.alpha(draw(corners).getPixel(25, 25)));

        drag(activity, R.id.seekBarOpecity, 100);
        assertEquals(100, prefs.key_opacity_round());
        deliver(lighting);
        // The bar value becomes the corner alpha: 100 gives an alpha of about 100, within 2.
        assertEquals(100, Color.alpha(draw(corners).getPixel(0, 0)), 2);

        drag(activity, R.id.seekBarFilterColorOpecity, 80);
        assertEquals(80, prefs.key_opacity_screen_round());
        assertEquals(AppConstant.ACTION_SET_ROUNDED_COLOR_OPECITY, deliver(lighting).getAction());
        ColorDrawable filter = (ColorDrawable) corners.getBackground();
        // The filter keeps the stored screen colour's RGB and takes the bar value 80 as its alpha,
        // within 1.
        assertEquals(prefs.key_color_screen_round() & 0xFFFFFF, filter.getColor() & 0xFFFFFF);
        assertEquals(80, filter.getAlpha(), 1);

        // A bar touched and released without a move keeps its own value.
        drag(activity, R.id.seekBarRadious, 20);
        // Releasing the bar at the same value sends no onProgressChanged, so the stored radius
        // stays 20.
        assertEquals(20, prefs.key_radius_round());
    }

    @Test
    public void pickedColoursShowAreSavedAndReachTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        RoundViewActivity activity = open();
        RoundedCornerLayout corners = openWithCorners(activity);

        pick(activity, R.id.img_color, Color.GREEN);
        assertEquals(Color.GREEN, cardColor(activity, R.id.img_color));
        assertEquals(Color.GREEN, prefs.key_color_round());
        assertEquals(AppConstant.ACTION_SET_ROUNDED_COLOR1, deliver(lighting).getAction());
        // The corner pixel is exactly opaque green.
        assertEquals(Color.GREEN, draw(corners).getPixel(0, 0));

        // The filter colour handler changes only a filter that the filter-opacity bar has set up.
        pick(activity, R.id.img_filterColor, Color.BLUE);
        assertEquals(Color.BLUE, cardColor(activity, R.id.img_filterColor));
        assertEquals(Color.BLUE, prefs.key_color_screen_round());
        assertEquals(AppConstant.ACTION_SET_ROUNDED_COLOR2, deliver(lighting).getAction());
        // No filter has been set up yet, so the blue pick leaves the background null.
        assertNull(corners.getBackground());
        // Setting the filter opacity creates the filter background, so the next colour pick
        // changes it.
        drag(activity, R.id.seekBarFilterColorOpecity, 60);
        deliver(lighting);
        pick(activity, R.id.img_filterColor, Color.MAGENTA);
        deliver(lighting);
        assertEquals(Color.MAGENTA & 0xFFFFFF, ((ColorDrawable) corners.getBackground()).getColor() & 0xFFFFFF);
    }

    @Test
    public void barsWithTheSwitchOffShakeTheSwitchAndSaveNothing() {
        RoundViewActivity activity = open();
        drag(activity, R.id.seekBarRadious, 25);
        // With the switch off, the bar shakes the switch's layout and shows a toast instead of
        // saving.
        assertNotNull(activity.findViewById(R.id.switchEnableLayout).getAnimation());
        assertEquals("Enable Feature before ", ShadowToast.getTextOfLatestToast());
        // The radius keeps its stored value of 10 and no service is started.
        assertEquals(10, prefs.key_radius_round());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void layoutPaintsOnlyTheCornersAtItsOpacityAndRadius() {
        // Radius 10, red corners and an opacity of 128, built with no activity or service.
        RoundedCornerLayout corners = new RoundedCornerLayout(app(), 10, Color.RED, 128);
        Bitmap bitmap = draw(corners);
        int corner = bitmap.getPixel(0, 0);
        // The top-left corner pixel is red at about half alpha.
        assertEquals(128, Color.alpha(corner), 2);
        assertEquals(255, Color.red(corner), 2);
        // The bottom-right corner is painted too.
        assertEquals(128, Color.alpha(bitmap.getPixel(199, 299)), 2);
        // The middle of the top edge and the centre are left transparent, so only the corners are
        // painted.
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 0)));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 150)));
        // (25,25) lies outside a 10-pixel corner.
        assertEquals(0, Color.alpha(bitmap.getPixel(25, 25)));

        corners.setCornerRadius(20);
        // At radius 20 the corner reaches (25,25).
        assertEquals(128, Color.alpha(draw(corners).getPixel(25, 25)), 2);
    }
}
