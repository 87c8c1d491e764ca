// Stand-in for the ads SDK's ad size parcel.
package com.google.android.gms.internal.ads;

public class zzjo {
    public boolean a;

    public static zzjo b() {
        zzjo size = new zzjo();
        size.a = true;
        return size;
    }
}
