// Stand-in for one of the ads SDK's listener wrappers.
package com.google.android.gms.internal.ads;

public class hk {
    public final Object a;

    public hk(Object listener) {
        a = listener;
    }
}
