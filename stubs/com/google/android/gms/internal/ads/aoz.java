// Stand-in for one of the ads SDK's listener wrappers.
package com.google.android.gms.internal.ads;

public class aoz {
    public final Object a;

    public aoz(Object listener) {
        a = listener;
    }
}
