// Stand-in for the ads SDK's ad manager creation task.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class apf {
    public apf(apb factory, Context context, zzjo size, String adUnitId, bdf handler) {
    }

    public aqb a(Context context, boolean remote) {
        return new aqb();
    }
}
