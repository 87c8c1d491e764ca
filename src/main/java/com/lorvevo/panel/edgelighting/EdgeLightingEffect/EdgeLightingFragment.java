/*
 * Shows and edits the edge lighting settings. onCreate loads the context and the cached flags
 * isEdgeEnabled, isMixColor and isPhoneStatePermitted. onCreateView binds the switches, seek bars,
 * style radio group and color buttons to the stored AppSettings values. Each accepted change is
 * written through the AppSettings editor, and an intent is sent to GalaxyLightingService through
 * AppUtils.sendServiceIntent so the service can preview it. Most edits first need
 * AppUtils.hasPermission and then isEdgeEnabled; if either check fails, the relevant row shakes
 * and a toast appears. Row clicks and the switch listener coordinate through the shared
 * suppressCheckCallback flag.
 */
package com.lorvevo.panel.edgelighting.EdgeLightingEffect;

import android.Manifest;
import android.app.Activity;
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
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.ContactSettingActivity;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.Service.GalaxyLightingService;
import com.lorvevo.panel.edgelighting.animation.UiUtils;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.gun0912.tedpermission.PermissionBuilder;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.gun0912.tedpermission.TedPermissionBase;

public class EdgeLightingFragment extends Fragment {
	public static final String TAG = EdgeLightingFragment.class
			.getName();
	/**
	 * Backgrounds of the two color buttons, cast in onCreateView. The picker listeners recolor
	 * them directly so the swatches follow the newly chosen color.
	 */
	private GradientDrawable color1Drawable, color2Drawable;
	private SeekBar speedSeekBar;
	private SeekBar durationSeekBar;
	private SeekBar thicknessSeekBar;
	private SeekBar opacitySeekBar;
	private SeekBar radiusSeekBar;
	public Context context;
	SwitchCompat edgeSwitch;
	SwitchCompat mixColorSwitch;
	Button edgeColorButton;
	View mixDivider;
	SwitchCompat overlaySwitch;
	SwitchCompat phonePermissionSwitch;
	/**
	 * When false, checkChangeListener reverts any switch change that did not come from a press.
	 * clickListener sets it to true so its own setChecked calls are accepted, and the listener
	 * clears it after accepting one change.
	 */
	boolean suppressCheckCallback;
	/**
	 * Offset for the opacity bar: minAlpha is 255 - 175 = 80, so the bar's max is 175 and progress
	 * p stores alpha 80 + p. For example, progress 100 stores alpha 180.
	 */
	private int minAlpha = 255 - 175, maxAlpha = 255;
	ColorPickerDialog colorPicker;
	int color1;
	int[] presetColors;
	private Button contactButton;
	boolean isPhoneStatePermitted;
	public View divider, phonePermissionItem;
	public LinearLayout permissionLayout;
	private RadioGroup styleGroup;
	public ScrollView scrollView;
	public ViewGroup.MarginLayoutParams scrollParams;
	/**
	 * Cached copies of stored flags. They are loaded in onCreate and change only when
	 * checkChangeListener accepts a switch change.
	 */
	boolean isEdgeEnabled, isMixColor;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	private Button edgeColorButton2;
	private View enableEdgeItem, drawPermissionItem, mixColorLayout,
			colorLayout, contactLayout;
	View colorLayout2;
	private View.OnClickListener clickListener;
	int color2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context and the cached flags are filled here, before onCreateView reads them.
		context = getContext();
		isEdgeEnabled = AppSettings.getInstance(context)
				.isEdgeLightingEnabled();
		isMixColor = AppSettings.getInstance(context).isEdgeMixColor();
		// Only READ_PHONE_STATE is checked, although the phone switch also requests READ_CONTACTS.
		isPhoneStatePermitted = TedPermissionBase.isGranted(context,
				new String[]{Manifest.permission.READ_PHONE_STATE});
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_edge,
				container, false);

		TextView radiusText = (TextView) rootView
				.findViewById(R.id.edge_round_radius_text);
		radiusText.setText(getString(R.string.round) + " "
				+ getString(R.string.radius));
		
		TextView color2Text = (TextView) rootView
				.findViewById(R.id.txt_color2);
		color2Text.setText(getString(R.string.color) + " 2");

		edgeSwitch = (SwitchCompat) rootView
				.findViewById(R.id.switch_enable_edge);
		phonePermissionSwitch = (SwitchCompat) rootView
				.findViewById(R.id.switch_enable_edge_phone);
		mixColorSwitch = (SwitchCompat) rootView
				.findViewById(R.id.switch_mix_color);
		mixDivider = rootView.findViewById(R.id.divider_mix);
		divider = rootView.findViewById(R.id.divider_edge);
		// The phone permission row and its divider are visible only while READ_PHONE_STATE is
		// missing. onResume and phonePermissionListener update the same two views.
		divider.setVisibility(isPhoneStatePermitted ? View.GONE
				: View.VISIBLE);
		contactButton = (Button) rootView.findViewById(R.id.btn_contact_list);

		overlaySwitch = (SwitchCompat) rootView
				.findViewById(R.id.switch_overlay_per);
		permissionLayout = (LinearLayout) rootView
				.findViewById(R.id.permission_layout);
		// The whole permission block is hidden once AppUtils.hasPermission passes.
		permissionLayout
				.setVisibility(AppUtils.hasPermission(
						context, false) ? View.GONE
						: View.VISIBLE);

		// The overlay switch and its row exist only on API 23+, where Settings.canDrawOverlays is
		// available.
		overlaySwitch
				.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE
						: View.GONE);

		durationSeekBar = (SeekBar) rootView.findViewById(R.id.seek_duration);
		thicknessSeekBar = (SeekBar) rootView
				.findViewById(R.id.seek_thickness);
		speedSeekBar = (SeekBar) rootView.findViewById(R.id.seek_speed);
		opacitySeekBar = (SeekBar) rootView
				.findViewById(R.id.seek_edge_opacity);

		radiusSeekBar = (SeekBar) rootView
				.findViewById(R.id.seek_edge_round_radius);

		edgeColorButton = (Button) rootView
				.findViewById(R.id.btn_edge_color);
		edgeColorButton2 = (Button) rootView
				.findViewById(R.id.btn_edge_color2);

		suppressCheckCallback = false;
		// No check listener is attached yet (that happens further down), so this initial state
		// triggers no callback.
		mixColorSwitch.setChecked(isMixColor);

		enableEdgeItem = rootView
				.findViewById(R.id.enable_edge_lighting_item);
		phonePermissionItem = rootView
				.findViewById(R.id.enable_edge_lighting_phone);
		phonePermissionItem
				.setVisibility(isPhoneStatePermitted ? View.GONE
						: View.VISIBLE);
		mixColorLayout = rootView.findViewById(R.id.lighting_mix_color_layout);
		colorLayout = rootView.findViewById(R.id.lighting_color_layout);
		colorLayout2 = rootView.findViewById(R.id.lighting_color_layout_2);
		contactLayout = rootView.findViewById(R.id.contact_list_layout);
		drawPermissionItem = rootView.findViewById(R.id.enable_draw_permission);
		drawPermissionItem
				.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE
						: View.GONE);

		// One handler serves every clickable row and button, dispatching on the view id.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before any setChecked below, so checkChangeListener accepts the toggle
				// instead of reverting it. The color and contact branches leave it set until the
				// next check change or onResume().
				suppressCheckCallback = true;
				switch (v.getId()) {
				case R.id.enable_draw_permission:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						overlaySwitch
								.setChecked(!Settings.canDrawOverlays(context));
					}
					break;
				case R.id.lighting_color_layout:
				case R.id.btn_edge_color:
					if (!AppUtils.hasPermission(
							context, false)) {
						showDrawPermissionHint();
					} else {
						// For style 2 with mixing on, the first color row does nothing; this
						// matches the disabled edgeColorButton set below.
						if (isMixColor
								&& AppSettings.getInstance(context)
										.getCurrentEdgeLightingType() == 2) {
							return;
						}
						if (!isEdgeEnabled){
							showEnableEdgeToast();
							return;
						}
						// The picker is seeded with the stored color and the recent colors. The
						// chosen color comes back through color1PickerListener.
						color1 = AppSettings.getInstance(context)
								.getCurrentEdgeColor();
						presetColors = AppSettings.getInstance(context)
								.getRecentColors();
						// Each click builds a new dialog and replaces the previous colorPicker
						// reference.
						colorPicker = new ColorPickerDialog(context,
								color1PickerListener, color1, presetColors);
						colorPicker.show();
					}
					break;
				case R.id.lighting_color_layout_2:
				case R.id.btn_edge_color2:
					if (!AppUtils.hasPermission(
							context, false)) {
						showDrawPermissionHint();
					} else {
						if (!isEdgeEnabled){
							showEnableEdgeToast();
							return;
						}
						// Same flow as the first color, but with no style check; the result goes
						// to color2PickerListener.
						color2 = AppSettings.getInstance(context)
								.getCurrentEdgeColor2();

						presetColors = AppSettings.getInstance(context)
								.getRecentColors();
						colorPicker = new ColorPickerDialog(context,
								color2PickerListener, color2, presetColors);
						colorPicker.show();
					}
					break;
				case R.id.enable_edge_lighting_phone:
					phonePermissionSwitch.setChecked(!isPhoneStatePermitted);
					// falls through: the edge switch is toggled as well
				case R.id.enable_edge_lighting_item:
					// Toggles relative to the cached flag rather than the switch's current check
					// state.
					edgeSwitch.setChecked(!isEdgeEnabled);
					break;
				case R.id.lighting_mix_color_layout:
					mixColorSwitch.setChecked(!isMixColor);
					break;
				case R.id.btn_contact_list:
				case R.id.contact_list_layout:
					if (!isEdgeEnabled){
						showEnableEdgeToast();
						return;
					}
					// If READ_CONTACTS is missing, it is requested through TedPermission, and
					// contactPermissionListener continues on a grant. The listener and permissions
					// fields are assigned directly on the builder before check().
					if (!TedPermissionBase.isGranted(context,
							new String[]{Manifest.permission.READ_CONTACTS})) {
						PermissionBuilder requestBuilder = TedPermission.with(context);
						requestBuilder.listener = contactPermissionListener;
						PermissionBuilder messageBuilder = requestBuilder
								.setDeniedMessage(R.string.enable_contact_permission_toast);
						messageBuilder.permissions = new String[]{Manifest.permission.READ_CONTACTS};
						((TedPermission.Builder) messageBuilder).check();
					} else {
						// The cast requires getActivity() to return a SettingActivity.
						if(isAdded() && getActivity() != null)
						((SettingActivity) getActivity()).showAd();
					}
					break;
				}
			}
		};
		enableEdgeItem.setOnClickListener(clickListener);
		drawPermissionItem.setOnClickListener(clickListener);
		mixColorLayout.setOnClickListener(clickListener);
		edgeColorButton.setOnClickListener(clickListener);
		colorLayout.setOnClickListener(clickListener);
		edgeColorButton2.setOnClickListener(clickListener);
		colorLayout2.setOnClickListener(clickListener);
		phonePermissionItem.setOnClickListener(clickListener);
		contactButton.setOnClickListener(clickListener);
		contactLayout.setOnClickListener(clickListener);

		// Layout rule: style 2 hides the mix divider and the second color row, and disables the
		// first color button while mixing. Other styles show the second color row only while
		// mixing. The edge and mix switch branches below repeat this block.
		if (AppSettings.getInstance(context)
				.getCurrentEdgeLightingType() == 2) {
			edgeColorButton.setEnabled(!isMixColor);
			mixDivider.setVisibility(View.GONE);
			colorLayout2.setVisibility(View.GONE);
		} else {
			mixDivider.setVisibility(isMixColor ? View.VISIBLE
					: View.GONE);
			colorLayout2.setVisibility(isMixColor ? View.VISIBLE
					: View.GONE);
			edgeColorButton.setEnabled(true);
		}
		// Style 1 gets a speed range of 0-2000 and any other style 0-1000. The style listener
		// resets this range when the style changes.
		speedSeekBar.setMax(AppSettings.getInstance(context)
				.getCurrentEdgeLightingType() == 1 ? 2000 : 1000);
		durationSeekBar.setMax(10000);
		thicknessSeekBar.setMax(60);
		// 255 - 80 = 175 steps.
		opacitySeekBar.setMax(maxAlpha - minAlpha);
		radiusSeekBar.setMax(20);

		// Listeners are attached before setProgress. Those calls reach onProgressChanged with
		// fromUser false, which only updates the shared progress field; nothing is saved until
		// onStopTrackingTouch.
		speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
		thicknessSeekBar.setOnSeekBarChangeListener(seekBarListener);
		durationSeekBar.setOnSeekBarChangeListener(seekBarListener);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
		radiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

		speedSeekBar.setProgress(AppSettings.getInstance(context)
				.getCurrentEdgeSpeed());
		durationSeekBar.setProgress(AppSettings.getInstance(context)
				.getCurrentEdgeDuration());
		thicknessSeekBar.setProgress(AppSettings.getInstance(context)
				.getCurrentEdgeThick());
		// Stored alpha minus 80; a stored 255 becomes progress 175.
		opacitySeekBar.setProgress(AppSettings.getInstance(context)
				.getCurrentEdgeAlphaColor() - minAlpha);
		radiusSeekBar.setProgress(AppSettings.getInstance(context)
				.getEdgeRadiusRound());

		// Cleared so no row click left over from an earlier pass lets a later programmatic change
		// through.
		suppressCheckCallback = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Initial switch states are set before checkChangeListener is attached, so they do not
			// pass through the revert logic.
			overlaySwitch.setChecked(Settings.canDrawOverlays(context));
		}

		edgeSwitch.setChecked(isEdgeEnabled);
		phonePermissionSwitch.setChecked(isPhoneStatePermitted);
		// Shared by the edge, overlay, mix color and phone switches.
		checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// changes not made by the user or by a click on the row are reverted
				if (!buttonView.isPressed() && !suppressCheckCallback) {
					buttonView.setChecked(!isChecked);
					return;
				}
				// Cleared before dispatch so that only one programmatic change passes for each
				// click.
				suppressCheckCallback = false;
				switch (buttonView.getId()) {
				case R.id.switch_enable_edge:
					if (isChecked && !AppUtils
							.hasPermission(context, false)) {
						showDrawPermissionHint();
						// Reverts turning on when the service is not ready. isEdgeEnabled and the
						// stored setting stay unchanged. Turning off always goes through.
						edgeSwitch.setChecked(!isChecked);
					} else {
						// The service receives the new enabled state as a boolean extra, which is
						// also stored under "key_enable_edge_lighting".
						Intent intent = new Intent(getActivity(),
								GalaxyLightingService.class);
						intent.setAction("action_enable_edge_lighting");
						intent.putExtra(
								"action_enable_edge_lighting",
								isChecked);
						AppUtils.sendServiceIntent(context,
								intent);
						AppSettings settings = AppSettings.getInstance(context);
						settings.editor.putBoolean("key_enable_edge_lighting", isChecked);
						settings.editor.apply();
						// The cached flag is updated only after the intent is sent and the setting
						// is saved.
						isEdgeEnabled = isChecked;
						if (AppSettings.getInstance(
								context)
								.getCurrentEdgeLightingType() == 2) {
							edgeColorButton.setEnabled(!isMixColor);
							mixDivider.setVisibility(View.GONE);
							colorLayout2.setVisibility(View.GONE);
						} else {
							mixDivider
									.setVisibility(isMixColor ? View.VISIBLE
											: View.GONE);
							colorLayout2
									.setVisibility(isMixColor ? View.VISIBLE
											: View.GONE);
							edgeColorButton.setEnabled(true);
						}
					}
					break;
				case R.id.switch_enable_edge_phone:
					// Turning the switch on asks for both phone state and contacts. Turning it off
					// requests nothing.
					if (isChecked) {
						PermissionBuilder builder = TedPermission.with(context);
						builder.listener = phonePermissionListener;
						PermissionBuilder messageBuilder = builder
								.setDeniedMessage(R.string.enable_phone_permission_toast);
						messageBuilder.permissions = new String[]{Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.READ_CONTACTS};
						((TedPermission.Builder) messageBuilder).check();
					}
					// Recorded as soon as the switch changes, before any result comes back. If
					// phonePermissionListener reports a denial, it unchecks the switch and this line then
					// stores false.
					isPhoneStatePermitted = isChecked;
					break;
				case R.id.switch_mix_color:
					// Both failure paths put the switch back to the cached isMixColor and store
					// nothing.
					if (!AppUtils.hasPermission(
							context, false)) {
						showDrawPermissionHint();
						mixColorSwitch.setChecked(isMixColor);
					}
					else if (!isEdgeEnabled){
						showEnableEdgeToast();
						mixColorSwitch.setChecked(isMixColor);
					} else {
						Intent intent = new Intent(context,
								GalaxyLightingService.class);
						intent.setAction("action_test_mix_edge_color");
						intent.putExtra(
								"key_edge_mix_color",
								isChecked);
						AppSettings settings = AppSettings.getInstance(context);
						settings.editor.putBoolean("key_edge_mix_color", isChecked);
						settings.editor.apply();
						AppUtils.sendServiceIntent(context,
								intent);
						// The cached flag is updated after the setting is saved and the intent is
						// sent, and the layout rule is then reapplied with the new value.
						isMixColor = isChecked;

						if (AppSettings.getInstance(
								context)
								.getCurrentEdgeLightingType() == 2) {
							edgeColorButton.setEnabled(!isMixColor);
							mixDivider.setVisibility(View.GONE);
							colorLayout2.setVisibility(View.GONE);
						} else {
							mixDivider
									.setVisibility(isMixColor ? View.VISIBLE
											: View.GONE);
							colorLayout2
									.setVisibility(isMixColor ? View.VISIBLE
											: View.GONE);
							edgeColorButton.setEnabled(true);
						}
					}
					break;
				case R.id.switch_notification_per:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						AppUtils.openNotificationSettings(getActivity());
					}
					break;
				// The overlay switch opens the system overlay settings instead of storing
				// anything. refreshOverlaySwitch later syncs its check state with the actual
				// grant.
				case R.id.switch_overlay_per:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						AppUtils.openOverlaySettings(getActivity());

					break;
				}
			}
		};

		edgeSwitch.setOnCheckedChangeListener(checkChangeListener);
		overlaySwitch.setOnCheckedChangeListener(checkChangeListener);
		mixColorSwitch.setOnCheckedChangeListener(checkChangeListener);
		phonePermissionSwitch.setOnCheckedChangeListener(checkChangeListener);

		// The cast requires both button backgrounds to be GradientDrawable instances.
		color1Drawable = (GradientDrawable) edgeColorButton
				.getBackground();
		color1Drawable.setColor(AppSettings.getInstance(context)
				.getCurrentEdgeColor());

		color2Drawable = (GradientDrawable) edgeColorButton2
				.getBackground();
		color2Drawable.setColor(AppSettings.getInstance(context)
				.getCurrentEdgeColor2());

        scrollView = (ScrollView) rootView
                .findViewById(R.id.fragment_edg_scroll);
        scrollParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
		styleGroup = (RadioGroup) rootView
				.findViewById(R.id.radio_group_style);

		// Stored type 1 selects radio_type1, and any other value selects radio_type2.
		styleGroup.check(AppSettings.getInstance(context)
				.getCurrentEdgeLightingType() == 1 ? R.id.radio_type1
				: R.id.radio_type2);

		styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only pressed buttons are handled, so programmatic checks are ignored. The new
				// type is stored before the gates, so it persists even when the permission or
				// enable check fails. The speed range and preview are then updated only when both
				// checks pass.
				if (styleGroup.findViewById(checkedId).isPressed()) {
					int type = checkedId == R.id.radio_type1 ? 1 : 2;
					AppSettings settings = AppSettings.getInstance(context);
					settings.editor.putInt("key_current_edge_lighting_type", type);
					settings.editor.apply();
					if (!AppUtils.hasPermission(
							context, false)) {
						showDrawPermissionHint();
					} else if (!isEdgeEnabled){
						showEnableEdgeToast();
					} else {
						speedSeekBar
								.setMax(AppSettings.getInstance(context)
										.getCurrentEdgeLightingType() == 1 ? 2000
										: 1000);
						Intent intent = new Intent(context,
								GalaxyLightingService.class);
						intent.setAction("action_test_change_type_edge");
						AppUtils.sendServiceIntent(context,
								intent);
						// Reads the mix flag from AppSettings rather than the cached isMixColor.
						// When mixing, the second color row is shown only for style 1.
						if (AppSettings.getInstance(
								context)
								.isEdgeMixColor()) {
							mixDivider
									.setVisibility(checkedId == R.id.radio_type1 ? View.VISIBLE
											: View.GONE);
							colorLayout2
									.setVisibility(checkedId == R.id.radio_type1 ? View.VISIBLE
											: View.GONE);
						}
					}
				}

			}
		});

		return rootView;
	}


	@Override
	public void onResume() {
		suppressCheckCallback = false;
		// Rechecked on every resume so the phone row hides once the permission has been granted
		// outside this screen.
		isPhoneStatePermitted = TedPermissionBase.isGranted(context,
				new String[]{Manifest.permission.READ_PHONE_STATE});
		// Both views are null until onCreateView has run.
		if (divider != null)
			divider.setVisibility(isPhoneStatePermitted ? View.GONE
					: View.VISIBLE);
		if (phonePermissionItem != null)
			phonePermissionItem
					.setVisibility(!isPhoneStatePermitted ? View.VISIBLE
							: View.GONE);
		super.onResume();
	}

	/**
	 * Sends the preview intent, stores the color as color 1, adds it to the recent colors and
	 * repaints the first swatch.
	 */
	ColorPickerDialog.OnColorSelectedListener color1PickerListener = new ColorPickerDialog.OnColorSelectedListener() {
		@Override
		public void onColorSelected(int color) {
			Intent intent = new Intent(context,
					GalaxyLightingService.class);
			intent.setAction("action_test_change_edge_color");
			AppUtils.sendServiceIntent(context,
					intent);
			AppSettings settings = AppSettings.getInstance(context);
			settings.editor.putInt("key_current_edge_color", color);
			settings.editor.apply();
			AppSettings.getInstance(context).addRecentColor(color);

			color1Drawable.setColor(color);
		}

	};

	/**
	 * Same steps as color1PickerListener, including the same preview action, but stores the color
	 * under the color 2 key and repaints the second swatch.
	 */
	ColorPickerDialog.OnColorSelectedListener color2PickerListener = new ColorPickerDialog.OnColorSelectedListener() {
		@Override
		public void onColorSelected(int color) {
			Intent intent = new Intent(context,
					GalaxyLightingService.class);
			intent.setAction("action_test_change_edge_color");
			AppUtils.sendServiceIntent(context,
					intent);
			
			AppSettings settings = AppSettings.getInstance(context);
			settings.editor.putInt("key_current_edge_color_2", color);
			settings.editor.apply();
			AppSettings.getInstance(context).addRecentColor(color);
			
			color2Drawable.setColor(color);
		}

	};

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Shared by all five bars. Each touch starts it from the touched bar's own value, so on
		// stop-tracking it holds that of the bar just released.
		int progress = 0;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progresValue,
				boolean fromUser) {
			progress = progresValue;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			progress = seekBar.getProgress();
		}

		// If a check fails, nothing is stored; the bar keeps the dragged position on screen until
		// the view is rebuilt from the stored values.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!AppUtils.hasPermission(context, false))
				showDrawPermissionHint();
			else if (!isEdgeEnabled){
				showEnableEdgeToast();
			}
			else {
				// Writes back the value captured during the drag for this bar.
				seekBar.setProgress(progress);
				Intent intent = new Intent(context, GalaxyLightingService.class);
				// All five bars send this same preview action; only the stored key depends on
				// which bar was released.
				intent.setAction("action_test_change_edge_color");
				switch (seekBar.getId()) {
				case R.id.seek_thickness: {
					AppSettings settings = AppSettings.getInstance(context);
					settings.editor.putInt("key_current_edge_thick",
							progress);
					settings.editor.apply();
					break;
				}
				case R.id.seek_edge_round_radius: {
					AppSettings settings = AppSettings.getInstance(context);
					settings.editor.putInt("key_edge_radius_round",
							progress);
					settings.editor.apply();
					break;
				}
				case R.id.seek_speed: {
					AppSettings settings = AppSettings.getInstance(context);
					settings.editor.putInt("key_current_edge_speed",
							progress);
					settings.editor.apply();
					break;
				}
				case R.id.seek_edge_opacity: {
					// the opacity bar starts at the minimum alpha
					AppSettings settings = AppSettings.getInstance(context);
					// Converts bar progress back to alpha; for example, progress 0 stores 80 and
					// progress 175 stores 255.
					settings.editor.putInt("key_current_edge_alpha_color",
							minAlpha + progress);
					settings.editor.apply();
					break;
				}
				case R.id.seek_duration: {
					AppSettings settings = AppSettings.getInstance(context);
					settings.editor.putInt("key_current_edge_duration",
							progress);
					settings.editor.apply();
					break;
				}
				default:
					break;
				}
				
				// Sent after the switch even for an unknown id, in which case nothing new was
				// stored.
				AppUtils.sendServiceIntent(context, intent);
			}
		}
	};
	/**
	 * On a grant it performs the same step as a click when contacts is already granted. A denial
	 * does nothing here.
	 */
	PermissionListener contactPermissionListener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			if(isAdded() && getActivity() != null)
				((SettingActivity) getActivity()).showAd();
		}

		@Override
		public void onPermissionDenied() {
		}

	};
	PermissionListener phonePermissionListener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			// Hides the phone row and divider immediately, without waiting for onResume to
			// recheck.
			phonePermissionItem.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		@Override
		public void onPermissionDenied() {
			if (phonePermissionSwitch != null) {
				// The flag lets checkChangeListener accept this programmatic uncheck, so it
				// records isPhoneStatePermitted as false.
				suppressCheckCallback = true;
				phonePermissionSwitch.setChecked(false);
			}
		}

	};

	/**
	 * Runs only while the fragment is attached. The activity argument serves only as the intent's
	 * context, and the flags start ContactSettingActivity in a new task, clearing any copy above
	 * it.
	 */
	public void openContactSettings(Activity activity){
		if(isAdded()){
			Intent intent = new Intent(activity, ContactSettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Shakes the enable row to point at the switch that must be turned on first.
	 */
	public void showEnableEdgeToast() {
		UiUtils.shakeView(context, enableEdgeItem);
		Toast.makeText(context, R.string.enable_function_toast,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shakes the draw permission row and shows the permission toast.
	 */
	public void showDrawPermissionHint() {
		UiUtils.shakeView(context, drawPermissionItem);
		UiUtils.showToast(
				context,
				getResources().getString(R.string.enable_permission_toast));
	}

	/**
	 * Runs only on API 23+ while the permission block is visible. The listener is detached during
	 * setChecked so the sync neither gets reverted nor reopens the overlay settings, and it is
	 * reattached afterwards.
	 */
	public void refreshOverlaySwitch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if (permissionLayout != null
					&& permissionLayout.getVisibility() == View.VISIBLE) {
				overlaySwitch.setOnCheckedChangeListener(null);
				if (Settings.canDrawOverlays(context)) {
					overlaySwitch.setChecked(true);
				} else {
					overlaySwitch.setChecked(false);
				}
				overlaySwitch.setOnCheckedChangeListener(checkChangeListener);
			}
	}
}
