// Stand-in for the vendor framework's com.lge.app.permission.DefaultUiProvider: what RequestPermissionsHelper tells the user; apps extend it.
package com.lge.app.permission;

import android.content.Context;

public class DefaultUiProvider {
    public DefaultUiProvider() {
    }

    /**
     * Why the app asks for these permissions, shown to the user before asking again after a
     * refusal. null or "" shows nothing; this default gives no reason.
     */
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return null;
    }
}
