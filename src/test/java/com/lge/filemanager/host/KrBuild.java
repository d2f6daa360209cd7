package com.lge.filemanager.host;

import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A Korean build of the device: its build property ro.vendor.lge.build.target_country is "KR"
 * (the app reads it once, when ConfigUtil loads). A test class runs on such a device with
 * {@code @Config(shadows = KrBuild.class, instrumentedPackages = KrBuild.SANDBOX)}: the package
 * (which holds nothing) gives it a sandbox of its own, where the app is loaded afresh and sees the
 * property from the start (a shadow of an android class alone shares the others' sandbox). Such
 * a class must list no files: the DRM engine's native library, loaded when a row is shown, binds
 * to the first sandbox of the JVM that loads it.
 */
@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class KrBuild extends ShadowSystemProperties {
    public static final String SANDBOX = "com.lge.filemanager.host.krbuild";
    static final String COUNTRY = "ro.vendor.lge.build.target_country";

    @Implementation
    protected static String native_get(String key) {
        return COUNTRY.equals(key) ? "KR" : ShadowSystemProperties.native_get(key);
    }

    @Implementation
    protected static String native_get(String key, String def) {
        return COUNTRY.equals(key) ? "KR" : ShadowSystemProperties.native_get(key, def);
    }
}
