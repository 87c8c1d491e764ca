// Stand-in for the ads SDK's interstitial state (serves no ad).
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.f;

public class arq {
    public final bdf a = new bdf();
    public final Context b;
    public AdListener c;
    public aoo d;
    public aqb e;
    public String f;
    public Object g;
    public Object h;
    public Object i;
    public f j;
    public Object k;
    public boolean l;
    public boolean m;

    public arq(Context context) {
        b = context;
    }

    public void a(String method) {
        if (f == null) {
            throw new IllegalStateException("Set the ad unit ID before calling " + method + ".");
        }
    }

    public boolean a() {
        return false;
    }
}
