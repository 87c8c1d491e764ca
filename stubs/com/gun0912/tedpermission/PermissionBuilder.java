// Stand-in for the permission helper's request builder.
package com.gun0912.tedpermission;

import android.content.Context;

public class PermissionBuilder {
    public PermissionListener listener;
    public String[] permissions;
    final Context context;
    int deniedMessage;

    PermissionBuilder(Context context) {
        this.context = context;
    }

    public PermissionBuilder setDeniedMessage(int messageRes) {
        deniedMessage = messageRes;
        return this;
    }
}
