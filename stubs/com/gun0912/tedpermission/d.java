// Stand-in for the permission helper's entry point.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;

public class d extends e {
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public static class a_2 extends com.gun0912.tedpermission.a_2 {
        static b_2 pending;

        a_2(Context context) {
            super(context);
        }

        public void a() {
            if (e.a(context, b)) {
                a.a();
                return;
            }
            pending = a;
            context.startActivity(new Intent(context, PermissionRequestActivity.class)
                    .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, b)
                    .putExtra(PermissionRequestActivity.EXTRA_MESSAGE, message)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
