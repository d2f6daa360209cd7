package com.lge.filemanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives the app the vendor's framework resources as the device has them: the stand-in
 * target/vendor-res.apk (package com.lge at id 0x02, built by build/gen.sh from
 * stubs/framework-res), whose ids the app uses by number (0x020a0239, 0x02030017, ...).
 *
 * <p>Call {@link #load(Context)} with the application once per test, before the first activity
 * is built. It adds the apk to the system's AssetManager (so to Resources.getSystem() and to
 * every AssetManager built after, e.g. for a configuration change), to the application's
 * AssetManager (which the activities share), and answers getResourcesForApplication("android")
 * with the system's resources, where the app looks up vendor resources by name.
 */
public final class VendorResources {
    /** The key of the apk's path in com/android/tools/test_config.properties (build/gen.sh). */
    public static final String KEY = "vendor_resource_apk";

    private VendorResources() {
    }

    public static void load(Context context) {
        String path = apk();
        addAssetPath(AssetManager.getSystem(), path);
        addAssetPath(context.getApplicationContext().getAssets(), path);
        addAssetPath(context.getAssets(), path);

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("android", 0);
        } catch (PackageManager.NameNotFoundException e) {
            PackageInfo info = new PackageInfo();
            info.packageName = "android";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = "android";
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(pm).installPackage(info);
        }
        ShadowPackageManager.resources.put("android", Resources.getSystem());
    }

    /** The path of the stand-in apk, as build/gen.sh wrote it beside Robolectric's settings. */
    public static String apk() {
        return apk(KEY);
    }

    /** The path of the stand-in apk that build/gen.sh wrote under this key. */
    static String apk(String key) {
        Properties props = new Properties();
        try (InputStream in = VendorResources.class.getClassLoader()
                .getResourceAsStream("com/android/tools/test_config.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = props.getProperty(key);
        if (path == null || !new File(path).isFile()) {
            throw new IllegalStateException("no stand-in apk (" + key + "=" + path
                    + " in test_config.properties): run build/gen.sh");
        }
        return path;
    }

    /** The hidden AssetManager.addAssetPath adds the apk unless it is there already. */
    static void addAssetPath(AssetManager assets, String path) {
        if (assets.addAssetPath(path) == 0) {
            throw new IllegalStateException("cannot load " + path);
        }
    }
}
