/*
 * Holds one location bar button's index, label, full path and a changeable id. The click flag is
 * set to true in the constructor and has no setter, so getClickAction always returns true.
 */
package com.lge.filemanager.locationbar;

public class LocBarMetaData {
    private String mId;
    public String mFullpath = "";
    public String mButtonName = "";
    public int mButtonIndex = 0;
    private boolean mClickAction;

    public LocBarMetaData( int index, String name, String path, String id ) {
        mButtonIndex = index;
        mButtonName = name;
        mFullpath = path;
        mId = id;
        mClickAction = true; // default click true.
    }

    public void setId( String id ) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getButtonName() {
        return mButtonName;
    }

    public String getButtonFullPath() {
        return mFullpath;
    }

    public boolean getClickAction() {
        return mClickAction;
    }
}
