package com.lge.support.noticeui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Supplies the texts, icon and activity that NoticeUIActivity shows for a permission request.
 * It travels in intents, bundles and saved parcels, hence Serializable: whatever an
 * implementation keeps in fields must serialize too.
 */
public interface GuideUiProvider extends Serializable {
    /**
     * @return {@code true} if the app cannot work without the given permission. Only mandatory
     *         permissions are requested and checked.
     */
    boolean isMandatoryPermission(String permission);

    /**
     * @return the activity that shows the notice, NoticeUIActivity or a subclass of it.
     */
    Class<? extends NoticeUIActivity> getNoticeUIActivity();

    Drawable getAppIcon(Context context);

    CharSequence getAppName(Context context, String[] permissions);

    /**
     * @return the text shown beside the permission's group. It must not be null.
     */
    CharSequence getNoticeMessageForRequestingPermission(Context context, String permission);

    CharSequence getReasonForRequestingPermissions(Context context, String[] permissions);

    /**
     * @return what stops working without the given permissions, the argument of the system's
     *         "features disabled" toast.
     */
    CharSequence getDisabledFeatures(Context context, String[] permissions);
}
