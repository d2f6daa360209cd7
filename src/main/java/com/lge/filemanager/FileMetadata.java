/*
 * Concrete file-list item that extends the base holder with constructors for plain files, group
 * headers and cloud accounts. It adds lazily computed values, MIME type, DRM status and a
 * formatted date, each cached in a field after the first call. The media type checks and the MIME
 * type go through getMediaType, so they may trigger the base class's database lookup, and they
 * fall back to the name's extension when the type remains -1. Cloud hub thumbnails come from a
 * content query keyed by the cloud file id and account id unless a path was set directly. clone
 * builds a new item field by field rather than through Object.clone.
 */
package com.lge.filemanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.filemanager.common.MimeTypeUtil;

import java.util.Date;
import java.util.Locale;

public class FileMetadata extends FileMetaDataBase {

    private final static String TAG = FileMetadata.class.getSimpleName();
    private String mAirDriveType = "";

    private String mMimeType = null;
    /**
     * Set after the first isDRMFile call, so the DRM check runs once per instance.
     */
    private boolean mIsDrmLoaded = false;
    private boolean mIsDrm = false;
    private boolean mIsFreq;
    private boolean mIsThumbnailDrawer;

    public FileMetadata() {
    }

    /**
     * Cloud account entry, always a directory. The name is set only when cloudName is non-null, so
     * a null cloud name leaves both names empty.
     */
    public FileMetadata(int cloudPrimaryKey, String cloudName, String name) {
        if (cloudName != null) {
            mCloudName = cloudName;
            mName = name;
        }
        mCloudPrimaryKey = cloudPrimaryKey;
        mIsDir = true;
        mIsCloudAccount = true;
    }

    public FileMetadata(String name, long size, long date, boolean isDir, String fullPath) {
        mName = name;
        mSize = size;
        mDate = date;
        mIsDir = isDir;
        mFullpath = fullPath;
    }

    /**
     * Constructor for a group header.
     *
     * @param name header title
     * @param isHeader whether the item is a group header
     */
    public FileMetadata(String name, boolean isHeader) {
        mName = name;
        mIsHeader = isHeader;
    }

    public FileMetadata(String name, long size, long date,
            boolean isDir, String fullPath, int id) {
        this(name, size, date, isDir, fullPath);
        mId = id;
    }

    /**
     * Used by clone. Supplying an id and type other than -1 means getId and getMediaType will not
     * query the database for them.
     */
    public FileMetadata(String name, long size, long date, boolean isDir, String fullPath,
            int id, int type, String thumbPath, int isProtected) {
        this(name, size, date, isDir, fullPath);
        mId = id;
        mMediaType = type;
        mCloudThumbPath = thumbPath;
        mIsProtected = isProtected;
    }

    public FileMetadata(String name, String chineseName, long size, long date, boolean isDir, String fullPath,
                        int id, int type, String thumbPath, int isProtected) {
        this(name, size, date, isDir, fullPath);
        mId = id;
        mMediaType = type;
        mCloudThumbPath = thumbPath;
        mIsProtected = isProtected;
        mChineseName = chineseName;
    }

    private String determineMimeType() {
        String mimeType;
        switch (getMediaType()) {
            case 2: // audio
                mimeType = "audio/*";
                break;
            case 1: // image
                mimeType = "image/*";
                break;
            case 3: // video
                mimeType = "video/*";
                break;
            default:
                // Retrieve mime type from file extension name
                mimeType = MimeTypeUtil.getMimeType(getName());
        }
        return mimeType;
    }

    public boolean isDRMFile() {
        if (!mIsDrmLoaded) {
            // Computed from the path held at the first call; a later path change is not reflected.
            mIsDrm = DrmHelper.isDrm(mFullpath);
            mIsDrmLoaded = true;
        }
        return mIsDrm;
    }

    public void setThumbnailDrawer(boolean isThumbNailDrawer) {
        mIsThumbnailDrawer = isThumbNailDrawer;
    }

    public boolean getThumbnailDrawer() {
        return mIsThumbnailDrawer;
    }

    public boolean getIsCloudFile() {
        return mIsCloudFile;
    }

    public void setIsCloudFile(boolean isCloudFile) {
        mIsCloudFile = isCloudFile;
    }

    public long getcId() {
        return cId;
    }

    public void setcId(long cId) {
        this.cId = cId;
    }

    public void setCloudName(String cloudName) {
        mCloudName = cloudName;
    }

    public void setCloudFileId(String cloudFileId) {
        mCloudFileId = cloudFileId;
    }

    public void setCloudParentFileId(String parentFileId) {
        mCloudParentFileId = parentFileId;
    }

    public void setCloudThumbPath(String thumbPath) {
        mCloudThumbPath = thumbPath;
    }

    public void setCloudPrimaryKey(int pri) {
        mCloudPrimaryKey = pri;
    }

    public String getCloudName() {
        return mCloudName;
    }

    /**
     * Formats mDate, read as milliseconds since the epoch, with the context's date format and
     * caches the result in mDateString. Parent-dir entries and a null context get an empty string
     * without caching, while a date of -1 caches an empty string. setDate does not clear the
     * cache, so a later date change is not shown.
     */
    public String getDateFormat(Context context) {
        if (getIsParentDir()) {
            return "";
        } else if (context == null) {
            return "";
        } else {
            if (mDateString == null) {
                if (mDate == -1) {
                    mDateString = "";
                    return "";
                }
                Date date = new Date(mDate);
                mDateString = DateFormat.getDateFormat(context).format(date);
            }
            return mDateString;
        }
    }

    public boolean isFrequentItem() {
        return mIsFreq;
    }

    public void setFrequentItem(boolean isFreq) {
        mIsFreq = isFreq;
    }

    public boolean getIsCloudAccount() {
        return mIsCloudAccount;
    }

    public void setIsCloudAccount(boolean isCloudAcc) {
        mIsCloudAccount = isCloudAcc;
    }

    public String getCloudFileId() {
        return mCloudFileId;
    }

    public int getCloudPrimaryKey() {
        return mCloudPrimaryKey;
    }

    public String getCloudParentFileId() {
        return mCloudParentFileId;
    }

    public String getCloudThumbPath() {
        return mCloudThumbPath;
    }

    public void setFolderItemViewType(int folderItemViewType) {
        mFolderItemView = folderItemViewType;
    }

    public long getCloudAccountID() {
        return mCloudAccountID;
    }

    public void setCloudAccountID(long AccountID) {
        mCloudAccountID = AccountID;
    }

    /**
     * A non-empty stored path wins. Otherwise the path is queried on every call, because the query
     * result is not stored in the field.
     */
    public String getCloudHubThumbnailPath(Context context) {
        if (mCloudHubThumbnailPath != null && !mCloudHubThumbnailPath.isEmpty()) {
            return mCloudHubThumbnailPath;
        }
        return getCloudHubThumbnail(context, getCloudFileId());
    }

    public void setCloudHubThumbnailPath(String path) {
        mCloudHubThumbnailPath = path;
    }

    /**
     * Looks up thumbnail_path for the row whose _id equals fileId, using the cloud hub content Uri
     * for this item's account id. Returns an empty string when the Uri is null, no row matches or
     * the query throws.
     */
    private String getCloudHubThumbnail(Context c, String fileId) {
        String[] projection = new String[] {
                "thumbnail_path"
        };
        Cursor cursor = null;
        Uri uri = CloudHubMediaStore.Content.getContentUri(16,
                getCloudAccountID());
        if (uri == null) {
            return "";
        }
        String thumbnailPath = "";
        try {
            cursor = c.getContentResolver().query(uri, projection,
                    "_id=?", new String[] {
                            fileId
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                thumbnailPath = cursor.getString(0);
                // Closed and nulled here so the finally block does not close it a second time.
                cursor.close();
                cursor = null;
                return thumbnailPath;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    public void setAirDriveType(String airDriveType) {
        mAirDriveType = airDriveType;
    }

    public boolean getIsScanned() {
        return mIsScanned;
    }

    public boolean setIsScanned(boolean isScaned) {
        mIsScanned = isScaned;
        return true;
    }

    /*
     * Check file type of system.
     */

    /**
     * Get the mimetype of the file
     *
     * @return mime type as String.
     */
    public String getMimeType() {
        // Computed on the first call and cached, so a media type learned later does not change the
        // result.
        if (mMimeType == null) {
            mMimeType = determineMimeType();
        }
        return mMimeType;
    }

    /**
     * Checks the file is MediaFile.
     *
     * @return {@code true} if the file is MediaFile.
     */
    public boolean isMediaFile() {
        // Each check calls getMediaType, so while the type stays -1 each one retries the database
        // lookup before falling back to the extension.
        return isAudioFile() || isImageFile() || isVideoFile();
    }

    /**
     * Checks the file is AudioFile.
     *
     * @return {@code true} if the file is AudioFile.
     */
    public boolean isAudioFile() {
        int type = getMediaType();
        // -1 here means the lookup found nothing, so the extension decides.
        if (type == -1)
            return MimeTypeUtil.isAudioFile(getUpperCaseExtension());
        return type == 2;
    }

    /**
     * Checks the file is VideoFile.
     *
     * @return {@code true} if the file is VideoFile.
     */
    public boolean isVideoFile() {
        int type = getMediaType();
        if (type == -1)
            return MimeTypeUtil.isVideoFile(getUpperCaseExtension());
        return type == 3;
    }

    /**
     * Checks the file is ImageFile.
     *
     * @return {@code true} if the file is ImageFile.
     */
    public boolean isImageFile() {
        int type = getMediaType();
        if (type == -1)
            return MimeTypeUtil.isImageFile(MimeTypeUtil.getExtension(getName()));
        return type == 1;
    }

    // The audio and video checks take upper-case extensions only.
    private String getUpperCaseExtension() {
        String extension = MimeTypeUtil.getExtension(getName());
        // Locale.ROOT keeps the upper-casing independent of the device locale; a null extension
        // stays null.
        return extension != null ? extension.toUpperCase(Locale.ROOT) : null;
    }

    /**
     * Checks the file is CompressedFile.
     *
     * @return {@code true} if the file is CompressedFile.
     */
    public boolean isCompressedFile() {
        // Decided only by the name's extension, never by the media type.
        String extension = MimeTypeUtil.getExtension(getName());
        return MimeTypeUtil.isCompressedFile(extension);
    }

    @Override
    public final FileMetadata clone() {
        FileMetadata fileMetadata = new FileMetadata(mName, mSize, mDate, mIsDir,
                mFullpath, mId, mMediaType, mCloudThumbPath, mIsProtected);

        fileMetadata.setIsParentDir(mIsParentDir);
        fileMetadata.setChecked(mChecked);
        fileMetadata.setIsCloudAccount(mIsCloudAccount);

        // cloud item info
        fileMetadata.setCloudName(mCloudName);
        fileMetadata.setCloudPrimaryKey(mCloudPrimaryKey);
        fileMetadata.setCloudFileId(mCloudFileId);
        fileMetadata.setCloudParentFileId(mCloudParentFileId);
        fileMetadata.setCloudThumbPath(mCloudThumbPath);
        fileMetadata.setMediaType(mMediaType);

        // Copying the cached Uri string lets the copy skip getUri's lookup.
        fileMetadata.setUri(mUri);
        fileMetadata.setAlbumId(mAlbumId);

        fileMetadata.setFolderCount(mFolderCount);
        fileMetadata.setFileCount(mFileCount);
        fileMetadata.setPrevFullpath(mPrevFullpath);
        fileMetadata.setIsProtected(mIsProtected);
        fileMetadata.setIsAllContentDir(mIsAllContentDir);
        fileMetadata.setIsCloudFile(mIsCloudFile);
        fileMetadata.setFileLock(mIsFileLock);
        fileMetadata.setHeader(mIsHeader);
        fileMetadata.setcId(cId);
        fileMetadata.setThumbnailDrawer(mIsThumbnailDrawer);
        fileMetadata.setCloudAccountID(mCloudAccountID);
        fileMetadata.setCloudHubThumbnailPath(mCloudHubThumbnailPath);
        fileMetadata.setDefaultIcon(mDefaultIcon);
        fileMetadata.setChineseName(mChineseName);

        fileMetadata.setFolderItemViewType(mFolderItemView);
        fileMetadata.setFolderCount(mFolderCount);
        fileMetadata.setFileCount(mFileCount);
        fileMetadata.setIsScanned(mIsScanned);
        fileMetadata.setSizeinfo(mSizeinfo);
        fileMetadata.setProviderId(mProviderId);

        fileMetadata.setmIsScaled(mIsScaled);
        fileMetadata.setAirDriveType(mAirDriveType);
        return fileMetadata;
    }
}
