// Stand-in for the ads SDK's ad listener wrapper.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdListener;

public class aor {
    public final AdListener a;

    public aor(AdListener listener) {
        a = listener;
    }
}
