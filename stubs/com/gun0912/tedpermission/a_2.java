// Stand-in for the permission helper's request builder.
package com.gun0912.tedpermission;

import android.content.Context;

public class a_2 {
    public b_2 a;
    public String[] b;
    final Context context;
    int message;

    a_2(Context context) {
        this.context = context;
    }

    public a_2 a(int messageRes) {
        message = messageRes;
        return this;
    }
}
