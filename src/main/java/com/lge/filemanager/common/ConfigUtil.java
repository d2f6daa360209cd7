/*
 * Answers device configuration questions. Static flags are read from system properties once, at
 * class initialization. A product tier string is read from a framework resource and cached in
 * sAppTier. The class also reports the window's display id and the navigation bar mode read from a
 * framework integer. Both tier checks go through getAppTier, which stores NOT_DEF when the
 * resource or its field is missing, so on such builds both checks return false.
 */
package com.lge.filemanager.common;

import android.app.Activity;
import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;

public class ConfigUtil {

    /**
     * NOT_DEF marks a failed tier lookup; the other six strings are the tier values compared
     * against, case-sensitively.
     */
    private static final String NOT_DEF = "NOT_DEF";
    private static final String LOW = "LOW";
    private static final String MID_LOW = "MID_LOW";
    private static final String MID = "MID";
    private static final String MID_HIGH = "MID_HIGH";
    private static final String HIGH = "HIGH";
    private static final String PREMIUM = "PREMIUM";
    /**
     * Null until the first getAppTier call, then kept for the life of the process, including the
     * NOT_DEF fallback.
     */
    private static String sAppTier = null;
    private static final String TAG = ConfigUtil.class.getSimpleName();

    /**
     * Evaluated once at class initialization, so property changes made later are not seen.
     */
    public static final boolean IS_COUNTRY_KR = SystemProperties.get("ro.vendor.lge.build.target_country").equalsIgnoreCase("KR");
    public static final boolean IS_COUNTRY_CN = SystemProperties.get("ro.vendor.lge.build.target_country").equalsIgnoreCase("CN");

    public static final boolean IS_OPERATOR_RGS = SystemProperties.get("ro.vendor.lge.build.target_operator").equalsIgnoreCase("RGS");
    public static final boolean IS_OPERATOR_KDDI = SystemProperties.get("ro.vendor.lge.build.target_operator").equalsIgnoreCase("KDDI");
    public static final boolean IS_TABLET = SystemProperties.get("ro.build.characteristics").equalsIgnoreCase("tablet");

    /**
     * Defaults to "false" when the property is absent, so the flag is true only for an explicit
     * "true" in any letter case.
     */
    public static final boolean IS_EnabledCnas = "true".equalsIgnoreCase(SystemProperties.get("ro.boot.product.lge.cnas_enable","false"));

    private static String getAppTier(Context context) {
        if (null == sAppTier) {
            try {
                sAppTier = context.getResources().getString(com.lge.internal.R.string.app_product_tier);
            } catch (Exception e) {
                Log.i(TAG, "getAppTier Exception : " + e);
                sAppTier = NOT_DEF;
            } catch (NoSuchFieldError e) {
                Log.i(TAG, "getAppTier NoSuchFieldError : " + e);
                sAppTier = NOT_DEF;
            }
        }
        // Logs on every call, including calls served from the cache.
        Log.i(TAG, "getAppTier : " + sAppTier);
        return sAppTier;
    }

    public static boolean isFromMIDHIGHAppTireModel(Context context) {
        if (NOT_DEF.equals(ConfigUtil.getAppTier(context))) {
            return false;
        }
        // Reading sAppTier directly is valid here because the getAppTier call above has just
        // filled it. Any tier string not listed gives false.
        return MID_HIGH.equals(sAppTier) || HIGH.equals(sAppTier)
                || PREMIUM.equals(sAppTier);
    }

    public static boolean isBelowMIDAppTireModel(Context context) {
        if (NOT_DEF.equals(ConfigUtil.getAppTier(context))) {
            return false;
        }
        // Each getAppTier call after the first returns the cached value; MID, MID_LOW and LOW
        // count as below-mid-high.
        return MID.equals(ConfigUtil.getAppTier(context))
                || MID_LOW.equals(ConfigUtil.getAppTier(context))
                || LOW.equals(ConfigUtil.getAppTier(context));
    }

    public static int getCurrentDisplayId(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. The result stays
        // 0 when the decor view has no display attached.
        View currentView = ((Activity) context).getWindow().getDecorView();
        int displayId = 0;
        if (currentView != null && currentView.getDisplay() != null) {
            displayId = currentView.getDisplay().getDisplayId();
        }
        Log.i(TAG,"getCurrentDisplayId: "+displayId);
        return displayId;
    }

    /**
     * Checks if system is in full gestural navigation mode.
     */
    public static boolean isFullGesture(Context context) {
        int mode = -1;
        // Looks up the framework integer by name at runtime; a resourceId of 0 means it was not
        // found, so mode stays -1 and the result is false.
        int resourceId = context.getResources().getIdentifier(
                "config_navBarInteractionMode", "integer", "android");
        if (resourceId != 0) {
            mode = context.getResources().getInteger(resourceId);
        }
        return mode == 2; // 2 is full gesture mode
    }

    /**
     * Checks if system is in 2 button navigation mode.
     */
    public static boolean isGestureAndButtons(Context context) {
        // Same lookup as isFullGesture; only the compared mode value differs.
        int mode = -1;
        int resourceId = context.getResources().getIdentifier(
                "config_navBarInteractionMode", "integer", "android");
        if (resourceId != 0) {
            mode = context.getResources().getInteger(resourceId);
        }
        return mode == 1; // 1 is gesture and buttons mode
    }
}
