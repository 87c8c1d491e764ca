// Stand-in for one of the ads SDK's listener wrappers.
package com.google.android.gms.internal.ads;

public class ato {
    public final Object a;

    public ato(Object listener) {
        a = listener;
    }
}
