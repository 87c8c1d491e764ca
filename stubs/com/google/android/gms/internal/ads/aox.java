// Stand-in for the ads SDK's request converter.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class aox {
    public static arm a(Context context, arm request) {
        return request;
    }
}
