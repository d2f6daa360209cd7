// Stand-in for the vendor CloudHub library's com.lge.cloudhub.helper.AccountInfo, written from
// this app's callers (CloudBase, CommonUtilApi, CloudHubHelper), not from the vendor's code.
// The accounts are the sub-folders of the "cloudhub.root" setting (com.lge.cloudhub.stub.LocalCloud).
package com.lge.cloudhub.helper;

import android.content.Context;

import com.lge.cloudhub.stub.LocalCloud;

import java.util.ArrayList;
import java.util.List;

public final class AccountInfo {
    private final LocalCloud.Account account;

    private AccountInfo(LocalCloud.Account account) {
        this.account = account;
    }

    /** The signed-in account, or null when the setting has none of that id. */
    public static AccountInfo get(Context context, long accountId) {
        LocalCloud.Account a = LocalCloud.account(accountId);
        return a == null ? null : new AccountInfo(a);
    }

    /** All signed-in accounts of the setting (empty when it is unset). */
    public static List<AccountInfo> getList(Context context) {
        List<AccountInfo> list = new ArrayList<>();
        for (LocalCloud.Account a : LocalCloud.accounts()) {
            if (LocalCloud.signedIn(a)) {
                list.add(new AccountInfo(a));
            }
        }
        return list;
    }

    public long getAccountId() {
        return account.accountId;
    }

    /** The account's user name as the app shows it: here the name of the account's folder. */
    public String getDisplayName() {
        return account.dir.getName();
    }

    /** Whether the file manager lists this cloud: every account of the setting is listed. */
    public boolean showAtFile() {
        return true;
    }
}
