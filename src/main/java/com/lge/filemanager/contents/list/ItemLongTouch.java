/*
 * Starts drag-and-drop from a touched file list item, either for that single item or, on the
 * multi-item path, for all checked items. onItemTouch picks the path. Both paths fill the shared
 * static DualWindowUtilApi.sCheckedItems with the dragged items, build a ClipData and a synthetic
 * ACTION_DOWN at a point relative to the shadow, and call startDragAndDrop on the item view. The
 * multi-item path first reads the row's views into fields and picks a count badge for the grid or
 * list shadow builder. A visible unscanned file is not dragged; a media scan is requested instead.
 */
package com.lge.filemanager.contents.list;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.DualWindowUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.BubbleContextManager;
import com.lge.filemanager.data.DataCenterCoreUtil;
import com.lge.filemanager.dragshadow.DragShadowBuilder;
import com.lge.filemanager.dragshadow.DragShadowBuilderGrid;
import com.lge.filemanager.dragshadow.DragShadowBuilderList;

import java.util.ArrayList;

public class ItemLongTouch {

    private final String TAG = ItemLongTouch.class.getSimpleName();

    /**
     * These bitmaps and views are filled by updateShadowCountValue on each multi-item drag and
     * handed to the grid or list shadow builder. They stay null until the first such drag.
     */
    private Bitmap folder_bitmap;
    private Bitmap badge_drawable;
    private String count_text;

    private Context mContext;
    private BubbleContextManager mBubbleContextManager;
    private ImageView folder_image;
    private TextView txtName;
    private TextView txtDate;
    private TextView listSize;
    private TextView count;

    private final int DRAG_FLAG = 323;

    /**
     * The context must be an Activity, since onItemTouch and both drag paths cast it to one.
     */
    ItemLongTouch(Context context, BubbleContextManager bubbleContextManager) {
        mContext = context;
        mBubbleContextManager = bubbleContextManager;
    }

    /**
     * Always returns true, whether or not a drag started, and exceptions from either path are
     * logged, not thrown. In freeform mode it returns at once. A selectCount of exactly 2 takes
     * the multi-item path, and any other value takes the single-item path. If the single-item path
     * declines, the bubble manager is told that no item is dragged.
     */
    public boolean onItemTouch(
            View v, FileMetadata fileMetadata,
            float positionX, float positionY,
            int selectCount,
            int action,
            ArrayList<FileMetadata> checkedList,
            boolean isGridMode) {

        if (DualWindowUtilApi.isFreeformMode((Activity) mContext)) {
            return true;
        }

        try {
            if (selectCount == 2) {
                handleMulitFileStartDrag(v, fileMetadata, positionX, action, checkedList, isGridMode);
            } else {
                if (!handleSingleFileStartDrag(v, fileMetadata, positionX, isGridMode)) {
                    mBubbleContextManager.setIsItemDragged(false);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        return true;
    }

    private void handleMulitFileStartDrag(
            View v, FileMetadata fileMetadata, float positionX, int action, ArrayList<FileMetadata> checkedList, boolean isGridMode) {

        // In multi-window mode, no multi-item drag starts unless isFMInDualWindow holds.
        if (FMSystem.isInMultiWindow()
                && !DualWindowUtilApi.isFMInDualWindow((Activity) mContext)) {
            return;
        }

        // A drag starts only for a copy or move action, only when the touched item itself is
        // checked, and only when the list is not empty; otherwise nothing happens.
        if (DualWindowUtilApi.isCopyMoveAction(action) && (fileMetadata.isChecked() == true) && (checkedList.size() > 0)) {
            ClipData data = addItemstoClipData(ClipData.newPlainText(mContext.getClass().toString(), TAG), action);

            // Cleared and refilled with only the checked entries, so the list holds exactly the
            // dragged items; its size becomes the badge count.
            DualWindowUtilApi.sCheckedItems.clear();

            for (FileMetadata item : checkedList) {
                if (item.isChecked()) {
                    DualWindowUtilApi.sCheckedItems.add(item);
                }
            }

            float shadowX, shadowY;
            // Grid shadows use a fixed touch point of (70, 100); list shadows keep the finger's x
            // and use y 50.
            if (isGridMode) {
                shadowX = 70;
                shadowY = 100;
            } else {
                shadowX = positionX;
                shadowY = 50;
            }

            updateShadowCountValue(v, DualWindowUtilApi.sCheckedItems.size(), isGridMode);

            MotionEvent shadowTouch = MotionEvent.obtain(
                    0, 0,
                    MotionEvent.ACTION_DOWN, /* touch state.*/
                    shadowX, shadowY, /* X, Y relative to shadow*/
                    0);

            if (isGridMode) {
                v.startDragAndDrop(
                        data,
                        new DragShadowBuilderGrid(
                                v, shadowTouch, folder_bitmap, txtName, count, badge_drawable),
                        null,
                        DRAG_FLAG);
            } else {
                v.startDragAndDrop(
                        data,
                        new DragShadowBuilderList(
                                v, shadowTouch, folder_bitmap, txtName, txtDate, listSize, count, badge_drawable),
                        null,
                        DRAG_FLAG);
            }

            // Hidden again once the drag has started, so the row in the list does not keep the
            // count shown.
            count.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when a drag starts. It declines a folder in multi-window mode outside the
     * dual window, a DRM file or DMB capture, and a path among the system folders. A visible
     * unscanned file is also declined and passed to handleUnScannedFile.
     */
    private boolean handleSingleFileStartDrag(View v, FileMetadata fileMetadata, float positionX, boolean isGridMode) {

        if (fileMetadata.getIsDir()) {
            if (FMSystem.isInMultiWindow()
                    && !DualWindowUtilApi.isFMInDualWindow((Activity) mContext)) {
                return false;
            }
        } else {
            if (fileMetadata.isDRMFile() || UtilApi.isDMBCapture(fileMetadata.getName())) {
                return false;
            }
        }

        if (StorageUtilApi.getSystemFolder((Activity) mContext).contains(fileMetadata.getFullPath())) {
            return false;
        }

        // The drag goes on if the file is hidden, is a folder, or is scanned; only a visible,
        // unscanned file stops here.
        if (!(UtilApi.isHiddenFile(fileMetadata.getFullPath()) || fileMetadata.getIsDir() || CommonUtilApi.isScanDone(fileMetadata))) {
            handleUnScannedFile(fileMetadata);
            return false;
        }

        DualWindowUtilApi.sCheckedItems.clear();
        DualWindowUtilApi.sCheckedItems.add(fileMetadata);
        // ClipData.newUri uses the content resolver to fill the clip's MIME types from the URI.
        // The URI is cleared on the metadata only after it is in the clip.
        ClipData data = ClipData.newUri(mContext.getContentResolver(),
                mContext.getClass().toString(),
                fileMetadata.getUri());
        fileMetadata.setUri(null);

        float shadowX, shadowY;
        if (isGridMode) {
            shadowX = 70;
            shadowY = 100;
        } else {
            shadowX = positionX;
            shadowY = 50;
        }

        MotionEvent shadowTouch = MotionEvent.obtain(
                0, 0,
                MotionEvent.ACTION_DOWN, /* touch state.*/
                shadowX, shadowY, /* X, Y relative to shadow*/
                0);
        v.startDragAndDrop(
                data,
                new DragShadowBuilder(v, false, shadowTouch, true, mContext),
                null,
                DRAG_FLAG);
        return true;
    }

    /**
     * Finds the thumbnail and name views by grid or list id, and the date, size and count views by
     * list id; the thumbnail must hold a BitmapDrawable. The badge follows the digit count of the
     * checked total: 7 gives badge_01, 12 gives badge_02, 150 gives badge_03, and 1000 or more
     * gives badge_04.
     */
    private void updateShadowCountValue(View v, int totalChecked, boolean isGridMode) {
        int thumbnail_id = isGridMode ? R.id.thumbnail_view_grid : R.id.thumbnail_view_list;
        int fileName_id = isGridMode ? R.id.file_name_view_grid : R.id.file_name_view_list;
        folder_image = (ImageView) v.findViewById(thumbnail_id);
        txtName = (TextView) v.findViewById(fileName_id);
        txtDate = (TextView) v.findViewById(R.id.date_view_list);
        listSize = (TextView) v.findViewById(R.id.file_size_view_list);
        folder_bitmap = ((BitmapDrawable) folder_image.getDrawable()).getBitmap();
        count = (TextView) v.findViewById(R.id.list_count_text_list);
        count.setVisibility(View.VISIBLE);
        count_text = String.format("%d", totalChecked);
        count.setText(count_text);
        if (count_text.length() == 1) {
            badge_drawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.filemanager_drag_badge_01);
        } else if (count_text.length() == 2) {
            badge_drawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.filemanager_drag_badge_02);
        } else if (count_text.length() == 3) {
            badge_drawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.filemanager_drag_badge_03);
        } else {
            badge_drawable = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.filemanager_drag_badge_04);
        }
    }

    // Adds the dual window copy (4) or move (5) action marker to the clip.
    private ClipData addItemstoClipData(ClipData data, int action) {
        // Any other action adds no item, and a null clip is returned unchanged.
        if (data != null) {
            String extra = "";
            if (action == 4) {
                extra = "dualwindow_multiselect_copyAction";
            } else if (action == 5) {
                extra = "dualwindow_multiselect_moveAction";
            }
            if (!extra.isEmpty()) {
                data.addItem(new ClipData.Item(extra));
            }
        }
        return data;
    }

    /**
     * The scanning toast is always shown. The scan is requested, and an open bubble popup closed,
     * only when no media scan is running and the path is not on USB storage.
     */
    private void handleUnScannedFile(FileMetadata fileMetadata) {
        UtilApi.toastMsg(
                mContext,
                mContext.getString(R.string.sp_Scanning_media_files_NORMAL));

        if (!FMSystem.sIsMediaScanRunning &&
                !StorageUtilApi.isUSBStoragePath(fileMetadata.getFullPath()) ) {
            Log.i(TAG, "handleUnScannedFile before scan start ");

            DataCenterCoreUtil.getDataCenterUtil().scanData(mContext, fileMetadata.getFullPath(), false);
            if (mBubbleContextManager != null &&
                    mBubbleContextManager.isBubblePopUpShowing()) {
                mBubbleContextManager.closeBubblePopUp();
            }
        }
    }
}
