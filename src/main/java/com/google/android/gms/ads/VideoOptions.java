/*
 * Copies the three flags of a zznf into final fields, each keeping the same letter name.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.dr;
import com.google.android.gms.internal.ads.zznf;

@dr
public final class VideoOptions {
    public final boolean c;
    public final boolean b;
    public final boolean a;

    public VideoOptions(zznf options) {
        this.a = options.a;
        this.b = options.b;
        this.c = options.c;
    }
}
