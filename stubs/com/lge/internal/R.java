// Stand-in for the vendor framework's resource class com.lge.internal.R (package 0x02); only the id the code names.
package com.lge.internal;

/**
 * The vendor framework resources are not on this device, so the id resolves to nothing and
 * Resources throws NotFoundException (ConfigUtil.getAppTier then falls back to its default).
 */
public final class R {
    private R() {
    }

    public static final class string {
        /** No value for it is known (resources.md 4.3), so a plain id in the vendor package. */
        public static final int app_product_tier = 0x020d0000;

        private string() {
        }
    }
}
