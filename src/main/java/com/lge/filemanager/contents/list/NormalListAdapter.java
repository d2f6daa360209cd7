/*
 * Adapter for the list view of a folder. At the root path it lists mounted storages, and elsewhere
 * it asks DataCenter for the folder's files. Two observers keep the list current: a
 * ListFileObserver watch on the current path, and a ContentObserver on MediaStore images, video
 * and audio albums. Both feed mRefreshHandler, which cancels any pending message and resends it
 * delayed, so bursts of changes collapse into one refresh or thumbnail update. setPath moves the
 * file watch and re-registers the thumbnail observer, setViewMode switches file watching on or
 * off, and destroy releases both.
 */
package com.lge.filemanager.contents.list;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.lazylist.ImageLoader;

import java.util.ArrayList;

/**
 * The adapter for list mode
 *
 */
public class NormalListAdapter extends AbsContentRecyclerAdapter {

    private final String TAG = NormalListAdapter.class.getSimpleName();
    private Context mContext;
    private ListFileObserver.IListObserver mListObserver;
    private ContentObserver mThumbnailObserver;
    /**
     * Debounce delays in milliseconds: 100 for file and thumbnail changes, 1000 for list refreshes
     * in recent-files mode.
     */
    private final int DELAY_TIME = 100;
    private final int RECENT_FILES_DELAY_TIME = 1000;
    private final int MSG_REFRESH_LIST = 0;
    private final int MSG_REFRESH_THUMBNAIL = 1;
    /**
     * Built without an explicit looper, so it binds to the constructing thread. refresh() and
     * updateThumbnails() run there.
     */
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    refresh();
                    break;
                case MSG_REFRESH_THUMBNAIL:
                    updateThumbnails();
                    break;
            }
        }
    };

    public NormalListAdapter(Context context, int layout,
                             RecyclerView listview) {
        super(context, layout, listview);
        this.mContext = context;
    }

    /**
     * load the list of a folder from media database or mounted storage
     *
     * @param path the path of a fodler
     * @return the file list of a folder
     */
    @Override
    public ArrayList<FileMetadata> loadFileList(String path) {
        ArrayList<FileMetadata> filelist = new ArrayList<FileMetadata>();
        // The root check ignores case. At the root the list holds the mounted storages instead of
        // folder contents.
        if (getPath().equalsIgnoreCase(DataCenter.getDataCenter().getRootPath())) {
            StorageProvider.getStorageProvider().getMountedStorage(mContext,
                    filelist, getPath());
        } else {
            // Folder contents follow the current sort mode, hidden-file setting and recent-list
            // flag. needFreqList() is always false here.
            DataCenter.getDataCenter().getFolderFiles(
                    mContext,
                    filelist,
                    getPath(),
                    1,
                    getSortMode(), needFreqList(), getHiddenMode(),
                    getRecentListMode());
        }
        return filelist;
    }

    /**
     * load the thumbnail of an item of list
     *
     * @param imageLoader the image loader class
     * @param item        the item
     * @return the thumbnail bitmap for the item
     */
    @Override
    public Bitmap loadItemThumbnail(ImageLoader imageLoader, FileMetadata item) {
        FMLog.showFileInfo(TAG, "Load item thumbnail : " + item.getFullPath());
        return imageLoader.DisplayThumbnail(item, item.isDRMFile());
    }

    /**
     * set the current path of file explorer
     *
     * @param path the current full path.
     */
    @Override
    public void setPath(String path) {
        // Setting the same path again skips the unregister and register cycle.
        if (getPath() != null && getPath().equals(path)) {
            return;
        }
        // The watch must be stopped before super.setPath, because stopWatching is keyed by
        // hashCode() and the path getPath() still returns. Any bitmaps queued for retry belong to
        // the old folder and are cleared.
        unRegisterFileObserver();
        super.setPath(path);
        clearBitmapToRetryList();
        registerFileObserver();
        registerThumbnailObserver();
    }

    /**
     * Register the observer of file system. If file chaged, the file list
     * should be reloaded.
     */
    public void registerFileObserver() {
        // Each file event cancels the pending refresh and schedules another 100 ms later. Five
        // events 20 ms apart therefore give one refresh 100 ms after the last one.
        mListObserver = new ListFileObserver.IListObserver() {

            @Override
            public void onChange(int event, String path) {
                mRefreshHandler.removeMessages(MSG_REFRESH_LIST);
                mRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, DELAY_TIME);
            }
        };

        // The watch is keyed by this adapter's hashCode() and the current path, which
        // unRegisterFileObserver must match.
        ListFileObserver.getInstance().startWatching(hashCode(), getPath(), mListObserver,
                mRefreshHandler);
    }

    /**
     * Unreigster the observer of file system.
     */
    public void unRegisterFileObserver() {
        // A refresh still queued for the old path is dropped.
        mRefreshHandler.removeMessages(MSG_REFRESH_LIST);
        ListFileObserver.getInstance().stopWatching(hashCode(), getPath());
    }

    /**
     * Register the observer of thumb, if thumb changed, list item should
     * update the thumbnail image.
     */
    public void registerThumbnailObserver() {
        // Any previous observer is unregistered first, so the resolver never holds two observers
        // from this adapter.
        if (mThumbnailObserver != null) {
            unRegisterThumbnailObserver();
        }
        mThumbnailObserver = new ContentObserver(mRefreshHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Both onChange variants end in the two-argument version, so either style of
                // notification is handled.
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // In recent-files mode a media change reloads the whole list after 1000 ms, except
                // in view mode 2, where the pending refresh is only cancelled. Otherwise only the
                // thumbnails are updated, 100 ms after the last change.
                if (getRecentListMode()) {
                    mRefreshHandler.removeMessages(MSG_REFRESH_LIST);
                    if (getViewMode() != 2) {
                        mRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST,
                                RECENT_FILES_DELAY_TIME);
                    }
                } else {
                    mRefreshHandler.removeMessages(MSG_REFRESH_THUMBNAIL);
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_THUMBNAIL,
                            DELAY_TIME);
                }
            }
        };
        // The same observer instance is registered on three URIs with notifyForDescendants false.
        // A single unregisterContentObserver call removes all three.
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mThumbnailObserver);
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
                mThumbnailObserver);
        getContext()
                .getContentResolver()
                .registerContentObserver(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, false,
                        mThumbnailObserver);
    }

    public void unRegisterThumbnailObserver() {
        // A thumbnail update already queued is cancelled even when no observer is registered.
        mRefreshHandler.removeMessages(MSG_REFRESH_THUMBNAIL);
        if (mThumbnailObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(
                    mThumbnailObserver);
            mThumbnailObserver = null;
        }
    }

    /**
     * Release the resource that should be release
     */
    public void destroy() {
        // The base class is released first, then both watchers, so no delayed refresh fires on a
        // destroyed adapter.
        super.destroy();
        unRegisterFileObserver();
        unRegisterThumbnailObserver();
    }

    @Override
    protected boolean needFreqList() {
        return false;
    }

    @Override
    public void setViewMode(int viewMode) {
        super.setViewMode(viewMode);
        // View mode 2 stops file watching and cancels a queued refresh. Any other mode starts a
        // watch on the current path.
        if (viewMode == 2) {
            unRegisterFileObserver();
        } else {
            registerFileObserver();
        }
    }
}
