/*
 * Hosts three tabbed fragments in a ViewPager, starts a billing processor and keeps one
 * interstitial ad loaded for as long as the screen lives. Both showAd() and a start with action
 * show_ads go through the same InterstitialAd. Its listener's a() starts the next load and, when
 * showAd() has set openScreenOnAdClosed, opens the screen of the tab then in front. The fragment
 * fields are filled either here or by onAttachFragment on a restore, and onResume needs all three
 * non-null, so onCreate must run first.
 */
package com.lorvevo.panel.edgelighting.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.argonaut.edgelighting.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.EdgeLightingFragment;
import com.lorvevo.panel.edgelighting.RoundedCorner.NotificationFragment;
import com.lorvevo.panel.edgelighting.RoundedCorner.RoundFragment;
import com.lorvevo.panel.edgelighting.adapter.TabPagerAdapter;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

/**
 * Main screen: edge, notification and round corner tabs. showAd() opens the current tab's screen,
 * after an interstitial for a free user when one is loaded.
 */
public class SettingActivity extends AppCompatActivity implements com.anjlab.android.iab.v3.c.b_2 {
    public final String tag = SettingActivity.class.getName();
    public com.anjlab.android.iab.v3.c billingProcessor;

    private TabPagerAdapter pagerAdapter;
    private EdgeLightingFragment edgeFragment;
    private NotificationFragment notificationFragment;
    private RoundFragment roundFragment;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    boolean openScreenOnAdClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // These run after super.onCreate, so on a restore onAttachFragment has already filled the
        // fields and only missing tabs are made here; the pager then gets the same objects the
        // fields hold.
        if (edgeFragment == null) edgeFragment = new EdgeLightingFragment();
        if (notificationFragment == null) notificationFragment = new NotificationFragment();
        if (roundFragment == null) roundFragment = new RoundFragment();
        // The order of the addFragment calls is the pager order: edge lighting, notification,
        // round corner.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(edgeFragment, getString(R.string.tab_edge_lighting));
        pagerAdapter.addFragment(notificationFragment, getString(R.string.tab_notification));
        pagerAdapter.addFragment(roundFragment, getString(R.string.tab_round_corner));
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        billingProcessor = new com.anjlab.android.iab.v3.c(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        billingProcessor.b();

        adRequest = AppUtils.createAdRequest();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                if (openScreenOnAdClosed) {
                    openScreenOnAdClosed = false;
                    openCurrentScreen();
                }
                // Each a() starts a new load with the same request, so an interstitial is prepared
                // for the next showAd() or show_ads start.
                interstitialAd.loadAd(adRequest);
                super.a();
            }

            @Override
            public void c() {
                // A show_ads start that found interstitialAd.a.a() false in onCreate is tried
                // again each time the listener's c() runs.
                showAdIfRequested();
                super.c();
            }
        });
        // Covers the case where interstitialAd.a.a() is already true at creation; otherwise the
        // c() callback retries.
        showAdIfRequested();
    }

    /**
     * A restored activity gets its earlier tabs back here, during super.onCreate, detached ones
     * included; the pager shows those, so the fields take them.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof EdgeLightingFragment) edgeFragment = (EdgeLightingFragment) fragment;
        else if (fragment instanceof NotificationFragment) notificationFragment = (NotificationFragment) fragment;
        else if (fragment instanceof RoundFragment) roundFragment = (RoundFragment) fragment;
    }

    /**
     * The lock-screen clock starts this screen with action show_ads: the ad shows once it is loaded.
     */
    final void showAdIfRequested() {
        if ("show_ads".equals(getIntent().getAction()) && interstitialAd.a.a()) {
            // Clearing the action makes the show happen once per start: later c() calls, after the
            // reload in a(), find no show_ads action.
            getIntent().setAction(null);
            interstitialAd.show();
        }
    }

    public void showAd() {
        // Purchased users, and free users while interstitialAd.a.a() is false, go straight to the
        // screen; otherwise the flag defers opening until the listener's a().
        if (!AppUtils.isPremium(this) && interstitialAd.a.a()) {
            openScreenOnAdClosed = true;
            interstitialAd.show();
        } else {
            openCurrentScreen();
        }
    }

    final void openCurrentScreen() {
        // primaryFragment is the tab the pager currently shows; the round corner tab matches
        // neither branch, so for it showAd() opens nothing beyond a possible ad.
        Fragment fragment = pagerAdapter.primaryFragment;
        if (fragment instanceof EdgeLightingFragment) {
            ((EdgeLightingFragment) fragment).openContactSettings(this);
        } else if (fragment instanceof NotificationFragment) {
            ((NotificationFragment) fragment).openMusicEffect(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission state can change while this screen is paused, for example in the system
        // settings pages AppUtils opens, so every tab re-reads its switches on each return.
        edgeFragment.refreshOverlaySwitch();
        notificationFragment.refreshOverlayPermissionSwitch();
        notificationFragment.refreshNotificationPermissionSwitch();
        roundFragment.refreshOverlayPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_privacy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void a(String productId) {
        // Any productId marks the app purchased; isPremium reads this flag, so later showAd()
        // calls skip the ad.
        AppSettings.getInstance(this).setInAppPurchased(true);
    }
}
