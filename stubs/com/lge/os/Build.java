// Stand-in for the vendor framework's com.lge.os.Build: the vendor UI release and the carrier target of the device.
package com.lge.os;

/**
 * A plain device without the vendor UI or a carrier build. The values are the ones that keep the
 * code on its ordinary path, the one that needs no vendor framework resource: see each field.
 */
public final class Build {
    private Build() {
    }

    public static final class LGUI_VERSION {
        /**
         * 93: NoticeUIActivity then takes its "flux" screens, which use only the app's own theme and
         * layouts and AOSP Settings string names ("applications_settings"). Below 4 it would set a
         * vendor framework theme (0x020a00bc); from 4 to 89 the legacy full-screen notice inflates
         * vendor framework layouts looked up by name; 90 to 92 name a vendor Settings string.
         */
        public static final int RELEASE = 93;

        private LGUI_VERSION() {
        }
    }

    public static final class CA_TARGET {
        /**
         * No carrier: "". NoticeUIHelper/NoticeUIActivity append it to vendor resource names that
         * this device does not have, so those lists are skipped.
         */
        public static final String OPERATOR = "";

        private CA_TARGET() {
        }
    }
}
