/*
 * Base for menu entries: a subclass supplies its icon resource and description, and this class
 * turns the stored name and icon ids into a display name and a drawable through the Context. It
 * also holds the state an action works on: the source files, a destination path and the owning
 * fragment, each set by callers through the setters. The executeMenu overloads and lifecycle hooks
 * do nothing in this class.
 */
package com.lge.filemanager.contents.abstracts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.contents.actioninterface.FileAction;

import java.util.ArrayList;

public abstract class MenuItem {

    /**
     * Where the item is shown; stored as given and not read by this class.
     */
    public enum TYPE {
        OVERFLOW,
        ACTION_ITEM,
        CONTEXT
    }

    /**
     * Set only in the constructor; getMenuName and getDrawable resolve resources through it.
     */
    protected Context mContext = null;
    protected AbsContentFragment mFragment;

    protected int mNameResId;
    protected int mIconResId;
    protected int mMenuID;
    protected TYPE mType;

    /**
     * The files and target path an action works on; the setter stores the caller's list reference,
     * not a copy.
     */
    private ArrayList<FileMetadata> mSourceFiles;
    private String mDestination;

    protected String mName = null;

    protected Drawable mDrawable;

    public MenuItem(Context context, TYPE type) {
        mContext = context;
        // The subclass override runs here, before the subclass's own field initializers, so its
        // result must not rely on them; getDrawable calls the method again rather than reading
        // this field.
        mIconResId = this.getIconResId();
        mType = type;
    }

    public int getMenuId() {
        return this.mMenuID;
    }

    protected abstract int getIconResId();

    protected int getNameResId() {
        return mNameResId;
    }

    protected abstract String getDescription();

    protected Context getContext() {
        return this.mContext;
    }

    protected void setNameResId(int id) {
        this.mNameResId = id;
    }

    protected void setMenuID(int id) {
        this.mMenuID = id;
    }

    /**
     * With no name resource set (id 0) the app name is returned; otherwise the string is looked up
     * again on every call and the last result is kept in mName.
     */
    public String getMenuName() {
        String AppName = getContext().getString(R.string.sp_App_name_NORMAL);

        if (getNameResId() == 0) {
            return AppName;
        } else {
            mName = getContext().getString(this.getNameResId());
            return mName;
        }
    }

    /**
     * Icon id 0 yields null; otherwise the drawable is loaded once and reused, so a later change
     * of icon id is not picked up.
     */
    public Drawable getDrawable() {
        if (getIconResId() == 0) {
            return null;
        }
        if (mDrawable == null) {
            mDrawable = getContext().getDrawable(getIconResId());
        }
        return mDrawable;
    }

    public void setSourceFiles(ArrayList<FileMetadata> files) {
        this.mSourceFiles = files;
    }

    public ArrayList<FileMetadata> getSourceFiles() {
        return this.mSourceFiles;
    }

    public void setDestination(String path) {
        this.mDestination = path;
    }

    public String getDestination() {
        return this.mDestination;
    }

    public void setFragment(AbsContentFragment fragment) {
        this.mFragment = fragment;
    }

    public AbsContentFragment getFragment() {
        return this.mFragment;
    }

    /**
     * The three executeMenu overloads and the hooks below are empty defaults; a subclass overrides
     * only those it needs.
     */
    public void executeMenu() {
        // Nothing to do.
    }

    public void executeMenu(Handler handler) {
        // Nothing to do.
    }

    public void executeMenu(AbsContentRecyclerAdapter adapter, FileAction.IFileActionListener listener) {
        // Nothing to do.
    }

    public void onConfigurationChanged() {
        // Nothing to do.
    }

    public void onDisplayChangeToCover() {
        // Nothing to do.
    }

    public void onActionInterupt() {
        // Nothing to do.
    }

    public void onActionFinished() {
        // Nothing to do.
    }
}
