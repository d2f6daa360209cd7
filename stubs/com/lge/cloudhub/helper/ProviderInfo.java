// Stand-in for the vendor CloudHub library's com.lge.cloudhub.helper.ProviderInfo, written from
// this app's callers (CloudHubConnecter, CloudHubConnecterUtil, CloudHubHelper), not from the
// vendor's code. Each account folder of the "cloudhub.root" setting is also its provider; the
// code comes from the folder name (com.lge.cloudhub.stub.LocalCloud).
package com.lge.cloudhub.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lge.cloudhub.stub.LocalCloud;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ProviderInfo {
    private final LocalCloud.Account account;

    private ProviderInfo(LocalCloud.Account account) {
        this.account = account;
    }

    public static List<ProviderInfo> getList(Context context) {
        List<ProviderInfo> list = new ArrayList<>();
        for (LocalCloud.Account a : LocalCloud.accounts()) {
            list.add(new ProviderInfo(a));
        }
        return list;
    }

    /** The provider of that code, or null. */
    public static ProviderInfo get(Context context, long providerId) {
        LocalCloud.Account a = LocalCloud.accountOfProvider(providerId);
        return a == null ? null : new ProviderInfo(a);
    }

    /** <root>/<folder>.png decoded, or null (the app then shows its own cloud icon). */
    public static Bitmap getIcon(Context context, long providerId) {
        LocalCloud.Account a = LocalCloud.accountOfProvider(providerId);
        File icon = a == null ? null : a.iconFile();
        return icon == null ? null : BitmapFactory.decodeFile(icon.getPath());
    }

    public long getCode() {
        return account.providerCode;
    }

    public String getDisplayName() {
        return account.displayName;
    }

    /** Every provider of this replacement can share links (see ICloudHubClient.shareFile). */
    public boolean isSupportedFeature(Feature feature) {
        return feature == Feature.FILE_SHARE;
    }
}
