/*
 * Serializable holder for one file-browser item: its path, name, size, date, flags and cloud
 * fields, plus a media store identity that is looked up lazily. The row id and media type start at
 * -1. The first time getId or getMediaType sees -1, loadMetadataFromDB fills them by querying the
 * file cursor for the item's full path, and for audio it queries a second cursor for the album id.
 * getUri builds on that lookup and caches its result as a string in mUri, so the full path must be
 * set before any of these calls.
 */
package com.lge.filemanager;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;

import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;

import java.io.File;
import java.io.Serializable;

public class FileMetaDataBase implements Serializable {

    private final String TAG = FileMetaDataBase.class.getSimpleName();
    /**
     * -1 means the media store row is not known yet; getId retries the lookup on every call while
     * it stays -1.
     */
    protected int mId = -1; // _id
    protected long cId = -1;
    protected String mName = "";
    protected String mChineseName = "";
    protected String mCloudName = "";
    protected long mSize = 0;
    protected String mSizeinfo = "";
    protected long mDate = 0;
    /**
     * Null means no formatted date is cached yet; the subclass fills it on first format and reuses
     * it after that.
     */
    protected String mDateString = null;
    protected boolean mIsDir = true;
    protected boolean mIsAllContentDir = false;
    protected boolean mIsCloudAccount = false;
    protected String mFullpath = "";
    protected String mPrevFullpath = "";
    protected boolean mIsFileLock = false;
    protected int mFolderItemView = 1;

    protected boolean mIsHeader = false; // is it group header?
    protected boolean mIsParentDir = false;
    protected boolean mChecked = false;

    protected int mCloudPrimaryKey = -1;
    protected String mCloudFileId = null; // cloud id
    protected String mCloudParentFileId = null; // cloud parent id

    protected int mFileCount = 0;
    protected int mFolderCount = 0;

    /**
     * Media store type code, -1 until looked up; the code treats 1 as image, 2 as audio and 3 as
     * video.
     */
    protected int mMediaType = -1; // media_type
    /**
     * Stays -1 unless an audio lookup finds an album id.
     */
    protected Long mAlbumId = -1L; // album_id
    protected String mCloudThumbPath = "";
    /**
     * Cached Uri string; once non-null, getUri returns it without recomputing, and setUri can
     * replace it.
     */
    protected String mUri = null;
    protected int mIsProtected = -1;

    protected boolean mIsScanned = false;
    protected int mDefaultIcon = 0;

    protected boolean mIsCloudFile = false;

    protected String mCloudHubThumbnailPath = "";
    protected long mCloudAccountID = -1;
    protected long mProviderId = -1;
    protected boolean mIsScaled = false;

    public int getDefaultIcon() {
        return mDefaultIcon;
    }

    public void setDefaultIcon(int icon) {
        mDefaultIcon = icon;
    }

    public void setIsAllContentDir(boolean isDir) {
        mIsAllContentDir = isDir;
    }
    
    public boolean getFileLock() {
        return mIsFileLock;
    }

    public void setFileLock(boolean isFileLock) {
        mIsFileLock = isFileLock;
    }

    public int getId() {
        if (mId == -1) {
            loadMetadataFromDB();
        }
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
    
    public void setChineseName(String chineseName) {
        mChineseName = chineseName;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public String getFullPath() {
        return mFullpath;
    }

    public void setFullpath(String path) {
        mFullpath = path;
    }

    public String getPrevFullPath() {
        return mPrevFullpath;
    }

    public void setPrevFullpath(String path) {
        mPrevFullpath = path;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setIsProtected(int isProtected) {
        this.mIsProtected = isProtected;
    }

    public boolean getIsDir() {
        return mIsDir;
    }

    public void setIsDir(boolean isDir) {
        mIsDir = isDir;
    }

    public boolean getIsParentDir() {
        return mIsParentDir;
    }

    public void setIsParentDir(boolean isParentDir) {
        mIsParentDir = isParentDir;
    }

    public int getMediaType() {
        if (mMediaType == -1) {
            loadMetadataFromDB();
        }
        return mMediaType;
    }

    public void setMediaType(int type) {
        mMediaType = type;
    }

    public boolean setFolderCount(int folderCount) {
        mFolderCount = folderCount;
        return true;
    }

    public boolean setFileCount(int fileCount) {
        mFileCount = fileCount;
        return true;
    }

    public Long getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(Long albumId) {
        mAlbumId = albumId;
    }

    /**
     * Resolves a content Uri for the item and caches it. Items without a media store row get a
     * FileProvider Uri built from the full path under the fixed authority. Items with a row get a
     * collection Uri with the id appended; for example, media type 1 and id 42 give the external
     * images Uri ending in /42.
     */
    public Uri getUri() {
        FMLog.showFileInfo(TAG, "getUri: " + this.getFullPath());
        if (mUri == null) {
            // getId already retries the lookup when the id is -1; this check also covers an id
            // that is known while the media type is still -1.
            if (getId() == -1 || mMediaType == -1) {
                loadMetadataFromDB();
            }

            int type = getMediaType();
            Uri uri;
            // Still -1 after the lookup means the media store returned no row for this path.
            if (getId() == -1) {
                FMLog.showFileInfo(TAG, "getUri: getUriForFile path = " + this.getFullPath());

                File file = new File(this.getFullPath());
                uri = FileManagerFileProvider.getUriForFile(FMSystem.getRunningActivity(),
                        "com.lge.filemanager.FileProvider", file);

                mUri = uri.toString();
            } else {
                switch (type) {
                    case 1: // image
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mId);
                        mUri = uri.toString();
                        break;
                    case 2: // audio
                        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mId);
                        mUri = uri.toString();
                        break;
                    case 3: // video
                        uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mId);
                        mUri = uri.toString();
                        break;
                    // Any other type, including -1, uses the generic external files collection.
                    default:
                        mUri = MediaStore.Files.getContentUri("external", mId).toString();
                        break;
                }
            }
        }
        // The cached string is parsed on each call, so callers get a fresh Uri object every time.
        return Uri.parse(mUri);
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getSizeinfo() {
        return mSizeinfo;
    }

    public void setSizeinfo(String sizeinfo) {
        mSizeinfo = sizeinfo;
    }

    public long getProviderId() {
        return mProviderId;
    }

    public void setProviderId(long id) {
        mProviderId = id;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public void setHeader(boolean isHeader) {
        mIsHeader = isHeader;
    }
    
    public void setmIsScaled(boolean isScaled) {
        this.mIsScaled = isScaled;
    }

    /**
     * Fills mId and mMediaType from the media store row for the full path and returns true on
     * success. It returns false without querying for parent-dir entries or an empty path. It also
     * returns false when the cursor is null or reading it throws. The cursor is closed in every
     * non-null case because the finally block also runs after the returns inside the try.
     */
    public boolean loadMetadataFromDB() {
        Cursor fileCursor = null;
        if (getIsParentDir())
            return false;
        String strFullPath = getFullPath();
        if (strFullPath == null || strFullPath.length() == 0) {
            Log.w(TAG, "can't load metadata from db because fullPath is null or empty.");
            return false;
        }

        try {
            fileCursor = CursorUtil.getFileCursor(FMSystem.getRunningActivity(), getFullPath());
            if (fileCursor == null) {
                Log.i(TAG, "loadMetadataFromDB getFileCursor return null of cursor.");
                return false;
            } else {
                // Columns are read at the cursor's current position, with no move call here. If
                // reading the type throws, the new id is kept while mMediaType stays as it was and
                // the method returns false.
                int id = fileCursor.getInt(fileCursor.getColumnIndex(BaseColumns._ID));
                mId = id;

                mMediaType = fileCursor.getInt(fileCursor.getColumnIndex(FileColumns.MEDIA_TYPE));

                // audio
                if (mMediaType == 2) {
                    // Only audio rows trigger the album lookup; its outcome does not change the
                    // true result.
                    getAlbumIDFromAudioURI();
                }
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "loadMetadataFromDB: Exception" + e.toString());
        } finally {
            if (fileCursor != null) {
                fileCursor.close();
                fileCursor = null;
            }
        }
        return false;
    }

    /**
     * Sets mAlbumId from the albums cursor for the full path, reading its current row. On a null
     * cursor or an exception mAlbumId keeps its previous value, and a non-null cursor is closed in
     * the finally block.
     */
    private void getAlbumIDFromAudioURI() {
        Cursor albumsCursor = null;
        try {
            albumsCursor = CursorUtil.getAlbumsCursor(FMSystem.getRunningActivity(), getFullPath());
            if (albumsCursor != null) {
                long albumId = albumsCursor.getLong(albumsCursor
                        .getColumnIndex(AudioColumns.ALBUM_ID));
                mAlbumId = albumId;
            } else {
                Log.i(TAG, "getAlbumIDFromAudioURI getAudioCursor return null of cursor.");
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, "getAlbumIDFromAudioURI: Exception" + e.toString());
        } finally {
            if (albumsCursor != null) {
                albumsCursor.close();
                albumsCursor = null;
            }
        }
    }
}
