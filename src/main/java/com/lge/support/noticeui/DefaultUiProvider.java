package com.lge.support.noticeui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * The provider used when the app gives none. Every permission is mandatory, the app's own label
 * and icon are shown, and the texts come from the platform's permission and group labels.
 * Subclasses override what they want to word themselves.
 */
public class DefaultUiProvider implements AppWidgetUiProvider {
    private static final long serialVersionUID = 1L;

    public DefaultUiProvider() {
    }

    @Override
    public boolean isMandatoryPermission(String permission) {
        return true;
    }

    @Override
    public Class<? extends NoticeUIActivity> getNoticeUIActivity() {
        return NoticeUIActivity.class;
    }

    @Override
    public Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    @Override
    public CharSequence getAppName(Context context, String[] permissions) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    /**
     * The platform's description of the permission, else its label, else its name.
     */
    @Override
    public CharSequence getNoticeMessageForRequestingPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence description = info.loadDescription(pm);
            if (!TextUtils.isEmpty(description)) {
                return description;
            }
            return info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return permission;
        }
    }

    @Override
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return getGroupLabels(context, permissions);
    }

    @Override
    public CharSequence getDisabledFeatures(Context context, String[] permissions) {
        return getGroupLabels(context, permissions);
    }

    @Override
    public CharSequence getGuideMessageForAppWidget(Context context, String[] permissions) {
        return getReasonForRequestingPermissions(context, permissions);
    }

    /**
     * A single line of the framework's list item layout, showing the message; a tap on it sends
     * the intent.
     */
    @Override
    public RemoteViews getRemoteViews(Context context, String[] permissions, PendingIntent intent,
            CharSequence message) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                android.R.layout.simple_list_item_1);
        views.setTextViewText(android.R.id.text1, message);
        views.setOnClickPendingIntent(android.R.id.text1, intent);
        return views;
    }

    /**
     * The labels of the permissions' groups, each once, joined by commas. A permission whose group
     * is unknown is shown by its own label, or by its name.
     */
    private static CharSequence getGroupLabels(Context context, String[] permissions) {
        ArrayList<String> labels = new ArrayList<String>();
        if (permissions != null) {
            PackageManager pm = context.getPackageManager();
            for (String permission : permissions) {
                String group = PermissionGroup.getGroupOfPlatformPermission(permission);
                CharSequence label = null;
                if (group != null) {
                    try {
                        label = pm.getPermissionGroupInfo(group, 0).loadLabel(pm);
                    } catch (PackageManager.NameNotFoundException e) {
                        // falls back to the permission's own label
                    }
                }
                if (label == null) {
                    try {
                        label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
                    } catch (PackageManager.NameNotFoundException e) {
                        label = permission;
                    }
                }
                if (!labels.contains(label.toString())) {
                    labels.add(label.toString());
                }
            }
        }
        return TextUtils.join(", ", labels);
    }
}
