// Stand-in for the CloudHub app's handling of the broadcast com.lge.cloudhub.action.REMOVE_ACCOUNT
// (long extra "account.id") that CloudHubConnecterUtil.removeAccount sends, written from this
// app's callers (CloudHubConnecterUtil, CloudHubReceiver), not from the vendor's code. It signs
// the account out (its folder stays; see LocalCloud) and answers with the broadcast
// com.lge.cloudhub.action.ACCOUNT_REMOVED with the long extras "account.id" and "provider.id".
// An unknown or already removed account is not answered. It has no manifest entry in the app: the
// host (Device.boot) registers it at run time for the REMOVE_ACCOUNT action.
package com.lge.cloudhub.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoveAccountReceiver extends BroadcastReceiver {
    public static final String ACTION_REMOVE_ACCOUNT = "com.lge.cloudhub.action.REMOVE_ACCOUNT";
    public static final String ACTION_ACCOUNT_REMOVED = "com.lge.cloudhub.action.ACCOUNT_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalCloud.Account account = LocalCloud.account(intent.getLongExtra("account.id", -1L));
        if (account == null) {
            return;
        }
        LocalCloud.setSignedIn(account, false);
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_REMOVED)
                .putExtra("account.id", account.accountId)
                .putExtra("provider.id", account.providerCode));
    }
}
