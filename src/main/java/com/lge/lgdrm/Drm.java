package com.lge.lgdrm;

/**
 * Global LG DRM switch for this package. When LGDRM is false, every public DRM entry point
 * returns a neutral value (0, null, false or -1) before it checks its arguments. It is set the
 * same as the app-layer flags DrmHelper.LGDRM and LGDrmHelper.LGDRM.
 */
public final class Drm {
	// define LG DRM library
	public static final boolean LGDRM = true;

	private Drm() {

	}
}
