/*
 * Recycler adapter that shows the current temporary file list and redraws only when that list
 * differs from the one on display. refresh fetches the list, compares it entry by entry with the
 * current one and, on any difference, installs it, updates thumbnails, notifies the optional
 * data-change listener and finally the RecyclerView. Thumbnails come from the ImageLoader with the
 * item's DRM flag.
 */
package com.lge.filemanager.contents.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.lazylist.ImageLoader;

import java.util.ArrayList;

public class CloudAirListAdapter extends AbsContentRecyclerAdapter {

    private final String TAG = CloudAirListAdapter.class.getSimpleName();

    public CloudAirListAdapter(Context context, int filetype, RecyclerView list) {
        super(context, filetype, list);
    }

    @Override
	public void refresh() { 
        // An unchanged list returns early, so listeners and the view are not disturbed.
        ArrayList<FileMetadata> newList = getTempFileList();

        if (!newListHasChanges(newList)) {
            Log.d(TAG, "Don't update file list. No changes.");
            return;
        }

        // The new list is stored first so the thumbnail update, listener and view notification all
        // work on it.
        setFileList(newList);

        updateThumbnails();

        if (mDataChangedListener != null) {
            mDataChangedListener.onChange();
        }

        notifyDataSetChanged();
    }

    @Override
	public ArrayList<FileMetadata> loadFileList(String path) {
        // The path argument is ignored; results always come from getTempFileList.
        return getTempFileList();
    }

    @Override
	public Bitmap loadItemThumbnail(ImageLoader thumbnailLoader, FileMetadata fileItem) {
        FMLog.showFileInfo(TAG, "Load item thumbnail : " + fileItem.getFullPath());

        return thumbnailLoader.DisplayThumbnail(fileItem, fileItem.isDRMFile());
    }

    @Override
	public void setPath(String path) {
        super.setPath(path);
    }

    @Override
    protected boolean needFreqList() {
        return false;
    }
    
    @Override
    public void destroy() {
    	super.destroy();
    }

    /**
     * Comparison is by position, so the same files in a new order count as a change; a size
     * difference short-circuits the loop.
     */
    private boolean newListHasChanges(ArrayList<FileMetadata> newList) {
        ArrayList<FileMetadata> oldList = getFileList();

        if (newList.size() != oldList.size()) {
            return true;
        }

        for (int i = 0; i < newList.size(); i++) {
            FileMetadata newFile = newList.get(i);
            FileMetadata oldFile = oldList.get(i);

            if (!isSameFile(newFile, oldFile)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Two entries match only when size, date and full path are all equal; a change in any one
     * triggers a redraw.
     */
    private boolean isSameFile(FileMetadata newFile, FileMetadata oldFile) {
        // Size, date and path must all match exactly.
        return newFile.getSize() == oldFile.getSize() && newFile.getDate() == oldFile.getDate() && newFile.getFullPath().equals(oldFile.getFullPath());
    }
}
