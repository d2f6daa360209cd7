/*
 * Menu entry with ID 21 that removes the current cloud account after the user confirms.
 * executeMenu stops with a toast when there is no internet connection or the fragment reports
 * cloud work in progress. Otherwise it logs the event and has DialogFactory show a remove warning,
 * with this item as click listener. On the positive button, onClick unregisters the account by the
 * fragment's cloud-service primary key, then signals the fragment's remove handler.
 */
package com.lge.filemanager.contents.menus;

import android.content.Context;
import android.content.DialogInterface;

import com.lge.filemanager.DialogFactory;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudCenter;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;

public class MenuItemRemoveCloud extends MenuItem implements DialogInterface.OnClickListener {

    /**
     * Shadows the inherited mContext, so code in this class that reads mContext uses this copy of
     * the constructor argument.
     */
    private Context mContext = null;

    public MenuItemRemoveCloud(Context context, TYPE type) {
        super(context, type);
        mContext = context;
        setNameResId(R.string.sp_Remove_Cloud_NORMAL);
        setMenuID(21);
    }

    @Override
    protected int getIconResId() {
        return 0;
    }

    @Override
    protected String getDescription() {
        return mContext.getString(R.string.sp_Remove_Cloud_NORMAL);
    }

    @Override
    public void executeMenu() {
        if (!NetworkHelper.checkInternetConnection(mContext)) {
            UtilApi.toastMsg(getContext(), mContext.getString(R.string.sp_Network_unavailable_NORMAL));
            return;
        }
        if (getFragment().getIsCloudWorking()) {
            UtilApi.toastMsg(getContext(), mContext.getString(R.string.sp_Loading_NORMAL));
            return;
        }
        FMUtils.ldbLoginDetails("filemanager_cloud_remove", "CLOUD_REMOVE_FILES",mContext);
        // The dialog function 107 is set on the shared factory before the warning is shown, so the
        // factory's state is prepared in this order.
        DialogFactory.getDialogFactory().setDialogFunction(107);
        DialogFactory.getDialogFactory().showRemoveWarning(R.string.sp_Confirm_delete_storage_NORMAL, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive does nothing, so cancelling leaves the account
        // registered.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Unregister account
            CloudCenter.getInstance(mContext).unregisterCloudAccount(getFragment().getCloudService().getPrimaryKey());
            // Message 0 is sent to the fragment's handler only after the unregister call returns.
            getFragment().getCloudRemoveHandler().sendEmptyMessage(0);
        }
    }
}
