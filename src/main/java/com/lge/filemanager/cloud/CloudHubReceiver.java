/*
 * Reacts to cloud-hub account broadcasts, but only while an activity is running and the intent has
 * an action. When an account is added, CloudCenter receives the provider id, or -1 if the extras
 * lack it. When an account is removed and a progress dialog is showing, the dialog is closed and
 * nothing else happens. Otherwise the account's metadata is looked up and the account is
 * unregistered by its cloud primary key.
 */
package com.lge.filemanager.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.FMSystem;

public class CloudHubReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long accountId;
		if (FMSystem.getRunningActivity() == null) {
			return;
		}
		if (intent.getAction() == null) {
			return;
		}
		if ("com.lge.cloudhub.action.ACCOUNT_ADDED".equals(intent.getAction())) {
			Bundle b = intent.getExtras();
			CloudCenter.addedAccount(context, b == null ? -1L : b.getLong("provider.id", -1L));

		} else if ("com.lge.cloudhub.action.ACCOUNT_REMOVED".equals(intent
				.getAction())) {
			if (CloudHubConnecterUtil.progress != null) {
				CloudHubConnecterUtil.progress.dismiss();
				CloudHubConnecterUtil.progress = null;
			} else {
				accountId = intent.getLongExtra("account.id", -1L);
				FileMetadata fileMetadata = null;
				fileMetadata = CloudCenter.getInstance(context)
						.getCloudAccountFileMetadata(accountId);
				// No metadata for the account id means there is no registration to remove.
				if (fileMetadata != null) {
					CloudCenter.getInstance(context).unregisterCloudAccount(
							fileMetadata.getCloudPrimaryKey());
				}
			}
		}
	}
}
