/*
 * Caches cloud file listings as one flat list of FileMetadata, identified only by each entry's
 * full path, together with the last search result and its word and four-flag filter. Folder
 * contents are worked out on demand: pushFiles drops every cached entry below a folder and appends
 * the new listing, and popFiles returns only the direct children by path prefix. Search results
 * are handed back only while the word and filter match those stored by pushSearchFiles, and any
 * mismatch clears the search cache. Entries are stored and returned as clone() results, so callers
 * get the clones rather than the cached objects.
 */
package com.lge.filemanager.cloud;

import com.lge.filemanager.FileMetadata;

import java.util.ArrayList;

public class CloudFilesCache {

	/**
	 * Fixed at four flags, and IsFilterChanged compares exactly the first four entries of any
	 * filter it is given.
	 */
	private boolean [] mSearchFilter;
    ArrayList<FileMetadata> mCachedFiles = null;
    ArrayList<FileMetadata> mCachedSearchFiles = null;
    String mSearchWord;

    public CloudFilesCache() {
        mCachedFiles = new ArrayList<FileMetadata>();
        mCachedSearchFiles = new ArrayList<FileMetadata>();
        mSearchWord = "";
        mSearchFilter = new boolean[4];
    }

    public boolean resetSearch() {
        mCachedSearchFiles.clear();
        mSearchWord = "";
        for (int i=0; i<4; i++) {
            mSearchFilter[i] = false;
        }
        return true;
    }

    public boolean resetFolder(String folderPath) {
        return removeFolderFiles(folderPath);
    }

    /**
     * Removes cached entries at every depth below folderPath, so previously cached subfolder
     * listings are dropped along with the direct children.
     */
    public boolean pushFiles(String folderPath, ArrayList<FileMetadata> listFiles) {
        removeFolderFiles(folderPath);
        insertFolderFiles(listFiles);
        return true;
    }

    //caller is responsible to illegal folderPath or allocate destFiles before
    public boolean popFiles(String folderPath, ArrayList<FileMetadata> destFiles) {
        return 0 != getFolderFiles(folderPath, destFiles);
    }

    public boolean pushSearchFiles(String searchWord, ArrayList<FileMetadata> srcFiles, boolean[] searchFilter) {
        mSearchWord = searchWord;
        // A null filter keeps the previously stored filter instead of clearing it.
        if (searchFilter != null) {
            mSearchFilter = searchFilter.clone();
        }

        mCachedSearchFiles.clear();
        for(FileMetadata file : srcFiles) {
            mCachedSearchFiles.add(file.clone());
        }

        return true;
    }

    //caller is responsible to allocate destFiles before
    public boolean popSearchFiles(String searchWord, ArrayList<FileMetadata> destFiles, boolean[] searchFilter) {
        // A null filter counts as a mismatch, so it always clears the search cache and returns
        // false.
        if (!mSearchWord.equals(searchWord) || !IsFilterChanged(searchFilter)) {
            resetSearch();
            return false;
        }

        destFiles.clear();
        for (FileMetadata file : mCachedSearchFiles) {
            destFiles.add(file.clone());
        }
        return true;
    }

    // Returns true only when the given filter matches the cached one
    private boolean IsFilterChanged(boolean [] searchFilter) {
        if(searchFilter == null) {
            return false;
        }

        for (int i=0; i<4; i++) {
            if(searchFilter[i] != mSearchFilter[i]) {
                return false;
            }
        }

        return true;
    }

    private boolean insertFolderFiles(ArrayList<FileMetadata> listFiles) {
        for(FileMetadata file : listFiles) {
            mCachedFiles.add(file.clone());
        }

        return true;
    }

    /**
     * Removes entries strictly below the folder: for "/a" it drops "/a/b" and "/a/b/c" but keeps
     * "/a" and "/ab/x"; for "/" every absolute path matches.
     */
    public boolean removeFolderFiles(String folderPath) {
        if (0 == mCachedFiles.size()) {
            return true;
        }

        if (null == folderPath) {
            return true;
        }

        int position = 0;
        do {
            FileMetadata file = mCachedFiles.get(position);
            String folderPrefix;
            if (folderPath.equals("/")) {
                folderPrefix = folderPath;
            } else {
                folderPrefix = folderPath + "/";
            }

            if (null != file
                    && null != file.getFullPath()
                    && file.getFullPath().startsWith(folderPrefix)) {
                // After a removal the next element shifts into position, so the index does not
                // advance.
                mCachedFiles.remove(position);
                if (position >= mCachedFiles.size()) {
                    break;
                }
            } else {
                position++;
            }
        } while(position < mCachedFiles.size());

        return true;
    }

    //caller is responsible to allocate destFiles before
    private int getFolderFiles(String folderPath, ArrayList<FileMetadata> destFiles) {
        // Gives a NullPointerException for a null folderPath, unlike removeFolderFiles, which
        // ignores null.
        destFiles.clear();

        for (FileMetadata file : mCachedFiles) {
            String folderPrefix;
			if (folderPath.equals("/")) {
                folderPrefix = folderPath;
            } else {
                folderPrefix = folderPath + "/";
            }
            if (null != file
                    && null != file.getFullPath()
                    && file.getFullPath().startsWith(folderPrefix)) {
                int indexOfNextRootPath = folderPrefix.length();
                if (indexOfNextRootPath > file.getFullPath().length()) {
                    break;
                }

                String followingPath = file.getFullPath().substring(indexOfNextRootPath, file.getFullPath().length());
                // Keeps only direct children: under "/a", "/a/b" remains (rest "b") while "/a/b/c"
                // is skipped (rest "b/c").
                if (-1 == followingPath.indexOf("/")) {
                    destFiles.add(file.clone());
                }
            }
        }

        return destFiles.size();
    }
}
