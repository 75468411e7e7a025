/*
 * A full-size view that paints a solid color everywhere except inside a rounded rectangle, leaving
 * colored corners around a clear middle. Color, radius and opacity come from the four-argument
 * constructor or the setters and are read on the next draw pass.
 */
package com.ixrevel.edgelighting.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoundedCornerLayout extends FrameLayout {

    private Bitmap maskBitmap;
    private Paint bitmapPaint;
    private float cornerRadius;
    private int color;
    private int opacity;
    private String tag = RoundedCornerLayout.class.getName();


    public RoundedCornerLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * Applies the OverlayDialog style through the four-argument FrameLayout constructor.
     */
    public RoundedCornerLayout(@NonNull Context context, float cornerRadius, int color, int opacity) {
        super(context, null, 0, R.style.OverlayDialog);
        this.cornerRadius = cornerRadius;
        this.color = color;
        this.opacity = opacity;
        init();
    }

    public RoundedCornerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedCornerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }


    private void init() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // By default a ViewGroup skips its own drawing; this turns that off for the overlay.
        setWillNotDraw(false);
    }


    @Override
    public void draw(Canvas canvas) {

        Log.i("draw", "draw: ");

        int width = 0;
        int height = 0;

        // Children are drawn first, so the corner mask is painted over them.
        super.draw(canvas);

            width = canvas.getWidth();
            height = canvas.getHeight();



        // Fill with the color, then clear a rounded rectangle so only the corners stay colored
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas maskCanvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        maskCanvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The corner radius is scaled by 6, so a stored radius of 10 gives 60-pixel corners. CLEAR
        // makes the inside of the rounded rectangle fully transparent.
        maskCanvas.drawRoundRect(new RectF(0, 0, width, height), 6 * cornerRadius, 6 * cornerRadius, paint);
        maskBitmap = mask;
            // The mask is drawn through a layer at alpha opacity out of 255; with opacity 128 and
            // an opaque color, the corners show at about half strength.
            int saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), opacity, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }

}
