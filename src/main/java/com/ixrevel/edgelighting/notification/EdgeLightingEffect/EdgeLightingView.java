/*
 * Draws an animated glow around the screen edge, with colours, speed, thickness and corner radius
 * read from AppPrefrences. The constructor sizes the view to the screen, attaches itself and the
 * given listener to the shared ValueAnimator, and calls applySettings. That call loads the
 * settings into fields, configures the animator's duration and repeat count through
 * updateAnimator, and starts it. Each animation frame then goes through onAnimationUpdate. For
 * lighting type 1 it rebuilds a moving LinearGradient that onDraw strokes, and for other types it
 * recolours a GradientDrawable border set as the background. Detaching cancels the animator and
 * hides the view.
 */
package com.ixrevel.edgelighting.notification.EdgeLightingEffect;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.ixrevel.edgelighting.notification.R;
import com.ixrevel.edgelighting.notification.Utils.AppPrefrences;
import com.ixrevel.edgelighting.notification.Services.GalaxyLightingService;

public class EdgeLightingView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = EdgeLightingView.class.getSimpleName();

    private ValueAnimator animator;

    private final GradientDrawable borderDrawable;
    private Context context;
    DisplayMetrics displayMetrics;
    int orientation;
    private boolean isContact = true;
    private int lightingType;
    Handler handler;
    float strokeWidth;
    Paint paint;
    boolean mixedColor;
    private float radius;
    private int borderWidth;
    private int lightingColor, lightingColor2;
    private int alpha, speed, duration;
    private AnimatorListenerAdapter listener;
    private int[] gradientColors;
    SharedPreferences preferences;

    AppPrefrences appPrefrences;

    private int[] defaultColors;

    private float[] positions;

    private boolean playMusic;
    private boolean testMusic;
    private boolean isComming;


    /**
     * These flags are read only inside applySettings and updateAnimator, so changing them affects
     * the next call to either, not the running animation.
     */
    public void setIsCommingContact(boolean commingContact) {
        isContact = commingContact;
    }public void setIsComming(boolean isComm) {
       isComming = isComm;
    }

    public void setPlayMusic(boolean bool) {
        this.playMusic = bool;
    }

    public void setTestMusic(boolean bool) {
        this.testMusic = bool;
    }

    public void setAlphaColor(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    /**
     * Speed and duration both feed the repeat-count formula, so each of these setters reconfigures
     * the animator straight away, while the purely visual setters only redraw.
     */
    public void setSpeed(int txSpeed) {
        this.speed = txSpeed;
        updateAnimator();
    }

    public void setTime(int time) {
        this.duration = time;
        updateAnimator();
    }

    public void setMixedColor(boolean mixedColor) {
        this.mixedColor = mixedColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setLightingColor(int newLightingColor) {
        lightingColor = newLightingColor;
        invalidate();
    }

    LinearGradient shader;

    public EdgeLightingView(Context context, AnimatorListenerAdapter listener, ValueAnimator animator, boolean iscomming) {
        this(context, null, listener, animator, iscomming);
    }

    public EdgeLightingView(Context context, AttributeSet attrs, AnimatorListenerAdapter listener, ValueAnimator animator, boolean iscomming) {
        super(context, attrs);
        this.context = context;
        appPrefrences = new AppPrefrences(this.context);
        defaultColors = new int[]{Color.YELLOW, Color.GREEN, Color.BLUE, Color.WHITE};
        // These stops pair index for index with the four gradient colours, so both arrays must
        // stay four long.
        positions = new float[]{0f, 0.4f, 0.8f, 1f};
        playMusic = false;
        testMusic = false;
        isComming = false;
        isContact = false;
        this.animator = animator;
        this.listener = listener;
        paint = new Paint();
        orientation = 0;
        handler = new Handler();
        this.borderDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_border);
        int[] widthHeight = GalaxyLightingService.getScreenSize(getContext());
        displayMetrics = getResources().getDisplayMetrics();
        orientation = getResources().getConfiguration().orientation;

        // This gives the view the full screen size before any layout pass, so onDraw has measured
        // bounds to draw in.
        setMeasuredDimension(widthHeight[0], widthHeight[1]);



        animator.addUpdateListener(EdgeLightingView.this);
        animator.addListener(listener);

        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Because applySettings is called here, building the view also starts the animator.
        applySettings(iscomming);



    }

    private int[] makeGradientColors(int alpha) {
        int[] gradientColors;
        try {
            gradientColors = new int[]{
                    ColorUtils.setAlphaComponent(lightingColor, alpha),
                    ColorUtils.setAlphaComponent(lightingColor, alpha),
                    ColorUtils.setAlphaComponent(lightingColor2, 160),
                    ColorUtils.setAlphaComponent(lightingColor, alpha) // end color.
            };
        }catch (IllegalArgumentException e){
            gradientColors = defaultColors;
        }
        return gradientColors;
    }

    private int[] makeDarkColors(int alpha) {
        int[] gradientColors;
        try {
            gradientColors = new int[]{
                    ColorUtils.setAlphaComponent(lightingColor, alpha),
                    ColorUtils.setAlphaComponent(lightingColor, alpha),
                    ColorUtils.setAlphaComponent(Color.BLACK, 130),
                    ColorUtils.setAlphaComponent(lightingColor, alpha) // end color.
            };
        }catch (IllegalArgumentException e){
            gradientColors = defaultColors;
        }
        return gradientColors;
    }

    public void applySettings(boolean commming) {
        setVisibility(VISIBLE);
        if (testMusic || playMusic) {

            lightingColor = AppPrefrences.key_current_music_color(context);
            lightingColor2 = AppPrefrences.key_current_music_color_2(context);
            alpha = appPrefrences.key_current_music_opacity();
            speed = appPrefrences.key_current_music_speed();
            mixedColor = appPrefrences.edge_mix_color_default();
            radius = appPrefrences.key_current_music_round_radius();
            lightingType = appPrefrences.key_current_music_type();
            // Only lighting type 1 uses the stored thickness as a paint stroke width; other types
            // use 1, and their thickness is applied later as the border drawable's stroke.
            strokeWidth = (lightingType == 1) ? appPrefrences.key_current_music_thick() : 1;


        }else{
            if(isContact){
                // When the contact flag is set, the first colour comes from a separate preference
                // key, which defaults to blue.
                lightingColor = appPrefrences.preferences.getInt("key_current_edge_contact_color",Color.BLUE);
            }else {
                lightingColor = appPrefrences.key_edge_color1();
            }
            lightingColor2 = appPrefrences.key_edge_color2();
            alpha = appPrefrences.key_current_edge_alpha_color();
            speed = AppPrefrences.key_current_edge_speed(context);
            duration = appPrefrences.key_current_edge_duration();
            mixedColor = appPrefrences.key_edge_mix_color();
            radius = appPrefrences.key_edge_radius_round();
            lightingType = appPrefrences.key_current_edge_lighting_type();
            strokeWidth = (lightingType == 1) ? appPrefrences.key_current_edge_thick() : 1;
        }

        // A stored radius of 5, for example, becomes 30 pixels for both the corner rounding and
        // the ring count in onDraw.
        radius = radius * 6;

        // For this case the duration is forced to 60000 ms before updateAnimator runs.
        if (commming)
            setTime(60000);
        else
            updateAnimator();
        animator.start();
    }

    private void updateAnimator() {
        Log.i("onDraw", "onDraw: qqbb"+duration);
        // The stored speed is inverted into a cycle length: for type 1 a speed of 500 gives 2000 -
        // 500 = 1500 ms, and for other types the base is 1000.
        int speed = Math.abs((lightingType == 1) ? (2000 - this.speed) : (1000 - this.speed));
        Log.i("onDraw", "onDraw: absss"+speed);
        // On a zero speed or a zero stroke width the animator keeps its previous duration and
        // repeat count.
        if (this.speed == 0 || speed == 0 || strokeWidth == 0)
            return;
        // A duration of 6000 at 1500 ms per cycle gives 4 repeats, while a duration shorter than
        // one cycle gives 0, which is raised to 1.
        int repeat = duration /speed ;
        if (repeat <= 0) {
            repeat = 1;
        }
        animator.setDuration(speed);

        // Music playback and the incoming case override the computed count with -1, the
        // ValueAnimator value for repeating without end; a music test runs a fixed 5 repeats.
        if(playMusic||isComming){
            repeat=-1;
        }else if (testMusic)
        {
            repeat=5;
        }

        animator.setRepeatCount(repeat);
        Log.i("onDraw", "onDraw: bb"+repeat);


        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (lightingType == 1) {

            float width = getWidth();
            float height = getHeight();

            // The cast expects the animator to produce Float values. Truncating to three decimals
            // turns 0.12345 into 0.123.
            float moveValue = ((int) (((float) valueAnimator.getAnimatedValue() * 1000)))/ 1000.0f;
            float xx = width * moveValue;
            float yy = height * moveValue;

            if (mixedColor) {
                gradientColors = makeGradientColors(alpha);
            } else {
                Log.i("onDraw", "onDraw: onAnimationUpdate  " + alpha);
                gradientColors = makeDarkColors(alpha);
            }

            // Shifting both gradient end points by the same fraction of the width and height, with
            // REPEAT tiling, makes the colour bands slide diagonally as the value grows.
            shader = new LinearGradient(xx, yy, width + xx, height + yy,
                    gradientColors, positions, Shader.TileMode.REPEAT);

        } else {

            if (testMusic || playMusic)
                borderWidth =appPrefrences.key_current_music_thick();
            else
                borderWidth = appPrefrences.key_current_edge_thick();


            int startColor;
            if (mixedColor) {
                hsvBuffer = new float[3];
                // The hue sweeps from 0 to 300 degrees across each cycle, so halfway through
                // (fraction 0.5) it is 150 at full saturation and brightness.
                hsvBuffer[0] = (300.0f * valueAnimator.getAnimatedFraction());
                hsvBuffer[1] = 1f;
                hsvBuffer[2] = 1f;

                startColor = Color.HSVToColor(hsvBuffer);

            } else {

                int switch_color = lightingColor;
                int end_color = ContextCompat.getColor(context, R.color.black_75);
                float ratio = valueAnimator.getAnimatedFraction();
                // Each channel blends linearly from the lighting colour to the black_75 colour. At
                // a fraction of 0.25 it is 75% lighting colour, and the result is opaque until
                // withAlpha applies the stored opacity.
                int red = (int) (Color.red(end_color) * ratio + Color.red(switch_color) * (1 - ratio));
                int green = (int) (Color.green(end_color) * ratio + Color.green(switch_color) * (1 - ratio));
                int blue = (int) (Color.blue(switch_color) * (1 - ratio) + Color.blue(end_color) * ratio);
                startColor = Color.rgb(red, green, blue);

            }
            borderDrawable.setStroke(borderWidth, withAlpha(startColor, alpha));
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            setBackground(borderDrawable);

        }

        invalidate();
    }


    /**
     * Static, so every instance shares this buffer, and it is reallocated on each update in the
     * mixed-colour branch.
     */
    private static float[] hsvBuffer;

    /**
     * An alpha outside 0..255 makes ColorUtils throw, and the colour is then returned unchanged.
     */
    private static int withAlpha(int color, int alpha) {
        try {
            color = ColorUtils.setAlphaComponent(color, alpha);
        } catch (IllegalArgumentException e) {
            // keep color.
        }
        return color;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is passed in from outside, so cancelling it here also stops updates to any
        // other listeners attached to it.
        if (animator != null) {
            animator.cancel();
            setVisibility(GONE);
        }

        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Log.i("onDraw", "onDraw: edge");

        if (lightingType == 1) {
            // Only type 1 strokes the outer rectangle with the moving gradient, at 1.5 times the
            // width; other types draw with the plain black paint and rely on the background
            // drawable for colour.
            paint.setStrokeWidth(strokeWidth * 1.5f);
            paint.setShader(shader);
        }

        RectF customCanvas = new RectF();
        customCanvas.set(0f, 0f, getMeasuredWidth(),
                getMeasuredHeight());
        canvas.drawRoundRect(customCanvas, radius, radius, paint);

        if (lightingType == 1) {
            paint.setStrokeWidth(strokeWidth);

            // The shader is cleared so the rings drawn below use the plain paint colour set in the
            // constructor.
            paint.setShader(null);
        }

        float newPos = strokeWidth / 2;
        // The ring count scales with the radius: a radius of 30 gives 20, so rings 1 to 19 are
        // drawn, each grown outward by half the stroke width times its index.
        int countend = (int) (radius / 1.5f);
        for (int i = 1; i < countend; i++) {

            customCanvas.set(-(newPos * i), -(newPos * i), getMeasuredWidth()
                    + newPos * i, getMeasuredHeight() + newPos * i);
            canvas.drawRoundRect(customCanvas, radius, radius, paint);
        }


    }
}
