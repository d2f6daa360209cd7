/*
 * Keeps the process-wide list of registered cloud accounts in memory, mirrored in
 * CloudAccountData, and drives account sign-in and removal. getInstance builds the single instance
 * and at once fills mCloudList from the database through getCloudList and loadData, and the
 * lookups then scan that list. Registration stores a new CloudHubBase and a result listener in
 * OAuthActivity's static fields. It then either logs in straight away through addedAccount when a
 * provider id is known, or it launches OAuthActivity. The listener adds the account when result
 * code 13 arrives. Removal broadcasts the account removal, clears per-cloud file data and deletes
 * the database row, and then unregisterCloudAccount drops the list entry.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.common.NetworkHelper;

import java.util.ArrayList;

public class CloudCenter {
	/**
	 * Single shared instance, created lazily by getInstance with the first Context it is given.
	 */
	private static CloudCenter mCloudCenter = null;
	private ArrayList<CloudService> mCloudList = null;


	private CloudAccountData mCloudAccountData = null;
		
	private Context mContext = null;
	
	private CloudService mCloudService = null;
	
	private boolean mIsLoadCloudFromDB;
	
	private CloudCenter(Context context) {
		mContext = context;
		mCloudAccountData = CloudAccountData.getInstance(context);
		mCloudList = new ArrayList<CloudService>();
		mIsLoadCloudFromDB = false;
		
	}
	
	/**
	 * The first call also loads the stored accounts into mCloudList, so every caller sees the
	 * persisted accounts.
	 */
	public static CloudCenter getInstance(Context context) {
		if (mCloudCenter == null) {
			mCloudCenter = new CloudCenter(context);
			mCloudCenter.getCloudList(new ArrayList<FileMetadata>(), -1);
		}
		return mCloudCenter;
	}
	
	/**
	 * The in-memory add happens even when the database insert fails, and the return value reflects
	 * only the insert.
	 */
	public boolean addCloud(CloudService cloud) {
		mCloudList.add(cloud);
		return mCloudAccountData.insert(cloud);			
	}	
	
	/**
	 * Matches on cloud name, ignoring case, not on type or account id.
	 */
	public boolean isExistCloud(CloudService cloud){
		for(CloudService cloudInfo : mCloudList) {
			if(cloudInfo.getCloudName().equalsIgnoreCase(cloud.getCloudName())) {
				return true;
			}					
		}		
		return false;
	}
		
	/**
	 * Does not touch mCloudList, so callers must remove the entry themselves, as
	 * unregisterCloudAccount does after this returns.
	 */
	public boolean removeCloud(CloudService cloud) {
		if(mContext == null) {
			return false;
		}
		CloudHubConnecterUtil.removeAccount(mContext, cloud.getAccountId(), mContext.getString(R.string.dialog_deleting_title));
		if (cloud.getHasFileDataBase() != 0) {
			cloud.resetFileDataBase(mContext);
		}
		return mCloudAccountData.delete(cloud);
	}
	
	/**
	 * Loads straight into the live mCloudList and returns false without loading when
	 * mIsLoadCloudFromDB is set.
	 */
	public boolean loadData() {
		if(mIsLoadCloudFromDB)
			return false;
		boolean result = mCloudAccountData.loadFromDatabase(getCloudList());
		if(result){
			mIsLoadCloudFromDB = false;
		}
		
		return result;
	}


	/**
	 * Clears the caller's list, reloads, then adds one FileMetadata (primary key, cloud name,
	 * name) per account and returns the count.
	 */
	public int getCloudList(ArrayList<FileMetadata> metaList, int placePosition) {
		metaList.clear();
		
		loadData();
		
		for(CloudService cloudService:mCloudList){
			metaList.add(new FileMetadata(cloudService.getPrimaryKey(), cloudService.getCloudName(), cloudService.getName()));
		}
		
		return metaList.size();

	}

	/**
     * @return the mCloudList
     */
    public ArrayList<CloudService> getCloudList() {
    	return mCloudList;
    }

	public CloudService getCloudByPrimaryKey(int primaryKey) {
		for(CloudService cloud : mCloudList) {
			if(cloud.getPrimaryKey() == primaryKey)
				return cloud; 
		}
		
		return null;
	}
	
	/**
	 * There is no break, so the last matching account wins: with type-28 accounts keyed 3 and then
	 * 7, this returns 7, and -1 when none match.
	 */
	public int getCloudPrimaryKey(int type) {
		int primaryKey = -1;

		if (getCloudList() != null) {
			for (int i = 0; i < getCloudList().size(); i++) {
				if (getCloudList().get(i).getType() == type)
					primaryKey = getCloudList().get(i).getPrimaryKey();
			}
		}

		return primaryKey;
	}
	
	/**
	 * Returns true once sign-in has been started, not when it succeeds, and false only when there
	 * is no internet connection.
	 */
	public boolean registerCloudAccount(int cloudTypeNumber, long providerId){
		if (!NetworkHelper.checkInternetConnection(mContext)) {
			MsgProvider.getMsgProvider().showToastMsg(mContext.getString(R.string.sp_Network_unavailable_NORMAL), 1);
			
			return false;
		}
		
		final CloudService cloudService = new CloudHubBase(mContext, cloudTypeNumber);
		mCloudService = cloudService;
		
		// These statics carry the pending request to OAuthActivity and to addedAccount, which
		// reads them instead of taking parameters.
		OAuthActivity.requestCloudService = mCloudService;
		OAuthActivity.requestCloudServiceListener = new CloudResultListener() {
			
			@Override
			public void onCloudResult(int listenerId, Bundle result) {
				// A missing "Result" falls back to 12, which hits the default case and does
				// nothing.
				int authResult = result.getInt("Result", 12);
				
				switch (authResult) {
				case 11:
					Toast.makeText(mContext, R.string.sp_Network_unavailable_NORMAL, Toast.LENGTH_SHORT).show();
					break;
				case 13: {
					// A duplicate is detected by cloud name, so a second login to the same named
					// account only shows a toast and is not stored.
					if (getInstance(mContext).isExistCloud(cloudService)) {
						Toast.makeText(mContext, R.string.sp_Msg_registered_account_NORMAL, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, R.string.sp_Success_login_NORMAL, Toast.LENGTH_SHORT).show();
						getInstance(mContext).addCloud(cloudService);
						MsgProvider.getMsgProvider().sendCloudTreeRefresh();
					}
				}
					break;
				case 14:
					Toast.makeText(mContext, R.string.sp_Msg_incorrect_pw_NORMAL, Toast.LENGTH_SHORT).show();
					break;
				case 15:
					Toast.makeText(mContext, R.string.sp_Fail_login_NORMAL, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
		if (providerId > 0) {
			addedAccount(mContext, providerId);
		} else {
			Intent intent = new Intent(mContext, OAuthActivity.class);
			mContext.startActivity(intent);
		}

		return true;
	}
	
	/**
	 * Removes the first match by primary key and returns true even when no account has that key.
	 */
	public boolean unregisterCloudAccount(int cloudPrimaryKey) {
		int iIndex = -1;
		CloudService cloudService = null;

		if (getCloudList() != null) {
			for (int i = 0; i < getCloudList().size(); i++) {
				int primaryKey = getCloudList().get(i).getPrimaryKey();

				if (primaryKey == cloudPrimaryKey) {
					iIndex = i;
					cloudService = getCloudList().get(i);
					break;
				}
			}
		}

		if (cloudService != null && iIndex != -1) {
			removeCloud(cloudService);
			getCloudList().remove(iIndex);
		}
		return true;
	}

	/**
	 * Called with an int, this overload matches by cloud type, and the long overload below matches
	 * by account id; in both, the last matching account wins, and null means no match.
	 */
	public FileMetadata getCloudAccountFileMetadata(int cloudTypeNumber) {
		FileMetadata fileMetadata = null;

		if (getCloudList() != null) {
			for (int i = 0; i < getCloudList().size(); i++) {
				if (getCloudList().get(i).getType() == cloudTypeNumber) {
					 fileMetadata = new FileMetadata(
							getCloudList().get(i).getPrimaryKey(),
							getCloudList().get(i).getCloudName(),
							getCloudList().get(i).getName());
				}
			}
		}

		return fileMetadata;
	}
	
	public FileMetadata getCloudAccountFileMetadata(long accountId) {
		FileMetadata fileMetadata = null;

		if (getCloudList() != null) {
			for (int i = 0; i < getCloudList().size(); i++) {
				if (getCloudList().get(i).getAccountId() == accountId) {
					 fileMetadata = new FileMetadata(
							getCloudList().get(i).getPrimaryKey(),
							getCloudList().get(i).getCloudName(),
							getCloudList().get(i).getName());
				}
			}
		}

		return fileMetadata;
	}
	
	/**
	 * With a pending request, this fills the stored service from the provider's account data and
	 * logs in, passing the listener id in the bundle.
	 */
	public static void addedAccount(Context context, long providerId) {
		if(OAuthActivity.requestCloudService != null && OAuthActivity.requestCloudServiceListener != null) {
			OAuthActivity.lastResult = CloudHubConnecterUtil.convertToLastResult(context, providerId);
			
			Bundle params = new Bundle();
			
			int listenerId = OAuthActivity.requestCloudService.setListener(OAuthActivity.requestCloudServiceListener);
			OAuthActivity.requestCloudService.setType(CloudHubHelper.getCloudTypeFromProvideID(providerId));
			String accountName = CloudHubConnecterUtil.getAccountName(context, providerId);
			OAuthActivity.requestCloudService.setName(accountName);
			OAuthActivity.requestCloudService.setCloudName(accountName);
			OAuthActivity.requestCloudService.setProviderId(providerId);
			OAuthActivity.requestCloudService.setAccountId(CloudHubConnecterUtil.getAccountId(context, providerId));
			
			
			params.putInt("ListenerId", listenerId);
			OAuthActivity.requestCloudService.login(params);
		} else {
			// With no pending request, registerCloudAccount sets the statics and, for a positive
			// providerId, calls back here, so the login branch runs on that second pass.
			CloudCenter.getInstance(context).registerCloudAccount(28, providerId);
		}
	}
}
