/*
 * A NormalListFragment used as a file picker. Its action menu holds only a delete item tied to
 * this fragment, its overflow menu stays empty, and onCreate marks it as a picker and turns off
 * the options menu.
 */
package com.lge.filemanager.contents.list;

import android.os.Bundle;
import android.util.Log;

import com.lge.filemanager.contents.abstracts.MenuItem;
import com.lge.filemanager.contents.actioninterface.FileAction;
import com.lge.filemanager.contents.menus.MenuItemDelete;

import java.util.ArrayList;

/**
 * The Fragment of pick browser
 *
 */
public class PickerListFragment extends NormalListFragment implements FileAction.IFileActionListener {

    private final String TAG = PickerListFragment.class.getSimpleName();

    @Override
    protected void constructActionMenuList(ArrayList<MenuItem> actionMenuList) {
        Log.i(TAG, "constructActionMenuList");
        MenuItem item;
        item = new MenuItemDelete(getContext(), MenuItem.TYPE.ACTION_ITEM);
        item.setFragment(this);
        actionMenuList.add(item);
    }

    @Override
    protected void constructOverflowMenuList(ArrayList<MenuItem> overflowList) {
    }

    /**
     * The picker flag is set after the base onCreate has run. The options menu is hidden while the
     * menu builders above remain in place.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setPickerFragment(true);
        setHasOptionsMenu(false);
    }
}
