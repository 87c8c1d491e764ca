/*
 * Mutable record of an effect's colours, index, thumbnail, title, contact ID and tag.
 */
package com.lorvevo.panel.edgelighting.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

public final class EffectInfo {
    public int color;
    public int edgeColor;
    public int index;
    public int textColor;
    public Bitmap thumbnail;
    public String title;
    public long contactId;
    public String tag;

    public final void setTag(final String tag) {
        // Null or empty input becomes "", and every space is removed, so "Red Glow" becomes
        // "RedGlow".
        this.tag = TextUtils.isEmpty(tag) ? "" : tag.replace(" ", "");
    }
}
