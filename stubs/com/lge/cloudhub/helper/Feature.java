// Stand-in for the vendor CloudHub library's com.lge.cloudhub.helper.Feature, written from this
// app's caller (CloudHubHelper.isSendLinkSupported: ProviderInfo.isSupportedFeature(FILE_SHARE)),
// not from the vendor's code.
package com.lge.cloudhub.helper;

public final class Feature {
    /** Sharing a link to a file or folder (ICloudHubClient.shareFile / shareFolder). */
    public static final Feature FILE_SHARE = new Feature("FILE_SHARE");

    private final String name;

    private Feature(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
