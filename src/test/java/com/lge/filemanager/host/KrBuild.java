package com.lge.filemanager.host;

import android.os.SystemProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A Korean build of the device: its build property ro.vendor.lge.build.target_country is "KR".
 * The app reads it once, when ConfigUtil loads, so a test class runs on such a device as a whole,
 * with {@code @Config(shadows = KrBuild.class)} (each test class has a JVM of its own).
 */
@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class KrBuild extends ShadowSystemProperties {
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
