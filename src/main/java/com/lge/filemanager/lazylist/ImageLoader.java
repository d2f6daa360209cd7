/*
 * Supplies the bitmap that a list or grid row shows for a file entry, from a shared ThumbnailCache
 * when a thumbnail is already there and otherwise from a default icon resource chosen by type,
 * style, storage and DRM state. When that default is only a placeholder, a ThumbnailLoader is
 * queued on a three-thread pool; it decodes a real thumbnail, caches it under cloud name + path +
 * date and passes it to the registered IOnThumbnailUpdatedListener objects. The static style field
 * sItemStyle (1 list, 2 grid) is shared by every path and picks the icon variants and the corner
 * radius, so setStyle should run before rows are drawn. Static helpers also build rounded or
 * circled thumbnails for shortcuts and map file names to document icons.
 */
package com.lge.filemanager.lazylist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;

import com.lge.filemanager.DrmHelper;
import com.lge.filemanager.DrmProcess;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.cloud.CloudhubThumbnailDrawer;
import com.lge.filemanager.common.BitmapUtilApi;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.MimeTypeUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.lgdrm.DrmManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Shared cache for decoded thumbnails, decoded icon resources and per-path "no thumbnail"
     * resource markers; assigned in the constructor, while static helpers reach the same cache
     * through ThumbnailCache.getInstance().
     */
    private static ThumbnailCache thumbnalCache = null;
    /**
     * Lazily created single instance; every caller of getImageLoader after the first gets this
     * object.
     */
    private static ImageLoader mImageLoader = null;
    /**
     * Pool shared by all background thumbnail loads, so at most three decodes run at once and
     * further tasks wait in the queue; THREAD_SIZE is a constant variable, so its value of 3 is in
     * place even though it is declared on a later line.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(ImageLoader.THREAD_SIZE);
    private static final int THREAD_SIZE = 3;
    /**
     * Pixel size used when scaling video frames and shortcut album art (96 x 96).
     */
    private static final int mDefault_BitmapHeight = 96;
    private static final int mDefault_BitmapWidth = 96;
    /**
     * Target edge in pixels for decoded image thumbnails and for audio album art in the list.
     */
    private static final int SIZE_MICRO_THUMBNAIL = 200;
    /**
     * Base content URI for album art; getArtworkQuick appends the album id to it.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    // 1: list style, 2: grid style
    private static int sItemStyle = 1;
    // resource ids of the list and grid folder icons
    private final int Folder_list_id = 33686498;
    private final int Folder_grid_id = 33686471;
    /**
     * Start path captured by initializeIconHashMap and used as the key prefix for the
     * internal-storage folders.
     */
    private String mINTERNAL_STORAGE_PATH = null;
    /**
     * Maps an exact absolute folder path to its list and grid icon pair; only paths put in by
     * initializeIconHashMap match.
     */
    public HashMap<String, DefaultIcons> mPredefinedIcons = null;
    /**
     * Maps the id "cloud name + full path" to the date-suffixed cache key that ThumbnailLoader
     * stored, so removeBitmapCacheEntry can evict an entry without knowing the date; worker
     * threads write it, so every access locks on the map itself.
     */
    private HashMap<String, String> mPathToCachePathMap = new HashMap<String, String>();
    /**
     * Futures of queued ThumbnailLoader tasks; entries are only dropped by terminateAllTasks.
     */
    private static final ArrayList<Future<?>> CURRENT_RUNNING = new ArrayList<Future<?>>();
    private final ContentResolver mContentResolver = FMSystem.getRunningActivity().getContentResolver();
    /**
     * Pair of drawable ids for one predefined folder: listIcons for style 1, gridIcons for style
     * 2.
     */
    public class DefaultIcons {
        public int listIcons;
        public int gridIcons;
        DefaultIcons (int listIcons, int gridIcons) {
            this.listIcons = listIcons;
            this.gridIcons = gridIcons;
        }
    }
    /**
     * Icons for the parent-folder entry, picked by getDefaultThumbnailResId according to the
     * current style.
     */
    private final int Folder_Parent_list_id = R.drawable.filemanager_list_prev_folder;
    private final int Folder_Parent_grid_id = R.drawable.filemanager_grid_prev_folder;
    private Context mContext;

    /* padding value for circle bitmap when shortcut is created */
    private static final int mCircleBitmapPadding = 4;
    
    /**
     * Outline width and corner radii read in initRoundCornerBitmapDimens and used by
     * getRoundedCornerWithStrokeBitmap; they stay 0 when the context was null at construction.
     */
    private float mStrokeWidth;
    private float mThumbnail_list_corner_radius;
    private float mThumbnail_grid_corner_radius;
    /**
     * DRM content type and rights status written by handleDrmFiles and read by
     * getDefaultThumbnailResIdCommon; being instance fields, they hold the values of the most
     * recently checked node.
     */
    int drmMediaType = 0;
    int drmStatus = 0;
    /**
     * Receivers of finished thumbnails; ThumbnailLoader copies this list under its lock before
     * calling them.
     */
    private ArrayList<IOnThumbnailUpdatedListener> mThumbnailUpdatedListeners = 
            new ArrayList<IOnThumbnailUpdatedListener>();

    /**
     * The context is only used to build the instance on the first call; contexts passed later are
     * ignored.
     */
    public static ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(context);
        }

        return mImageLoader;
    }

    /***
     * constructor
     */
    private ImageLoader(Context context) {
        ImageLoader.thumbnalCache = ThumbnailCache.getInstance();
        mContext = context;
        // mContext must be assigned before these calls, because initRoundCornerBitmapDimens reads
        // resources through it.
        initializeIconHashMap();
        initRoundCornerBitmapDimens();
    }

  
    /***
     * This method reads the dimension for 
     * round corner thumbnail bitmap.
     * 
     */
    private void initRoundCornerBitmapDimens(){
        // getValue resolves references, and getFloat reads the value's data as a float, which
        // gives the intended number for float-typed resource values.
        TypedValue getStrokeWidth = new TypedValue();
        TypedValue getList_corner_radius = new TypedValue();
        TypedValue getGrid_corner_radius = new TypedValue();
        // With a null context the three values keep their default 0, giving square corners and a
        // zero stroke width, which Android draws as a hairline.
        if(mContext != null){
           mContext.getResources().getValue(R.dimen.media_thumbnail_stroke_width, getStrokeWidth, true);
           mStrokeWidth = getStrokeWidth.getFloat();
           mContext.getResources().getValue(R.dimen.media_list_thumbnail_corner_radius, getList_corner_radius, true);
           mThumbnail_list_corner_radius = getList_corner_radius.getFloat();
           mContext.getResources().getValue(R.dimen.media_grid_thumbnail_corner_radius, getGrid_corner_radius, true);
           mThumbnail_grid_corner_radius = getGrid_corner_radius.getFloat();
        }
    }
    
    /**
     * The style is static, so setting it changes every later icon choice, including those of
     * static helpers; values other than 1 and 2 are stored as given, and most branches then fall
     * back to list-style or generic icons. Always returns true.
     */
    public  boolean setStyle(int style) {
        sItemStyle = style;
        return true;
    }

    /**
     * Resolves the default icon through the full rule chain, decodes it (cached under "ICON/" +
     * id) and records the id on the node; unlike DisplayThumbnail it never queues a background
     * load.
     */
    public Bitmap DisplayDefaultIcon(FileMetadata node, boolean isRemovedSDCard) {
        int defaultIcon = getDefaultThumbnailResId(node, isRemovedSDCard);
        Bitmap bm = getBitmapByResId(defaultIcon);
        node.setDefaultIcon(defaultIcon);
        return bm;
    }

    /***
     * Returns the cached thumbnail of the file.
     * If there is none, the default icon is returned and
     * the thumbnail is loaded in the background.
     */
    public Bitmap DisplayThumbnail(FileMetadata node, boolean isRemovedSDCard) {            

        int defaultIcon;
        // The id identifies the file and the cache key adds the date, so a modified file misses
        // its old bitmap; for example cloud name "X", path "/a/b.jpg" and date 100 give id
        // "X/a/b.jpg" and key "X/a/b.jpg100".
        String id = node.getCloudName() + node.getFullPath();
        String path = id + node.getDate();
        Bitmap bm = thumbnalCache.get(path);

        // This must run before the default icon is chosen, because getDefaultThumbnailResIdCommon
        // reads the drmStatus and drmMediaType it sets for removed-card files.
        if (isRemovedSDCard) {
            handleDrmFiles(node);
        }

        if (bm == null) {
            // check cache has DefaultIcon (imageViews's path, DefaultIcon)
            Integer resId = thumbnalCache.getRes(id);
            if (resId != null) {
                bm = getBitmapByResId(resId);
            } else {
                // CNAS paths skip the cloud-account and parent-folder checks of
                // getDefaultThumbnailResId and go straight to the shared rule chain.
                if (StorageUtilApi.isCNASPath(node.getFullPath())) {
                    defaultIcon = getDefaultThumbnailResIdCommon(node, isRemovedSDCard);
                } else {
                    defaultIcon = getDefaultThumbnailResId(node, isRemovedSDCard);
                }
                bm = getBitmapByResId(defaultIcon);
                node.setDefaultIcon(defaultIcon);
                // A load is queued only for unlocked files whose chosen icon ResourcesUtilApi
                // reports as a default, or for .apk files; the bitmap returned now is the
                // placeholder until listeners receive the real one. Because
                // getDefaultThumbnailResIdCommon may lock the node first, those files are never
                // loaded.
                if(node.getFileLock() == false 
                        && (ResourcesUtilApi.isDefaultIcon(defaultIcon) || node.getName().toLowerCase().endsWith(".apk"))) {
                    // The file's icon is default.
                    runGettingThumbnail(node);
                }
            }
        }
        // In grid style both cached thumbnails and default icons are resized to the grid gallery
        // icon size before being returned.
        if (bm != null && sItemStyle == 2) {
            bm = BitmapUtilApi.setIconSize(bm,  R.drawable.ic_filemanager_grid_gallery, mContext);
        }

        return bm;
    }

    /**
     * Opens a DRM session for the node, stores its content type and rights result in the shared
     * fields, and on a nonzero status evicts any cached thumbnail for the plain full path so the
     * DRM icon path is used instead; the session is destroyed before returning.
     */
    private void handleDrmFiles(FileMetadata node) {
        DrmHelper.DrmSession drm = DrmHelper.DrmSession.create(node.getFullPath(), mContext);
        drmMediaType =  drm.getContentType();
        drmStatus =  drm.judgeRight();
        if (drmStatus != 0) {
            removeBitmapCacheEntry(node.getFullPath());
        }
        if (drm != null) {
            drm.destroy();
        }
    }

    /**
     * Builds the exact-match folder icon table from the start path and the external card path as
     * they are at call time, so it must be called again if either path changes. The anonymous
     * HashMap subclass fills itself in an instance initializer and keeps a reference to this
     * ImageLoader. Keys are compared as plain strings, so a trailing slash or different case
     * misses.
     */
    public void initializeIconHashMap() {
        mINTERNAL_STORAGE_PATH = FMSystem.getStartPath();
        // predefined folder icons (list, grid) for well-known folders of internal storage and SD card
        mPredefinedIcons =  new HashMap<String, DefaultIcons>() {
            {
        	    put(mINTERNAL_STORAGE_PATH + "/Android",                new DefaultIcons(R.drawable.filemanager_list_folder_all_apk_color, R.drawable.filemanager_grid_folder_all_apk_color));
                put(mINTERNAL_STORAGE_PATH + "/DCIM",                 new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(mINTERNAL_STORAGE_PATH + "/DCIM/Camera",          new DefaultIcons(R.drawable.filemanager_list_folder_all_camera_color, R.drawable.filemanager_grid_folder_all_camera_color));
                put(mINTERNAL_STORAGE_PATH + "/Download",             new DefaultIcons(R.drawable.filemanager_list_folder_all_download_color, R.drawable.filemanager_grid_folder_all_download_color));
                put(mINTERNAL_STORAGE_PATH + "/Pictures",                 new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(mINTERNAL_STORAGE_PATH + "/Pictures/Screenshots",     new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(mINTERNAL_STORAGE_PATH + "/Gallery",              new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(mINTERNAL_STORAGE_PATH + "/VoiceRecorder",        new DefaultIcons(R.drawable.filemanager_list_folder_all_voicerecorder_color, R.drawable.filemanager_grid_folder_all_voicerecorder_color));
                put(mINTERNAL_STORAGE_PATH + "/DMB",                  new DefaultIcons(R.drawable.filemanager_list_folder_all_dmb_color, R.drawable.filemanager_grid_folder_all_dmb_color));
                put(mINTERNAL_STORAGE_PATH + "/LGBackup",             new DefaultIcons(R.drawable.filemanager_list_folder_all_lgbackup_color, R.drawable.filemanager_grid_folder_all_lgbackup_color));
                put(mINTERNAL_STORAGE_PATH + "/QMemo+",                new DefaultIcons(R.drawable.filemanager_list_folder_all_quickmemo_color, R.drawable.filemanager_grid_folder_all_quickmemo_color));
                put(mINTERNAL_STORAGE_PATH + "/QuickMemo+",                new DefaultIcons(R.drawable.filemanager_list_folder_all_quickmemo_color, R.drawable.filemanager_grid_folder_all_quickmemo_color));
                // The card entries mirror the internal ones, keyed by
                // StorageProvider.sEXTERNAL_SDCARD_PATH as read at this moment.
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Android",                new DefaultIcons(R.drawable.filemanager_list_folder_all_apk_color, R.drawable.filemanager_grid_folder_all_apk_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/DCIM",                 new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/DCIM/Camera",          new DefaultIcons(R.drawable.filemanager_list_folder_all_camera_color, R.drawable.filemanager_grid_folder_all_camera_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Download",             new DefaultIcons(R.drawable.filemanager_list_folder_all_download_color, R.drawable.filemanager_grid_folder_all_download_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Pictures",                 new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Pictures/Screenshots",     new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/Gallery",              new DefaultIcons(R.drawable.filemanager_list_folder_all_image_color, R.drawable.filemanager_grid_folder_all_image_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/VoiceRecorder",        new DefaultIcons(R.drawable.filemanager_list_folder_all_voicerecorder_color, R.drawable.filemanager_grid_folder_all_voicerecorder_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/DMB",                  new DefaultIcons(R.drawable.filemanager_list_folder_all_dmb_color, R.drawable.filemanager_grid_folder_all_dmb_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/LGBackup",             new DefaultIcons(R.drawable.filemanager_list_folder_all_lgbackup_color, R.drawable.filemanager_grid_folder_all_lgbackup_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/QMemo+",                new DefaultIcons(R.drawable.filemanager_list_folder_all_quickmemo_color, R.drawable.filemanager_grid_folder_all_quickmemo_color));
                put(StorageProvider.sEXTERNAL_SDCARD_PATH + "/QuickMemo+",                new DefaultIcons(R.drawable.filemanager_list_folder_all_quickmemo_color, R.drawable.filemanager_grid_folder_all_quickmemo_color));
            }
        };

    }

    /**
     * Decoded icon resources share the thumbnail cache under the key "ICON/" + id; for an id of 5
     * the key is "ICON/5", so each icon is decoded once until the cache evicts it.
     */
    private Bitmap getBitmapByResId(int resId) {
        String resPath = "ICON/" + resId;
        Bitmap bm = thumbnalCache.get(resPath);
        if (bm == null) {
            try {
                bm  = BitmapFactory.decodeResource(mContext.getResources(), resId);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError : " + e.toString());
                ThumbnailCache.getInstance().clear();
                bm  = BitmapFactory.decodeResource(mContext.getResources(), resId);
            }
            
            // A null result is not cached, so the next request tries the decode again.
            if (bm == null) {
                Log.d(TAG, "bitmap is null.");
                return bm;
            }
            thumbnalCache.put(resPath, bm);
        }
        return bm;
    }

    /**
     * Expects the id form used as the map key (cloud name + full path): the date-suffixed entry it
     * points to is removed and the mapping dropped; with no mapping, the given string itself is
     * removed as a cache key. The "no thumbnail" resource marker under the same string is cleared
     * in both cases.
     */
    public void removeBitmapCacheEntry(String path) {
        synchronized (mPathToCachePathMap) {
            String cachePath = mPathToCachePathMap.get(path);
            if (cachePath != null) {
                thumbnalCache.remove(cachePath);
                mPathToCachePathMap.remove(path);
            } else {
                thumbnalCache.remove(path);
            }
        }
        thumbnalCache.removeRes(path);
    }

    /**
     * Lowercases the whole name and tests suffixes in a fixed order: office and pdf documents
     * first, then zip (and rar only when unrar is supported), hwp, html, xml, plain text, apk, and
     * finally the generic document icon. For example "Report.DOCX" becomes "report.docx" and maps
     * to the doc icon; the flag picks the shortcut drawable set.
     */
    public static int getIconByExtension (String filename, boolean shortcut){
        String ext = filename.toLowerCase();
        int docsIcon = getDocsIconByExtension (ext, shortcut);
        if (docsIcon != -1) {
            return docsIcon;
        }

        if (ext.endsWith(".zip") || (ext.endsWith(".rar") && FMUtils.isUnRarSupported())) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_zip : R.drawable.document_zip;
        }

        if (ext.endsWith(".hwp")) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_hwp : R.drawable.document_hwp;
        }

        if (ext.endsWith(".html")) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_html : R.drawable.document_html;
        }
        if (ext.endsWith(".xml")) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_xml : R.drawable.document_xml;
        }

        if (ext.endsWith(".txt") || ext.endsWith(".asc") || ext.endsWith(".rtf")) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_txt : R.drawable.document_txt;
        }

        if (ext.endsWith(".apk")) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_apk : R.drawable.document_apk;
        }

        return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_etc : R.drawable.document_etc;
    }

    /**
     * The argument is the already lowercased full name, so the match is by suffix; for example
     * "data.tar.csv" gets the xls icon. Returns -1 when no document suffix matches, which callers
     * test for.
     */
    private static int getDocsIconByExtension (String ext, boolean shortcut){
        if ((ext.endsWith(".xls") || ext.endsWith(".xlsx")) || (ext.endsWith(".xlt") || ext.endsWith(".xltx")) || ext.endsWith(".csv")) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_xls : R.drawable.document_xls;
        }

        if ((ext.endsWith(".ppt") || ext.endsWith(".pptx")) || (ext.endsWith(".pps") || ext.endsWith(".ppsx")) || (ext.endsWith(".pot") || ext.endsWith(".potx"))) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_ppt : R.drawable.document_ppt;
        }

        if ((ext.endsWith(".doc") || ext.endsWith(".docx")) || (ext.endsWith(".dot") || ext.endsWith(".dotx"))) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_doc : R.drawable.document_doc;
        }

        if (ext.endsWith(".pdf")) {
            return shortcut ? R.drawable.ic_filemanager_app_shortcut_document_pdf : R.drawable.document_pdf;
        }

        return -1;
    }

    /**
     * Same suffix rules as getIconByExtension without the shortcut set; style 1 picks list
     * drawables and any other style picks grid drawables.
     */
    public static int getIconByExtensionForCNAS (String filename){
        Log.i(TAG, "getIconByExtensionForCNAS");
        String ext = filename.toLowerCase();
        int docsIcon = getDocsIconByExtensionForCNAS (ext);
        if (docsIcon != -1) {
            return docsIcon;
        }

        if (ext.endsWith(".zip") || (ext.endsWith(".rar") && FMUtils.isUnRarSupported())) {
            return sItemStyle == 1 ? R.drawable.document_zip : R.drawable.filemanager_grid_document_zip;
        }

        if (ext.endsWith(".txt") || ext.endsWith(".asc") || ext.endsWith(".rtf")) {
            return sItemStyle == 1 ? R.drawable.document_txt : R.drawable.filemanager_grid_document_txt;
        }

        if (ext.endsWith(".apk")) {
            return sItemStyle == 1 ? R.drawable.document_apk : R.drawable.filemanager_grid_document_apk;
        }

        return sItemStyle == 1 ? R.drawable.document_etc : R.drawable.filemanager_grid_document_etc;
    }

    /**
     * Markup formats are checked first and a -1 from them falls through to the office and pdf
     * checks; -1 is still the result when nothing matches.
     */
    private static int getDocsIconByExtensionForCNAS (String ext){
        Log.i(TAG, "getDocsIconByExtensionForCNAS");

        int resourceId = getMarkUpLangDocsIconByExtForCNAS(ext);
        if (resourceId != -1) {
            return resourceId;
        }

        if ((ext.endsWith(".xls") || ext.endsWith(".xlsx")) || (ext.endsWith(".xlt") || ext.endsWith(".xltx")) || ext.endsWith(".csv")) {
            return sItemStyle == 1 ? R.drawable.document_xls : R.drawable.filemanager_grid_document_xls;
        }

        if ((ext.endsWith(".ppt") || ext.endsWith(".pptx")) || (ext.endsWith(".pps") || ext.endsWith(".ppsx")) || (ext.endsWith(".pot") || ext.endsWith(".potx"))) {
            return sItemStyle == 1 ? R.drawable.document_ppt : R.drawable.filemanager_grid_document_ppt;
        }

        if ((ext.endsWith(".doc") || ext.endsWith(".docx")) || (ext.endsWith(".dot") || ext.endsWith(".dotx"))) {
            return sItemStyle == 1 ? R.drawable.document_doc : R.drawable.filemanager_grid_document_doc;
        }

        if (ext.endsWith(".pdf")) {
            return sItemStyle == 1 ? R.drawable.document_pdf : R.drawable.filemanager_grid_document_pdf;
        }

        return resourceId;
    }

    private static int getMarkUpLangDocsIconByExtForCNAS (String ext){
        Log.i(TAG, "getMarkUpLangDocsIconByExtForCNAS");

        if (ext.endsWith(".hwp")) {
            return sItemStyle == 1 ? R.drawable.document_hwp : R.drawable.filemanager_grid_document_hwp;
        }

        if (ext.endsWith(".html")) {
            return sItemStyle == 1 ? R.drawable.document_html : R.drawable.filemanager_grid_document_html;
        }
        if (ext.endsWith(".xml")) {
            return sItemStyle == 1 ? R.drawable.document_xml : R.drawable.filemanager_grid_document_xml;
        }
        return -1;
    }

    // Decodes the album artwork scaled to the given size
    public static Bitmap getArtworkQuick(Context context, long album_id, int w, int h) {
        ContentResolver res = context.getContentResolver();
        // The album id becomes the last path segment, for example id 12 gives ".../albumart/12".
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                // A null descriptor means no art for this album, so the method returns null; the
                // finally block still runs.
                if (fd == null) {
                    return null;
                }
                int sampleSize = 1;

                // Compute the closest power-of-two scale factor
                // and pass that to sBitmapOptionsCache.inSampleSize, which will
                // result in faster decoding and better quality.
                BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
                // The first pass decodes only the bounds, filling outWidth and outHeight without
                // allocating pixels.
                sBitmapOptionsCache.inJustDecodeBounds = true;

                try {
                    BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError : " + e.toString());
                    ThumbnailCache.getInstance().clear();
                    BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                }

                // The sample size doubles while both halved dimensions stay above the target, so
                // the decoded image is never smaller than requested; for 1000 x 800 art and a 200
                // x 200 target, 500 x 400 passes once (sample 2), then 250 x 200 stops because 200
                // is not above 200, so about 500 x 400 is decoded.
                int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                while (nextWidth > w && nextHeight > h) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                sBitmapOptionsCache.inSampleSize = sampleSize;
                sBitmapOptionsCache.inJustDecodeBounds = false;

                Bitmap b = null;
                try {
                    b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                } catch(OutOfMemoryError e) {
                    Log.e(TAG, "OutOfMemoryError : " + e.toString());
                    ThumbnailCache.getInstance().clear();
                    b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                }

                if (b != null) {
                    // After the full decode, outWidth and outHeight hold the sampled size; if it
                    // differs from the request the image is stretched to exactly w x h, so the
                    // aspect ratio is not kept.
                    if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
                        Bitmap tmp = null;
                        try {
                            tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        } catch(OutOfMemoryError e) {
                            Log.e(TAG, "OutOfMemoryError : " + e.toString());
                            ThumbnailCache.getInstance().clear();
                            tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        }
                        // createScaledBitmap can return the same object when no scaling is needed,
                        // so the source is recycled only when a new bitmap was made.
                        if (tmp != b)
                            b.recycle();
                        b = tmp;
                    }
                }
                return b;

            } catch (FileNotFoundException e) {
                Log.e(TAG, "FileNotFoundException : " + e.toString());
            } finally {
                try {
                    if (fd != null)
                        fd.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException : " + e.toString());
                }
            }
        }

        return null;
    }

    /**
     * Picks a default icon in priority order: folders by style, then DRM state for files on a
     * removed card, then the DB media type for the extensions listed in isFileRequiredDBMediaType,
     * then a lookup by MIME type. Any step that yields 0 falls back to the extension table. The
     * starting value is the generic document icon, in its grid variant for CNAS paths in grid
     * style.
     */
    private int getDefaultThumbnailResIdCommon(FileMetadata node, boolean isRemovedSDCard){
        int listIconId = R.drawable.document_etc;
        if (StorageUtilApi.isCNASPath(node.getFullPath()) && sItemStyle == 2) {
            listIconId = R.drawable.filemanager_grid_document_etc;
        }
        String name = node.getName();
        if (node.getIsDir() && sItemStyle == 1) {
            listIconId = Folder_list_id;
        } else if (node.getIsDir() && sItemStyle == 2) {
            listIconId = Folder_grid_id;
        } else if (isRemovedSDCard) {
            // Relies on handleDrmFiles having run for this node; a nonzero rights status gives the
            // folder icon for the current style, otherwise the media icon for the stored content
            // type.
            if (drmStatus != 0) {
                listIconId = sItemStyle == 1 ? Folder_list_id : Folder_grid_id;
            } else {
                listIconId = ResourcesUtilApi.getMediaIcon(drmMediaType, "", sItemStyle);
            }
            // Locking the node here stops DisplayThumbnail from queueing a background load,
            // because the lock is checked after this method returns.
            if (DrmManager.isDRM(node.getFullPath()) == 145){
                node.setFileLock(true);
            }
        } else if(isFileRequiredDBMediaType(name)) {
            listIconId = getDefaultThumbnailByMediaType(node);
        } else {
            // A name without a known MIME type keeps the starting generic icon.
            String mimeType = MimeTypeUtil.getMimeType(node.getName());
            if (mimeType != null){
                listIconId = ResourcesUtilApi.getMimeTypeIcon(mimeType, sItemStyle);
            }
        }

        // A 0 here means no helper chose an icon, for example getDefaultThumbnailByMediaType with
        // no MIME type; the extension table then decides, in its CNAS variant for CNAS paths.
        if(listIconId == 0) {
            if (StorageUtilApi.isCNASPath(node.getFullPath())) {
                listIconId = getIconByExtensionForCNAS(name);
            } else {
                listIconId = getIconByExtension(name, false);
            }
        }

        return listIconId;
    }

    /**
     * Case-insensitive suffix test for the formats whose default icon comes from the media type
     * stored for the node rather than from the MIME table.
     */
    private boolean isFileRequiredDBMediaType(String name) {
        // extensions whose default icon is taken from the media type stored in the DB
        if (name.toLowerCase().endsWith(".ogg")
                || name.toLowerCase().endsWith(".flv")
                || name.toLowerCase().endsWith(".mkv")
                || name.toLowerCase().endsWith(".3gp")
                || name.toLowerCase().endsWith(".3gpp")
                || name.toLowerCase().endsWith(".skm")
                || name.toLowerCase().endsWith(".k3g")
                || name.toLowerCase().endsWith(".dmb")
                || name.toLowerCase().endsWith(".dci")
                || name.toLowerCase().endsWith(".jps")
                || name.toLowerCase().endsWith(".mpo")
                || name.toLowerCase().endsWith(".dsf")
                || name.toLowerCase().endsWith(".asf")
                || name.toLowerCase().endsWith(".dff")) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Media types 1 to 3 (image, audio and video in the switches of this class) use the media icon
     * for the current style; any other type uses the node's stored MIME type, and the result is 0
     * when that is null.
     */
    private int getDefaultThumbnailByMediaType(FileMetadata node) {
        int tmp = 0;

        int mediaType = node.getMediaType();
        switch (mediaType) {
            case 1:
            case 2:
            case 3:
                tmp = ResourcesUtilApi.getMediaIcon(mediaType, "", sItemStyle);
                break;

            default :
                String mime = node.getMimeType();
                if (mime != null) {
                    tmp = ResourcesUtilApi.getMimeTypeIcon(mime, sItemStyle);
                }
                break;
        }

        return tmp;
    }

    /**
     * An icon already set on the node is kept when ResourcesUtilApi recognizes it in its fixed
     * drawable set. Cloud account rows and parent-folder rows get fixed icons; everything else
     * goes through getDefaultThumbnailResIdCommon.
     */
    private int getDefaultThumbnailResId(FileMetadata node, boolean isRemovedSDCard) {
        if (node.getDefaultIcon() != 0 && ResourcesUtilApi.isLGAirdriveDrawables(node.getDefaultIcon())) {
            return node.getDefaultIcon();
        }

        if(node.getIsCloudAccount()) {
            // Only the first service is matched against the node's name; the other two are matched
            // against its cloud name, and a cloud account matching none gets the generic online
            // storage icon. Names are compared ignoring case.
            if(node.getName().compareToIgnoreCase(ResourcesUtilApi.getCloudServiceName(mContext, 1)) == 0) {
                return R.drawable.ic_launcher_bua_plus;
            }
            else if(node.getCloudName().compareToIgnoreCase(ResourcesUtilApi.getCloudServiceName(mContext, 2)) == 0) {
                return R.drawable.dropbox;
            }
            else if(node.getCloudName().compareToIgnoreCase(ResourcesUtilApi.getCloudServiceName(mContext, 3)) == 0) {
                return R.drawable.boxnet;
            }
            else
            {
                return R.drawable.ic_online_storage;
            }
        }

        else if (node.getIsParentDir() && sItemStyle == 1) {
            return Folder_Parent_list_id;
        } else if (node.getIsParentDir() && sItemStyle == 2) {
            return Folder_Parent_grid_id;
        }
        return getDefaultThumbnailResIdCommon(node, isRemovedSDCard);
    }

    /**
     * Interrupts each queued or running loader that has not finished, then empties the list
     * whether or not a future was cancelled.
     */
    public static void terminateAllTasks() {
        for (Future<?> future : CURRENT_RUNNING) {
            if (future != null && !future.isDone() && !future.isCancelled()) {
                future.cancel(true);
            }
        }
        CURRENT_RUNNING.clear();
    }

    /**
     * Every call queues a new task, even when a task for the same node is already waiting.
     */
    private void runGettingThumbnail(final FileMetadata node) {
        final ThumbnailLoader thumbnailLoader = new ThumbnailLoader(node);
        CURRENT_RUNNING.add(executorService.submit(thumbnailLoader));
    }

    /**
     * Runs on a pool thread and tries, in order, a cloud-hub thumbnail path, a thumbnail drawer
     * for cloud files, DRM artwork from DB metadata, MIME-based decoding for files missing from
     * the DB, and finally decoding by the DB media type. When nothing is decoded and the file
     * exists, the node's default icon id is stored as a "no thumbnail" marker under the full path,
     * which later lookups read.
     */
    private Bitmap getThumbBitmap(FileMetadata node) {
        Bitmap bitmap = null;
        String extensionFileName ="";
        String filepath = node.getFullPath();
        Long album_id = (long) -1;
        int mediaType = 0;
        extensionFileName = UtilApi.getFileExtension(node.getName());

        // A cloud file with a non-empty thumbnail path returns at once with that image rounded;
        // otherwise the later branches still run.
        if(node.getIsCloudFile()) {
            String cloudHubThumbPath = node.getCloudHubThumbnailPath(mContext);
            if (cloudHubThumbPath != null && !cloudHubThumbPath.isEmpty()) {
                return getRoundedCornerWithStrokeBitmap(decodeImageThumbBitmap(cloudHubThumbPath));
            }
        }
        if(node.getThumbnailDrawer()) {
            CloudhubThumbnailDrawer cTD=new CloudhubThumbnailDrawer();
            cTD.getThumbnailPath(mContext, node.getCloudAccountID(), node.getCloudFileId());
            String cloudHubThumbPath = node.getCloudHubThumbnailPath(mContext);
            bitmap = getRoundedCornerWithStrokeBitmap(decodeImageThumbBitmap(cloudHubThumbPath));
        } else if (DrmHelper.isDrm(filepath)) {
            // Without DB metadata a DRM file returns null and no marker is stored, so the next
            // display tries again.
            if (!node.loadMetadataFromDB()) {
                return bitmap;
            }
            mediaType = node.getMediaType();
            String cloudHubThumbPath = node.getCloudThumbPath();
            // DRM artwork is only read when the node has no cloud thumbnail path; images and audio
            // share getDrmArtwork, video uses getDrmVideowork.
            if (cloudHubThumbPath == null || cloudHubThumbPath.length() == 0) {
                switch (mediaType) {
                 case 2: // audio
                    bitmap = DrmProcess.getDrmArtwork(mContext, filepath);
                    break;

                case 1: // image
                    bitmap = DrmProcess.getDrmArtwork(mContext, filepath);
                    break;

                case 3: // video
                    bitmap = DrmProcess.getDrmVideowork(mContext, filepath);
                    break;
                default :
                    break;
                }
            }
            // The marker is only written for files that exist, so a missing file is not remembered
            // as having no thumbnail.
            if (bitmap == null && new File(filepath).exists()) {
                thumbnalCache.putRes(filepath, node.getDefaultIcon()); // change thumb path as noThumb in cache
            }
        } else {
            // Files unknown to the media DB are decoded from the MIME type of their name;
            // extensions that FMUtils reports as multi-content never get a marker, so they are
            // retried on each display.
            if (!node.loadMetadataFromDB()) {
                bitmap = getBitmapForMediaFileFromMimeType(node);
                if (bitmap == null) {
                    if (!FMUtils.isMultiContentstypeExtn(extensionFileName)) {
                        if (new File(filepath).exists())
                            thumbnalCache.putRes(filepath, node.getDefaultIcon()); // change thumb path as noThumb in cache
                     }
                }
                return bitmap;
            }

            mediaType = node.getMediaType();
            album_id = node.getAlbumId();
            String cloudHubThumbPath = node.getCloudThumbPath();
            if (cloudHubThumbPath == null || cloudHubThumbPath.length() == 0) {
                switch (mediaType) {
                    case 2: // audio
                        // Audio rows use the album art for the stored album id, decoded at 200 x
                        // 200.
                        bitmap = getRoundedCornerWithStrokeBitmap(getArtworkQuick(mContext, album_id, SIZE_MICRO_THUMBNAIL, SIZE_MICRO_THUMBNAIL));
                        break;

                    case 1: // image
                        bitmap = getRoundedCornerWithStrokeBitmap(decodeImageThumbBitmap(filepath));
                        break;

                    case 3: // video
                        // Video frames are scaled to 96 x 96 before their corners are rounded.
                        bitmap = decodeVideoThumbBitmap(filepath);
                        if (bitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, mDefault_BitmapHeight, mDefault_BitmapWidth, true);
                            bitmap = getRoundedCornerWithStrokeBitmap(bitmap);
                        }
                        break;

                    default :
                        // APK icons are returned without rounding, and mContext must be an
                        // Activity for this cast. Hidden files go through MIME-based decoding.
                        if (node.getName().toLowerCase().endsWith(".apk")) {
                            bitmap = BitmapUtilApi.getIconFromAPK(filepath, (Activity)mContext);
                        } else if (UtilApi.isHiddenFile(filepath)) {
                            bitmap = getBitmapForMediaFileFromMimeType(node);
                        }
                        break;
                }

            }
            if (bitmap == null) {
                if (!FMUtils.isMultiContentstypeExtn(extensionFileName)) {
                    if (new File(filepath).exists())
                        thumbnalCache.putRes(filepath, node.getDefaultIcon()); // change thumb path as noThumb in cache
                }
            }
        }

        return bitmap;
    }

    /**
     * Produces a square bitmap whose side is the source width and keeps the source only inside a
     * centered circle; with a width of 100 and the default padding of 4, the radius is (100 - 8) /
     * 2 = 46. Only the top width x width square of the source is mapped, and the mask colour is
     * replaced by the source pixels.
     */
    public static Bitmap getCircledBitmap(Context context, Bitmap source, boolean shouldBeResizedForShortcut) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getWidth());

        paint.setColor(context.getResources().getColor(R.color.media_files_thumbnail_canvas_color));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so pixels outside the circle stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        int padding = mCircleBitmapPadding; // 4
        if (shouldBeResizedForShortcut) {
            // Shortcut icons take their padding from an integer resource instead of the fixed 4.
            padding = context.getResources().getInteger(R.integer.shortcut_icon_circle_bitmap_padding);
        }
        canvas.drawCircle(source.getWidth()/2.0f, source.getWidth()/2.0f, (source.getWidth() - (padding * 2)) / 2.0f, paint);
        // With SRC_IN the source is drawn only where the circle already made the canvas opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    
    /**
     * Masks the source with a rounded rectangle (grid or list radius by style) and then draws an
     * outline of the same shape; a null source gives null. The rectangle is one pixel short on the
     * right and bottom, so a 200 x 200 source uses (0, 0, 199, 199).
     */
    public Bitmap getRoundedCornerWithStrokeBitmap(Bitmap source) {
        Bitmap output = null;
        Rect rect = null;
        if(source==null)
            return null;
        
        output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float cornerRadius = (sItemStyle == 2) ? mThumbnail_grid_corner_radius : mThumbnail_list_corner_radius;
        Paint paint = new Paint();
        rect = new Rect(0, 0, source.getWidth()-1, source.getHeight()-1);
        RectF rectF = new RectF(rect);
        paint.setColor(mContext.getResources().getColor(R.color.media_files_thumbnail_canvas_color));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // SRC_IN keeps source pixels only inside the rounded mask drawn just before.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        // The paint keeps its SRC_IN mode, so the outline is composited only where the image
        // already has coverage, that is along the inside of the rounded edge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setColor(mContext.getResources().getColor(R.color.media_files_thumbnail_stroke_color));
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return output;   
    }

    /**
     * Picks a decoder from the MIME type of the name (image, audio embedded picture, or video
     * frame scaled to 96 x 96) and rounds the corners of whatever was decoded. An unknown MIME
     * type or a decode with no picture gives null.
     */
    private Bitmap getBitmapForMediaFileFromMimeType(FileMetadata node) {
        Bitmap bitmap = null;
        String mime = null;
        String filepath = node.getFullPath();
        mime = MimeTypeUtil.getMimeType(node.getName());
        if (mime != null) {
            try {
                if (mime.startsWith("image")) {
                    bitmap = decodeImageThumbBitmap(filepath);
                } else if (mime.startsWith("audio")) {
                    bitmap = decodeAudioThumbBitmap(filepath);
                } else if (mime.startsWith("video")) {
                    bitmap = decodeVideoThumbBitmap(filepath);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, mDefault_BitmapHeight, mDefault_BitmapWidth, true);
                    }
                }
                if (bitmap != null) {
                    bitmap = getRoundedCornerWithStrokeBitmap(bitmap);
                }
            } catch (OutOfMemoryError err) {
                ThumbnailCache.getInstance().clear();
                Log.e(TAG, "Never mediascanned files" + err.toString());
            } catch (IllegalArgumentException err) {
                Log.e(TAG, "Never mediascanned files" + err.toString());
            }
        }

        return bitmap;
    }

    /**
     * Returns a centered square crop whose side is about the smaller image side divided by the
     * sample size. For example a 4000 x 3000 photo halves 3000 to 187 in four steps (sample 16);
     * the crop in original coordinates starts at x = 2000 - 1500 = 500 and is 2999 wide, so 187 x
     * 187 pixels are cut from the sampled image at x = 31, drawn 16 times larger and scaled back
     * to 187 x 187. Any exception, such as the one caused when the file cannot be decoded and the
     * decode returns null, makes the result null.
     */
    private static Bitmap decodeImageThumbBitmap(String filePath) {
        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        Bitmap tempBitmap = null;
        Rect originalSizedBitmapRect;

        try {
            // inSampleSize accepts only power of 2 values, so we used a
            // different approach
            int targetedBitmapSize = ImageLoader.SIZE_MICRO_THUMBNAIL; // 200

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode: outWidth and outHeight give the original size without loading
            // pixels.
            BitmapFactory.decodeFile(filePath, options);

            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            // Double options.inSampleSize until the smaller side of the
            // sampled image is no larger than the targeted size.
            int smallerDimension = Math.min(originalWidth, originalHeight);
            options.inSampleSize = 1;
            while (smallerDimension > targetedBitmapSize) {
                smallerDimension /= 2;
                options.inSampleSize *= 2;

            }

            tempBitmap = BitmapFactory.decodeFile(filePath, options);

            // The crop rectangle is in original coordinates; for a 150 x 100 image it runs from x
            // = 25 to 124 and y = 0 to 99, so Rect.width() and height() are both 99.
            if (originalWidth > originalHeight) {
                originalSizedBitmapRect = new Rect(originalWidth / 2 - originalHeight / 2, 0,
                        originalWidth / 2 + originalHeight / 2 - 1, originalHeight - 1);
            } else {
                originalSizedBitmapRect = new Rect(0, originalHeight / 2 - originalWidth / 2,
                        originalWidth - 1, originalHeight / 2 + originalWidth / 2 - 1);
            }

            // Without sampling the crop is cut directly from the fully decoded image; for the 150
            // x 100 example this returns a 99 x 99 bitmap.
            if (options.inSampleSize == 1) {
                tempBitmap = Bitmap.createBitmap(
                        tempBitmap,
                        originalSizedBitmapRect.left,
                        originalSizedBitmapRect.top,
                        originalSizedBitmapRect.width(),
                        originalSizedBitmapRect.height());

                bitmap = tempBitmap;
                return bitmap;
            }
            else {
                // Calculate new dimensions after inSampleSize has been applied
                int sampledBitmapWidth = originalSizedBitmapRect.width() / options.inSampleSize;
                int sampledBitmapHeight = originalSizedBitmapRect.height() / options.inSampleSize;
                int sampledBitmapLeft = originalSizedBitmapRect.left / options.inSampleSize;
                int sampledBitmapTop = originalSizedBitmapRect.top / options.inSampleSize;

                Rect sampledBitmapRect = new Rect(sampledBitmapLeft, sampledBitmapTop, 
                        sampledBitmapLeft + sampledBitmapWidth, sampledBitmapTop + sampledBitmapHeight);

                // Convert original rectangle bitmap to sampledsize rectangle
                Bitmap sampleSizedBitmap = Bitmap.createBitmap(
                        tempBitmap,
                        sampledBitmapRect.left,
                        sampledBitmapRect.top,
                        sampledBitmapRect.width(),
                        sampledBitmapRect.height());

                // Bitmap that will contain sampled size rectangle. Its size is still original-size, but image inside is sampled size (which is smaller)
                Bitmap sampleSizedOriginalRectangleBitmap = Bitmap.createBitmap(originalSizedBitmapRect.width(),
                                                                                originalSizedBitmapRect.height(), 
                                                                                Bitmap.Config.ARGB_8888);

                // Zoom bitmap to make it adjusted with original-size rectangle
                Canvas sampleSizedOriginalRectangleCanvas = new Canvas(sampleSizedOriginalRectangleBitmap);
                Matrix matrix = new Matrix();
                // Scaling by the sample size draws the cut square back at the original crop size
                // on the blank ARGB bitmap.
                matrix.setScale(options.inSampleSize, options.inSampleSize);
                Paint bilinearFilteringPaint = new Paint();
                sampleSizedOriginalRectangleCanvas.drawBitmap(sampleSizedBitmap, matrix, bilinearFilteringPaint);

                // Now original-size rectangle bitmap is a zoomed bitmap, so we convert it to the original-size rectangle
                bitmap = sampleSizedOriginalRectangleBitmap;
                sampleSizedBitmap.recycle();
            }

            if (options.inSampleSize != 1) {
                // The enlarged bitmap is scaled back down to the sampled crop size and the large
                // intermediate recycled, so the result matches the sampled square.
                scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                        originalSizedBitmapRect.width() / options.inSampleSize,
                        originalSizedBitmapRect.height() / options.inSampleSize,
                        true);
                bitmap.recycle();
                bitmap = scaledBitmap;
                return bitmap;
            }

            if (bitmap != null) {
                FMLog.showFileInfo(TAG, "NonDB: get Image Thumbnail" + filePath + "\t Bitmap density:" + bitmap.getDensity());
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Decodes the picture embedded in an audio file; null when the file has none. The retriever is
     * released in the finally block on every path, while exceptions from setDataSource reach the
     * caller.
     */
    private Bitmap decodeAudioThumbBitmap(String filepath) {
        Bitmap bitmap;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);
            byte[] artwork =  retriever.getEmbeddedPicture();
            // the file has no embedded picture
            if (artwork == null) {
                return null;
            }
            bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "Exception" + e.toString());
            }
        }

        if (bitmap != null) {
            FMLog.showFileInfo(TAG, "NonDB: get audio Thumbnail" + filepath + "\t Bitmap density:" + bitmap.getDensity());
        }
        return bitmap;
    }

    /**
     * Uses the platform's micro-kind video frame; any exception is logged and gives null.
     */
    private static Bitmap decodeVideoThumbBitmap(String filepath) {
        Bitmap bitmap = null;
        try {
            /* Create Video Thumbnail */
            bitmap = ThumbnailUtils.createVideoThumbnail(filepath, MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch(Exception e) {
            FMLog.showFileInfo(TAG, "decodeVideoThumbBitmap " + filepath + "Exception: " + e.toString());
            bitmap = null;
        }

        if (bitmap != null) {
            FMLog.showFileInfo(TAG, "NonDB: get video Thumbnail" + filepath + "\t Bitmap density:" + bitmap.getDensity());
        }

        return bitmap;
    }

    /**
     * Builds a thumbnail straight from the file without the shared cache, mainly for shortcuts.
     * DRM files return their DRM artwork directly, skipping circling and the default-icon
     * fallback, so that result can be null. Audio needs an album id other than -1, videos are
     * scaled to 96 x 96 and merged with the play overlay, and folders always get a default icon.
     * When a shortcut is requested, a decoded thumbnail is circled with the default padding of 4.
     */
    public static Bitmap getThumbBitmapFromFileMetadata(Context context, FileMetadata metadata, boolean shouldBeResizedForShortcut) {
        Bitmap bitmap = null;
        Long album_id = (long) -1;
        ContentResolver resolver = null;
        int mediaType = metadata.getMediaType();
        album_id = metadata.getAlbumId();
        resolver = context.getContentResolver();
        if (!metadata.getIsDir()) {
            switch (mediaType) {
                case 1: // image
                    if (DrmHelper.isDrm(metadata.getFullPath())) {
                        return DrmProcess.getDrmArtwork(context, metadata.getFullPath());
                    } else {
                        bitmap = decodeImageThumbBitmap(metadata.getFullPath());
                        if (bitmap != null) {
                            // The decoded image is rotated by BitmapUtilApi based on the file path
                            // before use.
                            bitmap = BitmapUtilApi.rotateBitmap(bitmap, metadata.getFullPath());
                        }
                    }
                    break;

                case 2: // audio
                    if (DrmHelper.isDrm(metadata.getFullPath())) {
                        return DrmProcess.getDrmArtwork(context, metadata.getFullPath());
                    } else if (album_id != -1) {
                        bitmap = getArtworkQuick(context, album_id, mDefault_BitmapWidth, mDefault_BitmapHeight);
                    }
                    break;

                case 3: // video
                    if (DrmHelper.isDrm(metadata.getFullPath())) {
                        return DrmProcess.getDrmVideowork(context, metadata.getFullPath());
                    }
                    bitmap = decodeVideoThumbBitmap(metadata.getFullPath());
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap,mDefault_BitmapWidth, mDefault_BitmapHeight, true);
                            if (bitmap != null) { // to add play icon 
                                bitmap = ResourcesUtilApi.getMergedBitmap(bitmap, context);
                            }
                    }
                    break;

                default:
                    if (metadata.getName().toLowerCase().endsWith(".apk")) {
                        bitmap = BitmapUtilApi.getIconFromAPK(metadata.getFullPath(), (Activity)context);
                    }
                    break;
            }
            if (bitmap != null && shouldBeResizedForShortcut) { // to make shortcut round bitmap
                bitmap = getCircledBitmap(context, bitmap, false);
            }
        }
        // The fallback default icon also gets the play overlay when the node is a video whose MIME
        // type starts with "video".
        if (bitmap == null) {
            bitmap = getDefaultBitmapIcon(context, bitmap, metadata, shouldBeResizedForShortcut);
            String mime = metadata.getMimeType();
            if (metadata.getMediaType() == 3 && mime != null && mime.startsWith("video")) { // to add play icon 
                bitmap = ResourcesUtilApi.getMergedBitmap(bitmap, context);
            }
        }
        return bitmap;
    }

    /**
     * For shortcuts the home-screen icon is decoded with inScaled false, so it keeps the
     * resource's pixel size, and only media files are circled, using the shortcut padding.
     * Otherwise the default file icon is decoded and, in grid style, scaled to the size of the
     * list music icon.
     */
    private static Bitmap getDefaultBitmapIcon(Context context, Bitmap bitmap, FileMetadata node, boolean isShortcutBitmap){
        BitmapFactory.Options options = null;
        if (isShortcutBitmap) { // to make shortcut round bitmap
            options = new BitmapFactory.Options();
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(context.getResources(), getShortCutIconForHomeScreen(node), options);
            if(bitmap != null && node.isMediaFile()) {
                bitmap = ImageLoader.getCircledBitmap(context, bitmap, true); // to make shortcut round bitmap
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), getDefaultFileIcon(node));
            BitmapDrawable defaultBitmap = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_filemanager_list_music);
            if(sItemStyle == 2) { // to make bitmap size
                if (defaultBitmap != null && bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, defaultBitmap.getBitmap().getHeight() , defaultBitmap.getBitmap().getWidth(), true);
                }
            }
        }
        return bitmap;
    }

    /**
     * Folders get the shortcut folder icon, media types 1 to 3 get the list-style media icon, and
     * everything else goes through the shortcut extension table.
     */
    private static int getShortCutIconForHomeScreen(FileMetadata node){
        String name = node.getName();
        int mediaType = node.getMediaType();
        if (node.getIsDir()) {
            return R.drawable.ic_filemanager_app_shortcut_folder;
        } else if(mediaType == 1 ||mediaType == 3 || mediaType == 2) {
            return ResourcesUtilApi.getMediaIcon(mediaType, "", 1);
        } else {
            return getIconByExtension(name, true);
        }
    }

    /**
     * Folders return the same fixed id as Folder_list_id whatever the style; media types 1 to 3
     * use the media icon for the current style and other files use the non-shortcut extension
     * table.
     */
    public static int getDefaultFileIcon(FileMetadata node) {
        String name = node.getName();
        int mediaType = node.getMediaType();
        if (node.getIsDir()) {
            return 33686498; // list folder icon
        } else if(mediaType == 1 ||mediaType == 3 || mediaType == 2) {
            return ResourcesUtilApi.getMediaIcon(mediaType, "", sItemStyle);
        } else {
            return getIconByExtension(name, false);
        }
    }

    /**
     * Task queued by runGettingThumbnail for one node; run executes on a pool thread, so listeners
     * are called on that thread and must move any view update themselves.
     */
    public class ThumbnailLoader implements Runnable {
        private FileMetadata mFileMetadata;  
        
        ThumbnailLoader(FileMetadata node) {
            mFileMetadata = node;
        }

        @Override
        public void run() {            
            String id = mFileMetadata.getCloudName()+ mFileMetadata.getFullPath();
            String path = id + mFileMetadata.getDate();
            Bitmap bitmap = thumbnalCache.get(path);
            // The cache is checked again because another task may have stored this key while this
            // one waited; on a hit the cached bitmap is passed to the listeners unchanged.
            if (bitmap == null) {
                bitmap = getThumbBitmap(mFileMetadata);
                // No listener is called when nothing could be decoded; getThumbBitmap may already
                // have stored a "no thumbnail" marker.
                if (bitmap == null) {
                    Log.w(TAG, "Thumbnail loader : bitmap is null. Don't update view.");
                    return;
                }
                bitmap = BitmapUtilApi.rotateBitmap(bitmap, mFileMetadata.getFullPath());
                
                if(sItemStyle == 2) {
                    bitmap = BitmapUtilApi.setIconSize(bitmap, R.drawable.ic_filemanager_grid_gallery, mContext);
                }
                
                if(bitmap != null) {
                    thumbnalCache.put(path, bitmap);
                    synchronized (mPathToCachePathMap) {
                        // Records the id used in DisplayThumbnail against the date-suffixed key,
                        // so removeBitmapCacheEntry can find the entry later.
                        mPathToCachePathMap.put(mFileMetadata.getCloudName() + mFileMetadata.getFullPath(), path);
                    }
                }
            }
            
            ArrayList<IOnThumbnailUpdatedListener> listeners;
            // Listeners are called on a copy, so a callback may add or remove listeners without
            // disturbing the loop, and the lock is not held during callbacks.
            synchronized (mThumbnailUpdatedListeners) {
                listeners = new ArrayList<IOnThumbnailUpdatedListener>(mThumbnailUpdatedListeners);
            }
            for (IOnThumbnailUpdatedListener listener : listeners) {
                listener.onThumbNailUpdated(bitmap, mFileMetadata);
            }
        }
    }  

    /**
     * A listener already present (by equals) is not added twice; only a warning is logged.
     */
    public void addThumbnailUpdatedListener(IOnThumbnailUpdatedListener listener) {
        synchronized (mThumbnailUpdatedListeners) {
            if (mThumbnailUpdatedListeners.contains(listener)) {
                Log.w(TAG, "Listener already exist.");
                return;
            }

            mThumbnailUpdatedListeners.add(listener);
        }
    }

    /**
     * Removing an absent listener only logs a warning.
     */
    public void removeThumbnailUpdatedListener(IOnThumbnailUpdatedListener listener) {
        synchronized (mThumbnailUpdatedListeners) {
            if (!mThumbnailUpdatedListeners.contains(listener)) {
                Log.w(TAG, "Listener does NOT exist.");
                return;
            }

            mThumbnailUpdatedListeners.remove(listener);
        }
    }
    /**
     * Opens and destroys a DRM session for the given path on each call. A rights status of 0 gives
     * 0, and so does an unknown content type; otherwise types 1, 2 and 3 map to the image, music
     * and video folder icons, in the list set for style 1 and the grid set for any other style. A
     * return of 0 tells the caller to use another icon.
     */
    public int displayPredefinediconforDrmfiles(String name) {
        DrmHelper.DrmSession drm = DrmHelper.DrmSession.create(name, FMSystem.getRunningActivity());
        int contentType =  drm.getContentType();
        int status =  drm.judgeRight();
        drm.destroy();
        if (status == 0) {
            return 0;
        }
        if (contentType == 1){
            return sItemStyle == 1 ? R.drawable.filemanager_list_folder_all_image : R.drawable.filemanager_grid_folder_all_image;
        } else if (contentType == 2) {
            return sItemStyle == 1 ? R.drawable.filemanager_list_folder_all_music : R.drawable.filemanager_grid_folder_all_music;
        } else if (contentType == 3) {
            return sItemStyle == 1 ? R.drawable.filemanager_list_folder_all_video : R.drawable.filemanager_grid_folder_all_video;
        } else {
            return 0;
        }
    }
    /**
     * Exact matches in mPredefinedIcons come first, then the card, USB and CNAS root checks from
     * StorageUtilApi; a style other than 1 or 2, or no match, gives 0.
     */
    public  int displayPredefinedIcon(String name) {
        int predefinedIcon = 0;
        if (sItemStyle == 1) {
            if (mPredefinedIcons.containsKey(name)) {
                predefinedIcon = mPredefinedIcons.get(name).listIcons;
            } else if (StorageUtilApi.isSDCardRootPath(name)) {
                predefinedIcon = R.drawable.filemanager_list_folder_sdcard_color;
            } else if (StorageUtilApi.isUSBStorageRootPath(name)) {
                predefinedIcon = R.drawable.filemanager_list_folder_usb_color;
            } else if (StorageUtilApi.isCNASRootPath(name)) {
                predefinedIcon = R.drawable.filemanager_list_folder_uplus_cloud_color;
            }
        } else if (sItemStyle == 2) {
            predefinedIcon = displayPredefinedIconForGrid(name);
        }
        return predefinedIcon;
    }

    /**
     * Grid counterpart of the list branch above, with the same lookup order and 0 when nothing
     * matches.
     */
    private int displayPredefinedIconForGrid(String name) {
        if (mPredefinedIcons.containsKey(name)) {
            return mPredefinedIcons.get(name).gridIcons;
        } else if (StorageUtilApi.isSDCardRootPath(name)) {
            return R.drawable.filemanager_grid_folder_sdcard_color;
        } else if (StorageUtilApi.isUSBStorageRootPath(name)) {
            return R.drawable.filemanager_grid_folder_usb_color;
        } else if (StorageUtilApi.isCNASRootPath(name)) {
            return R.drawable.filemanager_grid_folder_uplus_cloud_color;
        }

        return 0;
    }
}
