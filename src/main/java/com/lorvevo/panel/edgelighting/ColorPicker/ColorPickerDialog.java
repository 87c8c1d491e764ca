/*
 * Shows an alert dialog, themed light or dark, that hosts the ColorPicker view inflated from a
 * layout and reports the chosen color through a callback. The public constructor first lets the
 * private one inflate the layout and wire both buttons. It then seeds the shared ColorHistory with
 * the caller's colors and current color, fills up to six recent swatches and sets the old and new
 * preview colors. On Done the picker's color becomes ColorHistory's current color and goes to the
 * listener.
 */
package com.lorvevo.panel.edgelighting.ColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.argonaut.edgelighting.R;

public final class ColorPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final ColorPicker picker;
    private final OnColorSelectedListener listener;
    private Integer initialColor = null;

    /**
     * Callback interface for selected color
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }


    /**
     * An isLightTheme attribute that is absent or false leaves data at 0 and yields the dark
     * dialog theme.
     */
    private static int getDialogTheme(Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.isLightTheme, outValue, true);
        boolean isLightTheme = outValue.data != 0;
        return isLightTheme ? android.R.style.Theme_DeviceDefault_Light_Dialog
                : android.R.style.Theme_DeviceDefault_Dialog;
    }

    private ColorPickerDialog(Context context, OnColorSelectedListener listener) {
        super(context, getDialogTheme(context));
        this.listener = listener;
        // Uses the dialog's themed context rather than the caller's, so the inflated layout and
        // strings follow the theme chosen above; the window feature request must come before the
        // dialog is shown.
        Context dialogContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(dialogContext);
        View view = inflater.inflate(R.layout.color_picker_dialog, null);
        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE, dialogContext.getString(R.string.done_label), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, dialogContext.getString(R.string.cancel), this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.picker = (ColorPicker)view.findViewById(R.id.color_picker_content_view);
    }
    /**
     * @param context			parent context
     * @param listener			receives the chosen color, may be null
     * @param currentcolor		color picked when the dialog opens
     * @param colors			colors added to the recent color history
     */
    public ColorPickerDialog(Context context, OnColorSelectedListener listener,
                             int currentcolor, int[] colors) {
        this(context, listener);

        this.picker.getRecentColorInfo();
        //add the colors to the recent color history.
        if (colors != null) {
            // Walking the array backwards while each add goes to the front keeps the caller's
            // order: {A, B, C} is added as C, B, A and ends as A, B, C. With more than six colors,
            // the first six array entries survive.
            for (int i = colors.length - 1; i >= 0; i--)
                ColorHistory.addRecentColor(colors[i]);
        }
        this.picker.getRecentColorInfo();
        ColorHistory.setPickedColor(currentcolor);
        this.initialColor = currentcolor;

        // Only the first length of the six slots get a color and become focusable and clickable;
        // later slots stay as inflated.
        int length = (picker.recentColors != null)?picker.recentColors.size():0;
        for (int i = 0; i < 6; i++) {
            View view = picker.recentColorsLayout.getChildAt(i);
            if (i < length) {
                picker.setSwatchColor(view, picker.recentColors.get(i).intValue());
                view.setFocusable(true);
                view.setClickable(true);
            }
        }
        // Both previews start on the picked color, or failing that the newest recent color. A
        // stored secondary color then overrides only the new preview and the selection. The
        // preview backgrounds are cast to GradientDrawable.
        if (ColorHistory.getPickedColor() != null) {
            int pickedColor = ColorHistory.getPickedColor().intValue();
            GradientDrawable drawable = (GradientDrawable) picker.oldColorView.getBackground();
            drawable.setColor(pickedColor);
            ((GradientDrawable)picker.newColorView.getBackground()).setColor(pickedColor);
            picker.selectColor(pickedColor);
        } else if (length != 0) {
            int recentColor = picker.recentColors.get(0).intValue();
            GradientDrawable drawable2 = (GradientDrawable) picker.oldColorView.getBackground();
            drawable2.setColor(recentColor);
            ((GradientDrawable)picker.newColorView.getBackground()).setColor(recentColor);
            picker.selectColor(recentColor);
        }
        if (ColorHistory.getSecondaryColor() != null) {
            int secondaryColor = ColorHistory.getSecondaryColor().intValue();
            ((GradientDrawable)picker.newColorView.getBackground()).setColor(secondaryColor);
            picker.selectColor(secondaryColor);
        }
    }
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                // The picker's color is stored even without a listener. When the picker reports no
                // change and an initial color exists, the initial color is sent back as passed in;
                // otherwise the stored current color is sent. Cancel falls to default and does
                // nothing here.
                ColorHistory.setCurrentColor(picker.colorState.color);
                if (this.listener != null) {
                    if (!(this.picker.colorChanged || this.initialColor == null))
                        this.listener.onColorSelected(this.initialColor.intValue());
                    else {
                        picker.getRecentColorInfo();
                        listener.onColorSelected(ColorHistory.getCurrentColor().intValue());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
