/*
 * Adapter for search results, which also browses a folder when the view mode is 3. In other modes,
 * updateFileList either searches all files, runs a filtered search, or sorts a temporary list when
 * the search type is 1. Refreshes come from a MediaStore ContentObserver on images, video and
 * audio, and, in view mode 3 only, from a ListFileObserver watch on the current path. Both go
 * through mRefreshHandler with a 1000 ms debounce. setPath and setViewMode move or toggle the
 * watch, and destroy releases both observers.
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

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.lazylist.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for search dialog list.
 *
 */
public class SearchListAdapter extends AbsContentRecyclerAdapter {
    private final String TAG = SearchListAdapter.class.getSimpleName();
    private Context mContext;
    private ContentObserver mContentObserver;
    /**
     * Passed to ListFileObserver together with the watcher. It binds to the constructing thread's
     * looper.
     */
    private Handler mFileObserverHandler = new Handler();
    /**
     * Each file event cancels the pending refresh and schedules a new one DELAY_TIME later, so a
     * burst of events leads to a single reload.
     */
    private ListFileObserver.IListObserver mFileListObserver = new ListFileObserver.IListObserver() {

        @Override
        public void onChange(int event, String path) {
            mRefreshHandler.removeMessages(MSG_REFRESH_LIST);
            mRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, DELAY_TIME);
        }
    };
    private boolean mIsAllFiles = false;
    /**
     * A compile-time constant, so the listener declared above it sees 1000 rather than a default
     * 0. Both observers use it.
     */
    private final int DELAY_TIME = 1000;
    private final int MSG_REFRESH_LIST = 0;
    private Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    refresh();
                    break;
            }
        }
    };

    @Override
    protected boolean needFreqList() {
        return false;
    }

    public SearchListAdapter(Context context, int layout, RecyclerView listview) {
        super(context, layout, listview);
        this.mContext = context;
    }

    private ArrayList<FileMetadata> updateFileList() {
        ArrayList<FileMetadata> fileList = new ArrayList<FileMetadata>();
        // Search type 1 reuses the temporary list, sorted by the current sort mode. Other types
        // query DataCenter: every file matching the word when mIsAllFiles is set, otherwise the
        // word combined with the selected filter.
        if (getSearchType() != 1) {
            if (mIsAllFiles) {
                DataCenter.getDataCenter().getAllFiles(
                        mContext, fileList, getSearchWord(),
                        getSortMode());
            } else {
                fileList.clear();
                DataCenter.getDataCenter()
                        .getFilterSearchFiles(mContext,
                                fileList, getSearchWord(),
                                getSortMode(), getSearchFilter());
            }
        } else {
            fileList = getTempFileList();
            CommonUtilApi.sort(fileList, getSortMode());
        }
        return fileList;
    }

    /**
     * Replaces the list with fresh search results and drops system or frequent folders in view
     * mode 2. It then tells the data-change listener before notifying the adapter.
     */
    public void loadSearchData() {
        setFileList(updateFileList());
        if (getViewMode() == 2) {
            removeSysOrFreqFolders(2);
        }
        if (mDataChangedListener != null) {
            mDataChangedListener.onChange();
        }
        notifyDataSetChanged();
    }

    @Override
    public ArrayList<FileMetadata> loadFileList(String path) {
        ArrayList<FileMetadata> fileList = new ArrayList<FileMetadata>();
        // View mode 3 browses the current folder like the list adapter, with the recent-list flag
        // forced to false. Every other mode returns search results.
        if (getViewMode() == 3) {
            if (getPath()
                    .equalsIgnoreCase(DataCenter.getDataCenter().getRootPath())) {
                StorageProvider.getStorageProvider().getMountedStorage(mContext,
                        fileList, getPath());
            } else {
                DataCenter.getDataCenter().getFolderFiles(
                        mContext,
                        fileList,
                        getPath(),
                        1,
                        getSortMode(), needFreqList(), getHiddenMode(),
                        false);
            }
        } else {
            fileList = updateFileList();
        }
        return fileList;
    }

    public void setAllFiles(boolean isAllFiles) {
        mIsAllFiles = isAllFiles;
    }

    @Override
    public Bitmap loadItemThumbnail(ImageLoader imageLoader, FileMetadata item) {
        FMLog.showFileInfo(TAG, "Load item thumbnail : " + item.getFullPath());
        return imageLoader.DisplayThumbnail(item, item.isDRMFile());
    }

    @Override
    public void setPath(String path) {
        // Calling equals on the new path means a null current path is treated as different, not as
        // an error.
        if (path != null && path.equals(getPath())) {
            return;
        }
        // Only mode 3 holds a file watch. It must be stopped while getPath() still returns the old
        // path that keys it.
        if (getViewMode() == 3) {
            unRegisterFileObserver();
        }

        super.setPath(path);
        // The content observer is re-registered on every path change, whatever the view mode.
        registerContentObserver();

        if (getViewMode() == 3) {
            registerFileObserver();
        }
    }

    public void registerContentObserver() {
        if (mContentObserver != null) {
            unRegisterContentObserver();
        }
        mContentObserver = new ContentObserver(mRefreshHandler) {

            @Override
            public void onChange(boolean selfChange) {
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // With an empty search word and no filter selected, media changes are ignored.
                if (mSearchWord.equals("")) {
                    if (!IsFilterSelected()) {
                        return;
                    }
                }
                mRefreshHandler.removeMessages(MSG_REFRESH_LIST);
                // The pending refresh is always cancelled, but in view mode 2 no new one is
                // scheduled.
                if (getViewMode() != 2) {
                    mRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, DELAY_TIME);
                }
            }
        };

        // Unlike NormalListAdapter, this watches audio media rather than audio albums, because
        // search results list media files.
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mContentObserver);
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
                mContentObserver);
        getContext()
                .getContentResolver()
                .registerContentObserver(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,
                        mContentObserver);
    }

    /**
     * Checks only the first four entries of mSelectSearchFilter and returns true as soon as one is
     * set.
     */
    protected boolean IsFilterSelected() {
        for (int i = 0; i < 4; i++) {
            if (mSelectSearchFilter[i] == true) {
                return true;
            }
        }
        return false;
    }

    public void unRegisterContentObserver() {
        mRefreshHandler.removeMessages(MSG_REFRESH_LIST);
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    public void destroy() {
        // Releases the base class, then the content observer along with any queued refresh, then
        // the file watch for the current path.
        super.destroy();
        unRegisterContentObserver();
        unRegisterFileObserver();
    }

    /**
     * After resetting, the list is rebuilt from the source that matches the search type: the
     * temporary list for type 1, the file list otherwise.
     */
    protected void resetList() {
        resetFileList();

        if (getSearchType() != 1) {
            setFileList(getFileList());
        } else {
            setFileList(getTempFileList());
        }
        notifyDataSetChanged();
    }

    public void setViewMode(int mode) {
        // Returning early for an unchanged mode keeps a second watch from being started on the
        // same path.
        if (mode == getViewMode()) {
            return;
        }
        super.setViewMode(mode);
        if (mode == 3) {
            registerFileObserver();
        } else {
            unRegisterFileObserver();
        }
    }

    private void registerFileObserver() {
        // The watch is keyed by hashCode() and the current path, and stopWatching must receive the
        // same pair.
        ListFileObserver.getInstance().startWatching(hashCode(), getPath(),
                mFileListObserver, mFileObserverHandler);
    }

    private void unRegisterFileObserver() {
        ListFileObserver.getInstance().stopWatching(hashCode(), getPath());
    }
}
