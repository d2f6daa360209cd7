package com.lge.filemanager.common;

/**
 * IFreqItemObserver. An Interface for observe items present at freq and type change listen
 */

public interface IFreqItemChangeObserver {
    /**
     * Receives the path of the folder that was renamed or deleted.
     */
    public void onFreqItemRenameOrDelete(String renamedFolderPath);
}
