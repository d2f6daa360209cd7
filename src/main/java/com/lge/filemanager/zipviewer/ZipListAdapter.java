/*
 * Lists an archive's entries in a RecyclerView, one folder at a time. On the first loadFileList
 * call it picks a charset from the device locale and gets a map from folder path to entry list
 * from DataCenter. It caches that map, and later calls only look up the adapter's current path in
 * it. After building the map it posts the map's entry count to a Handler, which passes it to the
 * listener set through setOnZipPreviewListUpdated on the thread that created the adapter.
 */
package com.lge.filemanager.zipviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.data.DataCenter;
import com.lge.filemanager.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZipListAdapter extends AbsContentRecyclerAdapter {
    private final String TAG = ZipListAdapter.class.getSimpleName();

    public static interface OnZipPreviewListener {
        public void onZipPreviewUpdate(int delta);
    }

    private final int MSG_ZIP_MAPPING_FINISHED = 0;

    private Map<String, List<FileMetadata>> mZipMapList = null;
    private Handler mZipPreviewUpdateHandler;
    private OnZipPreviewListener mZipPreviewUpdatedListener;

    public void setOnZipPreviewListUpdated(OnZipPreviewListener listener) {
        mZipPreviewUpdatedListener = listener;
    }

    public ZipListAdapter(Context context, int viewType, RecyclerView topList) {
        super(context, viewType, topList);

        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the listener runs there whatever thread calls loadFileList.
        mZipPreviewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int msgType = msg.what;
                int obj;

                switch (msgType) {
                    case MSG_ZIP_MAPPING_FINISHED:
                        // msg.obj is the Integer autoboxed from mZipMapList.size() in
                        // loadFileList; with no listener set, the count is dropped.
                        obj = ((Integer) msg.obj).intValue();
                        if (mZipPreviewUpdatedListener != null) {
                            mZipPreviewUpdatedListener.onZipPreviewUpdate(obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }

    @Override
    protected boolean needFreqList() {
        return false;
    }

    @Override
    public ArrayList<FileMetadata> loadFileList(String path) {
        ArrayList<FileMetadata> list = null;
        // mIsInPreviewMode comes from the superclass and guards the one-time archive scan; once it
        // is true, every folder lookup reuses the cached mZipMapList.
        if (!mIsInPreviewMode) {
            int localIdx = UtilApi.getLocaleType(getContext().getResources()
                    .getConfiguration().locale);
            String charSet = CommonUtilApi.getANSICharSet(localIdx,
                    getZipFilePath());
            // A null result from the locale charset lookup falls back to UTF-8.
            if (charSet == null) {
                charSet = "UTF-8";
            }
            mZipMapList = DataCenter.getDataCenter().getZipPreviewFiles(getZipFilePath(), charSet);
            mZipPreviewUpdateHandler.sendMessage(mZipPreviewUpdateHandler.obtainMessage(
                    MSG_ZIP_MAPPING_FINISHED, mZipMapList.size()));
            mIsInPreviewMode = true;
        }
        // The lookup key is getPath(), the adapter's current path, so setPath must run first.
        // Map.get gives null for a folder with no entry, and the stored lists must be ArrayList
        // instances for the cast to succeed.
        list = (ArrayList<FileMetadata>) mZipMapList.get(getPath());
        return list;
    }

    @Override
    public Bitmap loadItemThumbnail(ImageLoader mThumbnail,
                                    FileMetadata file) {

        FMLog.showFileInfo(TAG, "Load item thumbnail : " + file.getFullPath());

        // Returns whatever ImageLoader.DisplayDefaultIcon gives for the entry and its DRM flag; no
        // other thumbnail source is used here.
        return mThumbnail.DisplayDefaultIcon(file,
                file.isDRMFile());
    }

    @Override
    public void setPath(String path) {

        // Setting the same path again returns early, so super.setPath runs only when the path
        // changes or when no path is set yet.
        if (getPath() != null) {
            if (getPath().equals(path)) {
                return;
            }
        }
        super.setPath(path);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void setViewMode(int viewMode) {
        super.setViewMode(viewMode);
    }
}
