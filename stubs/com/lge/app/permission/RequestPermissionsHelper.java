// Stand-in for the vendor framework's com.lge.app.permission.RequestPermissionsHelper: asks for the runtime permissions an activity still lacks and reads the outcome.
package com.lge.app.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks from {@link RequestPermissionsActivity} (Activity.requestPermissions with
 * {@link #REQUEST_CODE}), which finishes the caller and starts it again once all is granted.
 */
public final class RequestPermissionsHelper {
    /** Request code of the requests made here; the app's own requests use 1. */
    public static final int REQUEST_CODE = 0x4C47;

    private RequestPermissionsHelper() {
    }

    /**
     * Requests the permissions of perms that are not granted yet.
     *
     * @return true if a request was sent (the caller is finished, and started again on a grant),
     *         false if all of perms are already granted
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] perms,
            DefaultUiProvider provider) {
        String[] missing = missingPermissions(activity, perms);
        if (missing.length == 0) {
            return false;
        }
        // After an earlier refusal the platform asks the app to explain itself first.
        boolean explain = false;
        for (String permission : missing) {
            explain |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (explain && provider != null) {
            CharSequence reason = provider.getReasonForRequestingPermissions(activity, missing);
            if (!TextUtils.isEmpty(reason)) {
                Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
            }
        }
        // The request is carried on by a screen of its own, which starts the caller again once all
        // is granted; the caller's result goes on to whoever started it.
        activity.startActivity(new Intent(activity, RequestPermissionsActivity.class)
                .putExtra(RequestPermissionsActivity.EXTRA_PERMISSIONS, missing)
                .putExtra(RequestPermissionsActivity.EXTRA_CALLER_INTENT, activity.getIntent())
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        activity.finish();
        return true;
    }

    /**
     * Reads the outcome of a request for perms.
     *
     * @param autoClose accepted for the callers; this stand-in shows no popup of its own
     * @return true if at least one of perms is still not granted, false if all are granted
     */
    public static boolean handlePermissionRequestResult(Activity activity, String[] perms,
            boolean autoClose, DefaultUiProvider provider) {
        return missingPermissions(activity, perms).length != 0;
    }

    private static String[] missingPermissions(Activity activity, String[] perms) {
        List<String> missing = new ArrayList<>();
        if (perms != null) {
            for (String permission : perms) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }
}
