/*
 * Helpers for the file manager's multi-window handling: finding a list row's view, telling whether
 * at least two of its home-activity windows are open outside freeform mode, and classifying copy
 * or move actions. sIsShowToast and sCheckedItems are public mutable statics shared by any code
 * that reads or writes them.
 */
package com.lge.filemanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.lge.view.IWindowManagerEx;

import java.util.ArrayList;
import java.util.List;

public class DualWindowUtilApi {

    private static String TAG = "DualWindowUtilApi";
    
    public static final String DUALWINDOW_DRAG_ACTION_MOVE = "dualwindow_multiselect_moveAction";
    public static final String DUALWINDOW_DRAG_ACTION_COPY = "dualwindow_multiselect_copyAction";
    
    private static final String mFileManagerPackageName = "com.lge.filemanager";
    private static final String mFileManager_Package = "com.lge.filemanager";
    private static final String mFileManager_HomeActivity = "com.lge.filemanager.view.HomeActivity";    
    
    public static boolean sIsShowToast = true;
    public static ArrayList<FileMetadata> sCheckedItems = new ArrayList<>();
    
    
    /**
     * Visible rows come from the list's children at offset position - first; others are built
     * fresh from the adapter. For example, with first 10 and 5 children, last is 14, so position
     * 12 returns child 2 and position 20 an adapter view.
     */
    public static View getViewByPositioninList(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        int last = list.getChildCount() + first - 1;
        
        if (position < first || position > last) {
            return list.getAdapter().getView(position, null, list);
        } else {
            return list.getChildAt(position - first);
        }
    }
    
    
    public static boolean isFMInDualWindow(Activity activity) {
        
        Log.i(TAG, "isFMInDualWindow Start");

        boolean IsFreeform = false;
        int count = 0;
        boolean ret = false;
        
        if (activity == null) {
            return false;
        }
        
        // A freeform window gives false before the window service is queried.
        IsFreeform = isFreeformMode(activity);
        if(IsFreeform) {
            return false;
        }
        
        // A missing window service, a remote failure, or a null or empty window list each give
        // false.
        IWindowManagerEx iWmEx = IWindowManagerEx.Stub.asInterface(ServiceManager.getService("window"));
        if (iWmEx == null) {
            Log.e(TAG, "isFMInDualWindow, IWindowManagerEx is null");
            return false;
        } else {
            List<Bundle> windowList = null;
            try {
                windowList = iWmEx.getWindowInfoList(0, true);
            } catch (RemoteException re) {
                Log.e(TAG, "isFMInDualWindow, RemoteException:" + re.toString());
                return false;
            }

            if (windowList != null && windowList.size() != 0) {
                try {
                    String packageName = null;
                    String title = null;
                    for (Bundle info : windowList) {
                        packageName = info.getString("PACKAGE");
                        title = info.getString("TITLE");

                       // A window counts when its PACKAGE is the file manager and its TITLE
                       // contains the home activity class name; a null TITLE for that package
                       // throws here and the catch returns false.
                       if(mFileManagerPackageName.equals(packageName) && title.contains(mFileManager_HomeActivity)) {
                           count++;
                       }
                    }
                } catch (Exception ex) {
                    Log.i(TAG, "isFMInDualWindow, Exception: " + ex.toString());
                    return false;
                }
                
                // Two or more matching windows give true; a single one gives false.
                if(count >= 2) {
                    ret = true;
                }
                Log.i(TAG, "isFMInDualWindow returns: " + ret);
                return ret;
            }
            // endif windowList != null
            else {
                Log.e(TAG, "isFMInDualWindow, windowList is null or size is Zero");
                return false;
            }
        }
    }
    
    
    public static boolean isFreeformMode(Activity activity) {
        
        boolean IsFreeform = false;
        
        if(activity == null) {
            Log.e(TAG, "isFreeformMode, activity is null");
            return false;
        }
        
        // The windowing mode is read only in multi-window mode; any failure reading it is logged
        // and leaves the result false.
        if (activity.isInMultiWindowMode() == true) {
            try {
                int windowingMode = activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
                // 5 is the freeform windowing mode
                if (windowingMode == 5) {
                    IsFreeform = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "isFreeformMode, Fail to get windowing mode", e);
            }
        }

        Log.d(TAG, "isFreeformMode = " + IsFreeform);
        
        return IsFreeform;
    }
    
    
    public static boolean isCopyMoveAction(int action) { // check if copy or move action
        // Only action codes 4 and 5 count.
        return (action == 4 || action == 5);
    }

}
