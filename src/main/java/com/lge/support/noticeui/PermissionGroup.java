package com.lge.support.noticeui;

import android.Manifest;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

/**
 * Maps a platform permission to the name of its platform permission group, the name that
 * PackageManager.getPermissionGroupInfo accepts.
 */
final class PermissionGroup {
    private static final String TAG = PermissionGroup.class.getSimpleName();

    /**
     * Since Android 10 the platform declares its permissions in this placeholder group and keeps
     * the real grouping elsewhere, so this answer counts as none.
     */
    private static final String GROUP_UNDEFINED = "android.permission-group.UNDEFINED";

    /**
     * Used only when the platform gives no group for a permission.
     */
    private static final HashMap<String, String> sFallbackGroups = new HashMap<String, String>();

    static {
        sFallbackGroups.put(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
        sFallbackGroups.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission_group.STORAGE);
        sFallbackGroups.put(Manifest.permission.READ_CONTACTS, Manifest.permission_group.CONTACTS);
        sFallbackGroups.put(Manifest.permission.WRITE_CONTACTS, Manifest.permission_group.CONTACTS);
        sFallbackGroups.put(Manifest.permission.GET_ACCOUNTS, Manifest.permission_group.CONTACTS);
        sFallbackGroups.put(Manifest.permission.SEND_SMS, Manifest.permission_group.SMS);
        sFallbackGroups.put(Manifest.permission.RECEIVE_SMS, Manifest.permission_group.SMS);
        sFallbackGroups.put(Manifest.permission.READ_SMS, Manifest.permission_group.SMS);
        sFallbackGroups.put(Manifest.permission.READ_PHONE_STATE, Manifest.permission_group.PHONE);
        sFallbackGroups.put(Manifest.permission.CALL_PHONE, Manifest.permission_group.PHONE);
        sFallbackGroups.put(Manifest.permission.CAMERA, Manifest.permission_group.CAMERA);
        sFallbackGroups.put(Manifest.permission.RECORD_AUDIO, Manifest.permission_group.MICROPHONE);
        sFallbackGroups.put(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission_group.LOCATION);
        sFallbackGroups.put(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission_group.LOCATION);
        sFallbackGroups.put(Manifest.permission.READ_CALENDAR, Manifest.permission_group.CALENDAR);
        sFallbackGroups.put(Manifest.permission.WRITE_CALENDAR, Manifest.permission_group.CALENDAR);
    }

    private PermissionGroup() {
    }

    /**
     * @return the group the platform's permission info names, or else the fallback entry, or null
     *         when neither knows the permission.
     */
    static String getGroupOfPlatformPermission(String permission) {
        if (permission == null) {
            return null;
        }
        String group = null;
        // The callers hand over only the name, so the package manager comes from the process's
        // application.
        Context context = ActivityThread.currentApplication();
        if (context != null) {
            try {
                group = context.getPackageManager().getPermissionInfo(permission, 0).group;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Unknown permission " + permission);
            }
        }
        if (group == null || GROUP_UNDEFINED.equals(group)) {
            group = sFallbackGroups.get(permission);
        }
        return group;
    }
}
