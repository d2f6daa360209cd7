package com.lge.filemanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The platform's dangerous permissions that the app asks for, and their groups, as the device's
 * "android" package declares them (Robolectric knows only the calendar and contacts ones, and
 * gives their groups no icon). Labels, descriptions and icons are the framework's own resources;
 * as on Android 10 and later, the permissions name no group of their own (UNDEFINED).
 */
final class PlatformPermissions {
    private static final String UNDEFINED = "android.permission-group.UNDEFINED";

    private PlatformPermissions() {
    }

    static void install(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.addPermissionGroupInfo(group(Manifest.permission_group.STORAGE, "storage"));
        pm.addPermissionGroupInfo(group(Manifest.permission_group.SMS, "sms"));
        pm.addPermissionGroupInfo(group(Manifest.permission_group.CONTACTS, "contacts"));
        pm.addPermissionInfo(permission(Manifest.permission.READ_EXTERNAL_STORAGE, "sdcardRead"));
        pm.addPermissionInfo(permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "sdcardWrite"));
        pm.addPermissionInfo(permission(Manifest.permission.SEND_SMS, "sendSms"));
        pm.addPermissionInfo(permission(Manifest.permission.READ_CONTACTS, "readContacts"));
    }

    private static PermissionGroupInfo group(String name, String key) {
        PermissionGroupInfo info = new PermissionGroupInfo();
        info.name = name;
        info.packageName = "android";
        info.labelRes = id("string", "permgrouplab_" + key);
        info.descriptionRes = id("string", "permgroupdesc_" + key);
        info.icon = id("drawable", "perm_group_" + key);
        return info;
    }

    private static PermissionInfo permission(String name, String key) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.group = UNDEFINED;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        info.labelRes = id("string", "permlab_" + key);
        info.descriptionRes = id("string", "permdesc_" + key);
        return info;
    }

    private static int id(String type, String name) {
        int id = Resources.getSystem().getIdentifier(name, type, "android");
        if (id == 0) {
            throw new IllegalStateException("no framework resource " + type + "/" + name);
        }
        return id;
    }
}
