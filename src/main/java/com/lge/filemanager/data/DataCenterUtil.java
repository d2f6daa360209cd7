/*
 * Builds the text for a file details view and supplies naming helpers for paths and archive
 * entries. getFileTypeHelper maps an extension's MIME type to a numeric kind. The getFileInfo
 * methods assemble localized "label : value" lines; they take duration, artist, album or
 * resolution from MediaStore queries, image bounds from BitmapFactory, and DRM rights from
 * DrmHelper through getDrmInfo. getTempFileName picks the first free "(n)" variant of a name and
 * relies on getFileExtension to split off the extension. One lazily created instance is shared
 * through getDataCenterUtil and holds no state besides its log tag.
 */
package com.lge.filemanager.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lge.filemanager.DrmHelper;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MediaFileDB;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.lazylist.ThumbnailCache;

import java.io.File;
import java.lang.reflect.Method;

public class DataCenterUtil {
    private static DataCenterUtil sDataCenterUtil;

    private String TAG = DataCenterUtil.class.getSimpleName();

    public static DataCenterUtil getDataCenterUtil() {
        if (sDataCenterUtil == null) {
            sDataCenterUtil = new DataCenterUtil();
        }
        return sDataCenterUtil;
    }

    //------------Get File Type --------------//
    // 0: image, 1: audio, 2: video, 3: folder or other
    public int getFileTypeHelper(File file) {

        // Directories return 3 before the extension is used. A name without a dot leaves the
        // extension empty; when MimeTypeMap has no type for it the result is 3. For example,
        // "Song.MP3" becomes "mp3", maps to an audio type and returns 1.
        String extention = "";
        String filename = file.getName();
        int pos = filename.lastIndexOf(".");
        if(file.isDirectory()) {
            return 3;
        } else if (pos != -1) {

            // Lowercased so that "JPG" and "jpg" look up the same entry; a name ending in a dot
            // gives an empty extension.
            extention = filename.substring(pos+1).toLowerCase();
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention);
        if(mimeType == null) {
            return 3;
        } else if (mimeType.startsWith("image/")) {
            return 0;
        } else if (mimeType.startsWith("audio/")) {
            return 1;
        } else if (mimeType.startsWith("video/")) {
            return 2;
        }
        return 3;
    }

    private StringBuffer getDrmInfo(Context context, String path) {
        StringBuffer drmInfo = new StringBuffer();
        if (context == null) {
            return null;
        }
        DrmHelper.CopyRightInfo copyRightInfo = DrmHelper.getCopyRightInfo(path, context);
        if (copyRightInfo == null) {
            return null;
        }
        drmInfo.append("\n");
        drmInfo.append(context.getString(R.string.sp_Protect_NORMAL) + " : ");
        drmInfo.append(context.getString(R.string.sp_Yes_NORMAL));
        if (copyRightInfo.mUnlimited) {
            drmInfo.append("\n");
            drmInfo.append(context.getString(R.string.sp_Valid_for_NORMAL) + " : ");
            drmInfo.append(context.getString(R.string.sp_Unlimited));
        } else if (copyRightInfo.mValidFor != null) {
            drmInfo.append("\n");
            drmInfo.append(context.getString(R.string.sp_Valid_for_NORMAL) + " : ");
            drmInfo.append(copyRightInfo.mValidFor);
        }
        if (copyRightInfo.mUseLeft != null) {
            drmInfo.append("\n");
            drmInfo.append(context.getString(R.string.sp_Use_left_NORMAL) + " : ");
            drmInfo.append(copyRightInfo.mUseLeft);
        }

        if (copyRightInfo.mForwardLock) {
            drmInfo.append("\n");
            drmInfo.append(context.getString(R.string.sp_Forward_possible_NORMAL) + " : ");
            drmInfo.append(context.getString(R.string.sp_Yes_NORMAL));
        } else {
            drmInfo.append("\n");
            drmInfo.append(context.getString(R.string.sp_Forward_possible_NORMAL) + " : ");
            drmInfo.append(context.getString(R.string.sp_No_NORMAL));
        }

        return drmInfo;
    }

    public String getFileInfoImage(Context context, File dataItem) {
        String resolution = "";
        StringBuilder fileInfodata = new StringBuilder();

        Log.i(TAG, "getFileInfoImage");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read, which fills outWidth and outHeight without allocating
        // pixel memory.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(dataItem.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError" + e.toString());
            // Clearing the shared thumbnail cache frees memory after the failure; the text is
            // still built from whatever bounds the options hold.
            ThumbnailCache.getInstance().clear();
        }
        // Always a non-empty string such as "1920 x 1080", so the resolution line below is written
        // whenever context is present.
        resolution = options.outWidth + " x " + options.outHeight;

        if (context != null) {
            fileInfodata.append(context.getString(R.string.sp_details_filename_NORMAL) + " : ");
            fileInfodata.append(dataItem.getName());
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_details_filesize_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileSizeFormat(UtilApi.getFolderSize(dataItem),context));
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_Path_NORMAL) + " : ");
            // Shows the parent folder as mapped by StorageUtilApi.mapPathToStorage rather than the
            // raw path string.
            fileInfodata.append(StorageUtilApi.mapPathToStorage(dataItem.getParent(),context));
            fileInfodata.append("\n");
            if (resolution != null && !resolution.isEmpty()) {
                fileInfodata.append(context.getString(R.string.sp_Resolution_NORMAL) + " : ");
                // In right-to-left languages the value is wrapped in LEFT-TO-RIGHT EMBEDDING
                // (U+202A) and POP DIRECTIONAL FORMATTING (U+202C), so "1920 x 1080" keeps its
                // left-to-right order.
                if (UtilApi.isRTLLanguage()) {
                    fileInfodata.append("\u202A" + resolution + "\u202C");
                } else {
                    fileInfodata.append(resolution);
                }
                fileInfodata.append("\n");
            }
            fileInfodata.append(context.getString(R.string.sp_Last_modified_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileDateTimeFormat(dataItem.lastModified(),context));
        } else {
            fileInfodata.append("error");
        }
        return fileInfodata.toString();
    }

    /**
     * Finds the external audio row whose _data equals the file's absolute path and reads duration,
     * artist and album from the first row. A line for each of those fields appears only when a
     * non-empty value was read. A file unknown to MediaStore therefore still gets its name, size,
     * path and modified time. A null context yields the text "error".
     */
    public String getFileInfoMusic(Context context, File dataItem){
        String duratioin = null;
        String artist = null;
        String album  = null;
        String[] projection = { "_id", "duration", "artist", "album" };
        Cursor query = null;
        StringBuilder fileInfodata = new StringBuilder();

        if (context == null) {
            fileInfodata.append("error");
        } else {
            query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        "_data = ?", new String[]{dataItem.getAbsolutePath()}, null);
            try {
                // A cursor failure, for example getString after moveToFirst found no row, goes to
                // the catch, which closes the cursor and leaves the remaining fields null.
                query.moveToFirst();
                int durationIdx = query.getColumnIndex("duration");
                if(durationIdx != -1) {
                    duratioin = query.getString(durationIdx);
                }
                int artistIdx = query.getColumnIndex("artist");
                if(artistIdx != -1) {
                    artist = query.getString(artistIdx);
                }
                int albumIdx = query.getColumnIndex("album");
                if(albumIdx != -1) {
                    album  = query.getString(albumIdx);
                }

                query.close();
            } catch (Exception e){
                if (query != null) {
                    query.close();
                }
                Log.d(TAG,"DataCenter.java -> getFileInfoMusic  cursor action failed" + e.toString());
            }

            fileInfodata.append(context.getString(R.string.sp_details_filename_NORMAL) + " : ");
            fileInfodata.append(dataItem.getName());
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_details_filesize_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileSizeFormat(UtilApi.getFolderSize(dataItem),context));
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_Path_NORMAL) + " : ");
            fileInfodata.append(StorageUtilApi.mapPathToStorage(dataItem.getParent(),context));
            fileInfodata.append("\n");
            if (duratioin != null && !duratioin.isEmpty()) {
                fileInfodata.append(context.getString(R.string.sp_Duration_NORMAL) + " : ");
                // MediaStore stores duration in milliseconds; it is parsed to a long before
                // UtilApi formats it.
                fileInfodata.append(UtilApi.getFileTimeFormat(Long.parseLong(duratioin)));
                fileInfodata.append("\n");
            }
            if (artist != null && !artist.isEmpty()) {
                fileInfodata.append(context.getString(R.string.sp_Artist_NORMAL) + " : ");
                fileInfodata.append(artist);
                fileInfodata.append("\n");
            }
            if (album != null && !album.isEmpty()) {
                fileInfodata.append(context.getString(R.string.sp_Album_NORMAL) + " : ");
                fileInfodata.append(album);
                fileInfodata.append("\n");
            }
            fileInfodata.append(context.getString(R.string.sp_Last_modified_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileDateTimeFormat(dataItem.lastModified(),context));
        }
        return fileInfodata.toString();
    }

    /**
     * Same flow as getFileInfoMusic, run against the external video table; it reads duration and
     * the resolution column instead of artist and album and writes the resolution string as
     * stored.
     */
    public String getFileInfoVideo(Context context, File dataItem){
        String duratioin = null;
        String resolution = null;
        StringBuilder fileInfodata = new StringBuilder();

        if (context == null) {
            fileInfodata.append("error");
        } else {
            String[] projection = { "_id", "duration", "resolution" };
            Cursor query = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    "_data = ?", new String [] { dataItem.getAbsolutePath() }, null);
            try {
                query.moveToFirst();
                int durationIdx = query.getColumnIndex("duration");
                if(durationIdx != -1) {
                    duratioin = query.getString(durationIdx);
                }
                int resolutionIdx = query.getColumnIndex("resolution");
                if (resolutionIdx != -1) {
                    resolution = query.getString(resolutionIdx);
                }
                query.close();
            } catch(Exception e){
                if (query != null) {
                    query.close();
                }
                Log.d(TAG,"DataCenter.java -> getFileInfoImage  cursor action failed" + e.toString());
            }
            fileInfodata.append(context.getString(R.string.sp_details_filename_NORMAL) + " : ");
            fileInfodata.append(dataItem.getName());
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_details_filesize_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileSizeFormat(UtilApi.getFolderSize(dataItem),context));
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_Path_NORMAL) + " : ");
            fileInfodata.append(StorageUtilApi.mapPathToStorage(dataItem.getParent(),context));
            fileInfodata.append("\n");
            if (duratioin != null && !duratioin.isEmpty()) {
                fileInfodata.append(context.getString(R.string.sp_Duration_NORMAL) + " : ");
                fileInfodata.append(UtilApi.getFileTimeFormat(Long.parseLong(duratioin)));
                fileInfodata.append("\n");
            }
            if (resolution != null && !resolution.isEmpty()) {
                fileInfodata.append(context.getString(R.string.sp_Resolution_NORMAL) + " : ");
                fileInfodata.append(resolution);
                fileInfodata.append("\n");
            }
            fileInfodata.append(context.getString(R.string.sp_Last_modified_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileDateTimeFormat(dataItem.lastModified(),context));
        }
        return fileInfodata.toString();
    }

    /**
     * Generic details text for folders and other files. A storage root gets its display name
     * instead of its folder name; the first match wins, in the order internal start path, SD card
     * root, USB root, CNAS root. When DrmHelper marks the path as DRM, the lines from getDrmInfo
     * are appended after the modified time.
     */
    public String getFileInfoAll(Context context, File dataItem){
        StringBuilder fileInfodata = new StringBuilder();

        if (context == null) {
            fileInfodata.append("error");
        } else {
            fileInfodata.append(context.getString(R.string.sp_details_filename_NORMAL) + " : ");
            /* Display name for storage roots: internal storage, SD card, USB storage, CNAS */
            if(FMSystem.getStartPath().equals(dataItem.toString())) {
                fileInfodata.append(context.getString(R.string.internal_storage));
            } else if(StorageUtilApi.isSDCardRootPath(dataItem.toString())) {
                fileInfodata.append(context.getString(R.string.sd_memory_PrDdefault));
            } else if (StorageUtilApi.isUSBStorageRootPath(dataItem.toString())) {
                fileInfodata.append(context.getString(R.string.sd_memory_PrDnosdcard));
            } else if (StorageUtilApi.isCNASRootPath(dataItem.toString())) {
                fileInfodata.append(context.getString(R.string.sp_uplus_cloud_storage_NORMAL));
            } else {
                fileInfodata.append(dataItem.getName());
            }
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_details_filesize_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileSizeFormat(UtilApi.getFolderSize(dataItem),context));
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_Path_NORMAL) + " : ");
            fileInfodata.append(StorageUtilApi.mapPathToStorage(dataItem.getParent(),context));
            fileInfodata.append("\n");
            fileInfodata.append(context.getString(R.string.sp_Last_modified_NORMAL) + " : ");
            fileInfodata.append(UtilApi.getFileDateTimeFormat(dataItem.lastModified(),context));

            // getDrmInfo can still return null here, in which case no DRM lines are added.
            if (DrmHelper.isDrm(dataItem.getPath())) {
                Log.i(TAG, "DRMInfo");
                StringBuffer drmInfo = getDrmInfo(context, dataItem.getPath());
                if (drmInfo != null) {
                    fileInfodata.append(drmInfo);
                    Log.i(TAG, drmInfo.toString());
                }
            }
        }
        return fileInfodata.toString();
    }

    /**
     * Builds a metadata record holding only the path and directory flag, and asks the shared
     * MediaFileDB to delete the matching entry.
     */
    public void removeMediaFileItem(String fullpath, boolean isDir) {
        FileMetadata fileMetaData = new FileMetadata();
        fileMetaData.setFullpath(fullpath);
        fileMetaData.setIsDir(isDir);
        MediaFileDB.getInstance().deleteFile(fileMetaData);
    }

    /**
     * Joins folder and name with exactly one slash. For example, "/a" + "b" and "/a/" + "b" both
     * give "/a/b". An empty folder gives just "b", because lastIndexOf returns -1, which equals
     * length - 1 there.
     */
    public String makeFullDestPath(String mDestination, String fileName) {
        if (mDestination.lastIndexOf('/') != mDestination.length() - 1) {
            return String.format("%s/%s", mDestination, fileName);
        } else {
            return mDestination+fileName;
        }
    }

    // Replaces characters that are not allowed in file names with '-'.
    public String validateZipEntryName(String entryName) {
        // Returns null for a null or empty name, a name made only of slashes, or any name with a
        // ".." segment, so null marks an entry name that cannot be used. For example, "../x" gives
        // null, and "/dir/a:b.txt" gives "dir/a-b.txt".
        if (entryName == null) {
            return null;
        }

        if (entryName.length() <= 0) {
            return null;
        }

        // entry names are kept relative to the extraction folder
        while (entryName.startsWith("/")) {
            entryName = entryName.substring(1);
        }
        if (entryName.length() <= 0) {
            return null;
        }
        // Whole segments are compared, so "a..b/c" passes while "a/../c" is rejected.
        for (String segment : entryName.split("/")) {
            if ("..".equals(segment)) {
                return null;
            }
        }

        return entryName.replace(':', '-').replace('*', '-').replace('?', '-')
                .replace('<', '-').replace('>', '-').replace('|', '-').replace('\"', '-');
    }

    /**
     * Reads a system property through android.os.SystemProperties by reflection. Only the exact
     * value "1" counts as enabled; any reflection failure gives false.
     */
    public boolean isSdCardEncrypted() {
        boolean isSDFullCrypto = false;
        try {
            Class<?> systemPropClazz = Class.forName("android.os.SystemProperties");
            Method getMtd = systemPropClazz.getMethod("get", String.class);
            isSDFullCrypto = ("1".equals((String) getMtd.invoke(null,"persist.product.lge.security.sdfullcrypto"))? true : false );
        } catch (Exception e) {
            Log.e(TAG, "isSdCardEncrypted: " + e.toString());
            isSDFullCrypto = false;
        }
        Log.e(TAG,"isSdCardEncrypted:  is SD card Encrypted enabled ? :" + isSDFullCrypto);
        return isSDFullCrypto;
    }

    /**
     * Returns the lowercased text after the last dot. It returns "" when there is no dot, when the
     * dot is the first character (as in ".nomedia"), or when the name ends with a dot. For
     * example, "Photo.JPG" gives "jpg" and "archive.tar.gz" gives "gz".
     */
    public String getFileExtension(File file) {
        String retFileExtension = null;
        String fileName = file.getName();
        int firstIdx = fileName.lastIndexOf('.');

        if (firstIdx > 0 && firstIdx < fileName.length() - 1) {
            retFileExtension = fileName.substring(firstIdx + 1).toLowerCase();
        }

        if (retFileExtension == null) {
            retFileExtension = "";
        }

        return retFileExtension;
    }

    /**
     * Returns the plain name when parent/name does not exist. Otherwise it tries numbered
     * variants, counting from 1, until one is not on disk, and returns only the final name part.
     * Directories never have an extension split off, so "Docs" becomes "Docs(1)" even if its name
     * contains a dot.
     */
    public String getTempFileName(String parent, String name) {
        StringBuilder name_temp = new StringBuilder();
        String temp = parent + "/" + name;
        boolean isFile = false;
        boolean bResult = true;
        int ifile_result = 1;
        File file = new File(temp);
        if(!file.exists()) {
            Log.w(TAG, "getTempFileName: file not exists");
            return file.getName();
        }
        String fileExtension = "";
        if (!file.isDirectory()) {
            fileExtension = getFileExtension(file);
        }
        // true when the name already ends with a "(number)" suffix
        isFile = file.getName().matches("\\S+\\(\\d+\\)" + (fileExtension.isEmpty() ? "" : "\\.[^.]+"));
        // When isFile is true, the counter replaces the digits inside the existing parentheses
        // instead of adding a new pair. For example, "a(3).txt" tries "a(1).txt", "a(2).txt" and
        // so on, and "a.txt" tries the same sequence. Names containing whitespace never match \S+,
        // so they always get a new pair. Each pass rebuilds the candidate from the full original
        // path.
        while (bResult) {
            name_temp.delete(0, name_temp.length());
            name_temp.append(temp);
            if (!fileExtension.isEmpty()) {
                // Removes ".ext" (extension length plus one for the dot) so the counter is placed
                // before the extension, which is appended again afterwards.
                name_temp.delete(name_temp.length()-fileExtension.length()-1, name_temp.length());
                if (isFile) {
                    // Deletes the old digits between the last "(" and the final ")", then inserts
                    // the counter just before that ")".
                    name_temp.delete(name_temp.lastIndexOf("(") + 1, name_temp.length() -1);
                    name_temp.insert(name_temp.length()-1, ifile_result);
                    name_temp.append('.');
                    name_temp.append(fileExtension);
                } else {
                    name_temp.append('(');
                    name_temp.append(ifile_result);
                    name_temp.append(')');
                    name_temp.append('.');
                    name_temp.append(fileExtension);
                }
            } else {
                if (isFile) {
                    name_temp.delete(name_temp.lastIndexOf("(") + 1, name_temp.length() -1);
                    name_temp.insert(name_temp.length()-1, ifile_result);
                } else {
                    name_temp.append('(');
                    name_temp.append(ifile_result);
                    name_temp.append(')');
                }
            }
            File f = new File(name_temp.toString());
            if (f.exists()) {
                // This candidate exists, so the counter goes up and the candidate is rebuilt; the
                // loop stops at the first name not on disk.
                ifile_result++;
                continue;
            } else {
                bResult = false;
                break;
            }
        }
        // Only the name after the last slash is returned; getUniqueFilePath joins it back to the
        // folder.
        return name_temp.substring(name_temp.lastIndexOf("/")+1);
    }
}
