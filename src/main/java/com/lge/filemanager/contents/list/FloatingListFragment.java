/*
 * Lets a touched file list item be dragged as a home-screen shortcut to that file. The touch
 * listener installed in onResume records the touched item and row, tints the row while it is
 * pressed, and passes each event to a GestureDetector. Its long-press callback checks the file's
 * scan state and availability. It then builds a pinned-shortcut intent, puts it with the file's
 * URI in a ClipData, and starts the drag from the recorded row. The options, action and overflow
 * menus are all left empty.
 */
package com.lge.filemanager.contents.list;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentRecyclerAdapter;
import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.action.AddToHomescreenAction;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.data.DataCenterCoreUtil;
import com.lge.filemanager.dragshadow.DragShadowBuilder;
import com.lge.filemanager.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class FloatingListFragment extends NormalListFragment implements FileAction.IFileActionListener {

    private final String TAG = FloatingListFragment.class.getSimpleName();

    /**
     * Created in onCreate. It gets the touch events of every item that is not a DRM file or DMB
     * capture, and its long-press callback is what starts a drag.
     */
    private GestureDetector mGestureDetector;
    // Touched item view, used to change its UI and to start drag&drop.
    private View mView;
    private final int DRAG_FLAG = 323;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setQslideFragment(true);
        setHasOptionsMenu(false);
        mGestureDetector = new GestureDetector(getContext(), new SimpleGestureListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Routes each item touch of the adapter to mItemTouchListener; until this runs, no touch
        // reaches the gesture detector.
        mAdapter.setOnTouchItemListener(mItemTouchListener);
    }

    private AbsContentRecyclerAdapter.IOnTouchItemListener mItemTouchListener = new AbsContentRecyclerAdapter.IOnTouchItemListener() {
        @Override
        public void mOnTouchItemListener(View v, FileMetadata fileMetadata, MotionEvent ev) {
            Log.i(TAG, "mOnTouchItemListener: fileMetadata:" + fileMetadata);
            if (fileMetadata == null) {
                Log.i(TAG, "mOnTouchItemListener: fileMetadata is null");
                return;
            }

            // Stored before the checks below, so even a DRM file or DMB capture becomes the
            // current selection. The long-press callback, which the detector fires later, then
            // acts on this item and row.
            mSelectedItem = fileMetadata;
            mView = v;

            // These return before the detector sees the event, so they never start a drag and
            // their row is never tinted.
            if (mSelectedItem.isDRMFile() || UtilApi.isDMBCapture(mSelectedItem.getName())) {
                return;
            }

            // An ACTION_DOWN held past the long-press timeout makes the detector call onLongPress.
            mGestureDetector.onTouchEvent(ev);

            // getAction() is compared unmasked, so only single-pointer down, up and cancel change
            // the color: accent while pressed, and the theme background on release or cancel.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(getContext().getColor(R.color.app_accent_color));
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(FMUtils.getThemeColor(getContext(), android.R.attr.colorBackground));
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(FMUtils.getThemeColor(getContext(), android.R.attr.colorBackground));
            }
        }
    };

    /**
     * Builds the intent carried in the drag clip: a ShortcutManager result intent for a shortcut
     * labelled with the file name, using its thumbnail as the icon and launching
     * AddToHomescreenAction's intent. It also adds the EXTRA_SHORTCUT_ICON_RESOURCE and
     * EXTRA_SHORTCUT_INTENT extras. Any exception is logged and gives null.
     */
    private Intent makeQslideSharingIntent(FileMetadata fileMetadata) {
        Intent shortcutIntent;
        ShortcutManager mgr;
        Intent intent = null;
        try {
            mgr = getContext().getSystemService(ShortcutManager.class);
            shortcutIntent = new AddToHomescreenAction(getContext(), fileMetadata).getShortcutIntent();
            // The current time in milliseconds serves as the shortcut id, so calls made in
            // different milliseconds get different ids.
            String id = String.valueOf(System.currentTimeMillis());

            ShortcutInfo shortcut = new ShortcutInfo.Builder(getContext(), id)
                                .setShortLabel(fileMetadata.getName())
                                .setLongLabel(fileMetadata.getName())
                                .setIcon(Icon.createWithBitmap(ImageLoader.getThumbBitmapFromFileMetadata(
                                        mActivityContext,
                                        fileMetadata,
                                        true)))
                                .setIntent(shortcutIntent)
                                .build();

            intent = mgr.createShortcutResultIntent(shortcut);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getContext(),
                            R.mipmap.lg_iconframe_filemanager));
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        } catch (Exception e) {
            Log.e(TAG, "makeQslideSharingIntent: " + e.getMessage());
            intent = null;
        }
        return intent;
    }

    /**
     * Last non-null item passed to the touch listener; it stays set after the gesture ends.
     */
    private FileMetadata mSelectedItem;

    /**
     * Only onFling and onLongPress change behavior; every other override just calls the default
     * implementation.
     */
    private class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // No item has been touched yet, so the default long-press handling runs and no drag
            // starts.
            if (mSelectedItem == null) {
                Log.d(TAG, "onLongPress");
                super.onLongPress(e);
                return;
            }

            // A visible file that is not yet scanned is not dragged. A scanning toast is shown,
            // and a scan of its path is requested unless a media scan is already running or the
            // path is on USB storage. Hidden files and folders skip this check.
            if (!UtilApi.isHiddenFile(mSelectedItem.getFullPath()) &&
                    !CommonUtilApi.isScanDone(mSelectedItem) &&
                    !mSelectedItem.getIsDir()) {
                UtilApi.toastMsg(mActivityContext,
                        mActivityContext.getString(R.string.sp_Scanning_media_files_NORMAL));

                if (!FMSystem.sIsMediaScanRunning &&
                        !StorageUtilApi.isUSBStoragePath(mSelectedItem.getFullPath())) {
                    DataCenterCoreUtil.getDataCenterUtil().scanData(
                            mActivityContext,
                            mSelectedItem.getFullPath(),
                            false
                    );
                }
                super.onLongPress(e);
                return;
            }

            // An item that fails the availability check gets an error toast and no drag.
            if (!UtilApi.isAvailableFile(new File(mSelectedItem.getFullPath()))) {
                Toast.makeText(mActivityContext,
                        R.string.sp_Error_target_file_to_manage_NORMAL,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = makeQslideSharingIntent(mSelectedItem);
            if (i != null) {
                ClipData data = newClipData("FloatingActivity",
                        mSelectedItem.getUri(),
                        mSelectedItem.getMimeType(),
                        i);

                if (isSelectedItemCanDrag()) {
                    DragShadowBuilder shadowBuilder = new DragShadowBuilder(mView, true, e,
                            FMSystem.checkFolderDragable(mActivityContext),
                            mActivityContext);
                    mView.startDragAndDrop(data, shadowBuilder, null, DRAG_FLAG);
                    Log.d(TAG, "mView.startDrag(data, shadowBuilder, null, getDragFlag())");
                }
            }
        }

        // Folders can be dragged only when folder drag is supported; files always.
        private boolean isSelectedItemCanDrag() {
            // The parent-directory entry is never draggable. Example: a folder passes the first
            // clause when folder drag is supported and fails both clauses when it is not, while a
            // plain file passes one clause in either case.
            boolean isFile = (!mSelectedItem.getIsParentDir() && !mSelectedItem.getIsDir());

            return ((!mSelectedItem.getIsParentDir() &&
                    FMSystem.checkFolderDragable(mActivityContext)) ||
                    (isFile && !FMSystem.checkFolderDragable(mActivityContext)));
        }

        /**
         * Builds a one-item clip whose item holds the label text, the shortcut intent and the file
         * URI. Its description lists the file's MIME type first, then text/uri-list.
         */
        private ClipData newClipData(String title, Uri fileUri, String mimeType, Intent intent) {
            ClipData.Item item = new ClipData.Item(
                    title,
                    intent,
                    fileUri);
            String[] clipDescription = new String[] {mimeType, ClipDescription.MIMETYPE_TEXT_URILIST};

            return new ClipData(title, clipDescription, item);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * This builder and the overflow builder below add nothing to the lists they are given.
     */
    @Override
    protected void constructActionMenuList(ArrayList<MenuItem> actionMenuList) {
    }

    @Override
    protected void constructOverflowMenuList(ArrayList<MenuItem> overflowMenuList) {
    }
}
