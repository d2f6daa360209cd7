// Stand-in for the vendor framework's com.lge.content.res.ConfigurationProxy: reads the asset sequence of a Configuration, which changes when a theme (resource overlay) changes.
package com.lge.content.res;

import android.content.res.Configuration;

public class ConfigurationProxy {
    private final Configuration mConfig;

    public ConfigurationProxy(Configuration config) {
        mConfig = config;
    }

    /**
     * Configuration.assetsSeq, a hidden framework field. Where the runtime hides it, this is
     * Configuration.ASSETS_SEQ_UNDEFINED (0), which never changes.
     */
    public int getAssetSeq() {
        try {
            return mConfig.assetsSeq;
        } catch (NoSuchFieldError e) {
            return 0;
        }
    }
}
