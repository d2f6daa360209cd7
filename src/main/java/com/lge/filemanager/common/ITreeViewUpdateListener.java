/*
 * A single callback that receives a folder path and a new folder name.
 */
package com.lge.filemanager.common;

public interface ITreeViewUpdateListener {
    public void updateTreeView(String renamedFolderPath, String newFolderName);
}
