/*
 * Settings screen for the music edge-lighting effect. It loads stored values from AppSettings into
 * two switches, four seek bars, two color swatches and a style radio group. Each user change is
 * written back to AppSettings, and an intent is sent to GalaxyLightingService so the service can
 * preview or apply it. Most edits reach the service only while the effect is enabled; otherwise
 * the enable row shakes and a toast asks the user to turn it on. The fields musicEffectEnabled and
 * mixColorEnabled mirror the stored flags, and together with the stored music type they decide
 * which color rows are shown and enabled.
 */
package com.lorvevo.panel.edgelighting.EdgeLightingEffect;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.c;
import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorPickerDialog;
import com.lorvevo.panel.edgelighting.Service.GalaxyLightingService;
import com.lorvevo.panel.edgelighting.animation.UiUtils;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

public class MusicEffectActivity extends AppCompatActivity implements
		com.anjlab.android.iab.v3.c.b_2
{

	public static final String TAG = MusicEffectActivity.class.getName();

	private PackageManager packageManager;
	SwitchCompat enableSwitch;
	SwitchCompat mixColorSwitch;
	Button colorButton1;
	private Button colorButton2;
	private View enableItemView;
	private View mixColorLayout;
	private View colorLayout1;
	View colorLayout2;

	private SeekBar seekBarSpeed;
	private SeekBar seekBarThickness;
	private SeekBar seekBarOpacity;
	private SeekBar seekBarRoundRadius;

	boolean musicEffectEnabled;
	boolean mixColorEnabled;
	/**
	 * Set by every click that goes through clickListener, so the checked-change listener accepts a
	 * switch flipped from code after a row tap; the listener clears it when it handles a change.
	 */
	boolean userTouched;

	private CompoundButton.OnCheckedChangeListener checkedListener;
	int currentColor;
	int currentColor2;
	int[] presetColors;
	ColorPickerDialog colorPicker;
	private GradientDrawable colorDrawable1;
	private GradientDrawable colorDrawable2;
	private RadioGroup styleRadioGroup;
	View dividerMix2;

	private PremiumDialog premiumDialog;

	private View.OnClickListener clickListener;

	/**
	 * The opacity bar counts from 0 to max minus min, and the stored value adds min back: progress
	 * 0 stores 80, and a full bar (175) stores 255.
	 */
	private int maxOpacity = 255;
	private int minOpacity = 80;

    public c billingProcessor;


	/**
	 * One listener serves all four seek bars. It keeps the latest progress of the bar being
	 * touched and saves that value only when a drag ends, not on every tick.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		// Shared by all four bars; onStartTrackingTouch reloads it from whichever bar is touched,
		// so one bar's value does not carry over to another.
		private int progress;

		public final void onProgressChanged(SeekBar seekBar, int progress, boolean b)
		{
			this.progress = progress;
		}

		public final void onStartTrackingTouch(SeekBar seekBar)
		{
			// Starts from the touched bar's own value, so a release without a move keeps it.
			progress = seekBar.getProgress();
		}

		public final void onStopTrackingTouch(SeekBar seekBar)
		{
			// Writes the kept value back onto the bar before it is saved under that bar's key.
			seekBar.setProgress(progress);
			Intent intent = new Intent(MusicEffectActivity.this, GalaxyLightingService.class);
			intent.setAction("action_test_music_effect");
			intent.putExtra("action_test_music_effect", true);
			switch (seekBar.getId())
			{
				case R.id.seek_music_speed:
				{
					AppSettings settings = AppSettings.getInstance(getApplicationContext());
					settings.editor.putInt("key_current_music_speed", progress);
					settings.editor.apply();
					break;
				}
				case R.id.seek_music_thickness:
				{
					AppSettings settings = AppSettings.getInstance(getApplicationContext());
					settings.editor.putInt("key_current_music_thick", progress);
					settings.editor.apply();
					break;
				}
				case R.id.seek_music_opacity:
				{
					AppSettings settings = AppSettings.getInstance(getApplicationContext());
					// The bar works in offset units, so the minimum is added back here; progress
					// 100 stores 180.
					settings.editor.putInt("key_current_music_opacity", minOpacity + progress);
					settings.editor.apply();
					break;
				}
				case R.id.seek_music_round_radius:
				{
					AppSettings settings = AppSettings.getInstance(getApplicationContext());
					settings.editor.putInt("key_current_music_round_radius", progress);
					settings.editor.apply();
					break;
				}
			}

			// The setting is saved either way; only the preview sent to the service depends on the
			// effect being on.
			if (musicEffectEnabled)
			{
				AppUtils.sendServiceIntent(getApplicationContext(), intent);
			}
			else
			{
				showEnableHint();
			}
		}
	};

	ColorPickerDialog.OnColorSelectedListener colorListener1 = new ColorPickerDialog
			.OnColorSelectedListener()
	{
		// Saves the picked color as the first music color, adds it to the recent colors, sends a
		// preview intent and repaints the first swatch so the button matches the stored value.
		public void onColorSelected(final int color)
		{
			AppSettings settings = AppSettings.getInstance(getApplicationContext());
			settings.editor.putInt("key_current_music_color", color);
			settings.editor.apply();
			Intent intent = new Intent(MusicEffectActivity.this, GalaxyLightingService.class);
			intent.setAction("action_test_music_effect");
			intent.putExtra("key_current_music_color", color);
			AppSettings.getInstance(getApplicationContext()).addRecentColor(color);
			AppUtils.sendServiceIntent(getApplicationContext(), intent);
			colorDrawable1.setColor(color);
		}
	};

	ColorPickerDialog.OnColorSelectedListener colorListener2 = new ColorPickerDialog
			.OnColorSelectedListener()
	{
		public void onColorSelected(final int color)
		{
			AppSettings settings = AppSettings.getInstance(getApplicationContext());
			settings.editor.putInt("key_current_music_color_2", color);
			settings.editor.apply();
			Intent intent = new Intent(MusicEffectActivity.this, GalaxyLightingService.class);
			intent.setAction("action_test_music_effect");
			intent.putExtra("key_current_music_color", color);
			AppSettings.getInstance(getApplicationContext()).addRecentColor(color);
			AppUtils.sendServiceIntent(getApplicationContext(), intent);
			colorDrawable2.setColor(color);
		}
	};

	/**
	 * Shared hint for any edit that needs the effect turned on: it shakes the enable row and shows
	 * a short toast.
	 */
	public final void showEnableHint()
	{
		UiUtils.shakeView(this, enableItemView);
		Toast.makeText(this, R.string.enable_function_toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The toolbar up arrow goes through onBackPressed so the same exit transition plays as for
		// the back key.
		if (id == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_effect);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.music_effect);

		((TextView) findViewById(R.id.music_round_radius_text)).setText(
				getString(R.string.round)
				+ " "
				+ getString(R.string.radius));
		((TextView) findViewById(R.id.txt_music_color2)).setText(
				getString(R.string.color) + " 2");

		// ADDING TRANSITION
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		packageManager = getPackageManager();

		enableSwitch = (SwitchCompat) findViewById(R.id.switch_enable_music_effect);
		mixColorSwitch = (SwitchCompat) findViewById(R.id.switch_music_mix_color);
		colorButton1 = (Button) findViewById(R.id.btn_music_color);
		colorButton2 = (Button) findViewById(R.id.btn_music_color2);
		dividerMix2 = findViewById(R.id.divider_mix2);
		seekBarSpeed = (SeekBar) findViewById(R.id.seek_music_speed);
		seekBarThickness = (SeekBar) findViewById(R.id.seek_music_thickness);
		seekBarOpacity = (SeekBar) findViewById(R.id.seek_music_opacity);
		seekBarRoundRadius = (SeekBar) findViewById(R.id.seek_music_round_radius);

		enableItemView = findViewById(R.id.enable_music_effect_item);
		mixColorLayout = findViewById(R.id.music_mix_color_layout);
		colorLayout1 = findViewById(R.id.music_color_layout);
		colorLayout2 = findViewById(R.id.music_color_layout_2);

		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Set before the switch on the view id, so a row tap that flips a switch from code
				// is treated as a user change.
				userTouched = true;
				switch (view.getId())
				{
					case R.id.btn_music_color:
					case R.id.music_color_layout:
						// The first color can be edited only when mix color is off or the music
						// type is not 2; with type 2 and mix on, taps do nothing, matching the
						// disabled button set further down.
						if (!mixColorEnabled
								|| AppSettings.getInstance(getApplicationContext())
								.getCurrentMusicType() != 2)
						{
							if (musicEffectEnabled)
							{
								// The stored color and recent colors are read again on every tap,
								// so the dialog opens on the saved value even after an earlier
								// pick.
								currentColor = AppSettings.getInstance(
										getApplicationContext()).
										getCurrentMusicColor();
								presetColors = AppSettings.getInstance(
										getApplicationContext()).
										getRecentColors();
								colorPicker = new ColorPickerDialog(MusicEffectActivity.this,
										colorListener1, currentColor, presetColors);
								colorPicker.show();
								// The dialog buttons are looked up after show(); both must exist
								// before their text is turned black.
								if (colorPicker.getButton(AlertDialog.BUTTON_NEGATIVE) != null
										&& colorPicker.getButton(AlertDialog.BUTTON_POSITIVE)
										!= null)
								{
									colorPicker.getButton(AlertDialog.BUTTON_NEGATIVE)
											.setTextColor(
													Color.BLACK);
									colorPicker.getButton(AlertDialog.BUTTON_POSITIVE)
											.setTextColor(
													Color.BLACK);
								}
							}
							else
							{
								showEnableHint();
							}
						}
						break;
					case R.id.btn_music_color2:
					case R.id.music_color_layout_2:
						if (musicEffectEnabled)
						{
							currentColor2 = AppSettings.getInstance(
									getApplicationContext()).getCurrentMusicColor2();
							presetColors = AppSettings.getInstance(
									getApplicationContext()).getRecentColors();
							colorPicker = new ColorPickerDialog(MusicEffectActivity.this,
									colorListener2, currentColor2, presetColors);
							colorPicker.show();
							if (colorPicker.getButton(AlertDialog.BUTTON_NEGATIVE) != null
									&& colorPicker.getButton(AlertDialog.BUTTON_POSITIVE) != null)
							{
								colorPicker.getButton(AlertDialog.BUTTON_NEGATIVE)
										.setTextColor(
												Color.BLACK);
								colorPicker.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
										Color.BLACK);
							}
						}
						else
						{
							showEnableHint();
						}
						break;
					case R.id.enable_music_effect_item:
						// A tap on the row flips the switch from code; the userTouched flag set
						// above lets checkedListener accept that change even though the switch
						// itself was not pressed.
						enableSwitch.setChecked(!musicEffectEnabled);
						break;
					case R.id.music_mix_color_layout:
						mixColorSwitch.setChecked(!mixColorEnabled);
						break;
				}
			}
		};
		enableItemView.setOnClickListener(clickListener);
		mixColorLayout.setOnClickListener(clickListener);
		colorButton1.setOnClickListener(clickListener);
		colorLayout1.setOnClickListener(clickListener);
		colorButton2.setOnClickListener(clickListener);
		colorLayout2.setOnClickListener(clickListener);

		// Seek bars run from 0 to their max, so speed covers 0–1000, thickness 0–40, opacity 0–175
		// and radius 0–20.
		seekBarSpeed.setMax(1000);
		seekBarThickness.setMax(40);
		seekBarOpacity.setMax(maxOpacity - minOpacity);
		seekBarRoundRadius.setMax(20);

		seekBarSpeed.setOnSeekBarChangeListener(seekBarListener);
		seekBarThickness.setOnSeekBarChangeListener(seekBarListener);
		seekBarOpacity.setOnSeekBarChangeListener(seekBarListener);
		seekBarRoundRadius.setOnSeekBarChangeListener(seekBarListener);

		// The listener is already attached, but setting progress from code fires only
		// onProgressChanged, not onStopTrackingTouch, so loading these values saves nothing.
		seekBarSpeed.setProgress(AppSettings.getInstance(this).
				getCurrentMusicSpeed());
		seekBarThickness.setProgress(AppSettings.getInstance(this).
				getCurrentMusicThick());
		// The stored opacity is shifted into bar units; a stored 255 puts the bar at 175, and a
		// stored 80 puts it at 0.
		seekBarOpacity.setProgress(AppSettings.getInstance(this).
				getCurrentMusicOpacity() - minOpacity);
		seekBarRoundRadius.setProgress(AppSettings.getInstance(this).
				getCurrentMusicRoundRadius());

		musicEffectEnabled = AppSettings.getInstance(this).isMusicEffectEnabled();

		mixColorEnabled = AppSettings.getInstance(this).isEdgeMixColorByDefault();
		mixColorSwitch.setChecked(mixColorEnabled);
		// With type 2 the second color row is always hidden and the first button is disabled while
		// mix is on; any other type shows the second row only when mix is on.
		if (AppSettings.getInstance(this).getCurrentMusicType() == 2)
		{
			colorButton1.setEnabled(!mixColorEnabled);
			dividerMix2.setVisibility(View.GONE);
			colorLayout2.setVisibility(View.GONE);
		}
		else
		{
			dividerMix2.setVisibility(mixColorEnabled ? View.VISIBLE : View.GONE);
			colorLayout2.setVisibility(mixColorEnabled ? View.VISIBLE : View.GONE);
			colorButton1.setEnabled(true);
		}
		// Both switches are set before checkedListener is attached, so restoring their state sends
		// no intents and writes no settings.
		enableSwitch.setChecked(musicEffectEnabled);

		checkedListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled)
			{
				// A change that is neither pressed nor started by a row tap is flipped back
				// instead of being applied.
				if (!compoundButton.isPressed() && !userTouched)
				{
					compoundButton.setChecked(!isEnabled);
				}
				else
				{
					// Cleared right away so a later change made from code is not mistaken for a
					// user action.
					userTouched = false;
					switch (compoundButton.getId())
					{
						case R.id.switch_enable_music_effect:
							// Order for the enable switch: notify the service, save the flag,
							// update the mirrored field, then recompute the color rows from the
							// stored type and mix flag.
							Intent intent = new Intent(MusicEffectActivity.this,
									GalaxyLightingService.class);
							intent.setAction("action_enable_music_effect");
							intent.putExtra("action_enable_music_effect",
									isEnabled);
							AppUtils.sendServiceIntent(MusicEffectActivity.this, intent);
							AppSettings enableSettings = AppSettings.getInstance(MusicEffectActivity.this);
							enableSettings.editor.
									putBoolean(
											"key_enable_music_effect", isEnabled);
							enableSettings.editor.apply();
							musicEffectEnabled = isEnabled;
							if (AppSettings.getInstance(getApplicationContext())
									.getCurrentMusicType() == 2)
							{
								colorButton1.setEnabled(!mixColorEnabled);
								dividerMix2.setVisibility(View.GONE);
								colorLayout2.setVisibility(View.GONE);
							}
							else
							{
								dividerMix2.setVisibility(mixColorEnabled ?
										View.VISIBLE : View.GONE);
								colorLayout2.setVisibility(mixColorEnabled ?
										View.VISIBLE : View.GONE);
								colorButton1.setEnabled(true);
							}
							// Turning the effect on also sets the music notification flag; turning
							// it off leaves that flag as it is.
							if (isEnabled)
							{
								AppSettings.getInstance(MusicEffectActivity.this).
										setShowNotiMusic(true);
							}
							break;

						case R.id.switch_music_mix_color:
							// The mix switch takes effect only while the effect is enabled;
							// otherwise the hint is shown and the switch is reset to the mirrored
							// value.
							if (musicEffectEnabled)
							{
								Intent sendIntent = new Intent(MusicEffectActivity.this,
										GalaxyLightingService.class);
								sendIntent.setAction("action_test_mix_music_color");
								sendIntent.putExtra(
										"key_music_mix_color",
										isEnabled);
								AppSettings mixSettings = AppSettings.getInstance(getApplicationContext());
								mixSettings.editor.putBoolean(
										"key_edge_mix_color", isEnabled);
								mixSettings.editor.apply();
								AppUtils.sendServiceIntent(getApplicationContext(), sendIntent);
								mixColorEnabled = isEnabled;
								if (AppSettings.getInstance(getApplicationContext())
										.getCurrentMusicType() == 2)
								{
									colorButton1.setEnabled(!mixColorEnabled);
									dividerMix2.setVisibility(View.GONE);
									colorLayout2.setVisibility(View.GONE);
								}
								else
								{
									dividerMix2.setVisibility(mixColorEnabled ?
											View.VISIBLE : View.GONE);
									colorLayout2.setVisibility(mixColorEnabled ?
											View.VISIBLE : View.GONE);
									colorButton1.setEnabled(true);
								}
							}
							else
							{
								showEnableHint();
								mixColorSwitch.setChecked(mixColorEnabled);
							}
							break;
					}
				}
			}
		};

		enableSwitch.setOnCheckedChangeListener(checkedListener);
		mixColorSwitch.setOnCheckedChangeListener(checkedListener);

		// The button backgrounds must be GradientDrawables or these casts throw; the swatches are
		// recolored through these drawables when a color is picked.
		colorDrawable1 = (GradientDrawable) colorButton1.getBackground();
		colorDrawable1.setColor(AppSettings.getInstance(this).getCurrentMusicColor());
		colorDrawable2 = (GradientDrawable) colorButton2.getBackground();
		colorDrawable2.setColor(AppSettings.getInstance(this).getCurrentMusicColor2());

		premiumDialog = new PremiumDialog(this);
		styleRadioGroup = (RadioGroup) findViewById(R.id.radio_group_style_music);
		// A stored type of 1 selects the first radio button; any other value selects the second.
		styleRadioGroup.check(AppSettings.getInstance(this).getCurrentMusicType() ==
				1 ?
				R.id.radio_music_type1 :
				R.id.radio_music_type2);
		styleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
			{
				// Only a tapped button is handled, so check() calls made from code are ignored,
				// including the revert to type 2 below, where the type 2 button is not pressed.
				if (styleRadioGroup.findViewById(checkedId).isPressed())
				{
					// A non-premium user choosing type 1 is pushed back to type 2, which is saved,
					// and is shown a toast and the premium dialog.
					if (checkedId == R.id.radio_music_type1 &&
							!AppUtils.isPremium(getApplicationContext()))
					{
						styleRadioGroup.check(R.id.radio_music_type2);
						AppSettings.getInstance(getApplicationContext()).setMusicType(
								2);
						Toast.makeText(MusicEffectActivity.this, getApplicationContext().
								getString(R.string.support_premium_version), Toast.LENGTH_SHORT).
								show();
						if (premiumDialog != null)
						{
							premiumDialog.show();
						}
					}
					else
					{
						// The chosen type is saved even while the effect is off; only the service
						// preview waits for the effect to be enabled.
						AppSettings.getInstance(getApplicationContext()).setMusicType(checkedId ==
								R.id.radio_music_type1 ? 1 :
								2);
						if (!musicEffectEnabled)
						{
							showEnableHint();
						}
						else
						{
							Intent musicIntent = new Intent(getApplicationContext(),
									GalaxyLightingService.class);
							musicIntent.setAction("action_test_change_type_music");
							AppUtils.sendServiceIntent(getApplicationContext(), musicIntent);
							// Row visibility changes here only when mix color is stored as on:
							// type 1 shows the second color row and type 2 hides it.
							if (AppSettings.getInstance(getApplicationContext()).
									isEdgeMixColorByDefault())
							{
								dividerMix2.setVisibility(checkedId == R.id.radio_music_type1 ?
										View.VISIBLE : View.GONE);
								colorLayout2.setVisibility(checkedId == R.id.radio_music_type1 ?
										View.VISIBLE : View.GONE);
							}
						}
					}
				}
			}
		});

        billingProcessor = new com.anjlab.android.iab.v3.c(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        billingProcessor.b();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super.onBackPressed so the right-side slide plays as the screen closes,
		// mirroring the left-side slide set in onCreate.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

    @Override
    public void a(String s)
    {

    }
}
