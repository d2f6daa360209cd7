/*
 * Picks one of two permission-request flows from ConfigUtil.IS_COUNTRY_KR. The Korean flow asks
 * for storage, SMS and contacts through NoticeUIHelper with an FMNoticeUIProvider. The other flow
 * asks only for storage through RequestPermissionsHelper with an FMUIProvider.
 * requestNoticeMessage always uses the Korean-style provider and the full set, whatever the
 * country flag, and each call builds a fresh provider.
 */
package com.lge.filemanager.permission;

import android.app.Activity;
import android.util.Log;

import com.lge.app.permission.RequestPermissionsHelper;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.support.noticeui.NoticeUIHelper;

public class PermissionHelper {
    private static final String TAG = PermissionHelper.class.getSimpleName();

    /**
     * Storage-only set, used when the country flag is off.
     */
    private static final String[] ACTIVITY_REQUIRED_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Full set, used by the Korean request flow and by requestNoticeMessage on every build.
     */
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.SEND_SMS,
            android.Manifest.permission.READ_CONTACTS };

    /**
     * Returns whatever the chosen helper returns; the meaning of the boolean is defined by that
     * helper.
     */
    public static boolean requestPermissionsIfNeeded(Activity activity) {
        Log.d(TAG, "requestPermissionIfNeeded");
        if (ConfigUtil.IS_COUNTRY_KR) {
            return NoticeUIHelper.requestPermissionsIfNeeded(activity, PERMISSIONS,
                    new FMNoticeUIProvider());
        } else {
            return RequestPermissionsHelper.requestPermissionsIfNeeded(activity,
                    ACTIVITY_REQUIRED_PERMISSIONS, new FMUIProvider());
        }
    }

    /**
     * Shows the notice message for the permissions the app uses.
     */
    public static void requestNoticeMessage(Activity activity) {
        Log.d(TAG, "requestNoticeMessage");
        NoticeUIHelper.requestNoticeMessage(activity, PERMISSIONS, new FMNoticeUIProvider());
    }
}
