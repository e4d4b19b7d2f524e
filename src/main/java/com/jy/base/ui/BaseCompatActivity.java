/*
 * AppCompat activity base that exposes the model's main-thread Handler and a one-call runtime
 * permission request. requestPermissions asks only for permissions not yet granted and keeps a
 * single pending callback. onRequestPermissionsResult hands that callback the outcome and then
 * clears it.
 */
package com.jy.base.ui;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.jy.base.BaseApp;

import java.util.ArrayList;
import java.util.List;

public class BaseCompatActivity extends AppCompatActivity implements UiCallback {

    private static final int REQUEST_PERMISSIONS = 0x5e;
    private PermissionCallback permissionCallback;

    public Handler getHandler() {
        return BaseApp.getInstance().getBaseModel().getMainHandler();
    }

    /**
     * Asks for the permissions not yet granted; the callback hears the outcome.
     */
    public void requestPermissions(PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, the callback runs at once and no system dialog
        // shows.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // Only one request is tracked; a second call before the answer replaces this callback.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results with another request code, or when no callback is pending.
        if (requestCode != REQUEST_PERMISSIONS || permissionCallback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching entry in grantResults counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionCallback callback = permissionCallback;
        // The field is cleared before the call, so the callback can start a new request.
        permissionCallback = null;
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }
}
