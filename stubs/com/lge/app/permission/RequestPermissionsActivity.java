// Stand-in for the vendor framework's permission screen behind com.lge.app.permission.RequestPermissionsHelper: asks for the permissions, then starts the caller again once all are granted.
package com.lge.app.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Started by {@link RequestPermissionsHelper} in place of the caller, which it finishes. On a grant
 * of all, the caller's intent is started again, forwarding the result to whoever started the
 * caller; on a refusal this screen ends and the caller stays closed.
 */
public class RequestPermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "com.lge.app.permission.extra.PERMISSIONS";
    static final String EXTRA_CALLER_INTENT = "com.lge.app.permission.extra.CALLER_INTENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                    RequestPermissionsHelper.REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Intent caller = getIntent().getParcelableExtra(EXTRA_CALLER_INTENT, Intent.class);
        if (granted && caller != null) {
            Intent again = new Intent(caller);
            again.setFlags((again.getFlags() | Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(again);
        }
        finish();
    }
}
