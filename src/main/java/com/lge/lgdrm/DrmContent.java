package com.lge.lgdrm;

/**
 * The DrmContent class represents the base class for content supported by the DRM Agents.
 *
 */
public final class DrmContent {

    private final static String TAG = "DrmCnt";

    // -1:undefined, 0:false, 1:true
    private static int FLIconStatus = -1;

    // package access
    protected String filename;
    protected int index;
    protected int rightState = -4;
    protected int permisson = 0;
    protected int contentType;
    protected int agentType;
    protected boolean autoRightState = false;
    protected int previewContent;

    private String mimeType;
    private String extension;
    private int mediaType;

    private String cid;
    private String riURL;
    private String contentURL;
    private String ttid;
    private DrmContentMetaData metadata;
    private long contentSize = -1L;


    /**
     * Construct a DrmContent object with the given parameters. In this case, there is no information about
     * this object.
     *
     * @param filename
     * The full pathname of the local file.
     *
     * @param index
     * The index of this object inside filename.
     *
     * @param contentType
     * The type of this object.
     */
    protected DrmContent(String filename, int index, int contentType) {

        this.filename = filename;
        this.index = index;
        this.contentType = contentType;

        // Set relevant DRM agent
        if ( contentType == 0)
            return;
        // Branches are tried in order and the first match wins. Any type from 17 to 4095 gets
        // agent 1. Any type with bit 65536 set gets agent 5, even if it also has bit 1048576 set.
        // A type matching no branch leaves agentType at 0.
        if ( contentType > 16 && contentType < 4096)
            agentType = 1;
        else if ( contentType == 12288)
            agentType = 2;
        else if ( (contentType & 65536) != 0)
            agentType = 5;
        else if ( contentType == 524288)
            agentType = 6;
        else if ( (contentType & 1048576) != 0 || contentType == 8388608)
            agentType = 7;
        else if ( contentType == 6144)
            agentType = 9;
        else if ( contentType == 1281)
            agentType = 10;
    }

    /**
     * Construct a DrmContent object with the given parameters. In this case, there is much information about
     * this object.
     *
     * @param filename
     * The full pathname of the local file.
     *
     * @param index
     * The index of this object inside filename.
     *
     * @param contentType
     * The type of this object.
     *
     * @param mimeType
     * Mime type of this object.
     *
     * @param extension
     * Extension of the file.
     *
     * @param mediaType
     * This object content type.
     *
     * @see getContentInfo
     */
    private DrmContent(String filename, int index, int contentType, String mimeType, String extension,
        int mediaType) {

        this.filename = filename;
        this.index = index;
        this.contentType = contentType;
        this.mimeType = mimeType;
        this.extension = extension;
        this.mediaType = mediaType;

        // Set relevant DRM agent
        if ( contentType > 16 && contentType < 4096)
            agentType = 1;
        else if ( contentType == 12288)
            agentType = 2;
        else if ( (contentType & 65536) != 0)
            agentType = 5;
        else if ( contentType == 524288)
            agentType = 6;
        else if ( (contentType & 1048576) != 0 || contentType == 8388608)
            agentType = 7;
        else if ( contentType == 6144)
            agentType = 9;
        else if ( contentType == 1281)
            agentType = 10;
    }

    private DrmContent() {
        // Core framework is not supposed to use this constructor.
    }

    /**
     * Get the DRM type of the content corresponding to this object.
     *
     * @return
     * The DRM type of the content corresponding to this object.
     */
    public int getDrmContentType() {
        return this.contentType;
    }

    /**
     * Get the content type of the content corresponding to this object.
     *
     * @return
     * The content type of the content corresponding to this object.
     */
    public int getContentType() {
        return this.mediaType;
    }

    /**
     * Get the DRM type of the content corresponding to the given local file.
     * If filename doesn't point to a file with the DRM protection, DrmException object is thrown.
     *
     * @return
     * The DRM type of the content corresponding to filename.
     *
     * @throws
     * NullPointerException.
     * @throws
     * DrmException: If givein file is not DRM protected.
     */
    public static int getContentType(String filename)
        throws NullPointerException, DrmException {

        // When Drm.LGDRM is false this returns 0 before the null check, so a null filename does
        // not throw in that case.
        if ( !Drm.LGDRM)
            return 0;

        if ( filename == null)
            throw new NullPointerException("Parameter filename is null");

        if ( nativeIsDRM(filename) == 0)
            throw new DrmException("Not DRM protected content");

        // The static form always asks about index 0 with previewContent 0.
        return nativeGetContentType(filename, 0, 0);
    }

    /**
     * Get the specific information of the content corresponding to this object.
     *
     * @return
     * The requested content specific information.
     * If the requested information doesn't exist or inappropriate content type was specified,
     * null is returned.
     *
     * @throws
     * IllegalArgumentException: type is outside the range 1 to 6.
     */
    public String getContentInfo(int type) throws IllegalArgumentException {

        if (type < 1 || type > 6)
            throw new IllegalArgumentException("Invalid type");

        // Mime type and extension are kept in this object
        if ( type == 1)
            return this.mimeType;
        if ( type == 2)
            return this.extension;

        // Types 3 and 4 are answered only for agents 1, 2, 9 and 10. Types 5 and 6 are answered
        // only for agents 2 and 9. Types 1 and 2 come from fields for any agent.
        if ( this.agentType != 1 && this.agentType != 2
            && this.agentType != 9 && this.agentType != 10)
            return null;

        if ( type == 3) {
            // Only non-null results are cached, so a missing value costs a native call on every
            // request. The cache is keyed on nothing but the type. A value read before a later
            // selectPreviewContent call is still returned afterwards.
            if ( this.cid != null)
                return this.cid;

            return ( this.cid = nativeGetContentInfo(type, this.filename, this.index, this.previewContent));
        }
        if ( type == 4) {
            if ( this.riURL != null)
                return this.riURL;

            return ( this.riURL = nativeGetContentInfo(type, this.filename, this.index, this.previewContent));
        }

        if ( this.agentType != 2 && this.agentType != 9)
            return null;

        if ( type == 5) {
            if ( this.contentURL != null)
                return this.contentURL;

            return ( this.contentURL = nativeGetContentInfo(type, this.filename, this.index, this.previewContent));
        }
        if ( type == 6) {
            if ( this.ttid != null)
                return this.ttid;

            return ( this.ttid = nativeGetContentInfo(type, this.filename, this.index, this.previewContent));
        }

        return null;
    }

    /**
     * Get the specific information of the given content.
     *
     * @return
     * The requested content specific information.
     * If the requested information doesn't exist or inappropriate content type was specified,
     * null is returned.
     *
     * @throws
     * NullPointerException.
     * @throws
     * IllegalArgumentException: type is outside the range 1 to 6.
     * @throws
     * DrmException: If givein file is not DRM protected.
     */
    public static String getContentInfo(String filename, int type)
        throws NullPointerException, IllegalArgumentException, DrmException {

        // Returns null before any argument check when Drm.LGDRM is false, so a bad type or null
        // filename passes silently.
        if ( !Drm.LGDRM)
            return null;

        if ( filename == null)
            throw new NullPointerException("Parameter filename is null");

        if (type < 1 || type > 6)
            throw new IllegalArgumentException("Invalid type");

        if ( nativeIsDRM(filename) == 0)
            throw new DrmException("Not DRM protected content");

        return nativeGetContentInfo(type, filename, 0, 0);
    }

    /**
     * Get the size of this object.
     *
     * @return
     * In case the object was DRM-encrypted, return the decrypted object size. Otherwise,
     * return the original object size.
     */
    public long getContentSize() {
        // -1 marks "not fetched yet". A native result of -1 is therefore fetched again on every
        // call.
        if ( this.contentSize != -1)
            return this.contentSize;

        return ( this.contentSize =
            nativeGetContentSize(this.filename, this.index, this.previewContent));
    }

    /**
     * Check if this object contains preview data.
     *
     * @return
     * true: This object contains preview data.
     * false: This object doesn't contain any preview data.
     */
    public boolean checkPreviewContent() {
        // Only agent 2 is asked about preview data. Every other agent gets false without a native
        // call.
        if ( this.agentType == 2)
            return nativeCheckPreviewContent(this.filename, this.index);

        return false;
    }

    /**
     * Select preview content or original content.
     *
     * @param select
     * true: Select preview content.
     * false: Select original content.
     */
    public void selectPreviewContent(boolean select) {
        // The stored 0 or 1 is passed as the previewContent argument of every later native query
        // on this object.
        if ( select)
            this.previewContent = 1;
        else
            this.previewContent = 0;
    }

    /**
     * Check if the given action is supported
     *
     * @param action
     * The DRM_ACTION_XXX value to query about.
     *
     * @return
     *  true: Supported, false: Not supported
     *
     * @throws
     *  IllegalArgumentException: If givein action is unknown.
     */
    public boolean isActionSupported(int action) throws IllegalArgumentException {
        // Only action 15 is accepted, and it always reports false. Because of this, getMetaData
        // always caches its result.
        if ( action != 15)
            throw new IllegalArgumentException("Invalid action");

        return false;
    }


    /**
     * Get MetaData of the file represented by the current content object if supports.
     *
     * @return
     * The new Metadata object.
     * If the requested content doesn't support meta data, null is returned.
     *
     */
    public DrmContentMetaData getMetaData() {

        // Same agent set as content info types 3 and 4. Other agents get null without a native
        // call.
        if ( this.agentType != 1 && this.agentType != 2
            && this.agentType != 9 && this.agentType != 10)
            return null;

        // The cached object itself is returned. Changes a caller makes through setData or the
        // public fields are seen by every later caller.
        if ( this.metadata != null)
            return this.metadata;

        DrmContentMetaData metadata = new DrmContentMetaData();

        // A non-zero native result returns null and caches nothing, so the next call asks again.
        if ( nativeGetMetaData(metadata, this.filename, this.index, this.previewContent)
            != 0)
            return null;

        // Cache the meta data only when it can't be edited
        if ( !isActionSupported(15))
            this.metadata = metadata;

        return metadata;
    }

    /**
     * Set new Metadata into the file represented by this content object. Meta data editing
     * is not supported, so this always throws.
     *
     * @throws
     * NullPointerException.
     * @throws
     * UnsupportedOperationException: Meta data editing is not permitted.
     */
    public int setMetaData(DrmContentMetaData metaData)
        throws NullPointerException, UnsupportedOperationException {

        // The null check comes first, so a null argument gives NullPointerException rather than
        // UnsupportedOperationException.
        if (metaData == null)
            throw new NullPointerException("Parameter metaData is null");

        throw new UnsupportedOperationException("Meta dat editing is not permitted");
    }

    /**
     * Reset this meta data. Meta data editing is not supported, so this always throws.
     *
     * @throws
     * UnsupportedOperationException: Meta data editing is not permitted.
     */
    public int resetMetaData() throws UnsupportedOperationException {

        throw new UnsupportedOperationException("Meta dat editing is not permitted");
    }

    /**
     * Check forwardlock icon visiblility.
     *
     * @return
     *  true: should be visible
     */
    public static boolean isForwardlockIconVisible() {

        if ( !Drm.LGDRM)
            return false;

        // Any result, true or false, is stored, so the native query runs at most once unless two
        // threads race past this check.
        if ( FLIconStatus == -1) {
            if ( nativeIsForwardlockIconVisible())
                FLIconStatus = 1;
            else
                FLIconStatus = 0;
        }

        return (FLIconStatus == 1) ? true : false;
    }

    /**
     * @hide
     * Internal method
     */
    protected boolean isSibling(DrmContent content) {
        if ( content == null)
            return false;

        // Both objects need a non-null filename, or compareTo throws. Index is ignored, so any two
        // entries of one file are siblings.
        return (content.filename.compareTo(this.filename) == 0);
    }

    /**
     * @hide
     * Internal method
     */
    protected boolean isIdentical(DrmContent content) {
        if ( content == null)
            return false;

        if ( content.filename.compareTo(this.filename) != 0)
            return false;

        // Identical means same file and same index.
        return (content.index == this.index);
    }

    /*
    ** Basic information setters, called from native code
    */
    private void setBasicInfo(int index, int contentType, String mimeType, String extension, int mediaType) {
        // Same agent mapping as the constructors, but with no reset first. If the new contentType
        // matches no branch, agentType keeps its earlier value.
        this.contentType = contentType;
        this.mimeType = mimeType;
        this.extension = extension;
        this.mediaType = mediaType;

        // Set relevant DRM agent
        if ( contentType > 16 && contentType < 4096)
            agentType = 1;
        else if ( contentType == 12288)
            agentType = 2;
        else if ( (contentType & 65536) != 0)
            agentType = 5;
        else if ( contentType == 524288)
            agentType = 6;
        else if ( (contentType & 1048576) != 0 || contentType == 8388608)
            agentType = 7;
        else if ( contentType == 6144)
            agentType = 9;
        else if ( contentType == 1281)
            agentType = 10;
    }

    /**
     * Leaves contentType and agentType as they were.
     */
    private void setBasicInfo(String mimeType, String extension, int mediaType) {
        this.mimeType = mimeType;
        this.extension = extension;
        this.mediaType = mediaType;
    }


    /*
    ** Native methods
    */
    private static native int nativeIsDRM(String filename);

    private static native int nativeGetContentType(String filename, int index, int previewContent);

    private static native String nativeGetContentInfo(int type, String filename, int index,
        int previewContent);

    private native long nativeGetContentSize(String filename, int index, int previewConent);

    private native boolean nativeCheckPreviewContent(String filename, int index);

    private native int nativeGetMetaData(DrmContentMetaData meta, String filename, int index,
        int previewContent);

    private static native boolean nativeIsForwardlockIconVisible();

}
