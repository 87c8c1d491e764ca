/*
 * Settings screen for rounded screen corners: a master switch, an overlay-permission switch, three
 * seek bars and two color buttons. onCreateView loads their starting state from AppSettings. When
 * the user changes one, the new value is written to AppSettings and an Intent goes to
 * GalaxyLightingService through AppUtils.sendServiceIntent. Seek bar and color edits are checked
 * first for the draw permission and then for the enabled flag; a failed check shakes a row and
 * shows a toast. Both switches share a listener that undoes any change not made by a press;
 * clickListener sets suppressCheckEvents before it flips a switch, so that change is kept.
 */
package com.lorvevo.panel.edgelighting.RoundedCorner;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.Service.GalaxyLightingService;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.lorvevo.panel.edgelighting.animation.UiUtils;
import com.lorvevo.panel.edgelighting.storage.AppSettings;

public class RoundFragment extends Fragment {

    String className = RoundFragment.class.getName();
    private SeekBar radiusSeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar screenOpacitySeekBar;
    /**
     * Set in onCreate and used by every listener below, so it is null before onCreate runs.
     */
    public Context context;
    private Button roundColorButton;
    private Button screenColorButton;

    int[] colorPalette;
    ColorPickerDialog colorPicker;
    ColorPickerDialog colorPickerRound;

    private View drawPermissionView;

    private View enableRoundItem;
    private View roundColorLayout;
    private View roundFilterColorLayout;


    int roundColor;
    int screenColor;

    private GradientDrawable roundColorDrawable;
    private GradientDrawable screenColorDrawable;

    boolean enabled;
    /**
     * One-shot pass for checkChangeListener. clickListener sets it before flipping a switch, the
     * listener clears it when it accepts a change, and onResume and onCreateView also reset it.
     */
    boolean suppressCheckEvents;

    SwitchCompat enableSwitch;
    SwitchCompat overlayPermissionSwitch;

    public LinearLayout permissionLayout;

    public ScrollView scrollView;
    public ViewGroup.MarginLayoutParams scrollParams;
    PremiumDialog premiumDialog;

    /**
     * Only onStopTrackingTouch acts, so each drag saves and sends one value rather than one per
     * step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Shared by all three bars. Each touch starts it from the touched bar's own value, so it
        // holds the value of the bar whose tracking then stops.
        private int progress = 0;

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            progress = seekBar.getProgress();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.O)
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // When either check fails, the bar keeps the dragged position, but nothing is saved or
            // sent.
            if (!AppUtils.hasPermission(context, false)) {
                showPermissionToast();
            } else if (!enabled) {
                showFunctionDisabledToast();
            } else {
                // The ids must match the seek bar views bound in onCreateView.
                switch (seekBar.getId()) {
                    case R.id.seek_round_radius:
                        AppSettings radiusSettings = AppSettings.getInstance(context);
                        // The value is 0..30, from the setMax(30) in onCreateView.
                        radiusSettings.editor.putInt("key_radius_round", progress);
                        radiusSettings.editor.apply();
                        Intent intent = new Intent(context, GalaxyLightingService.class);
                        intent.setAction("action_change_round_radius");
                        intent.putExtra("key_radius_round", progress);
                        AppUtils.sendServiceIntent(context, intent);
                        break;
                    case R.id.seek_round_opacity:
                        AppSettings opacitySettings = AppSettings.getInstance(context);
                        // The value is 0..255, from the setMax(255) in onCreateView.
                        opacitySettings.editor.putInt("key_opacity_round", progress);
                        opacitySettings.editor.apply();
                        Intent intentOpacity = new Intent(context, GalaxyLightingService.class);
                        intentOpacity.setAction("action_change_round_opacity");
                        intentOpacity.putExtra("key_opacity_round", progress);
                        AppUtils.sendServiceIntent(context, intentOpacity);
                        break;
                    case R.id.seek_screen_color_opacity:
                        AppSettings screenSettings = AppSettings.getInstance(context);
                        // The bar's value reaches storage here. Unlike the other two cases, the
                        // Intent below carries no extra.
                        screenSettings.editor.putInt("key_opacity_screen_round", progress);
                        screenSettings.editor.apply();
                        Intent intentScreenRound = new Intent(context, GalaxyLightingService.class);
                        intentScreenRound.setAction("action_change_screen_round");
                        AppUtils.sendServiceIntent(context, intentScreenRound);
                        break;
                }

                seekBar.setProgress(progress);
            }
        }
    };
    /**
     * Shakes the overlay-permission row, then shows the toast. drawPermissionView must already be
     * bound by onCreateView.
     */
    public void showPermissionToast() {
        UiUtils.shakeView(context, drawPermissionView);
        UiUtils.showToast(context,getResources().getString(R.string.enable_permission_toast));
    }

    /**
     * Same pattern as showPermissionToast, but it points at the master enable row.
     */
    public void showFunctionDisabledToast() {
        UiUtils.shakeView(context, enableRoundItem);
        Toast.makeText(context,R.string.enable_function_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        context = getContext();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Clears any pass left by clickListener, for example after a color-button click that sets
        // it but flips no switch. Programmatic switch changes after resuming are then undone
        // again.
        suppressCheckEvents = false;
        super.onResume();
    }

    /**
     * Sets the overlay switch from Settings.canDrawOverlays. This happens only while the
     * permission row is shown, and only on M and later, where that call exists.
     */
    public void refreshOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (permissionLayout != null && permissionLayout.getVisibility() == View.VISIBLE) {
            // The listener is detached first. Otherwise this programmatic setChecked would fail
            // the press check in checkChangeListener and be undone.
            overlayPermissionSwitch.setOnCheckedChangeListener(null);
            if (Settings.canDrawOverlays(context)) {
                overlayPermissionSwitch.setChecked(true);
            } else {
                overlayPermissionSwitch.setChecked(false);
            }
            overlayPermissionSwitch.setOnCheckedChangeListener(checkChangeListener);
        }
    }
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private View.OnClickListener clickListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_rounded, container, false);

        enableSwitch = (SwitchCompat) layout.findViewById(R.id.switch_enable_round);
        overlayPermissionSwitch = (SwitchCompat) layout.findViewById(R.id.switch_overlay_per);
        permissionLayout = (LinearLayout) layout.findViewById(R.id.permission_layout);
        // The permission row is shown only while the permission is missing.
        permissionLayout.setVisibility(AppUtils.hasPermission(context, false) ? View.GONE : View.VISIBLE);
        overlayPermissionSwitch.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);


        suppressCheckEvents = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs before checkChangeListener is attached below, so this initial state is not
            // reverted.
            overlayPermissionSwitch.setChecked(Settings.canDrawOverlays(context));
        }

        enabled = AppSettings.getInstance(context).isRoundCornerEnabled();
        // This is set before checkChangeListener is attached, so the stored state is not undone.
        enableSwitch.setChecked(enabled);
        checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Changes not made by the user or by a click on the row are reverted
                if (!buttonView.isPressed() && !suppressCheckEvents) {
                    buttonView.setChecked(!isChecked);
                    return;
                }
                // Uses up the one-shot pass, so the next programmatic change is undone again.
                suppressCheckEvents = false;
                final int id = buttonView.getId();
                switch (id) {
                    case R.id.switch_overlay_per:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The switch grants nothing by itself; it only opens the system
                            // screen. refreshOverlayPermission later sets the switch from the real
                            // permission.
                            AppUtils.openOverlaySettings(getActivity());
                        }
                        break;
                    case R.id.switch_notification_per:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            AppUtils.openNotificationSettings(getActivity());
                        }
                        break;
                    case R.id.switch_enable_round:
                        // Enabling needs permission first. Otherwise the switch is flipped back
                        // and nothing is sent or saved. Disabling always goes through.
                        if (isChecked && !AppUtils.hasPermission(context, false)) {
                            showPermissionToast();
                            enableSwitch.setChecked(!isChecked);
                            return;
                        }
                        // The extra uses the same string as the action.
                        Intent intent = new Intent(RoundFragment.this.context, GalaxyLightingService.class);
                        intent.setAction("action_enable_round");
                        intent.putExtra("action_enable_round", isChecked);
                        AppUtils.sendServiceIntent(context, intent);

                        // enabled is the flag that the seek bars and color buttons check before
                        // acting.
                        enabled = isChecked;

                        AppSettings settings = AppSettings.getInstance(context);
                        settings.editor.putBoolean("key_enable_round_corner", isChecked);
                        settings.editor.apply();
                        break;
                    default:
                        break;
                }
            }
        };

        overlayPermissionSwitch.setOnCheckedChangeListener(checkChangeListener);
        enableSwitch.setOnCheckedChangeListener(checkChangeListener);

        radiusSeekBar = (SeekBar) layout.findViewById(R.id.seek_round_radius);
        opacitySeekBar = (SeekBar) layout.findViewById(R.id.seek_round_opacity);
        // Max is set before progress, so a stored opacity above the default max of 100, for
        // example 200, is not clamped to 100.
        opacitySeekBar.setMax(255);
        radiusSeekBar.setMax(30);
        screenOpacitySeekBar = (SeekBar) layout.findViewById(R.id.seek_screen_color_opacity);
        screenOpacitySeekBar.setMax(30);

        // Progress is set before the listener is attached, so loading these stored values does not
        // pass through seekBarListener.
        radiusSeekBar.setProgress(AppSettings.getInstance(context).getRadiusRound());
        opacitySeekBar.setProgress(AppSettings.getInstance(context).getOpacityRound());
        screenOpacitySeekBar.setProgress(AppSettings.getInstance(context).getOpacityScreenRound());

        radiusSeekBar.setOnSeekBarChangeListener(seekBarListener);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        screenOpacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        roundColorButton = (Button) layout.findViewById(R.id.button_round_color);
        screenColorButton = (Button) layout.findViewById(R.id.button_screen_color);
        // The layout must give both buttons GradientDrawable backgrounds, or these casts throw.
        // The color callbacks later recolor these same drawables in place.
        roundColorDrawable = (GradientDrawable) roundColorButton.getBackground();
        roundColorDrawable.setColor(AppSettings.getInstance(context).getColorRound());
        screenColorDrawable = (GradientDrawable) screenColorButton.getBackground();
        screenColorDrawable.setColor(AppSettings.getInstance(context).getColorScreenRound());

        drawPermissionView = layout.findViewById(R.id.enable_draw_permission);
        // Below M the overlay permission row is hidden, matching the switch visibility set above.
        drawPermissionView.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? View.GONE : View.VISIBLE);

        enableRoundItem = layout.findViewById(R.id.enable_round_item);

        roundColorLayout = layout.findViewById(R.id.round_color_layout);
        roundFilterColorLayout = layout.findViewById(R.id.round_filter_color_layout);


        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set before any switch flip so checkChangeListener keeps the change. In the color
                // cases no switch changes, so the flag stays set until a later check change or
                // onResume clears it.
                suppressCheckEvents = true;
                switch (v.getId()) {
                    case R.id.enable_round_item:
                        // This goes through checkChangeListener, which still refuses to enable
                        // without permission.
                        enableSwitch.setChecked(!enabled);
                        break;
                    case R.id.enable_draw_permission:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Asks for the opposite of the current permission. If the switch
                            // already shows that value, setChecked fires no callback, so no
                            // settings screen opens.
                            overlayPermissionSwitch.setChecked(!Settings.canDrawOverlays(context));
                        }
                        break;
                    case R.id.button_round_color:
                    case R.id.round_color_layout:
                        if (!AppUtils.hasPermission(context, false)) {
                            showPermissionToast();
                            return;
                        } else if (!enabled) {
                            showFunctionDisabledToast();
                            return;
                        }
                        // The dialog starts at the stored color and offers the stored recent
                        // colors as its palette.
                        roundColor = AppSettings.getInstance(context).getColorRound();
                        colorPalette = AppSettings.getInstance(context).getRecentColors();
                        colorPicker = new ColorPickerDialog(context, roundColorCallback, roundColor, colorPalette);
                        colorPicker.show();
                        break;

                    case R.id.button_screen_color:
                    case R.id.round_filter_color_layout:
                        // The premium check runs before the permission and enabled checks, so a
                        // non-premium user sees only the premium prompt.
                        if (!AppUtils.isPremium(context)) {
                            Toast.makeText(context,context.getString(R.string.support_premium_version), Toast.LENGTH_SHORT).show();
                            // premiumDialog is created at the end of onCreateView.
                            if(premiumDialog != null) premiumDialog.show();
                            return;
                        }
                        if (!AppUtils.hasPermission(context, false)) {
                            showPermissionToast();
                            return;
                        } else if (!enabled) {
                            showFunctionDisabledToast();
                            return;
                        }
                        screenColor = AppSettings.getInstance(context).getColorScreenRound();
                        colorPalette = AppSettings.getInstance(context).getRecentColors();
                        colorPickerRound = new ColorPickerDialog(context, screenColorCallback, screenColor, colorPalette);
                        colorPickerRound.show();
                        break;
                    default:
                        break;
                }
            }
        };

        roundColorButton.setOnClickListener(clickListener);
        screenColorButton.setOnClickListener(clickListener);

        enableRoundItem.setOnClickListener(clickListener);
        drawPermissionView.setOnClickListener(clickListener);
        roundColorLayout.setOnClickListener(clickListener);
        roundFilterColorLayout.setOnClickListener(clickListener);
        scrollView = (ScrollView) layout.findViewById( R.id.fragment_round_scroll );
        scrollParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        premiumDialog = new PremiumDialog(getActivity());
        return layout;
    }

    /**
     * The picked color is saved even without permission. Only with permission is it also added to
     * the recent colors and sent to the service. The button swatch updates in both cases.
     */
    ColorPickerDialog.OnColorSelectedListener roundColorCallback = new ColorPickerDialog.OnColorSelectedListener() {
        @Override
        public void onColorSelected(final int color) {
            AppSettings settings = AppSettings.getInstance(context);
            settings.editor.putInt("key_color_round", color);
            settings.editor.apply();
            if (AppUtils.hasPermission(context, false)) {
                Intent intent = new Intent(RoundFragment.this.context, GalaxyLightingService.class);
                intent.setAction("action_change_round_color");
                intent.putExtra("key_color_round", color);
                AppSettings.getInstance(context).addRecentColor(color);
                AppUtils.sendServiceIntent(context, intent);
            }
            roundColorDrawable.setColor(color);
        }
    };
    /**
     * Same flow as roundColorCallback, applied to the screen color. Its service Intent carries
     * only the action.
     */
    ColorPickerDialog.OnColorSelectedListener screenColorCallback = new ColorPickerDialog.OnColorSelectedListener() {
        @Override
        public void onColorSelected(final int color) {
            AppSettings settings = AppSettings.getInstance(context);
            settings.editor.putInt("key_color_screen_round", color);
            settings.editor.apply();
            if (AppUtils.hasPermission(context, false)) {
                Intent intent = new Intent(RoundFragment.this.context, GalaxyLightingService.class);
                intent.setAction("action_change_screen_round");
                AppSettings.getInstance(context).addRecentColor(color);
                AppUtils.sendServiceIntent(context, intent);
            }
            screenColorDrawable.setColor(color);
        }
    };
}
