/*
 * Stand-in for the publisher SDK's permission helper: it logs the permission results it is given.
 */
package com.ms.sdk.base.permission.request;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i("PermissionManager", requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }
}
