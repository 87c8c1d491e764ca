/*
 * Draws an animated border around the view, driven by a ValueAnimator that the caller supplies and
 * this view listens to. start() loads colors, speed, thickness, radius and type from AppSettings,
 * using the music set when a music flag is on and the edge set otherwise, then sizes and starts
 * the animator. In type 1 each frame rebuilds a sliding diagonal LinearGradient that onDraw
 * applies to a rounded outline; other types recolor a GradientDrawable stroke used as the
 * background. Detaching cancels the animation and hides the view.
 */
package com.lorvevo.panel.edgelighting.EdgeLightingEffect;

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
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

public class EdgeLightingView extends View implements ValueAnimator.AnimatorUpdateListener {
    
    // Tag for logging
    private static final String TAG = EdgeLightingView.class.getSimpleName();
    
    // Edge Lighting color
    private int lightingColor;

    // Transparency set to the border
    private int alphaColor;

    // Speed of Edge Lighting
    private int speed;

    // Duration
    private int time;
    
    // Corner radius
    private float cornerRadius;
    
    // Thickness of border effect
    private int borderWidth;
    
    // Drawable to be used as the border
    private final GradientDrawable borderDrawable;

    LinearGradient gradient;
    DisplayMetrics displayMetrics;
    
    private int
        // Second color used in the mixed gradient
        baseColor,

        // Lighting type, 1 draws a moving gradient
        mode;

    int orientation;
    
    float
        // Line thickness
        strokeWidth;
    
    // HSV values for the mixed color mode
    private static float[] hsvValues;
    
    // Color mode
    boolean mixedColor;
    
    private Context context;
    
    // Animation processing
    ValueAnimator animator;
    /**
     * gradientColors holds four colors matching the four gradientPositions; fallbackColors
     * replaces them when the alpha passed to a builder is outside 0 to 255.
     */
    private int[]
        // Array to define the colors used in Edge Lighting effect
        gradientColors,
        // Array default fallback colors
        fallbackColors = new int[]{0xffff0000, 0xffff0000, 0xff000000, 0xffff0000};
    /**
     * The stops put the second color at 0.8 and the first color at both ends, so REPEAT tiles meet
     * without a seam.
     */
    private float[]
        // Percentage to define the colors used in Edge Lighting effect
        gradientPositions = new float[] { 0f, .4f, .8f, 1f };

    Paint paint;

    private boolean playMusic = false;
    private boolean testMusic = false;
    private boolean isComming = false;
    private boolean isCommingContact = false;

    Handler handler;
    SharedPreferences preferences;

    private AnimatorListenerAdapter listener;

    public EdgeLightingView(Context context, AnimatorListenerAdapter listener, ValueAnimator animation) {
        this(context, null, listener, animation);
    }

    /**
     * The supplied animator gets this view and the caller's listener added, so each view built on
     * one shared animator registers itself on it. The measured size set here is the screen size
     * and is replaced by the next measure pass.
     */
    public EdgeLightingView(Context context, AttributeSet attributeSet, AnimatorListenerAdapter listener, ValueAnimator animation) {
        super(context, attributeSet);

        this.animator = animation;
        this.listener = listener;
        this.context = context;
        this.paint = new Paint();

        this.orientation = 0;
        this.handler = new Handler();
        // Initialize drawable to be used as the border
        this.borderDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_border);
        int[] deviceSize = AppUtils.getScreenSize(getContext());
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        this.displayMetrics = getResources().getDisplayMetrics();
        this.orientation = getResources().getConfiguration().orientation;
        setMeasuredDimension(deviceSize[0], deviceSize[1]);

        // Add a listener to process the animation effect
        this.animator.addUpdateListener(this);
        this.animator.addListener(this.listener);
        this.paint.setColor(Color.BLACK);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    // Use the contact lighting color
    public void setIsCommingContact(boolean isCommingContact) {
        this.isCommingContact = isCommingContact;
    }

    // Repeat the animation endlessly
    public void setIsComming(boolean isComming) {
        this.isComming = isComming;
    }

    // Use the music settings and repeat the animation endlessly
    public void setPlayMusic(boolean playMusic) {
        this.playMusic = playMusic;
    }

    // Use the music settings for a short preview
    public void setTestMusic(boolean testMusic) {
        this.testMusic = testMusic;
    }

    // Set alpha Edge Lighting colors
    public void setAlphaColor(int alphaColor) {
        this.alphaColor = alphaColor;
        invalidate();
    }
    
    // Set the speed of Edge Lighting Effect
    public void setSpeed(int speed) {
        // start() reloads speed from settings, so a value set earlier only lasts until then.
        this.speed = speed;
        updateAnimator();
    }
    
    // Set the duration of Edge Lighting Effect
    public void setTime(int time) {
        // start() reloads time only from the edge settings; in music mode the value set here is
        // kept and feeds the repeat count.
        this.time = time;
        updateAnimator();
    }
    
    // Set color mixing color for Edge Lighting Effect
    public void setMixedColor(boolean mixedColor) {
        this.mixedColor = mixedColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    // Set edge lighting colors
    public void setLightingColor(int lightingColor) {
        this.lightingColor = lightingColor;
        invalidate();
    }
    
    // Gradient colors mixed with the second color
    private int[] buildEdgeColors(int color2) {
        try {
            // The argument is an alpha, not a color: the lighting color at that alpha fills the 0,
            // 0.4 and 1 stops, and baseColor at alpha 160 fills the 0.8 stop. setAlphaComponent
            // throws for an alpha outside 0 to 255, which selects fallbackColors.
            return new int[]{ColorUtils.setAlphaComponent(lightingColor, color2),
                    ColorUtils.setAlphaComponent(lightingColor, color2),
                    ColorUtils.setAlphaComponent(baseColor, 160),
                    ColorUtils.setAlphaComponent(lightingColor, color2)};
        } catch(IllegalArgumentException e) {
            return fallbackColors;
        }
    }
    
    // Gradient colors fading through black
    private int[] buildShadowColors(int color2) {
        try {
            // Same layout as buildEdgeColors, but black at alpha 130 at the 0.8 stop gives a dark
            // band instead of the second color.
            return new int[]{ColorUtils.setAlphaComponent(lightingColor, color2),
                    ColorUtils.setAlphaComponent(lightingColor, color2),
                    ColorUtils.setAlphaComponent(0xff000000, 130),
                    ColorUtils.setAlphaComponent(lightingColor, color2)};
        } catch(IllegalArgumentException e) {
            return fallbackColors;
        }
    }
    
    // Start edge lighting
    public final void start() {
        setVisibility(View.VISIBLE);
        // Time is not loaded in the music branch, so it keeps its prior value. Thickness feeds
        // strokeWidth only for type 1; other types get 1 here and read thickness each frame.
        if (testMusic || playMusic) {
            lightingColor = AppSettings.getInstance(context).getCurrentMusicColor();
            baseColor = AppSettings.getInstance(context).getCurrentMusicColor2();
            alphaColor = AppSettings.getInstance(context).getCurrentMusicOpacity();
            speed = AppSettings.getInstance(context).getCurrentMusicSpeed();
            mixedColor = AppSettings.getInstance(context).isEdgeMixColorByDefault();
            cornerRadius = AppSettings.getInstance(context).getCurrentMusicRoundRadius();
            mode = AppSettings.getInstance(context).getCurrentMusicType();
            strokeWidth = mode == 1 ? AppSettings.getInstance(context).getCurrentMusicThick() : 1;
        } else {
            lightingColor = isCommingContact ?
                    AppSettings.getInstance(context).prefs.getInt("key_current_edge_contact_color", 0xff00ff00) :
                    AppSettings.getInstance(context).getCurrentEdgeColor();
            baseColor = AppSettings.getInstance(context).getCurrentEdgeColor2();
            alphaColor = AppSettings.getInstance(context).getCurrentEdgeAlphaColor();
            speed = AppSettings.getInstance(context).getCurrentEdgeSpeed();
            time = AppSettings.getInstance(context).getCurrentEdgeDuration();
            mixedColor = AppSettings.getInstance(context).isEdgeMixColor();
            cornerRadius = AppSettings.getInstance(context).getEdgeRadiusRound();
            mode = AppSettings.getInstance(context).getCurrentEdgeLightingType();
            strokeWidth = mode == 1 ? AppSettings.getInstance(context).getCurrentEdgeThick() : 1;
        }
        // Scales the stored radius, e.g. 5 becomes 30 px; this also sets the ring count in onDraw.
        cornerRadius *= 6;
        updateAnimator();
        animator.start();
    }
    
    private void updateAnimator() {
        // Speed shortens the period from a 2000 ms base in type 1 or 1000 ms otherwise: type 1
        // with speed 500 gives 1500 ms, and Math.abs turns speed 2500 into 500 ms.
        int duration = mode == 1 ? Math.abs(2000 - speed) : Math.abs(1000 - speed);
        // Leaves the animator unchanged when speed or strokeWidth is 0 or speed equals the base,
        // which also avoids dividing by zero below.
        if (speed == 0 || duration == 0 || strokeWidth == 0) {
            return;
        }
        // Integer division of the wanted time by the period: 6000 ms over 1500 gives 4, and 1000
        // over 1500 gives 0, which is raised to 1.
        int repeat = time / duration > 0 ? time / duration :  1;

        animator.setDuration(duration);
        // ValueAnimator plays repeatCount plus one times, so 4 repeats of 1500 ms run 7500 ms;
        // playMusic and isComming loop forever, and testMusic gives 6 runs.
        animator.setRepeatCount((playMusic || isComming) ? ValueAnimator.INFINITE : (testMusic ? 5 : repeat));
        invalidate();

    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mode == 1) {
            // The cast requires the animator to produce float values. Truncating to three
            // decimals, e.g. 0.4567 to 0.456, moves the gradient in steps of a thousandth of the
            // view size.
            float value = (float) animation.getAnimatedValue();

            float shaderWidth = getWidth();
            float shaderHeight = getHeight();
            value = (int) (value * 1000) / 1000.0f;

            // The gradient spans exactly width by height and tiles with REPEAT, so a change of 1
            // in value shifts it by exactly one tile along the diagonal.
            float offsetX = value * shaderWidth;
            float offsetY = value * shaderHeight;

            gradientColors = mixedColor ? buildEdgeColors(alphaColor)
                        : buildShadowColors(alphaColor);
            gradient = new LinearGradient(offsetX, offsetY, shaderWidth + offsetX,
                    shaderHeight + offsetY, gradientColors, gradientPositions, Shader.TileMode.REPEAT);

        } else {
            int shaderColor;
            if (testMusic || playMusic) {
                borderWidth = AppSettings.getInstance(context).getCurrentMusicThick();
            } else {
                borderWidth = AppSettings.getInstance(context).getCurrentEdgeThick();
            }
            if (mixedColor) {
                // Hue sweeps from 0 to 300 degrees over each run at full saturation and
                // brightness; the static array is shared by all instances and reallocated each
                // frame.
                hsvValues = new float[3];
                hsvValues[0] = animation.getAnimatedFraction() * 300;
                hsvValues[1] = 1;
                hsvValues[2] = 1;
                shaderColor = Color.HSVToColor(hsvValues);
            } else {
                // Blend the lighting color toward black as the animation runs
                int blendTarget = ContextCompat.getColor(context, R.color.black_75);
                float fraction = animation.getAnimatedFraction();
                float inverse = 1.0f - fraction;
                float red = Color.red(blendTarget) * fraction + Color.red(lightingColor) * inverse;
                float green = Color.green(blendTarget) * fraction + Color.green(lightingColor) * inverse;
                float blue = Color.blue(blendTarget) * fraction;
                shaderColor = Color.rgb((int) red, (int) green, (int) (Color.blue(lightingColor) * inverse + blue));
            }
            // Set border effect colors
            borderDrawable.setStroke(borderWidth, withAlpha(shaderColor, alphaColor));

            // Set border shapes
            borderDrawable.setShape(GradientDrawable.RECTANGLE);

            // The same drawable is re-stroked and set as background on every frame, and the
            // invalidate that follows requests a redraw in every type.
            setBackground(borderDrawable);

        }

        invalidate();
    }
    
    /**
     * An alpha outside 0 to 255, e.g. 300, makes setAlphaComponent throw, and the color is then
     * returned with its own alpha.
     */
    private static int withAlpha(int baseColor, int alpha) {
        // Keeps the color unchanged when the alpha is out of range
        try {
            return ColorUtils.setAlphaComponent(baseColor, alpha);
        } catch (IllegalArgumentException e) {
        }
        return baseColor;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            setVisibility(View.GONE);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Type 1 draws the full-size outline at 1.5 times the stroke with the gradient shader,
        // then restores the plain width without a shader for the rings. Other types leave the
        // paint's width and black color as they are.
        if (mode == 1) {
            paint.setStrokeWidth(strokeWidth * 1.5f);
            paint.setShader(gradient);
        }
        RectF background = new RectF();
        background.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(background, cornerRadius, cornerRadius, paint);
        if (mode == 1) {
            paint.setStrokeWidth(strokeWidth);
            paint.setShader(null);
        }
        // Ring i grows the rectangle by i times strokeWidth / 2 past every edge, so its sides lie
        // outside the view. The count is (int)(cornerRadius / 1.5) minus 1: radius 30 and stroke 8
        // give 19 rings, the last one 76 px out.
        float inserX = strokeWidth / 2;
        for (int i = 1; i < (int) (cornerRadius / 1.5f); i++) {
            RectF rect = new RectF();
            rect.set(-inserX * i, -inserX * i, getMeasuredWidth() + i * inserX, getMeasuredHeight() + i * inserX);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }
}
