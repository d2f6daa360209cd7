/*
 * Gives RequestPermissionsHelper the reason text it shows when PermissionHelper takes its
 * non-Korean path and requests storage permissions only.
 */
package com.lge.filemanager.permission;

import android.app.Activity;
import android.content.Context;

import com.lge.app.permission.DefaultUiProvider;
import com.lge.filemanager.R;

public class FMUIProvider extends DefaultUiProvider {
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        // Only an Activity context gets the reason string; any other context, such as an
        // application or service context, yields an empty string.
        if (context instanceof Activity) {
            return context.getResources().getString(R.string.activity_reason_for_requesting_permissions);
        }
        return "";
    }
}
