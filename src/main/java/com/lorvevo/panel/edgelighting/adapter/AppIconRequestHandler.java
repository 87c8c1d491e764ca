/*
 * Lets Picasso load the icons of installed apps from URIs of the form pname:<package>.
 * canHandleRequest claims only that scheme. load takes the package name from the URI, looks up its
 * ApplicationInfo and turns its icon, drawn at the launcher's large-icon density, into a Bitmap.
 * When a resource lookup fails or the app declares no icon, the system default app icon is used
 * instead; it is built once per handler and then reused. A package that is not installed yields a
 * null result.
 */
package com.lorvevo.panel.edgelighting.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.lorvevo.panel.edgelighting.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Simple Picasso request handler for loading app icons as Bitmaps
 *
 */
public final class AppIconRequestHandler extends RequestHandler {
    private final PackageManager packageManager;
    /**
     * Read from ActivityManager once in the constructor, so app icons and the fallback are all
     * drawn at the same density.
     */
    private final int launcherDensity;
    /**
     * Filled lazily by defaultIcon; null until the first fallback is needed.
     */
    private Bitmap cachedDefaultIcon;

    public AppIconRequestHandler(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        launcherDensity = am.getLauncherLargeIconDensity();
        packageManager = context.getPackageManager();
    }

    @Override
    public final boolean canHandleRequest(Request data) {
        return data.uri != null && TextUtils.equals(data.uri.getScheme(), "pname");
    }

    /**
     * pname:com.example.package
     */
    @Override
    public final RequestHandler.Result load(Request data, int networkPolicy) {
        try {
            final String query = data.uri.toString();
            final String[] parts = query.split(":");
            // For pname:com.example.package the split gives {"pname", "com.example.package"}, so
            // index 1 is the package name.
            final String packageName = parts[1];

            final ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            final Bitmap appIcon = loadAppIcon(info);
            // The icon comes from an installed package rather than the network, so the result is
            // reported as DISK.
            return new RequestHandler.Result(appIcon, Picasso.LoadedFrom.DISK);
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        // Reached only when getApplicationInfo finds no such package.
        return null;
    }

    private Bitmap loadAppIcon(ApplicationInfo info) {
        try {
            final Resources resources = packageManager.getResourcesForApplication(info.packageName);
            // An icon id of 0 means the app declares no icon, so the code drops through to the
            // default.
            if (resources != null && info.icon != 0) {
                return loadResourceIcon(resources, info.icon);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return defaultIcon();
    }

    private Bitmap loadResourceIcon(Resources resources, int icon) {
        Drawable drawable;
        try {
            // API 22 and up take a theme argument, and none is passed. API 15 and up take a
            // density. Older versions only load the default-density drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                drawable = resources.getDrawableForDensity(icon, launcherDensity, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                drawable = resources.getDrawableForDensity(icon, launcherDensity);
            } else {
                drawable = resources.getDrawable(icon);
            }
        } catch (Resources.NotFoundException e) {
            // An icon id missing from the other app's resources is treated the same as having no
            // icon.
            return defaultIcon();
        }

        return AppUtils.drawableToBitmap(drawable);
    }

    private Bitmap defaultIcon() {
        if (cachedDefaultIcon == null) {
            final Drawable drawable;
            // Below API 15 there is no density overload, so the default-density drawable resource
            // is used instead of the mipmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                drawable = Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon, launcherDensity);
            } else {
                drawable = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            cachedDefaultIcon = AppUtils.drawableToBitmap(drawable);
        }
        return cachedDefaultIcon;
    }
}
