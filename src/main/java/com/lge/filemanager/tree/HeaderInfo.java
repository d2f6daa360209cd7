package com.lge.filemanager.tree;

import com.lge.filemanager.FileMetadata;

import java.util.ArrayList;

/**
 * One group of the tree's expandable list (Recent, Storage or Service): its localised name and
 * its child rows. The child list is kept as given, not copied, so the adapter's later changes to
 * that list show in the group.
 */
public class HeaderInfo {
    private String name;
    private ArrayList<FileMetadata> childList = new ArrayList<FileMetadata>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<FileMetadata> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<FileMetadata> childList) {
        this.childList = childList;
    }
}
