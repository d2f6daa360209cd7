// Stand-in for the vendor framework's com.lge.display.DisplayManagerHelper: state of the vendor's second (cover) display.
package com.lge.display;

import android.content.Context;

public class DisplayManagerHelper {
    public DisplayManagerHelper(Context context) {
    }

    /** This device has no cover display, so it is never enabled. */
    public static boolean isCoverDisplayEnabled() {
        return false;
    }
}
