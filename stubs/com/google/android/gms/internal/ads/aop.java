// Stand-in for the ads SDK's wrapper of an aoo listener.
package com.google.android.gms.internal.ads;

public class aop {
    public final aoo a;

    public aop(aoo listener) {
        a = listener;
    }
}
