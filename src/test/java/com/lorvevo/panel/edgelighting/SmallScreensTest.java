/*
 * Robolectric tests cover the loading screen's hand-off to settings, the lock-screen clock, the
 * bundled privacy page and the premium dialog's purchase button. The lock-screen tests seed
 * ads_count and lock the keyguard before building LockScreenActivity, because the activity reads
 * both when it starts. fling then sends an upward swipe and idles, and the tests check the stored
 * count, whether the activity finishes and whether SettingActivity was started.
 */
package com.lorvevo.panel.edgelighting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.anjlab.android.iab.v3.c;
import com.argonaut.edgelighting.R;
import com.lorvevo.panel.edgelighting.Activity.LoadingActivity;
import com.lorvevo.panel.edgelighting.Activity.LockScreenActivity;
import com.lorvevo.panel.edgelighting.Activity.PrivacyPolicyActivity;
import com.lorvevo.panel.edgelighting.Activity.SettingActivity;
import com.lorvevo.panel.edgelighting.EdgeLightingEffect.MusicEffectActivity;
import com.lorvevo.panel.edgelighting.dialog.PremiumDialog;
import com.lorvevo.panel.edgelighting.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Splash (job 1), lock-screen clock (10), privacy page (11) and premium offer (12). */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    private ShadowApplication app;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = shadowOf(RuntimeEnvironment.getApplication());
        settings = AppSettings.getInstance(TestSupport.context());
    }

    @Test
    public void splashPlaysShrinksAndOpensSettings() throws Exception {
        // With the choreographer paused, animation frames move only as the loop advances time.
        ShadowChoreographer.setPaused(true);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LottieAnimationView loading = splash.findViewById(R.id.loading_view);
        boolean played = false;
        Intent next = null;
        // Polls up to 1000 rounds until an activity starts, noting whether the animation ever ran;
        // if none starts, next stays null and the class-name check throws.
        for (int i = 0; i < 1000 && next == null; i++) {
            played |= loading.isAnimating();
            TestSupport.idle(50);
            Thread.sleep(10);
            next = app.getNextStartedActivity();
        }
        assertTrue(played);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // By the hand-off the animation view has shrunk to scale 0 and is gone.
        assertEquals(0f, loading.getScaleX(), 0f);
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(splash.isFinishing());
    }

    private Activity lockScreen(int unlocks) {
        // apply updates the in-memory preferences at once, so the activity reads this count.
        settings.editor.putInt("ads_count", unlocks).apply();
        // the clock shows over the locked keyguard
        shadowOf((KeyguardManager) TestSupport.context().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    private static void fling(Activity lock) {
        View view = lock.findViewById(R.id.lock_screen);
        long t = SystemClock.uptimeMillis();
        // A swipe from y 800 up to y 200 within 20 ms, followed by 100 ms of idling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 800, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 200, 0));
        TestSupport.idle(100);
    }

    @Test
    public void lockScreenClockFlingAndTimeout() {
        Activity lock = lockScreen(0);
        TextView date = lock.findViewById(R.id.txt_date), time = lock.findViewById(R.id.txt_time);
        assertEquals(new SimpleDateFormat("EEEE, d MMMM").format(new Date()), date.getText().toString());
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("fonts/roboto_light.ttf", shadowOf(time.getTypeface()).getFontDescription().getFamilyName());
        // The clock stays open after 5900 ms and finishes by 6000 ms, so its timeout falls in that
        // range.
        TestSupport.idle(5900);
        assertFalse(lock.isFinishing());
        TestSupport.idle(100);
        assertTrue(lock.isFinishing());

        lock = lockScreen(0);
        // the keyguard is left for the fling to dismiss
        assertEquals(0, lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        fling(lock);
        // The fling raises the count from 0 to 1, hides the date and finishes without opening
        // another screen.
        assertEquals(1, settings.getAdCount());
        assertEquals(View.GONE, lock.findViewById(R.id.txt_date).getVisibility());
        assertTrue(lock.isFinishing());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void everyEighthFreeUnlockOpensSettingsWithAds() {
        // Unlock 7 (count 6 becomes 7) opens nothing; unlock 8 (count 7 becomes 8) opens settings
        // with show_ads in a new, cleared task.
        Activity lock = lockScreen(6);
        fling(lock);
        assertTrue(lock.isFinishing());
        assertNull(app.getNextStartedActivity());

        fling(lockScreen(7));
        Intent ads = app.getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), ads.getComponent().getClassName());
        assertEquals("show_ads", ads.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, ads.getFlags());

        // After a purchase, unlock 16 also opens nothing, even though 16 is a multiple of 8.
        settings.setInAppPurchased(true);
        lock = lockScreen(15);
        fling(lock);
        assertEquals(16, settings.getAdCount());
        assertTrue(lock.isFinishing());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void privacyPageLoadsBundledHtml() throws Exception {
        Activity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = page.findViewById(R.id.web_view_id);
        assertEquals("file:///android_asset/appmaker.wordpress.html", shadowOf(web).getLastLoadedUrl());
        // The first byte read is above zero, so the asset exists and is not empty.
        assertTrue(page.getAssets().open("appmaker.wordpress.html").read() > 0);
    }

    @Test
    public void premiumButtonStartsUnpaidPurchase() {
        List<String> bought = new ArrayList<>();
        // The same purchase check runs for both activities that show the premium dialog.
        for (Class<? extends Activity> type : Arrays.asList(SettingActivity.class, MusicEffectActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // the activity's billing stand-in, noting the product a purchase is started for
            c billing = new c(activity, "key", null) {
                @Override
                public void a(Activity from, String productId) {
                    bought.add(productId);
                    super.a(from, productId);
                }
            };
            billing.b();
            // Assigned to the activity's billingProcessor field, which the dialog's button
            // reaches.
            if (activity instanceof SettingActivity) ((SettingActivity) activity).billingProcessor = billing;
            else ((MusicEffectActivity) activity).billingProcessor = billing;
            PremiumDialog dialog = new PremiumDialog(activity);
            dialog.show();
            dialog.findViewById(R.id.btn_download).performClick();
            // The download button dismisses the dialog.
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("edge_lighting_premium_1_5", "edge_lighting_premium_1_5"), bought);
        // Both activities start a purchase of the same premium product, and the purchase flag
        // stays false.
        assertFalse(settings.isInAppPurchased());
    }
}
