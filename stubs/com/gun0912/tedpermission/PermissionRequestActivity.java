// Stand-in for the permission helper's request screen: asks the system, reports to the pending listener.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class PermissionRequestActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = TedPermission.Builder.pending;
        TedPermission.Builder.pending = null;
        if (TedPermissionBase.isGranted(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS))) {
            listener.onPermissionGranted();
        } else {
            // The denied message goes out as a short toast here, where the library shows it in a
            // dialog.
            Toast.makeText(this, getIntent().getIntExtra(EXTRA_MESSAGE, 0), Toast.LENGTH_SHORT).show();
            listener.onPermissionDenied();
        }
        finish();
    }
}
