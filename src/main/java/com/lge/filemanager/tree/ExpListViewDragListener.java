/*
 * Handles dragging the checked files in DualWindowUtilApi.sCheckedItems onto folders in the
 * storage tree's expandable list. At drag start it reads the four section expansion preferences,
 * then expands group 1 and collapses group 2. While the pointer hovers, it counts location events;
 * after more than 30 it highlights the row under the pointer, scrolls near the edges and expands a
 * collapsed folder. On drop it maps the row to a folder path and starts a MoveAction or
 * CopyAction. At drag end it clears the highlight and writes the saved preferences back.
 * Throughout, list positions become indexes into mExpListViewfiles by subtracting 3.
 */
package com.lge.filemanager.tree;

import android.content.ClipData;
import android.content.Context;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.action.CopyAction;
import com.lge.filemanager.contents.action.MoveAction;

import java.util.ArrayList;

class ExpListViewDragListener implements View.OnDragListener, CopyAction.IProgressDialogDismiss {

    private static final String TAG = ExpListViewDragListener.class.getName();

    private ExpandableListView mExpListView;
    /**
     * mOldView is the row currently highlighted as a drop target, or null; drag exit and drag end
     * clear it.
     */
    private TextView mOldTextView;
    private View mOldView;
    /**
     * List position of the last row acted on. Drag end resets it to 0; drag exit keeps it.
     */
    private int mOldPosition;
    private StorageAdapter mExpandableListViewAdapter;
    /**
     * These four states are read at drag start and written back at drag end.
     */
    private boolean mLibrary_State = false;
    private boolean mCloud_State = false;
    private boolean mStorage_State = false;
    private boolean mRecent_State = false;
    /**
     * True only between a drag start that had checked items and the next drag end, so preferences
     * are written back only after they were read.
     */
    private boolean mStatesSaved = false;
    /**
     * Counts location events since the last row was acted on. Drag exit and drag end also reset
     * it.
     */
    private int mDragCounter = 0;
    private View mView;
    private Animation mAnim;
    /**
     * After each multi-file drop, mMenuOperation is set to mResetMenuOperationToDefault, which is
     * -1.
     */
    private int mMenuOperation = -1;
    private int mResetMenuOperationToDefault = -1;
    /**
     * A value of 2 makes a drop ask the callback to close the dual window.
     */
    private int mSetViewMode = 0;
    private Context mContext;
    private TreeFragmentCallBack mTreeFragmentCallBack;

    /**
     * setDragSelectedPath is called only for multi-file drops. sendUpdatedPathAfterDrag is called
     * for every drop that starts an action.
     */
    public interface TreeFragmentCallBack {
        void sendUpdatedPathAfterDrag(String srcPath, String dstPath, boolean isCloseDualWindow);
        void setDragSelectedPath(String path);
    }

    ExpListViewDragListener(Context context, ExpandableListView mExpListView,
                            StorageAdapter expandableListViewAdapter,
                            TreeFragmentCallBack treeFragmentCallBack) {
        mContext = context;
        this.mExpListView = mExpListView;
        mExpandableListViewAdapter = expandableListViewAdapter;
        mAnim = AnimationUtils.loadAnimation(mContext, R.anim.zoom_in);
        mTreeFragmentCallBack = treeFragmentCallBack;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        final int action = dragEvent.getAction();

        // Returning true from ACTION_DRAG_STARTED keeps this view receiving the drag's later
        // events, even when nothing is checked.
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                return handleActionDragStart();

            case DragEvent.ACTION_DRAG_ENDED:
                // Reset before the end handler so the next drag counts from zero and a row is not
                // treated as already acted on.
                mDragCounter = 0;
                mOldPosition = 0;
                handleActionDragEnd();
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                mDragCounter = 0;
                handleActionDragExit();
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // With nothing checked, location events are ignored, so no highlighting or
                // auto-expanding happens.
                if (!(DualWindowUtilApi.sCheckedItems.size() > 0)) {
                    return true;
                }

                // The counter is incremented before the handler, so its more-than-30 test includes
                // this event.
                mDragCounter++;
                handleActionDragLoc(dragEvent);
                return true;

            case DragEvent.ACTION_DROP:
                return handleActionDrop(dragEvent);

            default:
                break;
        }

        return true;
    }

    private boolean handleActionDragStart() {
        if (!(DualWindowUtilApi.sCheckedItems.size() > 0)) {
            return true;
        }

        mLibrary_State = PreferenceUtil.getBooleanOnSharedPreferences(mContext, "library_expanded");
        mCloud_State = PreferenceUtil.getBooleanOnSharedPreferences(mContext, "cloud_expanded");
        mStorage_State = PreferenceUtil.getBooleanOnSharedPreferences(mContext, "storage_expanded");
        mRecent_State = PreferenceUtil.getBooleanOnSharedPreferences(mContext, "recent_expanded");
        mStatesSaved = true;
        // The states are read before groups 1 and 2 change so drag end can restore the expansion
        // as it was.
        mExpListView.expandGroup(1);
        mExpListView.collapseGroup(2);

        return true;
    }

    private boolean handleActionDrop(DragEvent dragEvent) {
        if (!(DualWindowUtilApi.sCheckedItems.size() > 0)) {
            return true;
        }

        String dstPath = null;
        try {
            if (mExpListView != null) {

                // Position 1 is ignored. From position 3 on, the row maps to index pos-3; for
                // example, position 5 is index 2. Positions 0, 2 and INVALID_POSITION (-1) give a
                // negative index, so get throws, the catch logs it and the drop does nothing.
                final int pos = mExpListView.pointToPosition((int) dragEvent.getX(), (int)dragEvent.getY());
                if (pos == 1) {
                    return true;
                }

                if (mExpandableListViewAdapter.mExpListViewfiles != null &&
                        mExpandableListViewAdapter.mExpListViewfiles.get(pos-3) != null) {
                    dstPath = mExpandableListViewAdapter.mExpListViewfiles.get(pos-3).getFullPath();
                }
            }

            if (dstPath != null) {
                handleFilesCopyMoveAction(dstPath, dragEvent);
            }
        } catch (Exception e) {
            Log.e(TAG,"ExpandListView action drop exception"+ e.toString());
        }

        return true;
    }

    private boolean handleFilesCopyMoveAction(String dstPath, DragEvent dragEvent) {
        int itemCount = DualWindowUtilApi.sCheckedItems.size();
        // Relies on the list being non-empty, which callers check before calling. The first item's
        // parent is taken as the source folder for all items.
        String srcPath = UtilApi.getParentDir(DualWindowUtilApi.sCheckedItems.get(0).getFullPath());

        if (itemCount > 0) {
            String dragInfo = null;
            ClipData cd = dragEvent.getClipData();
            // The second clip item's text, when present, marks a multi-select move or copy;
            // otherwise dragInfo is empty.
            if (cd != null && cd.getItemCount() > 1 && cd.getItemAt(1).getText() != null) {
                dragInfo = cd.getItemAt(1).getText().toString();
            } else {
                dragInfo = "";
            }

            boolean isCloseDualWindow = getViewMode() == 2 ? true : false;

            // Example: one checked file with no drag info uses the single-file rule below. Two
            // checked files with empty info match no branch, so nothing is started.
            if (itemCount == 1 && dragInfo.isEmpty()) {
                handleSingleFileCopyOrMoveAction(srcPath, dstPath, isCloseDualWindow);
            } else if ("dualwindow_multiselect_moveAction".equals(dragInfo)) {
                handleMultiFileMoveAction(srcPath, dstPath, isCloseDualWindow);
            } else if ("dualwindow_multiselect_copyAction".equals(dragInfo)) {
                handleMultiFileCopyAction(srcPath, dstPath, isCloseDualWindow);
            }
        }
        return true;
    }

    private void handleMultiFileMoveAction(String srcPath, String dstPath, boolean isCloseDualWindow) {
        new MoveAction(mContext, DualWindowUtilApi.sCheckedItems,
                dstPath, FMSystem.getRunningHandler());
        // The destination is marked selected before the path update is sent.
        mTreeFragmentCallBack.setDragSelectedPath(dstPath);
        mTreeFragmentCallBack.sendUpdatedPathAfterDrag(srcPath, dstPath, isCloseDualWindow);
        setMenuOperation(mResetMenuOperationToDefault);
    }

    private void handleMultiFileCopyAction(String srcPath, String dstPath, boolean isCloseDualWindow) {
        new CopyAction(mContext, DualWindowUtilApi.sCheckedItems,
                dstPath, FMSystem.getRunningHandler());
        mTreeFragmentCallBack.setDragSelectedPath(dstPath);
        mTreeFragmentCallBack.sendUpdatedPathAfterDrag(srcPath, dstPath, isCloseDualWindow);
        setMenuOperation(mResetMenuOperationToDefault);
    }

    private void handleSingleFileCopyOrMoveAction(String srcPath, String dstPath, boolean isCloseDualWindow) {
        // On the same file system a single item is moved; across file systems it is copied, so the
        // original stays in place.
        if (StorageUtilApi.isSameFileSystem(dstPath, srcPath)) {
            new MoveAction(mContext, DualWindowUtilApi.sCheckedItems,
                    dstPath, FMSystem.getRunningHandler());
        } else {
            new CopyAction(mContext, DualWindowUtilApi.sCheckedItems,
                    dstPath, FMSystem.getRunningHandler());
        }
        mTreeFragmentCallBack.sendUpdatedPathAfterDrag(srcPath, dstPath, isCloseDualWindow);
    }

    /**
     * Unlike drag end, this keeps mOldPosition and does not restore preferences.
     */
    private void handleActionDragExit() {
        if (mOldView != null) {
            mOldView.clearAnimation();
            mOldView.setBackgroundColor(0);
            // Puts the previous row's text back to the normal style after it lost the highlight.
            mOldTextView = (TextView) mOldView.findViewById(R.id.row_ListItem);
            mOldTextView.setTextAppearance(mContext, R.style.general_expandlist1_white);
            mExpandableListViewAdapter.notifyDataSetChanged();
            mOldView = null;
        }
    }

    private void handleActionDragEnd () {
        Log.i(TAG, "handleActionDragEnd");
        if (mOldView != null) {
            mOldView.clearAnimation();
            mOldView.setBackgroundColor(0);
            mOldTextView = (TextView) mOldView.findViewById(R.id.row_ListItem);
            mOldTextView.setTextAppearance(mContext, R.style.general_expandlist1_white);
            mExpandableListViewAdapter.notifyDataSetChanged();
            mOldView = null;
        }
        // Restore the expansion state saved at drag start, then rebuild the list from it. If the
        // drag started with nothing checked, nothing was saved and the preferences are left as
        // they are.
        if (mStatesSaved) {
            mStatesSaved = false;
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "storage_expanded", mStorage_State);
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "library_expanded", mLibrary_State);
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "cloud_expanded", mCloud_State);
            PreferenceUtil.putBooleanOnSharedPreferences(mContext, "recent_expanded", mRecent_State);
        }
        // This rebuild runs even when nothing was saved.
        mExpandableListViewAdapter.refreshExpandableListViewState();
    }

    private void handleActionDragLoc(DragEvent dragEvent) {
        Log.i(TAG, "handleActionDragLoc");
        try {
            // Uses the same pos-3 mapping as the drop. A position below 3 other than 1 makes get
            // throw, which the catch logs.
            int pos = mExpListView.pointToPosition((int) dragEvent.getX(), (int) dragEvent.getY());
            if(pos == 1) {
                return;
            }

            String BPath = mExpandableListViewAdapter.mExpListViewfiles.get(pos - 3).getFullPath();
            mView = DualWindowUtilApi.getViewByPositioninList(pos, mExpListView);
            FileMetadata metadata = TreeUtil.getMetadataForStorage(BPath, mExpandableListViewAdapter.mExpListViewfiles);

            // Acts when the pointer is on a new row, or when it stays on a row whose folder is a
            // parent entry that is not yet expanded. A collapsed folder can therefore expand even
            // if its row was already highlighted.
            if (pos != mOldPosition || (checkIfFolderNotExpanded(BPath) && metadata != null && metadata.getIsParentDir() == true)) {
                if (mOldView != null) {
                    mOldView.clearAnimation();
                    mOldView.setBackgroundColor(0);
                    mOldTextView = (TextView) mOldView.findViewById(R.id.row_ListItem);
                    mOldTextView.setTextAppearance(mContext, R.style.general_expandlist1_white);
                }

                // Act only after the drag has stayed over an item for a while
                if ((mView.getId() != R.id.exp_group) && (mDragCounter > 30)) {
                    mDragCounter = 0;
                    mOldView = mView;
                    mOldPosition = pos;

                    // If the row is second-to-last visible, the list scrolls to pos+2; if it is
                    // the first visible row, it scrolls to pos-1. Either way the neighbouring row
                    // comes into view.
                    if(mExpListView.getLastVisiblePosition()  == pos+1) {
                        mExpListView.smoothScrollToPosition(pos+2);
                    } else if (mExpListView.getFirstVisiblePosition() == pos) {
                        mExpListView.smoothScrollToPosition(pos-1);
                    }

                    // A collapsed folder is expanded through the adapter by its index pos-3; an
                    // expanded one is only marked selected.
                    if (TreeUtil.ifNotExpanded(BPath, mExpandableListViewAdapter.mExpListViewfiles)) {
                        mExpandableListViewAdapter.onRefreshExpandedList(false, pos-3);
                    } else {
                        mExpandableListViewAdapter.setSelectedPath(BPath);
                        mExpandableListViewAdapter.notifyDataSetChanged();
                    }

                    mView.startAnimation(mAnim);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "drag location cordinates wrong" + e.toString());
        }
    }

    private boolean checkIfFolderNotExpanded(String dstPath) {
        Log.i(TAG, "checkIfFolderNotExpanded");
        for(FileMetadata metadata : mExpandableListViewAdapter.mExpListViewfiles) {
            // A folder counts as expanded when any listed path contains dstPath plus "/". For
            // example, "/a/b" counts as expanded if "/a/b/c" is listed. A storage root never
            // counts as not expanded.
            if(metadata.getFullPath().contains(dstPath+ "/")) {
                return false;
            }
        }

        return !StorageUtilApi.isRoot(dstPath);
    }

    public void setMenuOperation(int mMenuOperation) {
        this.mMenuOperation = mMenuOperation;
    }

    public int getMenuOperation() {
        return this.mMenuOperation;
    }

    public int getViewMode() {
        return mSetViewMode;
    }

    public void setViewMode(int viewMode) {
        this.mSetViewMode = viewMode;
    }

    /**
     * Called through CopyAction.IProgressDialogDismiss; it empties the shared checked list that
     * every drop reads.
     */
    @Override
    public void OnDismissListener() {
        if (DualWindowUtilApi.sCheckedItems.size() > 0) {
            DualWindowUtilApi.sCheckedItems.clear();
        }
    }
}
