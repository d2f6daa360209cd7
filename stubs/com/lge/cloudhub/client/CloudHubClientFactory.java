// Stand-in for the vendor CloudHub library's com.lge.cloudhub.client.CloudHubClientFactory,
// written from this app's caller (CloudHubHelper.getCloudHubClient), not from the vendor's code.
// Hands out one LocalCloudHubClient per account of the "cloudhub.root" setting, kept for the
// process, so a listener set earlier stays in place (as CloudHubThumbNail expects).
package com.lge.cloudhub.client;

import android.content.Context;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.stub.LocalCloud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudHubClientFactory {
    private static final Map<Long, LocalCloudHubClient> CLIENTS = new ConcurrentHashMap<>();

    private CloudHubClientFactory() {
    }

    /** The client of the account, or null when the setting has no such account. */
    public static ICloudHubClient getClient(Context context, long accountId) {
        if (LocalCloud.account(accountId) == null) {
            return null;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A client of another application object (an earlier run of the host) is replaced.
        return CLIENTS.compute(accountId,
                (id, c) -> c != null && c.context == app ? c : new LocalCloudHubClient(app, id));
    }
}
