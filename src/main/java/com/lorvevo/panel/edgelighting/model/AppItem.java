/*
 * Plain data record for an app's name, package, icon, colours and int active value, with a
 * comparator that orders items by name.
 */
package com.lorvevo.panel.edgelighting.model;

import android.graphics.Bitmap;

import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.util.Comparator;

public final class AppItem {
    public int active;
    public int edgeColor;
    public int textColor;
    public Bitmap icon;
    public String name;
    public String packageName;
    public int id;

    /**
     * Stores the bitmap as given; only setIcon runs it through AppUtils.toIconBitmap.
     */
    public AppItem(final int id, final String name, final String packageName, final Bitmap icon, final int edgeColor, final int textColor, final int active) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.edgeColor = edgeColor;
        this.textColor = textColor;
        this.active = active;
    }

    public AppItem() {
    }

    public final void setIcon(final Bitmap icon) {
        this.icon = AppUtils.toIconBitmap(icon);
    }

    public static final class NameComparator implements Comparator<AppItem> {
        public final int compare(final AppItem appItem1, final AppItem appItem2) {
            // Uses case-sensitive String.compareTo, so uppercase sorts first ("Zoom" comes before
            // "alarm"), and a null name throws NullPointerException.
            return appItem1.name.compareTo(appItem2.name);
        }
    }
}
