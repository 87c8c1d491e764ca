package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ColorPickerDialog + ColorPicker + ColorHistory (job 13). */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
    private final List<Integer> reported = new ArrayList<>();

    private ViewGroup open(Activity activity, int[] recent) {
        ColorPickerDialog dialog = new ColorPickerDialog(activity, reported::add, Color.RED, recent);
        dialog.show();
        return dialog.findViewById(R.id.color_picker_content_view);
    }

    private static void press(int button) {
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        TestSupport.idle(1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recentSwatchesPickDoneAndCancel() throws Exception {
        TestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup picker = open(activity, new int[]{Color.BLUE, Color.GREEN});
        ViewGroup swatches = (ViewGroup) picker.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            GradientDrawable fill = (GradientDrawable) swatches.getChildAt(i).getBackground();
            assertEquals(i == 0 ? Color.BLUE : Color.GREEN, fill.getColor().getDefaultColor());
        }
        swatches.getChildAt(1).performClick();
        press(AlertDialog.BUTTON_POSITIVE);

        picker = open(activity, null);
        SeekBar hue = (SeekBar) picker.getChildAt(2);
        hue.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        press(AlertDialog.BUTTON_POSITIVE);

        picker = open(activity, null);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(Color.GREEN, Color.HSVToColor(new float[]{18, 1, 1})), reported);
    }
}
