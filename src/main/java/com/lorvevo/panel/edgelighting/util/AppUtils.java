/*
 * Gathers the stateless helpers the app uses around its lighting service: permission checks,
 * starting the service with one of three preview or reset actions, bitmap conversions for icons,
 * display and navigation bar geometry, and package and ad-request helpers. It also creates the
 * shared colour history. Every service request goes through sendServiceIntent, so the start call
 * matches the platform level. Nothing here keeps state; the only shared objects it touches are
 * AppSettings and ColorHistory.
 */
package com.lorvevo.panel.edgelighting.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.lorvevo.panel.edgelighting.ColorPicker.ColorHistory;
import com.lorvevo.panel.edgelighting.Service.GalaxyLightingService;
import com.lorvevo.panel.edgelighting.Service.GalaxyNotificationService;
import com.lorvevo.panel.edgelighting.storage.AppSettings;

import java.io.ByteArrayOutputStream;

/**
 * Static helpers shared by the screens, adapters, receiver and services.
 */
public final class AppUtils {

    /**
     * Overlay permission (from M on), and with withListener also this app's notification listener.
     */
    public static boolean hasPermission(Context context, boolean withListener) {
        // The overlay check is skipped below M, so there only the listener check can make this
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return false;
        }
        // With withListener false the result is true as soon as the overlay check passes.
        return !withListener || GalaxyNotificationService.isNotificationListenerEnabled(context);
    }

    public static void sendServiceIntent(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O a start from the background needs startForegroundService, and the started
            // service must then call startForeground within a few seconds or the system stops it.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static boolean isPremium(Context context) {
        return AppSettings.getInstance(context).isInAppPurchased();
    }

    /**
     * Asks the service for a preview of the app's notification lighting.
     */
    public static void notifyAppChanged(Context context, String packageName) {
        Intent intent = new Intent(context, GalaxyLightingService.class);
        intent.setAction("test_notification");
        // The package name travels under key_notification_package, while syncContact reuses its
        // action string as the extra key.
        intent.putExtra("key_notification_package", packageName);
        sendServiceIntent(context, intent);
    }

    /**
     * Asks the service for a preview of the contact lighting stored for this number.
     */
    public static void syncContact(Context context, String number) {
        Intent intent = new Intent(context, GalaxyLightingService.class);
        intent.setAction("test_contact_edge_lighting");
        intent.putExtra("test_contact_edge_lighting", number);
        sendServiceIntent(context, intent);
    }

    /**
     * Clears the service's banner busy flag.
     */
    public static void refreshState(Context context) {
        Intent intent = new Intent(context, GalaxyLightingService.class);
        intent.setAction("action_fix_notification");
        sendServiceIntent(context, intent);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value of 100; a null bitmap gives null bytes,
        // and bytesToBitmap maps them back to null.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // decodeByteArray also returns null when the bytes are not a decodable image.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A round copy of the bitmap, as wide as its shorter side.
     */
    public static Bitmap toIconBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The shader is anchored at the bitmap's top-left and clamped, so the circle shows the
        // top-left square: for 200x100 the size is 100 and the circle covers x 0..100 of the
        // source.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Pixels outside the circle stay transparent because the new ARGB_8888 bitmap starts
        // clear; anti-aliasing smooths the edge.
        new Canvas(icon).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return icon;
    }

    /**
     * Returns a new ARGB_8888 bitmap for any drawable. A BitmapDrawable's bitmap is copied as
     * immutable rather than handed out. Other drawables are drawn onto a fresh canvas.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size report -1, and createBitmap rejects zero or negative
        // sizes, so these fall back to a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        final Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into an empty rect and the bitmap
        // stays transparent.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void openOverlaySettings(Activity activity) {
        // The package: URI opens the overlay page for this app alone rather than the list of all
        // apps; this settings action exists only from M on.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void openNotificationSettings(Activity activity) {
        activity.startActivity(GalaxyNotificationService.getNotificationSettingsIntent());
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Width and height of the whole display, system bars included.
     */
    public static int[] getScreenSize(Context context) {
        Point size = new Point();
        // getRealSize includes the areas the system bars cover, unlike getSize.
        getDisplay(context).getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * The bar's thickness: what the system bars take from the display beyond the app's area.
     */
    public static int getNavigationBarSize(Context context) {
        Display display = getDisplay(context);
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // The axis that lost pixels is the bar's axis: real 1080x2340 and usable 1080x2214 give
        // max(0, 126) = 126, while in landscape a side bar shows up in x instead.
        return Math.max(real.x - usable.x, real.y - usable.y);
    }

    /**
     * A bar on the side of a display turned to 270 degrees stands on its left.
     */
    public static boolean isNavigationBarOnLeft(Context context) {
        // Only ROTATION_270 counts, and only when some bar space was measured; at ROTATION_90 this
        // returns false.
        return getDisplay(context).getRotation() == Surface.ROTATION_270 && getNavigationBarSize(context) > 0;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static AdRequest createAdRequest() {
        // Every request is built plainly, with nothing added such as a test device.
        return new AdRequest.Builder().build();
    }

    /**
     * Makes the one ColorHistory that the colour dialogs add recent colours to.
     */
    public static void init() {
        // The instance is discarded and made only for its side effect; ColorPicker calls this when
        // ColorHistory.getRecentColors() is null.
        new ColorHistory();
    }
}
