// Stand-in for the CloudHub app's sign-in screen (the activity of action
// com.lge.cloudhub.action.ADD_ACCOUNT that CloudHubConnecterUtil.startCloudHubActivity starts for
// a result), written from this app's callers (CloudHubConnecterUtil, CloudHubReceiver), not from
// the vendor's code. No sign-in service is rebuilt: it answers at once with the account of the
// "cloudhub.root" setting (the one named by "cloudhub.signin", else the first account folder):
// it signs that account in (again, if the app removed it), sends the broadcast
// com.lge.cloudhub.action.ACCOUNT_ADDED with the long extras "provider.id"
// and "account.id", and finishes with RESULT_OK (the same extras in the result data). With no
// account it finishes with RESULT_CANCELED. It has no manifest entry in the app: the host
// (Device.boot) registers it with Robolectric's ShadowPackageManager for the ADD_ACCOUNT action.
package com.lge.cloudhub.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AddAccountActivity extends Activity {
    public static final String ACTION_ADD_ACCOUNT = "com.lge.cloudhub.action.ADD_ACCOUNT";
    public static final String ACTION_ACCOUNT_ADDED = "com.lge.cloudhub.action.ACCOUNT_ADDED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalCloud.Account account = LocalCloud.signInAccount();
        if (account == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LocalCloud.setSignedIn(account, true);
        Intent added = new Intent(ACTION_ACCOUNT_ADDED)
                .putExtra("provider.id", account.providerCode)
                .putExtra("account.id", account.accountId);
        String caller = getCallingPackage();
        if (caller != null) {
            added.setPackage(caller);
        }
        sendBroadcast(added);
        setResult(RESULT_OK, new Intent()
                .putExtra("provider.id", account.providerCode)
                .putExtra("account.id", account.accountId));
        finish();
    }
}
