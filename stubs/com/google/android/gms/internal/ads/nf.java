// Stand-in for the ads SDK's logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class nf {
    private static final String TAG = "Ads";

    public static void a(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void b(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
