/*
 * Shows a title-less, full-width premium dialog whose download button closes it and passes the
 * product ID "edge_lighting_premium_1_5" to the host activity's billingProcessor.a. Only
 * SettingActivity and MusicEffectActivity hosts reach that call; from any other activity the
 * button just closes the dialog. Two text views get a font loaded from the app's assets.
 */
package com.lorvevo.panel.edgelighting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.MusicEffectActivity;

public final class PremiumDialog extends Dialog {
    Activity activity;
    private LayoutInflater inflater;
    private Button downloadButton;

    public PremiumDialog(Activity activity) {
        super(activity);

        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");

        View dialogView = this.inflater.inflate(R.layout.dialog_proversion, null, false);
        // requestWindowFeature must come before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogView);
        // Set after the content so the dialog spans the screen width while its height follows the
        // layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.downloadButton = (Button) findViewById(R.id.btn_download);
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Dismissed first, so the dialog closes whether or not a billing call follows.
                dismiss();

                if (PremiumDialog.this.activity != null && PremiumDialog.this.activity instanceof SettingActivity) {
                    final SettingActivity settingActivity = (SettingActivity) PremiumDialog.this.activity;
                    // The settings path also requires c() to be true and catches a
                    // NullPointerException from the billing calls, logging it under the activity's
                    // tag; the music path checks only e() and has no such catch.
                    if (settingActivity.billingProcessor != null && settingActivity.billingProcessor.c()) {
                        try {
                            if (settingActivity.billingProcessor.e()) {
                                settingActivity.billingProcessor.a(settingActivity, "edge_lighting_premium_1_5");
                            }
                        } catch (NullPointerException e) {
                            Log.e(settingActivity.tag, "Download faild " + e.toString());
                        }
                    }
                } else if (PremiumDialog.this.activity != null && PremiumDialog.this.activity instanceof MusicEffectActivity) {
                    final MusicEffectActivity musicActivity = (MusicEffectActivity) PremiumDialog.this.activity;
                    if (musicActivity.billingProcessor != null && musicActivity.billingProcessor.e()) {
                        musicActivity.billingProcessor.a(musicActivity, "edge_lighting_premium_1_5");
                    }
                }
            }
        });

        // The font is created each time a dialog is built, and a missing asset makes the
        // constructor throw.
        final Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/valentine.ttf");
        ((TextView) findViewById(R.id.premium_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.app_text)).setTypeface(typeface);
    }
}
