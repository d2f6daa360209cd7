/*
 * Brings the app's registered clouds into line with the accounts the CloudHub provider reports.
 * For each provider, syncProvider looks up the account id, and syncAccount then unregisters the
 * local cloud of that type when there is no account, or registers one through CloudCenter when an
 * account exists but no cloud of that type is stored. Syncing is skipped when no activity handles
 * the CloudHub add-account action, or while an account-removal progress dialog is showing.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.lge.cloudhub.helper.ProviderInfo;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.NetworkHelper;

import java.util.List;

public class CloudHubConnecter {
	private static String TAG = CloudHubConnecter.class.getSimpleName();
	
	public static void syncProvider(Context context, boolean isStart) {
		if (context == null) {
			Log.i(TAG, "Context is null");
			return;
		}

		Intent addAccountIntent = new Intent("com.lge.cloudhub.action.ADD_ACCOUNT");
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(addAccountIntent, 0);

		if (list == null || list.size() == 0)
			return;
		
		if (CloudHubConnecterUtil.progress != null)
			return;

		// Outside a start-up sync, a sign-in still pending in OAuthActivity's statics is left
		// alone, so it is not replaced by a new registration.
		if(!isStart 
				&& OAuthActivity.requestCloudService != null
				&& OAuthActivity.requestCloudServiceListener != null)
			return;
		
		List<ProviderInfo> providers = ProviderInfo.getList(context);
		for (ProviderInfo providerInfo : providers) {
			long accountId = CloudHubConnecterUtil.getAccountId(context, providerInfo.getCode());
			syncAccount(context, accountId, providerInfo.getCode());
		}
	}

	private static void syncAccount(Context context, long accountId, long providerId) {
		int typeNumber = CloudHubHelper.getCloudTypeFromProvideID(providerId);
		// A negative id means the provider has no account, so the local cloud of that type is
		// unregistered; with several of that type, only the last match is removed.
		if (accountId < 0) {
			FileMetadata fileMetadata = CloudCenter.getInstance(context).getCloudAccountFileMetadata(CloudHubHelper.getCloudTypeFromProvideID(providerId));
			if (fileMetadata != null)
				CloudCenter.getInstance(context).unregisterCloudAccount(fileMetadata.getCloudPrimaryKey());

		} else {
			boolean isNotRegister = true;
			for (CloudService cloudService : CloudCenter.getInstance(context).getCloudList()) {
				if (cloudService.getType() == typeNumber) {
					isNotRegister = false;
					break;
				}
			}

			// Registration is attempted only when no cloud of this type exists and the device is
			// online, which keeps repeated syncs from adding duplicates.
			if (isNotRegister && NetworkHelper.checkInternetConnection(context)) {
				CloudCenter.getInstance(context).registerCloudAccount(28, providerId);
			}
		}
	}
}
