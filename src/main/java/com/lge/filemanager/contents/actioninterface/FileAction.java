package com.lge.filemanager.contents.actioninterface;

/**
 * Only a holder for the listener interface below; it has no state or behaviour of its own.
 */
public class FileAction {
    /**
     * All file actions should implement this to call back the activity(container) protocols for content items click action.
     * 
     */
    public interface IFileActionListener {
        /**
         * Callback to inform activity(container) for the list style changes e.g. list, grid or grid photo view.
         * 
         * @param newStyle
         *            The changed list view style.
         */
        void onViewStyleChanged(int newStyle);

        /**
         * Callback to inform activity(container) for the sort changes in the options menu for the file/folder list.
         * 
         * @param sortType
         *            The sort type set in the options menu for the current sort.
         */
        void onSortChanged(int sortType);

        /**
         * Callback to inform activity for file rename action.
         * @param isRenamed
         */
        void onRenamed(boolean isRenamed);

        /**
         * Callback to inform activity for new folder created action.
         */
        void onNewFolderCreated();
    }

}
