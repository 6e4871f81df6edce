// Stand-in for the permission helper library's ActivityManagePermission (not served by any registry
// here): asks the platform for a permission and reports the answer to a PermissionResult.
package com.thebrownarrow.permissionhelper;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class ActivityManagePermission extends AppCompatActivity {

    // Request codes of this helper's own requests; others (the app's own) pass through untouched.
    private static final int FIRST_REQUEST_CODE = 7100;
    private int nextRequestCode = FIRST_REQUEST_CODE;
    private final Map<Integer, PermissionResult> pending = new HashMap<>();

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void askCompactPermission(String permission, PermissionResult result) {
        if (isPermissionGranted(this, permission)) {
            result.permissionGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, result);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResult result = pending.remove(requestCode);
        if (result == null) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            result.permissionGranted();
        else if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
            result.permissionDenied();
        else
            result.permissionForeverDenied();
    }
}
