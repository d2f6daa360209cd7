/*
 * Reads and writes app settings in one private preference file named Configuration. Writes use
 * commit, so they finish on the calling thread before returning. Reads return -1 for a missing
 * int, null for a missing string and true for a missing boolean, and the three view-setting
 * getters turn the -1 sentinel into their own defaults.
 */
package com.lge.filemanager.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static boolean putIntOnSharedPreferences(Context context,
            String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(
                "Configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes to storage before returning, unlike apply.
        editor.putInt(key, value);
        editor.commit();
        return true;
    }

    public static boolean putStringOnSharedPreferences(Context context,
            String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(
                "Configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
        return true;
    }

    public static int getIntOnSharedPreferences(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(
                "Configuration", Context.MODE_PRIVATE);
        // -1 marks a missing key, so a stored -1 cannot be told apart from no value;
        // isThemeChanged and the getters below rely on this.
        return settings.getInt(key, -1);
    }

    public static String getStringOnSharedPreferences(Context context,
            String key) {
        SharedPreferences settings = context.getSharedPreferences(
                "Configuration", Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public static int getPreferenceViewStyle(Context context) {
        int prefViewStyle = getIntOnSharedPreferences(context,
                "Style");
        // Example: with no Style key the read gives -1 and the style becomes 1; the sort mode
        // defaults to 2 and the hidden mode to 0 in the same way.
        if (prefViewStyle == -1) {
            prefViewStyle = 1;
        }
        return prefViewStyle;
    }

    public static int getPreferenceSortMode(Context context) {
        int prefSortMode = getIntOnSharedPreferences(context,
                "sortMode");
        if (prefSortMode == -1) {
            prefSortMode = 2;
        }
        return prefSortMode;
    }

    public static int getPreferenceHiddenMode(Context context) {
        int prefHiddenMode = getIntOnSharedPreferences(context,
                "hidden");
        if (prefHiddenMode == -1) {
            prefHiddenMode = 0;
        }
        return prefHiddenMode;
    }

    public static boolean putBooleanOnSharedPreferences(Context context,
            String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(
                "Configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return true;
    }

    public static boolean getBooleanOnSharedPreferences(Context context,
            String key) {
        SharedPreferences settings = context.getSharedPreferences(
                "Configuration", Context.MODE_PRIVATE);
        // A missing key reads as true, not false.
        return settings.getBoolean(key, true);
    }
}
