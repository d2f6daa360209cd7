// Stand-in for the vendor CloudHub library's com.lge.cloudhub.helper.Framework, written from this
// app's callers (CloudDownloadAction, CloudUploadAction), not from the vendor's code. The
// "allow mobile data for cloud transfers" choice is kept in the SharedPreferences file
// "com.lge.cloudhub.framework", key "use_mobile_network" (default false).
package com.lge.cloudhub.helper;

import android.content.Context;
import android.content.SharedPreferences;

public final class Framework {
    private static final String PREFS = "com.lge.cloudhub.framework";
    private static final String KEY = "use_mobile_network";

    private Framework() {
    }

    public static boolean getUseMobileNetwork(Context context) {
        return prefs(context).getBoolean(KEY, false);
    }

    public static void setUseMobileNetwork(Context context, boolean use) {
        prefs(context).edit().putBoolean(KEY, use).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
