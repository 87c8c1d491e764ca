// Stand-in for the billing library's processor: always unpaid, never completes a purchase.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class c {
    private boolean initialised;

    public c(Context context, String licenseKey, b_2 handler) {
    }

    public void b() {
        initialised = true;
    }

    public boolean c() {
        return initialised;
    }

    public boolean e() {
        return true;
    }

    public void a(Activity activity, String productId) {
    }

    public interface b_2 {
        void a(String productId);
    }
}
