/*
 * Refresh menu entry with menu ID 16 that asks the fragment's CloudService to sync. executeMenu
 * stops with a network toast when there is no internet connection, then syncs only for cloud
 * fragments. requestCloudSync returns early when the service is missing, or when a sync for the
 * same account is already flagged. Otherwise it shows the fragment's circular progress, flags the
 * account as syncing, registers the fragment's result listener and starts the sync with that
 * listener's ID.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class MenuItemSync extends MenuItem {
    private final String TAG = getClass().getSimpleName() + " ";
    private String appName = "filemanager_sync";
    private String appExtras = "SYNC_FILES";
    /**
     * Constructor context kept for strings, toasts and the network check; this class uses it
     * instead of getContext().
     */
    private Context mContext = null;


    public MenuItemSync(Context context, TYPE type) {
        super(context, type);
        mContext = context;
        setNameResId(R.string.sp_Refresh_NORMAL);
        setMenuID(16);
    }

    @Override
    protected int getIconResId() {
        return R.drawable.ic_menu_refresh_tint;
    }

    @Override
    protected String getDescription() {
        return mContext.getString(R.string.sp_Refresh_NORMAL);
    }

    @Override
    public void executeMenu() {
        if (!NetworkHelper.checkInternetConnection(mContext)) {
            UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Network_unavailable_NORMAL));
            return;
        }

        // The log call runs for every cloud fragment, even when requestCloudSync returns early.
        if (getFragment().getIsCloudFragment()) {
            requestCloudSync();
            FMUtils.ldbLoginDetails(appName, appExtras, mContext);
        }
    }

    private void requestCloudSync() {
        AbsContentFragment fragment = getFragment();
        CloudService cloudService = fragment.getCloudService();
        if (cloudService == null) {
            Log.i(TAG, "requestCloudSync: No CloudService");
            return;
        }

        // The in-progress flag is keyed by account ID. A repeat tap while it is set only shows the
        // loading toast, so one account does not get a second sync request from here.
        if (fragment.getIsCloudSyncInProgress(cloudService.getAccountId())) {
            Log.i(TAG, "requestCloudSync: has sync request");
            UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Loading_NORMAL));
            return;
        }

        fragment.setCircleProgressVisible(true);
        // The flag is set before sync is called, so any tap after this point takes the early
        // return above.
        fragment.setCloudSyncRequest(cloudService.getAccountId(), true);
        Bundle args = new Bundle();
        // setListener returns an ID for the registered result listener. It travels in the Bundle
        // under "ListenerId" so the sync request names that listener.
        int listenerId = cloudService.setListener(fragment.getCloudResultListener());
        args.putInt("ListenerId", listenerId);
        cloudService.sync(args);
    }
}
