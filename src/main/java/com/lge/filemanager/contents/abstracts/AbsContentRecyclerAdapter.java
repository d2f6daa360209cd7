/*
 * Backs a RecyclerView list or grid of file entries. A background FileLoadThread calls the
 * subclass's loadFileList and hands the result to the main thread through mUIUpdateHandler, which
 * swaps the list, prunes rows for select mode and notifies listeners. Thumbnails for visible rows
 * load on separate ThumbnailLoadThreads and arrive through the same handler; a bitmap whose row is
 * not attached is parked in a bounded retry map and retried on each scroll-state change. View mode
 * (1, 2 or 3) decides whether frequent entries are inserted, system folders stripped and check
 * boxes shown, and style 2 selects the grid layout. Each bound item view stores its adapter
 * position in its tag, and every click, long-click, touch, check and context-menu handler reads it
 * back.
 */
package com.lge.filemanager.contents.abstracts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TopButtonLayout;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.ResourcesUtilApi;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.LGDrmHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.customview.SquareLayout;
import com.lge.filemanager.lazylist.IOnThumbnailUpdatedListener;
import com.lge.filemanager.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every holder this adapter creates is a FileItemViewHolder, and the handlers, the thumbnail
 * update and the check-box code all cast to it, so an override of onCreateViewHolder must keep
 * returning that type.
 */
public abstract class AbsContentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = AbsContentRecyclerAdapter.class.getSimpleName();

    private Context mContext;
    protected ImageLoader mImageLoader;
    /**
     * Only values 1 and 2 are tested here: both strip system folders in view modes 2 and 3, and
     * type 1 at a storage root also drops the frequent rows.
     */
    private int mFragmentType;
    /**
     * Receives onChange after each list swap, before the rebind, and onInvalidPathChange when a
     * load finds that the requested folder does not exist.
     */
    protected OnItemCountChangedListener mDataChangedListener = null;
    protected boolean isQslideEnabled = false;
    protected boolean mIsSearchMode = false;
    protected boolean isPickerEnabled = false;
    /**
     * When set, a missing path is not reported as invalid, the context menu is attached even in
     * multi-window mode, and non-directory rows are drawn disabled with check boxes unless a zip
     * activity is running or select mode is on.
     */
    protected boolean mIsZipListFragment = false;
    /**
     * Value 3 keeps directories out of selection: their check box is hidden, toggles on them are
     * ignored and select-all skips them.
     */
    private int mFileOrFolderMode = 1;
    public boolean mContextMenuEnabled;
    protected boolean mIsInPreviewMode;
    private boolean mIsInMultiWindow;
    /**
     * The three divider margins are read once in the constructor; the start margin switches
     * between the list and multi-select values, and the two sides swap for right-to-left
     * languages.
     */
    private int mListItemDividerStart;
    private int mMultiListItemDividerStart;
    private int mListItemDivideEnd;
    /**
     * Play-overlay sizes in pixels, applied to the decoration view of video rows for list and grid
     * style respectively.
     */
    private int mListPlayIconSize;
    private int mGridPlayIconSize;

    private RecyclerView mRecyclerView;
    private TopButtonLayout mTopButton;

    /**
     * The list the adapter shows. setFileList replaces it whole on the handler's thread, while
     * addFreqList and the removal helpers edit it in place under mSyncLock.
     */
    private ArrayList<FileMetadata> mFileList = new ArrayList<FileMetadata>();
    /**
     * Frequent and header rows captured from each loaded folder listing; addFreqList puts them
     * back at the top when view mode returns to 1.
     */
    private ArrayList<FileMetadata> mFreqFileList = new ArrayList<FileMetadata>();
    /**
     * Called only while isQslideEnabled is set, and the touch handler calls it without a null
     * check, so it must be set before setQslide(true).
     */
    private IOnTouchItemListener mOnTouchItemListener = null;
    /**
     * Duplicates are refused by addItemClickListener, so each listener is called at most once per
     * click.
     */
    private ArrayList<IOnItemClickListener> mItemClickListenerList = new ArrayList<AbsContentRecyclerAdapter.IOnItemClickListener>();
    private ArrayList<IOnItemLongClickListener> mItemLongClickListenerList = new ArrayList<AbsContentRecyclerAdapter.IOnItemLongClickListener>();
    /**
     * Filled by the setSelected* methods and returned by reference from getSelectedFileAsList, so
     * callers see later refills.
     */
    private ArrayList<FileMetadata> mSelectedFileList = new ArrayList<FileMetadata>();
    /**
     * The internal context-menu listener calls this without a null check, so it must be set before
     * any row's context menu can open.
     */
    private IOnCreateContextMenuListener mCreateContextMenuListener;

    private final Object THUMBNAIL_SYNC_LOCK = new Object();
    /**
     * Thumbnail threads that are started and not yet finished or cancelled; guarded by
     * THUMBNAIL_SYNC_LOCK because threads remove themselves from their own run method.
     */
    private ArrayList<ThumbnailLoadThread> mThumbnailThreadList = new ArrayList<ThumbnailLoadThread>();

    private String mPath;
    private String mFileFullPath;
    /**
     * 2 means select mode and 3 destination mode (see isSelectMode and isDestinationMode); mode 1
     * is the only one that re-inserts frequent rows.
     */
    private int mViewMode = 1;
    /**
     * Style 2 is the grid; style 1 adds size and date to the accessibility description.
     */
    private int mViewStyle = 1;
    /**
     * Stays -1 until the first context menu opens, then holds that row's position.
     */
    private int mPositionForContext = -1;
    /**
     * Overwritten on every touch of an item, in that view's coordinates, and passed to long-click
     * listeners so they can place a popup at the touch point.
     */
    private float mLastTouchedXPosition = 0;
    private float mLastTouchedYPosition = 0;

    private int mSortMode = -1;
    private int mHiddenMode = 0;
    /**
     * Held when mFileList is swapped or edited and while a reload compares lists, so the worker
     * thread and the main thread do not interleave those steps.
     */
    private final Object mSyncLock = new Object();
    /**
     * Stored by reference through setTempFileList, so resetFileList empties the caller's own list;
     * getTempFileList hands out a shallow clone.
     */
    private ArrayList<FileMetadata> mTempFileList = new ArrayList<FileMetadata>();
    /**
     * Value 1 lets a load go ahead even when the path does not exist on disk.
     */
    private int mSearchType = 0;
    protected String mSearchWord = "";
    private boolean mIsRecentListMode = false;
    protected boolean mIsZipRunningActivity = false;
    /**
     * Checked, unchecked and instant-checked scale animations built once by initAnimation and
     * shared by all grid thumbnails.
     */
    private AnimationSet mAnimationCheckedSet;
    private AnimationSet mAnimationUnCheckedSet;
    private AnimationSet mAnimationViewCheckedSet;
    /**
     * Four flags stored by reference through setSearchFilter; getSearchFilter returns the same
     * array.
     */
    protected boolean[] mSelectSearchFilter = new boolean[4];
    /**
     * The latest folder load; refresh interrupts it before starting a new one, so only this one is
     * tracked.
     */
    private Thread mFileLoadThread;
    /**
     * Consumed by isReloadRequired, which forces one reload in view mode 1 or 3 and then clears
     * it.
     */
    private boolean mIsLangChanged = false;
    protected OnSelectedItemChangedListener mSelectedItemChangedListener;

    /**
     * Handler message codes: replace the list, set one row's thumbnail, report an invalid path.
     */
    private final int MSG_REPLACE_LIST = 0x00;
    private final int MSG_UPDATE_THUMBNAIL = 0x01;
    private final int MSG_UPDATE_INVALID_PATH = 0x02;

    /**
     * A Handler built with no Looper argument binds to the thread that constructs it, so the
     * adapter must be created on the main thread for list swaps and view changes to run there.
     */
    private Handler mUIUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPLACE_LIST:
                    // The loaded list becomes the adapter's list as is, without a copy.
                    ArrayList<FileMetadata> newList = (ArrayList<FileMetadata>) msg.obj;
                    setFileList(newList);
                    // A reload in select mode would bring back system folders and frequent rows,
                    // so they are stripped again before observers are told.
                    if (getViewMode() == 2 && (mFragmentType == 1 || mFragmentType == 2)) {
                        removeSysOrFreqFolders(2);
                    }
                    if (mDataChangedListener != null) {
                        mDataChangedListener.onChange();
                    }
                    // Rebinding every row is what refreshes the stale position tags on attached
                    // item views.
                    notifyDataSetChanged();
                    break;
                case MSG_UPDATE_THUMBNAIL:
                    // arg1 is the adapter position; arg2 is -1 for a bitmap or else a drawable
                    // resource, and every sender here passes -1.
                    int pos = msg.arg1;
                    int icon = msg.arg2;
                    Bitmap thumb = (Bitmap) msg.obj;
                    // The row may have scrolled off or not yet be laid out; the bitmap is then
                    // parked and retried on the next scroll-state change.
                    if (!updateThumbnailView(pos, thumb, icon)) {
                        addBitmapToRetryList(pos, thumb);
                    }
                    break;
                case MSG_UPDATE_INVALID_PATH:

                    if (mDataChangedListener != null) {
                        mDataChangedListener.onInvalidPathChange();
                    }
                    break;

            }
        }
    };

    private boolean needAdditionalRefresh;
    protected abstract boolean needFreqList();

    public abstract ArrayList<FileMetadata> loadFileList(String directoryName);
    public abstract Bitmap loadItemThumbnail(ImageLoader loader, FileMetadata item);

    private HashMap<Integer, Bitmap> mBitmapRetryMap = new HashMap<Integer, Bitmap>();
    private ArrayList<Integer> mBitmapRetryList = new ArrayList<Integer>();

    private CompoundButton.OnCheckedChangeListener mCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            // Headers and check boxes that have not been bound carry no tag, and unboxing it below
            // would throw.
            if ( v.getTag() == null) {
                Log.i(TAG, "getTag is null in CheckedChanedListener, So return");
                return;
            }
            int pos = (Integer) v.getTag();
            FileMetadata file = getItemAt(pos);
            // getViewFromItemPosition returns null when the row is not laid out, and then only a
            // warning is logged.
            View itemView = getViewFromItemPosition(pos);
            if (file != null && itemView != null) {
                // In file-only mode a directory's FileMetadata keeps its state no matter what the
                // box shows.
                if (getFileOrFolderMode() == 3 && file.getIsDir()) {
                    return;
                }
                file.setChecked(isChecked);
                FileItemViewHolder holder = (FileItemViewHolder) getRecyclerView().getChildViewHolder(itemView);
                // false selects the animated path; outside grid select mode setGridViewAnimation
                // does nothing.
                setGridViewAnimation(isChecked, holder, false);
                // Every toggle recounts the checked items over the whole list and reports that
                // count.
                invokeSelectedItemChangedListener();
            } else {
                Log.w(TAG, "Can't set checked status at FileMetadata OR view . FileMetadata OR view  is null. (" + pos + ")");
             }

        }
    };

    protected View.OnCreateContextMenuListener mOnCreateContextMenuListenerInternal = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (v.getTag() == null) {
                Log.i(TAG, "getTag is null in CreateContextMenuListener, So return");
                return;
            }
            // Stored so getPositionForContextMenu can tell the caller which row the menu belongs
            // to after it closes.
            int pos = (Integer) v.getTag();
            setPositionForContextMenu(pos);
            FileMetadata file = getItemAt(pos);
            mCreateContextMenuListener.mOnCreateContextMenuListener(menu, v, file);
        }
    };

    private View.OnClickListener mItemClickListenerInternal = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if ( v.getTag() == null) {
                Log.i(TAG, "getTag is null in Item Click, So return");
                return;
            }
            int pos = (Integer) v.getTag();
            FileMetadata file = getItemAt(pos);
            if (file != null) {
                if (isSelectMode()) {
                    // In select mode a click toggles the check box instead of opening the item
                    FileItemViewHolder holder = (FileItemViewHolder) getRecyclerView().getChildViewHolder(v);
                    // Flipping the box fires mCheckedChangedListener, which updates the
                    // FileMetadata, animates the grid cell and reports the new count.
                    holder.getCheckBox().setChecked(!holder.getCheckBox().isChecked());
                    // Rebuilt after the flip so accessibility reads the new checked or unchecked
                    // state.
                    holder.itemView.setContentDescription(
                            prepareContentDescription(holder, file, getStyle()));
                } else {

                    // Iterates over a copy so a listener may add or remove click listeners while
                    // being called without a ConcurrentModificationException.
                    for (IOnItemClickListener listener : new ArrayList<IOnItemClickListener>(mItemClickListenerList)) {
                        listener.onItemClickListener(v, file);
                    }
                }
            } else {
                Log.w(TAG, "Can't get clicked item : " + pos);
            }
        }
    };

    private View.OnLongClickListener mItemLongClickListenerInternal = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if ( v.getTag() == null) {
                Log.i(TAG, "getTag is null in Item Long Click, So return");
                return false;
            }
            boolean result = false;
            int pos = (Integer) v.getTag();
            FileMetadata file = getItemAt(pos);

            if (file != null) {
                // Every long-click listener runs, but only the last one's return value decides
                // whether the long click counts as handled.
                for (IOnItemLongClickListener listener : mItemLongClickListenerList) {
                    result = listener.onItemLongClickListener(v, file, mLastTouchedXPosition, mLastTouchedYPosition);
                }
            } else {
                Log.w(TAG, "Can't get clicked item : " + pos);
            }
            return result;
        }
    };
    View.OnTouchListener mItemTouchListenerInternal = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getTag() == null) {
                Log.i(TAG, "getTag is null in Item Touch,  So return");
                return false;
            }

            int pos = (Integer) v.getTag();
            // The item is looked up even when the Qslide flag is off; it may be null if the tag is
            // out of range.
            FileMetadata file = getItemAt(pos);

            // Saved on every event, so a later long click reports where the finger last was.
            mLastTouchedXPosition = event.getX();
            mLastTouchedYPosition = event.getY();
            if (isQslideEnabled) {
                mOnTouchItemListener.mOnTouchItemListener(v, file, event);
            }
            // Returning false leaves the event to the view, so click and long-click handling still
            // happen.
            return false;
        }
    };
    private IOnThumbnailUpdatedListener mThumbnailUpdateListener = new IOnThumbnailUpdatedListener() {

        @Override
        public void onThumbNailUpdated(Bitmap bitmap, FileMetadata file) {
            // Linear search by equals over a clone of the list; -1 means the file is not in the
            // current list, for example after a folder change.
            int pos = getPositionOf(file);
            if (pos == -1) {
                FMLog.showFileInfo(TAG, "updated item is not here. " + file.getFullPath());
                return;
            }
            FMLog.showFileInfo(TAG, "update thumbnail : " + pos + ". " + file.getFullPath());
            // Routed through the handler so the view change happens on the handler's thread,
            // whatever thread the callback comes on.
            mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_UPDATE_THUMBNAIL, pos, -1, bitmap));
        }
    };

    public AbsContentRecyclerAdapter(Context context, int fragmentType, RecyclerView recyclerView) {
        mContext = context;
        mFragmentType = fragmentType;
        mRecyclerView = recyclerView;
        mFileList = new ArrayList<FileMetadata>();
        mSelectedFileList = new ArrayList<FileMetadata>();
        // The loader comes from ImageLoader.getImageLoader; this adapter's listener is registered
        // here and removed in destroy.
        mImageLoader = ImageLoader.getImageLoader(mContext);

        mImageLoader.addThumbnailUpdatedListener(mThumbnailUpdateListener);
        // With a cache size of 0, views that scroll off go straight to the recycled pool, so every
        // row that comes back is rebound and reloads its thumbnail.
        mRecyclerView.setItemViewCacheSize(0);
        // The scroll listener drives the top button, hides the keyboard during search and retries
        // parked thumbnails.
        mRecyclerView.addOnScrollListener(mListScrollListener);

        // getDimension returns pixels as a float; the int cast drops the fraction.
        mListItemDividerStart = (int) getContext().getResources().getDimension(
                R.dimen.list_divider_margin_start);
        mMultiListItemDividerStart = (int) getContext().getResources().getDimension(
                R.dimen.multilist_divider_margin_start);
        mListItemDivideEnd = (int) getContext().getResources().getDimension(
                R.dimen.list_divider_margin_end);
        mListPlayIconSize = (int) getContext().getResources().getDimension(
                R.dimen.list_play_icon_width_height);
        mGridPlayIconSize = (int) getContext().getResources().getDimension(
                R.dimen.grid_play_icon_width_heigth);
        // Built once here and shared by all holders.
        initAnimation();
    }

    @Override
    public int getItemCount() {
        return mFileList.size();
    }

    /**
     * An out-of-range position, such as a stale tag after a list swap or a negative value, returns
     * null after dumping the list to the log, so callers must check for null.
     */
    public FileMetadata getItemAt(int position) {
        try {
            return mFileList.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            for (int i = 0; i < mFileList.size(); i++) {
                FMLog.showFileInfo(TAG, i + ". " + mFileList.get(i).getFullPath());
            }

            return null;
        }
    }

    /**
     * Walks a clone so a concurrent swap of mFileList cannot break the loop, and returns the first
     * index whose item equals the file.
     */
    public int getPositionOf(FileMetadata file){
        int idx = 0;
        for(FileMetadata data : getFileList()){
            if(data.equals(file)){
                return idx;
            }
            idx++;
        }
        return -1;
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Keeps the reference it is given, so later in-place edits such as addFreqList also change the
     * caller's list.
     */
    protected void setFileList(ArrayList<FileMetadata> newFileList) {
        synchronized (mSyncLock) {
            mFileList = newFileList;
        }
    }

    public ArrayList<FileMetadata> getFileList() {
        // A shallow clone: the list can be iterated while the adapter edits its own, but the
        // FileMetadata objects are shared and check-state changes show through.
        return (ArrayList<FileMetadata>) mFileList.clone();
    }

    /**
     * Clears both lists in place without notifying RecyclerView; the caller must rebind.
     */
    protected void resetFileList() {
        mFileList.clear();
        mTempFileList.clear();
    }

    protected Context getContext() {
        return mContext;
    }

    public void setSearchFilter(boolean[] filterseach) {
        mSelectSearchFilter = filterseach;
    }

    public boolean[] getSearchFilter() {
        return mSelectSearchFilter;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    private void setPositionForContextMenu(int position) {
        mPositionForContext = position;
    }

    public int getPositionForContextMenu() {
        return mPositionForContext;
    }

    /**
     * Mode 1 re-inserts frequent rows if the subclass asks for them; modes 2 and 3 strip system
     * folders for fragment types 1 and 2; any other value is logged and leaves everything as it
     * was. A valid mode then shows check boxes only for mode 2 and clears all selections.
     */
    public void setViewMode(int viewMode) {
        switch (viewMode) {
            case 1:
                mViewMode = viewMode;
                if (needFreqList()) {
                    addFreqList();
                }
                break;
            case 2:
            case 3:
                mViewMode = viewMode;
                if (mFragmentType == 1 || mFragmentType == 2) {
                    removeSysOrFreqFolders(viewMode);
                }
                break;
            default:
                Log.w(TAG, "unknown View mode in content adapter : " + viewMode);
                return;
        }
        // setCheckBoxVisibility and setCheckSelectAll both call notifyDataSetChanged, so a mode
        // change rebinds more than once.
        setCheckBoxVisibility(viewMode == 2);
        setCheckSelectAll(false);
    }

    /**
     * Inserts each saved row at its own index in the saved list, so the original order is rebuilt
     * at the top. Example: for saved rows [H, A, B] with A already present, H goes in at 0, A is
     * skipped, and B still goes in at 2 because position advances for every saved row.
     */
    private void addFreqList() {
        synchronized (mSyncLock) {
            int position = 0;
            for (FileMetadata freqItem : mFreqFileList) {
                if (!mFileList.contains(freqItem)){
                    mFileList.add(position, freqItem);
                }
                position++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans a clone and removes matching rows from the live list under the lock, rechecking
     * contains in case the main list changed in between.
     */
    private void removeFrequencyList() {
        int index = 0;
        for (FileMetadata freqItem : getFileList()) {
            if (freqItem.isFrequentItem() || freqItem.isHeader()) {
                synchronized (mSyncLock) {
                    if(mFileList.contains(freqItem)) {
                        mFileList.remove(freqItem);
                    }
                }
            }
            // Counts every row examined, removed or not, so after six rows the scan stops and a
            // frequent row at index 6 or later stays.
            index++;

            // Only the leading items can belong to the frequent list
            if (index == 6) {
                break;
            }
        }
    }
    /**
     * Mode 2 removes directories whose full path is in the system-folder list, skipping frequent
     * and header rows and stopping at the first file. Mode 3 removes no folders. Both then drop
     * the frequent rows at the storage root for fragment type 1, while any other mode only
     * rebinds.
     */
    protected void removeSysOrFreqFolders(int viewMode) {
        switch (viewMode) {
            case 2:
                // The context is cast to Activity, so the adapter must be built with an Activity
                // for this path.
                ArrayList<String> targetFolders = StorageUtilApi.getSystemFolder((Activity)mContext);
                for (FileMetadata file : getFileList()) {
                    if (file.isFrequentItem() || file.isHeader()) {
                        continue;
                    }
                    if (file.getIsDir()) {
                        if (targetFolders.contains(file.getFullPath())) {
                            synchronized (mSyncLock) {
                                if(mFileList.contains(file)) {
                                    mFileList.remove(file);
                                }
                            }
                        }
                    } else {
                        // The scan assumes directories come before files in the list and stops at
                        // the first file it meets.
                        break;
                    }
                }
                break;
            case 3:
                break;
            default:
                notifyDataSetChanged();
                return;
        }
        if (StorageUtilApi.isRoot(getPath()) && mFragmentType == 1) {
            removeFrequencyList();
        }
        notifyDataSetChanged();
    }

    public boolean isDestinationMode() {
        return (getViewMode() == 3);
    }

    public boolean isSelectMode() {
        return (getViewMode() == 2);
    }

    public boolean isGridView() {
        return (getStyle() == 2);
    }

    public void setStyle(int style) {
        mViewStyle = style;
    }

    public int getStyle() {
        return mViewStyle;
    }

    public int getViewMode() {
        return mViewMode;
    }

    public boolean isInMultiWindowMode() {
        return mIsInMultiWindow;
    }

    /**
     * Matches attached children on the tag set at bind time, so only a row that is attached right
     * now can be updated; false means no such row or no holder.
     */
    private boolean updateThumbnailView(int pos, Bitmap newThumb, int icon) {
        // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager.
        LinearLayoutManager layout = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v.getTag() != null && pos == ((Integer) v.getTag()).intValue()) {
                FileItemViewHolder holder = (FileItemViewHolder) mRecyclerView.getChildViewHolder(v);
                if (holder == null) {
                    Log.w(TAG, "Can't find holder at " + pos );
                    return false;
                }
                if (icon == -1) {
                    holder.getThumbnailView().setImageBitmap(newThumb);
                } else {
                    holder.getThumbnailView().setImageResource(icon);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps one bitmap per position, the first to arrive, and evicts the oldest in arrival order
     * once full. Example: with 10 attached children the limit is 15, so a 16th position pushes out
     * the first one that was parked.
     */
    private void addBitmapToRetryList(int position, Bitmap thumb) {
        if (mBitmapRetryMap.containsKey(position)) {
            return;
        }
        // Retry cache is bounded to 1.5 times the number of attached children
        int maxSize = (int)(mRecyclerView.getLayoutManager().getChildCount() * 1.5f);
        if (mBitmapRetryMap.size() >= maxSize && mBitmapRetryList.size() > 0) {
            // remove(0) on the list removes by index and returns the oldest key.
            int key = mBitmapRetryList.remove(0);
            mBitmapRetryMap.remove(key);
        }
        mBitmapRetryMap.put(position, thumb);
        mBitmapRetryList.add(position);
    }
    protected void clearBitmapToRetryList(){
        if(mBitmapRetryMap != null){
            mBitmapRetryMap.clear();
        }
        if(mBitmapRetryList != null){
            mBitmapRetryList.clear();
        }
    }

    /**
     * A null argument is ignored and any earlier button is kept.
     */
    public void setTopButton(TopButtonLayout topButton) {
        if (topButton != null) {
            mTopButton = topButton;
            mTopButton.getTopButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(null != mRecyclerView) {
                        // Jumping to row 30 first keeps the smooth scroll short: from row 500 the
                        // list jumps to 30 and animates only those 30 rows up to 0.
                        if ((((LinearLayoutManager) (mRecyclerView.getLayoutManager())).findFirstVisibleItemPosition() > JUMP_POSITION_TOP_BUTTON)) {
                            mRecyclerView.scrollToPosition(JUMP_POSITION_TOP_BUTTON);
                        }
                        mRecyclerView.smoothScrollToPosition(0);
                    }
                }
            });
        }
    }

    private final int JUMP_POSITION_TOP_BUTTON = 30;
    private RecyclerView.OnScrollListener mListScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The context is cast to Activity to hide the soft keyboard once a drag starts in
            // search mode.
            if (mIsSearchMode && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                CommonUtilApi.hideKeyBoard((Activity) mContext);
            }
            // Runs on every state change, drag start, settle and idle alike, so parked thumbnails
            // get another chance as rows come into view.
            updateUnmatchedThumbnails();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mTopButton != null) {
                // While the Qslide flag is on, the button is left as it is.
                if (isQslideEnabled) {
                    return;
                }

                int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // findFirstCompletelyVisibleItemPosition returns NO_POSITION (-1) when no row is
                // fully visible, so that case hides the button too.
                if (position <=0) {
                    mTopButton.hide();
                }else if(!mTopButton.isShowing()){
                    mTopButton.show();
                }
            }
        }
    };

    /**
     * Rows that are still not attached stay parked for the next try.
     */
    private void updateUnmatchedThumbnails() {
        Iterator<Map.Entry<Integer, Bitmap>> iter = mBitmapRetryMap.entrySet().iterator();

        while(iter.hasNext()) {
            Map.Entry<Integer, Bitmap> entry = iter.next();
            if (updateThumbnailView(entry.getKey(), entry.getValue(), -1)) {
                iter.remove();
                // getKey returns an Integer, so this calls remove(Object) and removes the key by
                // value, not by index.
                mBitmapRetryList.remove(entry.getKey());
            }
        }
    }

    /**
     * Reports needAdditionalRefresh, which a load clears just before posting its list.
     */
    public boolean hasPendingRefresh() {
        return needAdditionalRefresh;
    }

    /**
     * Interrupting sets the old thread's cancel flag, so its reload check returns false and it
     * posts nothing; the new thread loads whatever getPath returns when it runs.
     */
    public void refresh() {
        if (mFileLoadThread != null && mFileLoadThread.isAlive()) {
            mFileLoadThread.interrupt();
        }
        mFileLoadThread = new FileLoadThread(getPath());
        mFileLoadThread.start();
    }

    /**
     * Cancels running thumbnail passes and drops queued thumbnail messages, so bitmaps from an
     * older pass do not land after the new pass starts.
     */
    public void updateThumbnails() {
        clearThumbnailThreads();
        mUIUpdateHandler.removeMessages(MSG_UPDATE_THUMBNAIL);

        ThumbnailLoadThread thumbnailThread = new ThumbnailLoadThread();
        thumbnailThread.start();
        synchronized (THUMBNAIL_SYNC_LOCK) {
            mThumbnailThreadList.add(thumbnailThread);
        }
    }

    private class FileLoadThread extends Thread {

        boolean isCanceled = false;
        /**
         * The path at request time, compared with the current path after loading to throw away
         * results for a folder the user has left.
         */
        String mDirectoryName;

        public FileLoadThread(String path) {
            super();
            mDirectoryName = path;
        }

        @Override
        public void interrupt() {
            super.interrupt();
            isCanceled = true;
        }

        @Override
        public void run() {
            FMLog.showFileInfo(TAG, "Start refresh list path = " + mDirectoryName);
            ArrayList<FileMetadata> newList = null;
            // Loads the current path, not mDirectoryName; the two are compared after loading.
            String path = getPath();

            // In recent-list mode the existence check, change detection, frequent capture and path
            // comparison are skipped, and the result is always posted.
            if (getRecentListMode() == true) {
                newList = loadFileList(path);
            } else {

                if (path == null) {
                    Log.i(TAG, "run: " + "path is null");
                    return;
                }

                File fileList = new File(path);
                // A missing folder is reported only for plain folder views; zip lists and search
                // type 1 go ahead and pass the missing path to loadFileList.
                if (!fileList.exists() && !mIsZipListFragment && !(mSearchType == 1)) {
                    FMLog.showFileInfo(TAG, "Wrong path : " + fileList.getAbsolutePath());
                    // Pending messages are dropped so no stale list or thumbnail lands after the
                    // invalid-path report.
                    mUIUpdateHandler.removeMessages(MSG_UPDATE_INVALID_PATH);
                    mUIUpdateHandler.removeMessages(MSG_UPDATE_THUMBNAIL);
                    mUIUpdateHandler.removeMessages(MSG_REPLACE_LIST);
                    mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_UPDATE_INVALID_PATH));
                    return;
                }
                newList = loadFileList(path);
                // When the contents match, the swap and the full rebind are skipped.
                if (!isReloadRequired(newList)) {
                    Log.d(TAG, "Don't update file list. No changes.");
                    return;
                }

                // Frequent and header rows are saved for addFreqList.
                synchronized (mSyncLock) {
                    mFreqFileList.clear();
                    for (FileMetadata file : newList) {
                        if (file.isFrequentItem() || file.isHeader()) {
                            mFreqFileList.add(file);
                        }
                    }
                }

                // Running thumbnail passes use positions in the old list, so they are cancelled
                // before the new list arrives.
                clearThumbnailThreads();

                if (!mDirectoryName.equals(getPath())) {
                    FMLog.showFileInfo(TAG, "Don't update list. Requested path : " + mDirectoryName + " / Current path : " + path);
                    return;
                }
            }

                // Drops thumbnail updates whose positions belong to the old list and any earlier
                // list not yet delivered, so only the newest list is applied.
                mUIUpdateHandler.removeMessages(MSG_UPDATE_THUMBNAIL);
                mUIUpdateHandler.removeMessages(MSG_REPLACE_LIST);

                needAdditionalRefresh = false;
                mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_REPLACE_LIST, newList));
        }

        /**
         * A null list or a cancelled load never reloads. Search mode always reloads. A language
         * change forces one reload in view modes 1 and 3 and then clears its flag. An empty list
         * always reloads so an emptied folder is shown. Otherwise the lists must match item by
         * item on size, date and path.
         */
        private boolean isReloadRequired(ArrayList<FileMetadata> newList) {
            if (newList == null || isCanceled) {
                Log.i(TAG, "isReloadRequired: newList is null or isCanceled is true");
                return false;
            } else if (mIsSearchMode && mSearchWord != null && mSearchWord.length() > -1) {
                return true;
            } else if (mIsLangChanged) {
                if (mViewMode == 3 || mViewMode == 1) {
                    mIsLangChanged = false;
                    return true;
                }
            }
            synchronized (mSyncLock) {
                if (newList.size() == 0 || newList.size() != mFileList.size()) {
                    return true;
                }
                for (int i = 0; i < newList.size(); i++) {
                    FileMetadata newFile = newList.get(i);
                    // Both lists have the same size at this point, so the index is valid in both.
                    FileMetadata item = mFileList.get(i);
                    // Checked on each item so a long comparison stops soon after a newer refresh
                    // cancels this one.
                    if (isCanceled) {
                        Log.i(TAG, "isReloadRequired:isCanceled = " + isCanceled);
                        return false;
                    }
                    if (isSameFile(newFile, item) == false) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Only size, modification date and full path count. Example: a file whose size goes from
         * 100 to 120 at the same path triggers a reload, while other changed metadata does not.
         */
        private boolean isSameFile(FileMetadata a, FileMetadata b) {
            return a.getSize() == b.getSize() && a.getDate() == b.getDate() && a.getFullPath().equals(b.getFullPath());
        }
    }

    /**
     * Unregisters the thumbnail and scroll callbacks first so no new work is queued, then empties
     * the lists, cancels thumbnail passes and calls ImageLoader.terminateAllTasks.
     */
    public void destroy() {
        mImageLoader.removeThumbnailUpdatedListener(mThumbnailUpdateListener);
        mRecyclerView.removeOnScrollListener(mListScrollListener);
        resetFileList();
        clearThumbnailThreads();
        ImageLoader.terminateAllTasks();
    }

    /**
     * interrupt is overridden without calling super, so cancelling only sets the flag, which is
     * checked after each thumbnail load. The loop walks from the first visible position up to and
     * including the last visible position. Header rows are skipped, and a null item ends the
     * run early.
     */
    private class ThumbnailLoadThread extends Thread {
        boolean isCanceled = false;

        public ThumbnailLoadThread() {
            super();
        }

        @Override
        public void interrupt() {
            isCanceled = true;
        }

        @Override
        public void run() {
            // A null RecyclerView ends the pass before it is ever removed from the thread list;
            // clearThumbnailThreads drops it later.
            RecyclerView listView = getRecyclerView();

            if (listView == null) {
                Log.d(TAG, "ThumbnailLoadThread &  recyclerView is null");

                 return;
            }

            int first;
            int last;

            try {
                LinearLayoutManager layoutManager = (LinearLayoutManager)listView.getLayoutManager();
                first = layoutManager.findFirstVisibleItemPosition();
                last = layoutManager.findLastVisibleItemPosition();
            } catch (Exception e) {
                Log.d(TAG, "ThumbnailLoadThread &  exception = "+e.toString());
                return;
            }
            // NO_POSITION means nothing is laid out, so the pass ends at once and removes itself.
            if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
                removeThumbnailThread(ThumbnailLoadThread.this);
                return;
            }
            // Both ends are inclusive: first 3 and last 9 give seven rows, each loaded in turn
            // unless it is a header.
            for (int position = first; position <= last; position++) {
                FileMetadata item = getItemAt(position);
                if (item == null) {
                    break;
                }
                if (!item.isHeader()) {
                    // Runs on this worker thread, so a subclass may load the bitmap synchronously
                    // here.
                    Bitmap thumb = loadItemThumbnail(mImageLoader, item);
                    if (thumb != null) {
                        // arg2 -1 tells the handler to set the bitmap; a null result sends nothing
                        // and the row keeps what bind put there.
                        mUIUpdateHandler.sendMessage(mUIUpdateHandler.obtainMessage(MSG_UPDATE_THUMBNAIL, position, -1, thumb));
                    }
                    if(isCanceled) break;
                }
            }
            removeThumbnailThread(ThumbnailLoadThread.this);
        }
    }

    /**
     * The list is emptied even for threads still running, so when they end their
     * removeThumbnailThread call finds nothing to remove.
     */
    private void clearThumbnailThreads() {
        synchronized (THUMBNAIL_SYNC_LOCK) {
            for (Thread thumbnailThread : mThumbnailThreadList) {
                if (thumbnailThread.isAlive()) {
                    thumbnailThread.interrupt();
                }
            }
            mThumbnailThreadList.clear();
        }
    }

    private void removeThumbnailThread(ThumbnailLoadThread thumbnailThread) {
        synchronized (THUMBNAIL_SYNC_LOCK) {
            if (mThumbnailThreadList.contains(thumbnailThread)) {
                mThumbnailThreadList.remove(thumbnailThread);
            }
        }

    }

    /**
     * The checked set shrinks to 0.8 over 200 ms, then from 200 ms grows by 1.07 over another 200
     * ms; a set multiplies its scales, so the thumbnail rests at 0.8 x 1.07 = 0.856 of full size,
     * held by fillAfter. All scales pivot on the view's centre.
     */
    private void initAnimation() {

        // true makes the children share the set's accelerate interpolator.
        mAnimationCheckedSet = new AnimationSet(true);
        mAnimationCheckedSet.setInterpolator(new AccelerateInterpolator());
        mAnimationCheckedSet.setFillAfter(true);
        ScaleAnimation aniScale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        aniScale.setDuration(200);

        ScaleAnimation aniScale2 = new ScaleAnimation(1.0f, 1.07f, 1.0f, 1.07f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        aniScale2.setDuration(200);
        aniScale2.setStartOffset(200);

        mAnimationCheckedSet.addAnimation(aniScale);
        mAnimationCheckedSet.addAnimation(aniScale2);


        // Same shape as the checked set but with zero durations and no offset, so a row bound
        // while checked shows the final 0.856 pose at once.
        mAnimationViewCheckedSet = new AnimationSet(true);
        mAnimationViewCheckedSet.setInterpolator(new AccelerateInterpolator());
        mAnimationViewCheckedSet.setFillAfter(true);
        aniScale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        aniScale.setDuration(0);

        aniScale2 = new ScaleAnimation(1.0f, 1.07f, 1.0f, 1.07f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        aniScale2.setDuration(0);
        aniScale2.setStartOffset(0);
        mAnimationViewCheckedSet.addAnimation(aniScale);
        mAnimationViewCheckedSet.addAnimation(aniScale2);


        // Grows from 0.8 back to full size over 100 ms when a grid item is unchecked.
        mAnimationUnCheckedSet = new AnimationSet(true);
        mAnimationUnCheckedSet.setInterpolator(new AccelerateInterpolator());
        mAnimationUnCheckedSet.setFillAfter(true);
        ScaleAnimation aniScale3 = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        aniScale3.setDuration(100);
        mAnimationUnCheckedSet.addAnimation(aniScale3);


    }

    /**
     * One inflated layout holds both the list and the grid sub-trees. The getters that choose by
     * isGridView read the adapter's style when called, not at bind time, and the size, date,
     * header, divider and check-layout getters always return list views.
     */
    public class FileItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLayoutList;
        private ImageView mThumbnailViewList;
        private ImageView mThumbnailDecoViewList;
        private TextView mFileNameViewList;
        private CheckBox mCheckBoxList;
        private TextView mFileSizeViewList;
        private TextView mFileLastModifiedViewList;
        private LinearLayout mItemLayoutList;
        private LinearLayout mHeaderLayoutList;
        private TextView mHeaderTextViewList;
        private FrameLayout mCheckLayoutList;
        private ImageView mDrmListIcon;
        private ImageView mListDividerLine;

        private LinearLayout mLayoutGrid;
        private ImageView mThumbnailViewGrid;
        private ImageView mThumbnailDecoViewGrid;
        private TextView mFileNameViewGrid;
        private CheckBox mCheckBoxGrid;
        private SquareLayout mSlayoutGrid;
        private ImageView mDrmGridIcon;

        /**
         * Each view is looked up once here and reused every time the holder is rebound.
         */
        public FileItemViewHolder(View v) {
            super(v);

            mLayoutList = (LinearLayout) v.findViewById(R.id.item_view_list);
            mThumbnailViewList = (ImageView) v.findViewById(R.id.thumbnail_view_list);
            mThumbnailDecoViewList = (ImageView) v.findViewById(R.id.thumbnail_deco_view_list);
            mFileNameViewList = (TextView) v.findViewById(R.id.file_name_view_list);
            mCheckBoxList = (CheckBox) v.findViewById(R.id.check_list);
            mFileSizeViewList = (TextView) v.findViewById((R.id.file_size_view_list));
            mFileLastModifiedViewList = (TextView) v.findViewById(R.id.date_view_list);
            mItemLayoutList = (LinearLayout) v.findViewById(R.id.item_layout_list);
            mHeaderLayoutList = (LinearLayout) v.findViewById(R.id.header_layout_list);
            mHeaderTextViewList = (TextView) v.findViewById(R.id.header_text_list);
            mCheckLayoutList = (FrameLayout) v.findViewById(R.id.checklayout_list);
            mDrmListIcon = (ImageView) v.findViewById(R.id.list_drm_icon);
            mListDividerLine = (ImageView) v.findViewById(R.id.list_divider_line);

            mLayoutGrid = (LinearLayout) v.findViewById(R.id.item_view_grid);
            mThumbnailViewGrid = (ImageView) v.findViewById(R.id.thumbnail_view_grid);
            mThumbnailDecoViewGrid = (ImageView) v.findViewById(R.id.thumbnail_deco_view_grid);
            mFileNameViewGrid = (TextView) v.findViewById(R.id.file_name_view_grid);
            mCheckBoxGrid = (CheckBox) v.findViewById(R.id.check_grid);
            mSlayoutGrid = (SquareLayout) v.findViewById(R.id.grid_frame);
            mDrmGridIcon = (ImageView) v.findViewById(R.id.grid_drm_icon);

        }

        public ImageView getThumbnailView() {
            return (isGridView() ? mThumbnailViewGrid : mThumbnailViewList);
        }

        public ImageView getThumbnailDecoView() {
            return (isGridView() ? mThumbnailDecoViewGrid : mThumbnailDecoViewList);
        }

        public TextView getFileNameView() {
            return (isGridView() ? mFileNameViewGrid : mFileNameViewList);
        }

        public ImageView getListDividerLine() {
            return mListDividerLine;
        }

        public CheckBox getCheckBox() {
            return (isGridView() ? mCheckBoxGrid : mCheckBoxList);
        }

        public TextView getFileSizeView() {
            return mFileSizeViewList;
        }

        public TextView getlastModifiedView() {
            return mFileLastModifiedViewList;
        }

        public LinearLayout getItemLayout() {
            return mItemLayoutList;
        }

        public LinearLayout getHeaderLayout() {
            return mHeaderLayoutList;
        }

        public TextView getHeaderTextView() {
            return mHeaderTextViewList;
        }

        public FrameLayout getCheckBoxLayout() {
            return mCheckLayoutList;
        }

        public SquareLayout getSqureLayout() {
            return mSlayoutGrid;
        }

        public ImageView getListDrmIcon() {
            return mDrmListIcon;
        }

        public ImageView getGridDrmIcon() {
            return mDrmGridIcon;
        }
    }

    @Override
    public FileItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.content_file_item, parent, false);
        return new FileItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileItemViewHolder fHolder = (FileItemViewHolder) holder;
        FileMetadata file = getItemAt(position);
        // The position at bind time; every handler reads it back to find the row's FileMetadata.
        fHolder.itemView.setTag(position);
        fHolder.itemView.setOnClickListener(mItemClickListenerInternal);
        fHolder.itemView.setOnLongClickListener(mItemLongClickListenerInternal);
        fHolder.itemView.setOnTouchListener(mItemTouchListenerInternal);
        // In multi-window mode the context-menu listener is attached only for zip lists.
        if (!isInMultiWindowMode() || mIsZipListFragment == true) {
           fHolder.itemView.setOnCreateContextMenuListener(mOnCreateContextMenuListenerInternal);
        }

        // Highlighting needs search mode, a non-empty word and view mode 1; otherwise the plain
        // name is shown.
        if (mIsSearchMode == true && mSearchWord != null && mSearchWord.length() > 0 && getViewMode() == 1) {
            highLightSearchText(file, fHolder);
        } else {
            fHolder.getFileNameView().setText(file.getName());
        }
        fHolder.getFileNameView().setEnabled(true);
        mImageLoader.setStyle(getStyle());
        // Folders and paths that StorageUtilApi.isCNASRootPath accepts get a predefined icon;
        // non-cloud videos and .dmb files get a play overlay sized for the style; DRM files get
        // their own icon; anything else gets none.
        if (file.getIsDir() || StorageUtilApi.isCNASRootPath(file.getFullPath())) {
            fHolder.getThumbnailDecoView().setImageResource(mImageLoader
                    .displayPredefinedIcon(file.getFullPath()));
        } else if ((!file.getIsCloudFile() && file.getMimeType() != null
                && file.getMimeType().startsWith("video"))
                || file.getName().toLowerCase().endsWith(".dmb")) {
            if (isGridView()) {
                // The layout params are changed in place, before the view's next layout pass.
                fHolder.getThumbnailDecoView().getLayoutParams().height = mGridPlayIconSize;
                fHolder.getThumbnailDecoView().getLayoutParams().width = mGridPlayIconSize;
                fHolder.getThumbnailDecoView().setImageResource(R.drawable.ic_grid_playlist_play);
            } else {
                fHolder.getThumbnailDecoView().getLayoutParams().height = mListPlayIconSize;
                fHolder.getThumbnailDecoView().getLayoutParams().width = mListPlayIconSize;
                fHolder.getThumbnailDecoView().setImageResource(R.drawable.ic_playlist_play);
            }
        } else if (file.isDRMFile()) {
            fHolder.getThumbnailDecoView().setImageResource(mImageLoader.displayPredefinediconforDrmfiles(file.getFullPath()));
        } else {
            // Resource 0 clears the overlay so a recycled holder does not keep the previous row's
            // icon.
            fHolder.getThumbnailDecoView().setImageResource(0);
        }

        if (mIsZipListFragment && !mIsZipRunningActivity && !isSelectMode()) {
            zipListModeView(fHolder, file, position);
        }

        // Called on the main thread during bind; a null bitmap clears the thumbnail until a worker
        // thread delivers one.
        Bitmap thumb = loadItemThumbnail(mImageLoader, file);
        fHolder.getThumbnailView().setImageBitmap(thumb);
        // Headers always use the list layout, even in grid style.
        if (isGridView() && !file.isHeader()) {
            fHolder.mLayoutList.setVisibility(View.GONE);
            fHolder.mLayoutGrid.setVisibility(View.VISIBLE);
            bindGridItemView(fHolder, file, position);
        } else {
            fHolder.mLayoutList.setVisibility(View.VISIBLE);
            fHolder.mLayoutGrid.setVisibility(View.GONE);
            bindListItemView(fHolder, file, position);
        }
        // Runs after the list or grid bind so these check-box settings override the visibility set
        // there.
        if (isSelectMode()) {
            settingViewForCheckBox(fHolder, file, position);
            updateMultiSelectListModeView(fHolder, file);
        }
        fHolder.itemView.setContentDescription(prepareContentDescription(fHolder, file, getStyle()));
    }

    /**
     * Matches case-insensitively by lowercasing both strings and highlights only the first match,
     * in accent colour and bold, on the name as written. Example: word "doc" in "MyDocs.txt"
     * matches from index 2 to 5, so "Doc" is styled.
     */
    private void highLightSearchText(FileMetadata file, FileItemViewHolder fHolder) {
        String searchWord = mSearchWord.toLowerCase();
        String fileName = file.getName().toLowerCase();
        int start = fileName.indexOf(searchWord);
        int end = start + searchWord.length();
        if ((-1 != start) && (-1 != end)) {
            SpannableString highlightedName = new SpannableString(file.getName());

            highlightedName.setSpan(
                    new ForegroundColorSpan(getContext().getColor(R.color.app_accent_color)),
                    start, end, 0);
            highlightedName.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
            fHolder.getFileNameView().setText(highlightedName);

        } else {
            fHolder.getFileNameView().setText(file.getName());
        }
    }

    private void settingViewForCheckBox(FileItemViewHolder holder, FileMetadata file, int position) {
        // The tag lets mCheckedChangedListener find the row.
        holder.getCheckBox().setTag(position);
        holder.getCheckBox().setVisibility(View.VISIBLE);
        // The listener is attached before setChecked, so when a recycled box's state differs it
        // fires during bind, writing the same value back to the item and reporting the count
        // again.
        holder.getCheckBox().setOnCheckedChangeListener(mCheckedChangedListener);
        holder.getCheckBox().setChecked(file.isChecked());
    }

    private void zipListModeView(FileItemViewHolder holder, FileMetadata file, int position) {
        // Outside select mode, files in a zip listing are drawn disabled, while all rows still get
        // a check box.
        if (!file.getIsDir()) {
            holder.getFileNameView().setEnabled(false);
            if (!isGridView()) {
                holder.getFileSizeView().setEnabled(false);
                holder.getlastModifiedView().setEnabled(false);
            }
        }
        settingViewForCheckBox(holder, file, position);
    }

    private void bindGridItemView(FileItemViewHolder holder, FileMetadata file, int position) {
        // Folders get a frameless background and files a framed one.
        holder.getSqureLayout().setBackgroundResource(
                (file.getIsDir() ? R.drawable.selector_grid_bg_no_frame
                        : R.drawable.selector_grid_bg));
        holder.getCheckBox().setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
        if (isSelectMode()) {
            // true takes the bind path: checked cells go straight to their final pose and
            // unchecked cells only lose the selected background.
            setGridViewAnimation(file.isChecked(), holder, true);
                }
        setDRMIcon(holder, file);
        }

    private void bindListItemView(FileItemViewHolder holder, FileMetadata file, int position) {
        // Copies the divider's current params so only the margins change.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.getListDividerLine().getLayoutParams());
        if (!file.isHeader()) {
            holder.getItemLayout().setVisibility(View.VISIBLE);
            holder.getHeaderLayout().setVisibility(View.GONE);

            holder.getFileSizeView().setVisibility(file.getIsDir() ? View.INVISIBLE : View.VISIBLE);
            holder.getFileSizeView().setText(
                    UtilApi.getFileSizeFormat(file.getSize(), getContext()));
            holder.getFileSizeView().setEnabled(true);
            holder.getlastModifiedView().setText(file.getDateFormat(mContext));
            holder.getlastModifiedView().setContentDescription(ResourcesUtilApi.getFileDateMediumFormat(mContext, file.getDate()));
            holder.getlastModifiedView().setEnabled(true);
            holder.getCheckBoxLayout().setVisibility(
                    isSelectMode() ? View.VISIBLE : View.GONE);
            holder.getListDividerLine().setVisibility(View.VISIBLE);
            if (UtilApi.isRTLLanguage()) {
                // For right-to-left text the end margin goes on the left and the start margin on
                // the right.
                params.setMargins(mListItemDivideEnd, 0, isSelectMode() ? mMultiListItemDividerStart : mListItemDividerStart, 0);
            } else {
                params.setMargins(isSelectMode() ? mMultiListItemDividerStart : mListItemDividerStart, 0, mListItemDivideEnd, 0);
            }
            holder.getListDividerLine().setLayoutParams(params);
            holder.getListDividerLine().setBackgroundColor(getContext().getColor(R.color.list_divider_color));
            if(file.isFrequentItem()){
                // Hides the divider under the frequent row whose position is two less than the
                // saved list's size. Example: with 5 saved rows the divider at position 3 is
                // hidden.
                if (mFreqFileList != null && (mFreqFileList.size() - 2) == position) {
                    holder.getListDividerLine().setVisibility(View.GONE);
                }
            }
            setDRMIcon(holder, file);
            } else {
            // Headers hide the item layout and get a full-width divider in the header colour.
            holder.getItemLayout().setVisibility(View.GONE);
            holder.getHeaderLayout().setVisibility(View.VISIBLE);
            params.setMargins(0, 0, 0, 0);
            holder.getListDividerLine().setLayoutParams(params);
            holder.getListDividerLine().setBackgroundColor(getContext().getColor(R.color.header_divider_color));
            bindViewOfHeader(holder, file);
            }
        }

    /**
     * Starts from the name text actually shown; list style adds the size (files only) and the
     * medium date, and select mode adds the checked or unchecked string.
     */
    private String prepareContentDescription(final FileItemViewHolder holder
            , final FileMetadata file, final int style ){
        String content= holder.getFileNameView().getText().toString();
        if (style == 1) {
            content = content + ", "+
                    (file.getIsDir() ?
                            "" : (UtilApi.getFileSizeFormat(file.getSize(), getContext()) + ", "))
                    + ResourcesUtilApi.getFileDateMediumFormat(mContext, file.getDate());
        }

        if (isSelectMode()) {
            if(holder.getCheckBox().isChecked()){
                content = content + ", " + getContext().getString(R.string.sp_checked);
            }
            else{
                content = content + ", " + getContext().getString(R.string.sp_unchecked);
            }
        }
        return content;
    }

    private void setDRMIcon(FileItemViewHolder holder, FileMetadata file) {
        // Non-DRM rows get INVISIBLE, not GONE, so the icon's space is kept and the row layout
        // does not shift.
        if (file.isDRMFile()) {
            if (isGridView()) {
                holder.getGridDrmIcon().setVisibility(View.VISIBLE);
                holder.getGridDrmIcon().setImageResource(ResourcesUtilApi.getDrmIcon(LGDrmHelper.getDrmTypeByFileName(file.getFullPath()), mViewStyle));
            } else {
                holder.getListDrmIcon().setVisibility(View.VISIBLE);
                holder.getListDrmIcon().setImageResource(ResourcesUtilApi.getDrmIcon(LGDrmHelper.getDrmTypeByFileName(file.getFullPath()), mViewStyle));
            }
        } else {
            if (isGridView()) {
                holder.getGridDrmIcon().setVisibility(View.INVISIBLE);
            } else {
                holder.getListDrmIcon().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns null when the row is not laid out.
     */
    public View getViewFromItemPosition(int position) {
        LinearLayoutManager layout = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        View v = layout.findViewByPosition(position);

        if (v != null && v.getTag() != null) {
            Log.d(TAG, "find view by position : " + ((Integer) v.getTag()).intValue());
        } else {
            Log.d(TAG, "view is null : " + position);
        }
        return v;
    }

    private void updateMultiSelectListModeView(FileItemViewHolder holder, FileMetadata file) {
        // In file-only selection, directories lose their check box and their text is drawn
        // disabled.
        if (getFileOrFolderMode() == 3 && file.getIsDir()) {
            holder.getCheckBox().setVisibility(View.GONE);
            holder.getFileNameView().setEnabled(false);
            if (!isGridView()) {
                holder.getFileSizeView().setEnabled(false);
                holder.getlastModifiedView().setEnabled(false);
            }
        }
    }

    private void bindViewOfHeader(FileItemViewHolder holder, FileMetadata item) {
        // A null tag makes every internal handler ignore the header; the touch listener stays
        // attached but returns at once on the null tag.
        holder.itemView.setTag(null);
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnCreateContextMenuListener(null);

        holder.itemView.setClickable(false);
        holder.getCheckBox().setOnClickListener(null);

        holder.getHeaderTextView().setText(item.getName());
        holder.getHeaderTextView().setAllCaps(true);
        holder.getThumbnailView().setImageDrawable(null);
     }

    /**
     * contains uses equals, so a listener equal to one already added is refused.
     */
    public void addItemClickListener(IOnItemClickListener listener) {
        if (mItemClickListenerList.contains(listener)) {
            Log.w(TAG, "listener already exist.");
            return;
        }
        mItemClickListenerList.add(listener);
    }

    public void setOnCreateContextMenuListener(IOnCreateContextMenuListener createContextMenuListener) {
        mCreateContextMenuListener = createContextMenuListener;
    }

    public void setOnTouchItemListener(IOnTouchItemListener onTouchItemListener) {
        mOnTouchItemListener = onTouchItemListener;
    }

    public void removeItemClickListener(IOnItemClickListener listener) {
        if (!mItemClickListenerList.contains(listener)) {
            Log.w(TAG, "listener is not exist.");
            return;
        }
        mItemClickListenerList.remove(listener);
    }

    public void addItemLongClickListener(IOnItemLongClickListener listener) {
        if (mItemLongClickListenerList.contains(listener)) {
            Log.w(TAG, "listener already exist.");
            return;
        }
        mItemLongClickListenerList.add(listener);
    }

    public void setOnItemCountChangedListener(OnItemCountChangedListener listener) {
        mDataChangedListener = listener;
    }

    public void removeItemLongClickListener(IOnItemLongClickListener listener) {
        if (!mItemLongClickListenerList.contains(listener)) {
            Log.w(TAG, "listener is not exist.");
            return;
        }
        mItemLongClickListenerList.remove(listener);
    }

    public void setIsInMultiWindowMode(boolean isInMultiWindowMode) {
        // Also passes the flag to FMSystem.setMultiWindowMode.
        mIsInMultiWindow = isInMultiWindowMode;
        FMSystem.setMultiWindowMode(isInMultiWindowMode);
    }

    public void setZipFilePath(String Path) {
        mFileFullPath = Path;
    }

    public String getZipFilePath() {
        return mFileFullPath;
    }

    public void setSearchWord(String searchWord) {
        // null is ignored and the previous word is kept.
        if (searchWord != null) {
            mSearchWord = searchWord;
        }
    }

    public String getSearchWord() {
        return mSearchWord;
    }

    public void setRecentListMode(boolean on) {
        mIsRecentListMode = on;
    }

    public boolean getRecentListMode() {
        return mIsRecentListMode;
    }

    private void setGridViewAnimation(boolean chkStatus, FileItemViewHolder holder, boolean inflate) {
        // Does nothing unless the grid is showing in select mode; inflate is true on the bind path
        // and false for a user toggle.
        if (isGridView() && getViewMode() == 2) {
            if (chkStatus) {
                setAnimationForCheckedItems(holder, inflate);
            } else {
                clearAnimation(holder, inflate);
            }
        }
    }

    private void clearAnimation(FileItemViewHolder holder, boolean inflate) {
        // Only a user toggle plays the unchecked scale; on bind just the selected background is
        // removed.
        if (inflate == false) {
            holder.getThumbnailView().startAnimation(mAnimationUnCheckedSet);
        }
        if (holder.getSqureLayout() != null) {
            holder.getSqureLayout().setBackgroundResource(0);
        }
    }

    private void setAnimationForCheckedItems(final FileItemViewHolder holder, final boolean inflate) {
        // On bind the instant checked pose is posted, so it starts on a later main-loop turn
        // instead of inside onBindViewHolder.
        if (inflate) {
            final View targetView = holder.getThumbnailView();
            holder.getThumbnailView().post(new Runnable() {
                @Override
                public void run() {
                    targetView.startAnimation(mAnimationViewCheckedSet);
                }
            });
        } else {
            holder.getThumbnailView().startAnimation(mAnimationCheckedSet);
        }
        if (holder.getSqureLayout() != null) {
            holder.getSqureLayout().setBackgroundResource(R.drawable.grid_selector);
        }
    }

    /**
     * Receives the number of checked items after each toggle or select-all.
     */
    public interface OnSelectedItemChangedListener {

        void onChange(int count);

    }

    public void setOnSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        mSelectedItemChangedListener = listener;
    }

    /**
     * Changes attached children right away by child index, covering last - first + 1 children,
     * then rebinds everything. Example: first 4 and last 12 cover child indexes 0 to 8.
     */
    private void setCheckBoxVisibility(boolean visible) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return;
        }

        int childCount = last - first + 1;
        for (int i = 0; i < childCount; i++) {
            View child = getRecyclerView().getChildAt(i);
            if (child == null) {
                Log.w(TAG, "Can't set checkbox visibility. Child view (" + i + ") is null.");
                continue;
            }
            FileItemViewHolder holder = (FileItemViewHolder) getRecyclerView().getChildViewHolder(child);
            if (isGridView()) {
                holder.getCheckBox().setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                holder.getCheckBoxLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            Log.w(TAG, "set checkbox visibility. (" + (first + i) + ")");
        }
       notifyDataSetChanged();
    }

    /**
     * Returns before touching anything when no row is laid out, so selections on a list with no
     * visible rows are left as they are.
     */
    public void setCheckSelectAll(boolean checkValue) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return;
        }

        setCheckStatusAll(checkValue);
        notifyDataSetChanged();
        invokeSelectedItemChangedListener();
    }

    private boolean itemIsDirAtPos(int position) {
        FileMetadata item = getItemAt(position);
        if (item != null) {
            return item.getIsDir();
        }
        return false;
    }

    /**
     * In file-only mode directories are skipped, so select-all never checks a folder.
     */
    private void setCheckStatusAll(boolean state) {
        if (!mFileList.isEmpty()) {
            for (int i = 0; i < getItemCount(); i++) {
                if (getFileOrFolderMode() == 3 && itemIsDirAtPos(i)) {
                    continue;
                }
                FileMetadata file = getItemAt(i);
                file.setChecked(state);
            }
        }
    }

    public void invokeSelectedItemChangedListener() {
        if (mSelectedItemChangedListener != null) {
            mSelectedItemChangedListener.onChange(getSelectedItemCount());
        }
    }

    /**
     * Scans the whole list on every call.
     */
    public int getSelectedItemCount() {
        int selectedCount = 0;

        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).isChecked() == true) {
                selectedCount++;
            }
        }

        return selectedCount;
    }

    /**
     * Called for each click outside select mode with the clicked view and its item.
     */
    public interface IOnItemClickListener {

        public void onItemClickListener(View v, FileMetadata item);
    }
    /**
     * Called when a row's context menu is built, after its position has been recorded.
     */
    public interface IOnCreateContextMenuListener {
        void mOnCreateContextMenuListener(ContextMenu menu, View v, FileMetadata item);
    }
    /**
     * Receives every touch on an item while the Qslide flag is on.
     */
    public interface IOnTouchItemListener {
        public void mOnTouchItemListener(View v, FileMetadata item, MotionEvent event);
    }


    /**
     * Gets the last touch point in the item view's coordinates along with the item.
     */
    public interface IOnItemLongClickListener {

        public boolean onItemLongClickListener(View v, FileMetadata item, float touchedX,
                float touchedY);

    }

    /**
     * onChange follows each list swap; onInvalidPathChange follows a load of a missing folder.
     */
    public interface OnItemCountChangedListener {

        public void onChange();
        public void onInvalidPathChange();
    }
    /**
     * Rebuilds the selection from the checked flags in list order.
     */
    public void setSelectedFileAsList() {
        mSelectedFileList.clear();
        for(int i =0; i< getItemCount(); i++){
            if(getItemAt(i).isChecked()){
                mSelectedFileList.add(getItemAt(i));
            }
        }
    }

    public void setSelectedSingleFileRemove() {
        // Selects the first row alone, whatever it is; an empty list leaves the selection empty.
        mSelectedFileList.clear();
        if(getItemCount() > 0) {
            mSelectedFileList.add(getItemAt(0));
        }
    }
    /**
     * Replaces the selection with the one file the context menu was opened on.
     */
    public void setSelectedFileItemContextMenu(FileMetadata selectedFile){
        mSelectedFileList.clear();
        mSelectedFileList.add(selectedFile);
    }

    public ArrayList<FileMetadata> getSelectedFileAsList(){
        return mSelectedFileList;
    }

    public void setHiddenMode(int hidden) {
        mHiddenMode = hidden;
    }

    public int getHiddenMode() {
        return mHiddenMode;
    }

    public void setSortMode(int mode) {
        mSortMode = mode;
    }

    public int getSortMode() {
        return mSortMode;
    }

    public int getFileOrFolderMode() {
        return mFileOrFolderMode;
    }

    public void setFileOrFolderMode(int mode) {
        mFileOrFolderMode = mode;
    }

    public void setZipRunningActivity(boolean state) {
        mIsZipRunningActivity = state;
    }

    public int getFileCountInCurFolder() {

        ArrayList<FileMetadata> listData = getFileList();

        int size = listData.size();
        if (size == 0) return size;

        int count = 0;

        for(FileMetadata fileMetadata : listData){
            if (fileMetadata.getIsDir()) {
                continue;
            }
            count++;

        }

        return count;
    }

    /**
     * Counts directory entries over a clone of the current list.
     */
    public int getFolderCountInCurFolder() {
        ArrayList<FileMetadata> listData = getFileList();

        int size = listData.size();
        if (size == 0) return size;

        int count = 0;
        for(FileMetadata fileMetadata : listData){
            if (fileMetadata.getIsDir()) {
                count++;
            }
        }
        return count;
    }

    /**
     * While the flag is on, top-button updates stop and touches go to mOnTouchItemListener.
     */
    public boolean setQslide(boolean mIsEnabled) {
        isQslideEnabled = mIsEnabled;
        return mIsEnabled;
    }

    public void setSearchFragment(boolean mIsEnabled) {
        mIsSearchMode = mIsEnabled;
    }

    public boolean setPicker(boolean mIsEnabled) {
        isPickerEnabled = mIsEnabled;
        return mIsEnabled;
    }

    public boolean setZipFragment(boolean mIsEnabled) {
        mIsZipListFragment = mIsEnabled;
        return mIsEnabled;
    }

    /**
     * The next reload check in view mode 1 or 3 forces a reload and clears this flag.
     */
    public void setLangChanged(boolean islang) {
        mIsLangChanged = islang;
    }

    /**
     * Stored by reference; resetFileList later clears the caller's list in place.
     */
    public void setTempFileList(ArrayList<FileMetadata> FileList) {
        mTempFileList = FileList;
    }

    protected ArrayList<FileMetadata> getTempFileList() {
        return (ArrayList<FileMetadata>) mTempFileList.clone();
    }

    public void setSearchType(int type) {
        mSearchType = type;
    }

    protected int getSearchType() {
        return mSearchType;
    }

    public void setIsInPreviewMode(boolean IsInPreviewMode) {
        mIsInPreviewMode = IsInPreviewMode;
    }
    public void setContextMenuIsOpen(boolean isOpen) {
        mContextMenuEnabled = isOpen;
    }
}
