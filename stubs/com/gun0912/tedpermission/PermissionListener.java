// Stand-in for the permission helper's result listener.
package com.gun0912.tedpermission;

public interface PermissionListener {
    void onPermissionGranted();

    /**
     * This callback takes no list of denied permissions, unlike the library's, which is passed
     * one.
     */
    void onPermissionDenied();
}
