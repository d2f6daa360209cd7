/*
 * Supplies the notice texts and the mandatory-permission rule that NoticeUIHelper uses when
 * PermissionHelper runs its notice flow. The two external-storage permissions are treated as
 * mandatory and share one message, contacts and SMS share another, and every other permission gets
 * an empty string.
 */
package com.lge.filemanager.permission;

import android.Manifest;
import android.content.Context;

import com.lge.filemanager.R;
import com.lge.support.noticeui.DefaultUiProvider;

public class FMNoticeUIProvider extends DefaultUiProvider {

    /**
     * Any string other than the two storage permissions returns false, including contacts and SMS.
     * equals is called on the argument, so a null permission throws NullPointerException.
     */
    @Override
    public boolean isMandatoryPermission(String permission) {
        return permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public CharSequence getNoticeMessageForRequestingPermission(Context context, String permission) {
        // A permission outside both groups falls through to the empty string at the end.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return context.getResources().getString(R.string.kcc_policy_desc_storage);
        } else if (permission.equals(Manifest.permission.READ_CONTACTS)
                || permission.equals(Manifest.permission.SEND_SMS)) {
            return context.getResources().getString(R.string.send_files);
        }
        return "";
    }

    /**
     * The permissions array is ignored, so every request shows the same reason text.
     */
    @Override
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return context.getResources().getString(R.string.activity_reason_for_requesting_permissions);
    }
}
