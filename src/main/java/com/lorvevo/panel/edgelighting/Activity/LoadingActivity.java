/*
 * Splash screen: plays a loading animation three times, shrinks it to nothing over 300 ms, then
 * either shows an interstitial ad or opens SettingActivity. The ad is requested in onCreate so it
 * has the animation's running time to load. When the ad is shown, leaving the splash is left to
 * the ad listener's a() override, which also calls openMainAndFinish. The back button is ignored
 * while this screen is up.
 */
package com.lorvevo.panel.edgelighting.Activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LoadingActivity extends AppCompatActivity {
    String TAG = LoadingActivity.class.getName();
    private LottieAnimationView loadingView;

    private ObjectAnimator scaleXAnimator, scaleYAnimator;
    private AnimatorSet animatorSet;
    private AdRequest adRequest;
    InterstitialAd interstitialAd;

    private Intent mainIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Built once and reused by openMainAndFinish from whichever path ends the splash.
        mainIntent = new Intent(getApplicationContext(), SettingActivity.class);
        AppUtils.init();
        loadingView = findViewById(R.id.loading_view);
        // A repeat count of 2 plays the animation three times before onAnimationEnd starts the
        // shrink.
        loadingView.setRepeatCount(2);

        loadingView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // animatorSet is assigned further down in onCreate, before this listener can run.
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet = new AnimatorSet();
        // Scales the view from full size down to 0 on both axes together.
        scaleXAnimator = ObjectAnimator.ofFloat(loadingView, "scaleX", 1.0F, 0.0F);
        scaleYAnimator = ObjectAnimator.ofFloat(loadingView, "scaleY", 1.0F, 0.0F);

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                loadingView.setVisibility(View.GONE);
                // Premium users skip the ad check and go straight to the settings screen.
                if (!AppUtils.isPremium((Context) LoadingActivity.this))
                    if (interstitialAd != null) {
                        // The ad is shown only when interstitialAd.a.a() is true and this is not
                        // the first launch. After show, it returns without navigating, so the a()
                        // override must open the next screen.
                        if (interstitialAd.a.a() && !AppSettings.getInstance(LoadingActivity.this).isFirstLaunch()) {
                            interstitialAd.show();
                            return;
                        }
                    }

                // Fallback whenever no ad is shown.
                openMainAndFinish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        adRequest = AppUtils.createAdRequest();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter_ad_unit_id));
        // Requested before the listener is attached; the load runs while the animation plays.
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "onAdFailedToLoad");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void a() {
                // Leaves the splash once this callback fires after an ad was shown.
                openMainAndFinish();
                super.a();
            }

            @Override
            public void c() {
                Log.e(TAG, "onAdLoaded");
                super.c();
            }

            @Override
            public void b() {
                super.b();
            }
        });

    }

    /**
     * Empty so that back cannot leave the splash before it navigates.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Finishes after starting SettingActivity so the splash is not left in the back stack.
     */
    final void openMainAndFinish() {
        startActivity(mainIntent);
        finish();

    }
}
