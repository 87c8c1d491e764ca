/*
 * Exercises the colour dialog as a whole. Each test opens ColorPickerDialog with Color.RED as the
 * start colour and a recent-colour array or null, acts on the picker inside it, and closes it with
 * Done or Cancel. The colours the dialog reports through its callback collect in reported, in
 * order. The second test starts SettingActivity with action show_ads after the static colour
 * history was wiped, and shows that the edge colour dialog still works.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorHistory;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.storage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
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
        // Its children follow ColorPicker's order: child 0 is the swatch row and child 2 the hue
        // bar.
        return dialog.findViewById(R.id.color_picker_content_view);
    }

    private static void press(int button) {
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // One idle lets the dismissal run; both buttons must close the dialog.
        TestSupport.idle(1);
        assertFalse(dialog.isShowing());
    }

    private static void assertSwatches(ViewGroup swatches, int... colors) {
        // Only the first colors.length swatches are compared; the rest go unchecked.
        for (int i = 0; i < colors.length; i++) {
            GradientDrawable fill = (GradientDrawable) swatches.getChildAt(i).getBackground();
            assertEquals(colors[i], fill.getColor().getDefaultColor());
        }
    }

    @Test
    public void recentSwatchesPickDoneAndCancel() throws Exception {
        TestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup picker = open(activity, new int[]{Color.BLUE, Color.GREEN});
        ViewGroup swatches = (ViewGroup) picker.getChildAt(0);
        // The array is shown in the order given.
        assertSwatches(swatches, Color.BLUE, Color.GREEN);
        swatches.getChildAt(1).performClick();
        // Done reports GREEN, the colour of the tapped swatch.
        press(AlertDialog.BUTTON_POSITIVE);

        picker = open(activity, null);
        SeekBar hue = (SeekBar) picker.getChildAt(2);
        // One DPAD step moves a bar of max 359 by round(359 / 20) = 18 from hue 0, so Done reports
        // HSVToColor(18, 1, 1).
        hue.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        press(AlertDialog.BUTTON_POSITIVE);

        picker = open(activity, null);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
        // Cancel reports nothing, even after a swatch tap, so reported ends with just two colours.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(Color.GREEN, Color.HSVToColor(new float[]{18, 1, 1})), reported);
    }

    /** A process the lighting service started: no splash, so the colour history was never made. */
    @Test
    public void firstDialogWithoutSplashOnLockScreenAdStart() throws Exception {
        TestSupport.reset();
        Field history = ColorHistory.class.getDeclaredField("recentColors");
        history.setAccessible(true);
        // Nulls the static history so it is absent, as in a fresh process before any screen has
        // created it.
        history.set(null, null);
        AppSettings settings = AppSettings.getInstance(TestSupport.context());
        settings.addRecentColor(Color.RED);
        // RED was added before BLUE, so the swatches must show BLUE first: newest first.
        settings.addRecentColor(Color.BLUE);
        settings.prefs.edit().putBoolean("key_enable_edge_lighting", true).commit();
        // With edge lighting enabled and this grant, the edge colour button opens its dialog.
        TestSupport.grant(true, false);
        // The show_ads action takes SettingActivity through showAdIfRequested during onCreate.
        Intent intent = new Intent(TestSupport.context(), SettingActivity.class).setAction("show_ads");
        Activity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_edge_color).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.color_picker_content_view)).getChildAt(0);
        assertSwatches(swatches, Color.BLUE, Color.RED);
        swatches.getChildAt(1).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Done stores the picked colour under key_current_edge_color.
        assertEquals(Color.RED, settings.prefs.getInt("key_current_edge_color", 0));
    }
}
