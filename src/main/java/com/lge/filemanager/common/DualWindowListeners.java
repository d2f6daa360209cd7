/*
 * A process-wide hub that passes app events on to registered listeners: drag accepted, tree view
 * path update, search folder rename, frequent item rename or delete, and cloud sync completion.
 * Each event has its own list with a register method that ignores duplicates, an unregister method
 * that ignores unknown listeners, and a dispatch method that calls every listener in registration
 * order. getInstance creates the single instance on first use. A listener must not register or
 * unregister on the same list from inside its callback, because the for-each loop would throw
 * ConcurrentModificationException.
 */
package com.lge.filemanager.common;

import android.content.Context;

import java.util.ArrayList;

public class DualWindowListeners {
    
    private ArrayList<IDragAcceptedListener> mDragListeners;
    private ArrayList<ITreeViewUpdateListener> mTreeViewListeners;
    private ArrayList<ISearchFolderRenameObserver> mSearchFolderRenameObserver;
    private ArrayList<IFreqItemChangeObserver> mFreqItemChangeObserver;
    private ArrayList<ICloudSyncInterface> mCloudSyncObserver;
    /**
     * Created by the first getInstance call and reused afterwards; the Context passed to later
     * calls is ignored.
     */
    private static DualWindowListeners sInstance;
    
    public static DualWindowListeners getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DualWindowListeners(context);
        }
        return sInstance;
    }
    
    /**
     * The context parameter is not stored or used; only the five empty lists are created.
     */
    private DualWindowListeners(Context context) {
        mDragListeners = new ArrayList<>();
        mTreeViewListeners = new ArrayList<>();
        mSearchFolderRenameObserver = new ArrayList<>();
        mFreqItemChangeObserver = new ArrayList<>();
        mCloudSyncObserver = new ArrayList<>();
    }
    
    public void onDragAccepted() {
        // With no listeners registered this does nothing.
        for (IDragAcceptedListener listener : mDragListeners) {
            listener.onDragAccepted();
        }
    }
    
    public void registerDragAcceptListener(IDragAcceptedListener listener) {
        // Duplicates are detected with equals, so two listeners that are equal count as one.
        if (mDragListeners.contains(listener)) 
            return;
        mDragListeners.add(listener);
    }
    
    public void unRegisterDragAcceptListener(IDragAcceptedListener listener){
        if (!mDragListeners.contains(listener))
            return;
        // remove(Object) drops the first entry equal to the listener; only one can exist because
        // registration skips duplicates.
        mDragListeners.remove(listener);
    }
    
    public void callSearchFolderRenameRefresh() {
        for (ISearchFolderRenameObserver observer : mSearchFolderRenameObserver) {
            observer.onSearchFolderRename();
        }
    }
    
    public void registerForSearchFolderRename(ISearchFolderRenameObserver searchFolderObserver) {
        if (mSearchFolderRenameObserver.contains(searchFolderObserver))
            return;
        mSearchFolderRenameObserver.add(searchFolderObserver);
    }
    
    public void unRegisterForSearchFolderRename(ISearchFolderRenameObserver searchFolderObserver) {
        if (!mSearchFolderRenameObserver.contains(searchFolderObserver))
            return;
        mSearchFolderRenameObserver.remove(searchFolderObserver);
    }
    
    public void callFreqItemChangeObserver(String oldPath) {
        for (IFreqItemChangeObserver observer : mFreqItemChangeObserver) {
            // Passes the path the item had before the rename or delete.
            observer.onFreqItemRenameOrDelete(oldPath);
        }
    }
    
    public void registerFreqItemChangeObserver(IFreqItemChangeObserver freqItemIObserver) {
        if (mFreqItemChangeObserver.contains(freqItemIObserver)) 
            return;
        mFreqItemChangeObserver.add(freqItemIObserver);
    }
    
    public void unRegisterFreqItemChangeObserver(IFreqItemChangeObserver freqItemIObserver) {
        if (!mFreqItemChangeObserver.contains(freqItemIObserver)) 
            return;
        mFreqItemChangeObserver.remove(freqItemIObserver);
    }
    
    /**
     * cloudType is unboxed to long for each callback, so a null value throws NullPointerException
     * whenever at least one observer is registered.
     */
    public void callCloudSyncObserver(Long cloudType, String oldPath) {
        for (ICloudSyncInterface icsi : mCloudSyncObserver) {
            icsi.onSyncCompleted(cloudType, oldPath);
        }
    }
    
    public void registerCloudSyncObserver(ICloudSyncInterface icsi) {
        if (mCloudSyncObserver.contains(icsi)) 
            return;
        mCloudSyncObserver.add(icsi);
    }
    
    public void unRegisterCloudSyncObserver(ICloudSyncInterface icsi) {
        if (!mCloudSyncObserver.contains(icsi)) 
            return;
        mCloudSyncObserver.remove(icsi);
    }

    /**
     * Implemented by anything that wants to hear about cloud sync completion through
     * registerCloudSyncObserver.
     */
    public interface ICloudSyncInterface{
        void onSyncCompleted(long cloudType, String oldPath);
    }
    
    public void onUpdateTreeView(String oldPath, String newPath) {
        for (ITreeViewUpdateListener listener : mTreeViewListeners) {
            // Passes each listener both the old and the new path.
            listener.updateTreeView(oldPath, newPath);
        }
    }
    
    public void registerTreeViewUpdateListener(ITreeViewUpdateListener message) {
        if (mTreeViewListeners.contains(message)){
            return;
        }
        mTreeViewListeners.add(message);
    }
    
    public void unRegisterTreeViewUpdateListener(ITreeViewUpdateListener message) {
        if (!mTreeViewListeners.contains(message)) {
            return;
        }
        mTreeViewListeners.remove(message);
    }
}
