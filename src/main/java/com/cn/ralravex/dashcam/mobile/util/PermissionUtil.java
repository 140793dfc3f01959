/*
 * Requests runtime permissions and, after a denial, sends the user to the app's system settings
 * page. checkPermission asks only for what is not yet granted, and the Activity's result callback
 * then passes its arguments on to onRequestPermissionsResult.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static final int REQUEST_CODE = 6311;

    /**
     * True when all are granted (or none are asked for); otherwise requests the missing ones and
     * returns false.
     */
    public static boolean checkPermission(Activity activity, String[] permissions) {
        // A null array counts as nothing asked for; an empty array reaches the same true through
        // the empty missing list.
        if (permissions == null) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous; the answer arrives later in the Activity's permission
        // result callback under REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /**
     * Called on a denial. A permission refused with "don't ask again" can no longer be requested,
     * so the app's settings page is opened to grant it there.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Bounded by both arrays, so a shorter grantResults is never overrun. The loop stops at
        // the first permanent denial, so only one settings screen opens.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                return;
            }
        }
    }
}
