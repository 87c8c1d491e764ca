package com.lorvevo.panel.edgelighting.model;

import android.graphics.Bitmap;

import com.lorvevo.panel.edgelighting.util.AppUtils;

import java.util.Comparator;

/**
 * Plain data holder with public mutable fields; the no-arg constructor leaves references null and
 * ints zero.
 */
public final class AppItem {
    public int alpha;
    public int edgeColor;
    public int edgeWidth;
    public Bitmap icon;
    public String name;
    public String packageName;
    public int type;

    /**
     * Stores the bitmap as given; only setIcon runs it through AppUtils.toIconBitmap.
     */
    public AppItem(final int type, final String name, final String packageName, final Bitmap icon, final int edgeColor, final int edgeWidth, final int alpha) {
        this.type = type;
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.edgeColor = edgeColor;
        this.edgeWidth = edgeWidth;
        this.alpha = alpha;
    }

    public AppItem() {
    }

    public final void setIcon(final Bitmap icon) {
        this.icon = AppUtils.toIconBitmap(icon);
    }

    /**
     * Case-sensitive ordering by String.compareTo; a null name on either item throws
     * NullPointerException.
     */
    public static final class NameComparator implements Comparator<AppItem> {
        public final int compare(final AppItem appItem1, final AppItem appItem2) {
            return appItem1.name.compareTo(appItem2.name);
        }
    }
}
