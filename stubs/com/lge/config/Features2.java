// Stand-in for the vendor framework's com.lge.config.Features2: the device's build-time feature values.
package com.lge.config;

import java.util.function.Supplier;

public final class Features2 {
    private Features2() {
    }

    /** Shape of the display panel; "NOTCH" names a notched one. A plain device declares none: "". */
    public static Supplier<String> lge_display_shape() {
        return () -> "";
    }
}
