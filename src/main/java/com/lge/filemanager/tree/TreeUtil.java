/*
 * Static helpers for the tree list: one tests whether a folder already has descendants listed, one
 * finds a listed entry by exact path, and one reads the saved sort mode.
 */
package com.lge.filemanager.tree;

import android.content.Context;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.PreferenceUtil;

import java.util.ArrayList;

public class TreeUtil {

    private static final String TAG = TreeUtil.class.getName();

    /**
     * Stops at the first entry whose path contains fullPath plus "/", e.g. "/a/b/c" for "/a/b".
     * The test is a substring match, not a prefix match. An empty list gives true.
     */
    public static boolean ifNotExpanded(String fullPath,
            ArrayList<FileMetadata> expListViewFiles) {
        Log.i(TAG, "ifNotExpanded");
        boolean notExpanded = true;
        for (FileMetadata file : expListViewFiles) {
            if (file.getFullPath().contains(fullPath + "/")) {
                notExpanded = false;
                break;
            }
        }
        return notExpanded;
    }

    public static FileMetadata getMetadataForStorage(String fullPath,
            ArrayList<FileMetadata> expListViewFiles) {

        FileMetadata metaData = null;
        // Scans the whole list, so the last exact match wins; it returns null when nothing
        // matches.
        for (FileMetadata file : expListViewFiles) {
            if (file.getFullPath().equals(fullPath)) {
                metaData = file;
            }
        }
        return metaData;
    }

    public static int getSortMode(Context context) {
        int sortMode = PreferenceUtil.getIntOnSharedPreferences(context,
                "sortMode");
        // A stored -1 is treated as unset and replaced by sort mode 2.
        if (sortMode == -1) {
            sortMode = 2;
        }
        return sortMode;
    }
}
