package com.lge.filemanager.common;

/**
 * ISearchFolderRenameObserver. An Interface for observe folder renames during search
 */

public interface ISearchFolderRenameObserver {
    /**
     * Takes no arguments, so the renamed folder is not identified.
     */
    public void onSearchFolderRename();
}
