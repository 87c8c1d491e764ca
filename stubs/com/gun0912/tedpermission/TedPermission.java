// Stand-in for the permission helper's entry point.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;

public class TedPermission extends TedPermissionBase {
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder extends PermissionBuilder {
        static PermissionListener pending;

        Builder(Context context) {
            super(context);
        }

        /**
         * No check that a listener and permissions are set, unlike TedPermission, which throws
         * IllegalArgumentException.
         */
        public void check() {
            if (TedPermissionBase.isGranted(context, permissions)) {
                listener.onPermissionGranted();
                return;
            }
            pending = listener;
            context.startActivity(new Intent(context, PermissionRequestActivity.class)
                    .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions)
                    .putExtra(PermissionRequestActivity.EXTRA_MESSAGE, deniedMessage)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
