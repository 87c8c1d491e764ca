package com.lorvevo.panel.edgelighting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.lorvevo.panel.edgelighting.Service.GalaxyNotificationService;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Shared test set-up: a fresh AppSettings and colour history for each test, and the two system
 * permissions the app gates on.
 */
public final class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** AppSettings keeps its first context for good; each test gets one on its own preferences. */
    public static void reset() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppUtils.init();
    }

    /** Overlay permission and, with listener, this app's notification listener access. */
    public static void grant(boolean overlay, boolean listener) {
        ShadowSettings.setCanDrawOverlays(overlay);
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                listener ? context().getPackageName() + "/" + GalaxyNotificationService.class.getName() : "");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
