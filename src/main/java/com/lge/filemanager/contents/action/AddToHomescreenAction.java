/*
 * Builds a launcher shortcut for one file or folder: executeIntent picks the intent, and run, on
 * its own thread, wraps it in a pinned-shortcut request labelled with the file name and using its
 * thumbnail as icon. Folders reopen inside the app through LaunchActivity, DRM files go through
 * the rights check, and other files open with ACTION_VIEW on their Uri. getShortcutIntent exposes
 * the same intent for callers that do not start the thread. A null intent means the action stopped
 * after a toast, an unlock dialog or a media scan request.
 */
package com.lge.filemanager.contents.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.util.Log;

import com.lge.filemanager.DrmProcess;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MediaFileDB;
import com.lge.filemanager.R;
import com.lge.filemanager.UnLockDrm;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.MimeTypeUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.lazylist.ImageLoader;
import com.lge.filemanager.view.LaunchActivity;
import com.lge.lgdrm.DrmManager;

public class AddToHomescreenAction extends Thread {

    private final String TAG = AddToHomescreenAction.class.getSimpleName();
    private FileMetadata mSelectedFile;
    private Context mContext;

    /**
     * Action and extra key set on folder shortcut intents; the folder path itself goes under the
     * "shortcutKey" extra.
     */
    private final String ACTION_EXECUTE_FOLDER = "com.lge.filemanager.intent.action.EXECUTE";
    private final String EXTRA_KEY_DIR = "shortcutIsDir";

    public AddToHomescreenAction(Context context, FileMetadata file) {
        mSelectedFile = file;
        mContext = context;
    }

    /**
     * Runs the same selection as run but on the caller's thread, so it can show toasts or queue a
     * scan and may return null.
     */
    public Intent getShortcutIntent() {
        return executeIntent();
    }

    @Override
    public void run() {
        // Every exception while building or requesting the shortcut is caught below and only
        // logged, so the thread ends without telling the user.
        try {
            Intent intent = executeIntent();
            if (intent != null) {
                // The current time in milliseconds is the shortcut id, so two requests in the same
                // millisecond share an id.
                String shortcutId = String.valueOf(System.currentTimeMillis());
                ShortcutManager shm = mContext.getSystemService(ShortcutManager.class);
                // Without launcher pin support nothing is requested and nothing is reported.
                if (shm.isRequestPinShortcutSupported()) {
                    ShortcutInfo shortcut = new ShortcutInfo.Builder(mContext.getApplicationContext(), shortcutId)
                            .setShortLabel(mSelectedFile.getName())
                            .setLongLabel(mSelectedFile.getName())
                            .setIcon(Icon.createWithBitmap(
                                    ImageLoader.getThumbBitmapFromFileMetadata(mContext, mSelectedFile, true)))
                            .setIntent(intent)
                            .build();
                    // No callback intent is passed, so the result is only logged.
                    boolean isReqSuccess = shm.requestPinShortcut(shortcut, null);
                    Log.i(TAG, "AddToHomescreenAction: isReqSuccess " + isReqSuccess);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "AddToHomescreenAction thread " + e.toString());
        }
    }

    private Intent executeIntent() {

        String filePath = mSelectedFile.getFullPath();
        FMLog.showFileInfo(TAG, "executeIntent : filePath = " + filePath);

        // Folders are checked first, then DRM, so a DRM file never reaches the plain mime handling
        // below.
        if (mSelectedFile.getIsDir()) {
            return createDirShortCutIntent();
        }
        Log.i(TAG, "executeIntent : creating file shortcut");

        if (mSelectedFile.isDRMFile()) {
            return createDRMMimeType();
        }

        String mimeType = mSelectedFile.getMimeType();

        // When the stored mime type does not check out against the Uri and name, the generic
        // binary type is used instead.
        if (!MimeTypeUtil
                .isValidMimeType(mContext, mSelectedFile.getUri(), mSelectedFile.getMimeType(), mSelectedFile.getName())) {
            mimeType = "application/octet-stream";
            Log.w(TAG, "Use " + "application/octet-stream");
        }

        Uri data = mSelectedFile.getUri();

        // A file with no Uri gets no shortcut: the user is told media is being scanned and the
        // file is queued into MediaFileDB.
        if (data == null) {
            UtilApi.toastMsg(mContext, mContext.getString(
                    R.string.sp_Scanning_media_files_NORMAL));
            MediaFileDB.getInstance().addFile(mSelectedFile);
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        // setFlags replaces every flag added above, so a video intent keeps only reset-task and
        // new-task; zip files get no extra flag, and every other type also gets multiple-task.
        if ("video/*".equals(mimeType)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (!mimeType.equals("application/zip")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        intent.setDataAndType(data, mimeType);
        FMLog.showFileInfo(TAG,
                "Data " + data + "mimeType" + mimeType);
        return intent;
    }

    private Intent createDirShortCutIntent() {
        Log.i(TAG, "executeIntent : creating folder shortcut");
        Intent i = new Intent(mContext, LaunchActivity.class);

        i.setAction(ACTION_EXECUTE_FOLDER);
        i.putExtra("shortcutKey", mSelectedFile.getFullPath());
        i.putExtra(EXTRA_KEY_DIR, mSelectedFile.getIsDir());
        // Clearing the task and going to home on back give each tap of a folder shortcut a fresh
        // app stack.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        return i;

    }

    private Intent createDRMMimeType() {
        // Only results 1 and 0 end the action here; any other value falls through to
        // DrmProcess.getDrmIntent.
        int nRet = DrmProcess.getRightState(mSelectedFile.getFullPath(), mContext);

        if (nRet == 1) {
            // 768: separate delivery content that can be unlocked
            if (DrmManager.isDRM(mSelectedFile.getFullPath()) == 768) {

                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new UnLockDrm(mContext, mSelectedFile);
                    }
                });
                Log.i(TAG, "Separate Delivery ..");
            } else {
                UtilApi.toastMsg(mContext, mContext.getString(
                        R.string.sp_License_expired_NORMAL));
            }
            // Action Canceled
            return null;
        } else if (nRet == 0) {
            // Action Canceled
            return null;
        }

        return DrmProcess.getDrmIntent(mContext, mSelectedFile);
    }
}
