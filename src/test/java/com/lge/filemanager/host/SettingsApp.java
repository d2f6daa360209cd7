package com.lge.filemanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The device's Settings app as the app sees it: installed, with its resources (the stand-in
 * target/settings-res.apk, built by build/gen.sh from stubs/settings-res), from which the
 * permission notice screens read the labels of the path to an app's permissions.
 */
final class SettingsApp {
    static final String PACKAGE = "com.android.settings";
    private static final String KEY = "settings_resource_apk";

    private SettingsApp() {
    }

    static void install(Context context) {
        PackageInfo settings = new PackageInfo();
        settings.packageName = PACKAGE;
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = PACKAGE;
        settings.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).installPackage(settings);
        try {
            // Robolectric gives an installed package empty resources; the apk fills them.
            VendorResources.addAssetPath(context.getPackageManager()
                    .getResourcesForApplication(PACKAGE).getAssets(), VendorResources.apk(KEY));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
