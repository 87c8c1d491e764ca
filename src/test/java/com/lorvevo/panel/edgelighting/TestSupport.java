/*
 * Helpers shared by the Robolectric tests. reset() clears the AppSettings singleton by reflection
 * and calls AppUtils.init, and should run before a test touches settings. grant() fakes the
 * overlay permission and notification-listener access through Robolectric's settings shadow and
 * the secure settings table. The idle helpers advance the main looper's fake clock. The overlay
 * helpers list views added to the window manager, through its Robolectric shadow.
 */
package com.lorvevo.panel.edgelighting;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.lorvevo.panel.edgelighting.Service.GalaxyNotificationService;
import com.lorvevo.panel.edgelighting.storage.AppSettings;
import com.lorvevo.panel.edgelighting.util.AppUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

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
        // This looks up the private static field by name, so renaming it in AppSettings makes
        // reset() fail with NoSuchFieldException.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the field makes the next getInstance build a new object on the current test's
        // context.
        instance.set(null, null);
        AppUtils.init();
    }

    /** Overlay permission and, with listener, this app's notification listener access. */
    public static void grant(boolean overlay, boolean listener) {
        ShadowSettings.setCanDrawOverlays(overlay);
        // The secure setting holds "package/class" component names; writing an empty string leaves
        // no listener enabled.
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                listener ? context().getPackageName() + "/" + GalaxyNotificationService.class.getName() : "");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Frame by frame; Robolectric's view-animation runner can't size an animation on a window's root view, so size it here. */
    public static void idleFrames(long millis) {
        // Steps of 16 ms, about one frame at 60 Hz, rounded up: for 100 ms, t runs 0, 16, … 96,
        // which is 7 steps or 112 ms.
        for (long t = 0; t < millis; t += 16) {
            // Only animations not yet initialised are given a 1x1 size and parent; animations that
            // are already initialised are left alone.
            for (View v : overlays()) if (v.getAnimation() != null && !v.getAnimation().isInitialized()) v.getAnimation().initialize(1, 1, 1, 1);
            idle(16);
        }
    }

    /** The views added to the window manager as overlay windows. */
    public static List<View> overlays() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        // The cast holds because Robolectric shadows the window manager, and its shadow records
        // each added view.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first view, in the order views were added, that is an instance of the type,
     * subclasses included; null if there is none.
     */
    public static View overlay(Class<?> type) {
        for (View v : overlays()) if (type.isInstance(v)) return v;
        return null;
    }

    /** A test content provider that only answers queries. */
    public abstract static class QueryProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
