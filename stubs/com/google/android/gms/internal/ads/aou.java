// Stand-in for one of the ads SDK's listener wrappers.
package com.google.android.gms.internal.ads;

public class aou {
    public final Object a;

    public aou(Object listener) {
        a = listener;
    }
}
