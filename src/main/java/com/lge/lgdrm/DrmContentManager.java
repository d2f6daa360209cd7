package com.lge.lgdrm;

import android.util.Log;

/**
* The DrmContentManager class provides APIs for the management of content protected by the
* DRM Agent. The interfaces are not fully implemented.
*
*/
public final class DrmContentManager {

    private final static String TAG = "DrmCntMngr";

    private String filename;
    private int contentType;


    private DrmContentManager() {
        // Core framework shouldn't use this constructor
    }

    /**
     * Construct a DrmContentManager object with the given parameters.
     *
     * @param filename The full pathname of the local file.
     *
     * @param contentType The DRM type of the file.
     */
    protected DrmContentManager(String filename, int contentType) {
        // Neither value is checked here. Later calls pass filename to native code as given.
        this.filename = filename;
        this.contentType = contentType;
    }

    /**
     * Delete all the rights associated with a content corresponding to this object.
     * If the DRM type of this object has no rights, this function does nothing and
     * returns 0.
     *
     * @return The result of the native rights deletion, or 0 if nothing was done.
     *
     * @throws SecurityException If the caller doesn't have permission to access DRM white box.
     */
    public int deleteRights() throws SecurityException {

        // The caller check runs first, so an unauthorized caller gets SecurityException even for a
        // type that would otherwise be a no-op.
        if ( !DrmManager.nativeAuthCaller())
            throw new SecurityException("Need proper permission to access drm");

        // The range 81 to 12288 is inclusive. Outside it, 0 is returned without a native call, so
        // 0 alone does not show that rights were removed.
        if ( this.contentType >= 81 && this.contentType <= 12288)
            return nativeDeleteRights(this.filename);

        return 0;
    }

    /*
    ** Content backup and restore are not supported
    */
    public int backupContent(String backupPath) {
        Log.e(TAG, "backupContent() : Not supported");
        return -1;
    }

    public int restoreContent(String backupPath) {
        Log.e(TAG, "restoreContent() : Not supported");
        return -1;
    }

    public int copyContent(String destPath) {
        return 0;
    }

    public int moveContent(String destPath) {
        return 0;
    }

    public int renameContent(String newFilename) {
        return 0;
    }

    public int deleteContent() {
        return 0;
    }

    /**
     * Perform operations before distributing content.
     * For other DRM types than the supported ones, this function has no effect and
     * returns 0.
     *
     * @return The result of the native preprocessing, or 0 if nothing was done.
     *
     */
    public int preprocessDistributeContent() {
        // Accepts exactly 12288 or 8388608, or any type with bit 1048576 set. Post-processing
        // below accepts only 12288.
        if ( this.contentType == 12288 || (this.contentType & 1048576) != 0
            || this.contentType == 8388608)
            return nativePreprocessDistributeContent(this.filename);

        return 0;
    }

    /**
     * Perform operations after distribution of this content.
     * For other DRM types than the supported one, this function has no effect and
     * returns 0.
     *
     * @return The result of the native postprocessing, or 0 if nothing was done.
     *
     */
    public int postprocessDistributedContent() {
        if ( this.contentType == 12288)
            return nativePostprocessDistributedContent(this.filename);

        return 0;
    }

    private native int nativeDeleteRights(String filename);

    private native int nativePreprocessDistributeContent(String filename);

    private native int nativePostprocessDistributedContent(String filename);

}
