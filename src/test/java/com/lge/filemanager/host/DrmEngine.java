package com.lge.filemanager.host;

import com.lge.lgdrm.DrmManager;

import java.util.Arrays;
import java.util.List;

/**
 * What the DRM engine stand-in (stubs/jni/lgdrm_jni.c) was asked: the files DrmManager.isDRM
 * passed to the native library.
 */
public final class DrmEngine {
    static {
        // The library is loaded by DrmManager's static block.
        try {
            Class.forName(DrmManager.class.getName(), true, DrmEngine.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private DrmEngine() {
    }

    /** The files asked about since the last call. */
    public static List<String> asked() {
        return Arrays.asList(drainAsked());
    }

    private static native String[] drainAsked();
}
