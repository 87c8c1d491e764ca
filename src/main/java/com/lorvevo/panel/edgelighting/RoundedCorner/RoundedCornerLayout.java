/*
 * Frame layout that paints colored corner masks over its children. Each draw pass builds a
 * full-size bitmap filled with color, clears a rounded rectangle out of it so only the four
 * corners keep the color, and draws it through a layer at the set opacity. Color, radius and
 * opacity come from the four-argument constructor or the setters. The setters only store fields,
 * so new values show on the next draw pass.
 */
package com.lorvevo.panel.edgelighting.RoundedCorner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.argonaut.edgelighting.R;

public class RoundedCornerLayout extends FrameLayout {
    private Bitmap cornerBitmap;
    private Paint paint;

    private float cornerRadius;
    private int color;
    private int opacity;

    /**
     * Does not call initPaint, so paint stays null; drawBitmap accepts a null paint.
     */
    public RoundedCornerLayout(Context context) {
        super(context);
    }

    private String className = RoundedCornerLayout.class.getName();

    @SuppressLint("ResourceType")
    public RoundedCornerLayout(Context pContext, float pCornerRadius, int pColor, int pOpacity) {
        super(pContext, null, R.style.OverlayDialog);
        cornerRadius = pCornerRadius;
        color = pColor;
        opacity = pOpacity;
        initPaint();
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void setOpacity(int pOpacity) {
        opacity = pOpacity;

    }

    public void setColor(int pColor) {
        color = pColor;
    }

    public void setCornerRadius(float pCornerRadius) {
        cornerRadius = pCornerRadius;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A ViewGroup skips its own drawing by default. Without clearing that flag, the override
        // of draw could be bypassed and the corners would never appear.
        setWillNotDraw(false);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        int lWidth = canvas.getWidth();
        int lHeight = canvas.getHeight();
        // A new bitmap the size of the canvas is built on every draw pass.
        Bitmap lMask = Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
        Canvas lMaskCanvas = new Canvas(lMask);
        Paint lMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // create a solid round color image, so the round corners and
        // the full rectangle are covered, independent of the activities
        // background
        lMaskPaint.setColor(color);
        lMaskCanvas.drawRect(0, 0, lWidth, lHeight, lMaskPaint);

        // cut out the inside part
        lMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The radius is scaled by 6, so a radius of 5 gives 30-pixel corners. CLEAR makes the
        // rounded interior transparent, leaving color only outside the curve.
        lMaskCanvas.drawRoundRect(new RectF(0, 0, lWidth, lHeight), cornerRadius * 6, cornerRadius * 6, lMaskPaint);

        cornerBitmap = lMask;
        // opacity, 0..255, is the layer's alpha. For example, 128 draws the corners at about half
        // strength, and restore() then composites the layer onto the canvas.
        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),
                opacity, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        canvas.drawBitmap(cornerBitmap, 0, 0, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
    }
}
