/*
 * Builds a vertical picker in code with three children in fixed order: the row of six
 * recent-colour swatches, the old/new preview pair, and a hue bar. Tapping a swatch or dragging
 * the bar sets colorChanged and calls selectColor. selectColor stores the pick in colorState,
 * paints the new-colour preview and moves the bar to the colour's hue. Swatches stay inert until
 * setSwatchColor gives them a colour, a tag and the listener; getRecentColorInfo reads
 * recentColors from ColorHistory.
 */
package com.lorvevo.panel.edgelighting.ColorPicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.util.LinkedList;

/**
 * Colour picker view built in code: six recent-colour swatches, old and new colour previews and a
 * hue bar. The user picks by tapping a filled swatch or moving the hue bar.
 */
public final class ColorPicker extends LinearLayout {

    public static final class ColorState {
        public int color;
    }

    /**
     * Holds the colour selected so far; selectColor is its only writer in this class.
     */
    final ColorState colorState = new ColorState();
    boolean colorChanged;
    LinkedList<Integer> recentColors;
    final LinearLayout recentColorsLayout;
    final View oldColorView;
    final View newColorView;
    private final SeekBar hueBar;
    private final int dp;

    private final View.OnClickListener swatchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            colorChanged = true;
            // The tag is the Integer set by setSwatchColor; only swatches given a colour have this
            // listener, so the cast never meets an untagged swatch.
            selectColor((Integer) view.getTag());
        }
    };

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Rounded device density, used as the pixel size of one dp; on a 2.625 density screen it
        // is 3, so the 16 dp padding becomes 48 pixels.
        dp = Math.round(context.getResources().getDisplayMetrics().density);
        setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);

        recentColorsLayout = new LinearLayout(context);
        // Six equal-weight swatches share the row's width, each 36 dp tall with 4 dp margins.
        for (int i = 0; i < 6; i++) {
            View swatch = newColorBox(context);
            LayoutParams params = new LayoutParams(0, 36 * dp, 1);
            params.setMargins(4 * dp, 4 * dp, 4 * dp, 4 * dp);
            recentColorsLayout.addView(swatch, params);
        }
        addView(recentColorsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout previewLayout = new LinearLayout(context);
        oldColorView = newColorBox(context);
        newColorView = newColorBox(context);
        previewLayout.addView(oldColorView, new LayoutParams(0, 48 * dp, 1));
        previewLayout.addView(newColorView, new LayoutParams(0, 48 * dp, 1));
        LayoutParams previewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        previewParams.setMargins(4 * dp, 12 * dp, 4 * dp, 12 * dp);
        addView(previewLayout, previewParams);

        hueBar = new SeekBar(context);
        // Progress runs over 0..359, one step per hue degree, matching the gradient's red-to-red
        // sweep.
        hueBar.setMax(359);
        hueBar.setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}));
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // selectColor moves this bar itself with setProgress; that callback arrives with
                // fromUser false and is ignored here, which stops a loop and leaves colorChanged
                // untouched.
                if (fromUser) {
                    colorChanged = true;
                    // Saturation and value are fixed at 1, so the bar yields pure hues only:
                    // progress 120 gives Color.GREEN.
                    selectColor(Color.HSVToColor(new float[]{progress, 1, 1}));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(hueBar, new LayoutParams(LayoutParams.MATCH_PARENT, 32 * dp));
    }

    private View newColorBox(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        // The one-dp grey border shows empty swatches; setSwatchColor and selectColor cast to this
        // GradientDrawable background.
        drawable.setStroke(dp, Color.GRAY);
        View view = new View(context);
        view.setBackground(drawable);
        return view;
    }

    void getRecentColorInfo() {
        // AppUtils.init makes the ColorHistory when none exists yet, so recentColors is not read
        // before one is made.
        if (ColorHistory.getRecentColors() == null)
            AppUtils.init();
        recentColors = ColorHistory.getRecentColors();
    }

    void setSwatchColor(View swatch, int color) {
        ((GradientDrawable) swatch.getBackground()).setColor(color);
        swatch.setTag(color);
        swatch.setOnClickListener(swatchListener);
    }

    /**
     * Makes the colour the current one and shows it, without counting as a user pick.
     */
    void selectColor(int color) {
        colorState.color = color;
        ((GradientDrawable) newColorView.getBackground()).setColor(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue is truncated to whole degrees, so Color.BLUE at 240 puts the bar at 240; grey or
        // black has hue 0 and puts the bar at the red end.
        hueBar.setProgress((int) hsv[0]);
    }
}
