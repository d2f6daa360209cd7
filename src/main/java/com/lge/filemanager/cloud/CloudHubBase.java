/*
 * Connects the file manager's cloud screens to a cloud hub client. Listing and searching read rows
 * from the hub's content provider. Sync, new folder, rename, delete, download and share requests
 * go to an ICloudHubClient and finish later in listener callbacks. Each request method saves its
 * argument Bundle in a field, registers a listener and returns; the callback writes Result 13 on
 * success or 12 on failure into that Bundle and hands it to executeThread with the operation's
 * action code. The do* methods read the Result back, and those that alter a folder drop the
 * CloudFilesCache entries it touches. Listings are cached per folder path and searches per word
 * and filter.
 */
package com.lge.filemanager.cloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.UtilApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudHubBase extends  CloudBase{
	private String TAG = CloudHubBase.class.getSimpleName();
	/**
	 * Holds listings keyed by folder path and search results keyed by word and filter flags.
	 * Rename, delete, new folder and upload reset entries so the next read goes to the content
	 * provider.
	 */
	private CloudFilesCache 	 mCloudFilesCache = null;
	/**
	 * Each of these Bundles is kept from the request until its callback arrives. The status method
	 * then writes Result into it and passes it to executeThread.
	 */
	private Bundle 				 mSyncArgs;
	private Bundle				 mNewFolderArg;
	private Bundle				 mRenameArg;
	private Bundle				 mDeleteArg;
	private Bundle				 mSearchArg;
	/**
	 * Set to "GetFolderFiles" by getFiles for a listing and to "GetSearchFiles" when a search
	 * runs. A listing only replaces mFileList while the value still matches, so a listing that
	 * ends after a search has begun is dropped.
	 */
	private String 				 mLastOperation = "";
	/**
	 * When non-null and still lacking "link0", uploadFile requests a share link for the uploaded
	 * file instead of reporting. shareLinkStatus then stores the link under "link0".
	 */
	Bundle 						 bdQShare;
	private String				 mSharelink = null;
	/**
	 * Volatile so that the polling loop in pushExtraInfo sees the false written by
	 * shareLinkStatus. While true, share callbacks go to mSharelink rather than to the upload
	 * path.
	 */
	private volatile boolean 	 mIsGetLinkActive = false;
	/**
	 * Selection string for a search, started in prepareFilesFolderlist and extended in place by
	 * mediaSearchSelection and searchDocumentSelection.
	 */
	private String 			 	 mSearchFilterSel = null;
	/**
	 * Four type flags. Index 0 adds document name patterns; indexes 1, 2 and 3 add media_type
	 * values 4, 1 and 2. getFiles replaces the array with the caller's "filterSelected" array,
	 * which also forms part of the search cache key.
	 */
	private boolean[] mSearchFilter = new boolean[4];
	private Context	mContext = null;
	/**
	 * Bundles stored by type until popExtraInfo takes them out.
	 */
	HashMap<String, Bundle> extraInfo = new HashMap<String,Bundle>();
	private Bundle				 mDownloadArg;
	private Bundle               mUploadArg;

	public CloudHubBase(Context context, int provider){
		super(context, provider);
		this.mContext = context;
		mCloudFilesCache = new CloudFilesCache();
		setCloudName("");
		setName("");
		// Seeds an empty "qshare" entry, so the first popExtraInfo("qshare") returns an empty
		// Bundle rather than null.
		pushExtraInfo("qshare", new Bundle());
	}
	
	public long getAccountId() {
		return mAccountId;
	}

	public void setAccountId(long id) {
		this.mAccountId = id;
	}
	
	public long getProviderId() {
		return mProviderId;
	}

	public void setProviderId(long id) {
		this.mProviderId = id;
	}
	
	public void jumpToOAuth(Context context) {
		CloudHubConnecterUtil.startCloudHubActivity(context);
	}
	
	/**
	 * For "qshare-link", reads cloudFileId0, fileType0, cloudFileId1 and so on until an id is
	 * missing or "-1", and fetches a share link for each before storing the Bundle. For example,
	 * ids "5" and "9" followed by no cloudFileId2 give two requests that fill link0 and link1. The
	 * calling thread blocks for every id.
	 */
	public void pushExtraInfo(String type, Bundle info) {
		if ("qshare-link".equals(type)) {
			int idx = 0;
			String id = info.getString("cloudFileId" + idx);
			while ((id != null) && (!id.equalsIgnoreCase("-1"))) {
				boolean isFolder = info
						.getBoolean("fileType" + idx);
				Uri uri = null;
				// fileType true marks a folder, so the folder table (32) is used; otherwise the
				// file table (16).
				if (isFolder) {
					uri = CloudHubHelper.getContentUri(
							32,
							getAccountId(), Long.parseLong(id));
				} else {
					uri = CloudHubHelper.getContentUri(
							16,
							getAccountId(), Long.parseLong(id));
				}
				// wait until shareLinkStatus() delivers the link
				mIsGetLinkActive = true;
				// If no client takes the request, no callback will clear the flag. It is cleared
				// here so the loop below is skipped and a null link is stored.
				if (!getShareLink(uri, isFolder)) {
					mIsGetLinkActive = false;
				}
				// The loop ends only when shareLinkStatus clears the flag or the sleep is
				// interrupted. It checks every 300 ms.
				while (mIsGetLinkActive) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						mIsGetLinkActive = false;
						Log.e(TAG, "InterruptedException" + e.toString());
					}
				}
				mIsGetLinkActive = false;
				info.putString("link" + idx, mSharelink);
				++idx;
				id = info.getString("cloudFileId" + idx);
				// Cleared so the next id cannot inherit this link when its own request yields
				// none.
				mSharelink = null;
			}
		}
		extraInfo.put(type, info);
	}
	
	@Override
	public Bundle popExtraInfo(String type) {
		// Returns a copy and removes the entry, so a second pop for the same type returns null.
		Bundle info = extraInfo.get(type);
		if(info != null){
			Bundle res = new Bundle(info);
			extraInfo.remove(type);
			return res;
		}
		else{
			return null;
		}
	}
	
	public boolean getFiles(ArrayList<FileMetadata> fileArrayList, String filter, int folderMode, int
		sortMode, Bundle args, boolean isData, int actionType) {
		// 1102 is a folder listing, where filter is the folder path. Any other action code is a
		// search, where filter is the search word.
		if (actionType == 1102){
			this.setCurFolderPath(filter);
			mCloudFileId = (args != null ? args.getString("CloudFileId", null):null);
			mLastOperation = "GetFolderFiles";
		}
		else{
			mSearchWord = filter;
			if(args != null){
			   // Replaces the flags with the caller's array, which is null when the key is absent.
			   mSearchFilter =args.getBooleanArray("filterSelected");
			}
			mCloudFileId = (args == null ? null : args.getString("CloudFileId", null));
			mSearchArg = (args != null ? args : null);
			if (args != null) {
				// Copies the word into args because prepareFilesFolderlist reads "SearchWord" from
				// the Bundle, not from the field.
				args.putString("SearchWord", mSearchWord);
			}
		}
		mFileList = fileArrayList;
		mFolderMode = folderMode;
		mSortMode = sortMode;
		// Listing and search start here and finish later; the method returns true at once, without
		// any result.
		executeThread(actionType, args);
		return true;
	}
	
	@Override
	public Bundle doGetFolderFiles(Bundle args) {
		int ret = 12;
		// With FetchFromCache set, the cache for the current folder path is tried first, and the
		// provider is queried only on a miss. Without it, the provider is always queried and the
		// cache is refilled.
		boolean isFetchFromCache = args != null ? args.getBoolean("FetchFromCache",false):false;
		try {
			ArrayList<FileMetadata> fileList = new ArrayList<FileMetadata>();
			if (!isFetchFromCache){
				getListFromDB(args,fileList,1110);
			}
			else if(!mCloudFilesCache.popFiles(getCurFolderPath(), fileList)){
				getListFromDB(args,fileList,1110);
			}
					
			// Skips the update when a search started after this listing, so stale folder rows do
			// not replace search results.
			if (mLastOperation.equals("GetFolderFiles")) {
				CommonUtilApi.sort(fileList,mSortMode);
				updateFileList(mFileList,fileList);
			}

			ret = 13;
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
			ret = 12;

		}

		// With null args, no Result is reported and null is returned.
		if (args != null) {
			args.putInt("Result", ret);
		}

		return args;
	}

	// 16 selects the file table, 32 the folder table
	private void getListFromDB(Bundle args,ArrayList<FileMetadata> fileList,int actionType) {
		// The file table is always queried. The folder table is added only for a listing, so
		// search results contain files only.
		prepareFilesFolderlist(16, CloudHubHelper.getContentUri(16, getAccountId()),fileList, actionType, args);
		if (actionType == 1110) {
			prepareFilesFolderlist(32, CloudHubHelper.getContentUri(32, getAccountId()),fileList, actionType, args);
			// The combined file and folder rows are stored under the current folder path for later
			// cache reads.
			mCloudFilesCache.pushFiles(getCurFolderPath(), fileList);
		}
		else{
			//search result
			mCloudFilesCache.pushSearchFiles(mSearchWord,fileList,mSearchFilter);
		}
	}
	
	@Override
	public boolean sync(Bundle args) {
		mSyncArgs = args;
		// A return value of 0 means the refresh was sent, and syncCompleted will report later
		// through the listener.
		if (refresh(mContext, getAccountId(), 0) != 0) {
			// No client takes the request and no callback comes, so the sync fails at once.
			mSyncArgs.putInt("Result", 12);
			executeThread(1110, mSyncArgs);
			return false;
		}
		return true;
	}
	
	/**
	 * Called from onSyncCompleted. Any error other than SUCCESS shows the server-not-connected
	 * toast and reports 12; success reports 13. Either way the Bundle goes to executeThread with
	 * 1110.
	 */
	private boolean syncCompleted(CloudHubError e) {
		if(e!= CloudHubError.SUCCESS ){
			Toast.makeText(mContext,
					R.string.sp_Server_not_connected_NORMAL,
					2000).show();
			mSyncArgs.putInt("Result", 12);
		}
		else{
			mSyncArgs.putInt("Result", 13);
		}
		executeThread(1110, mSyncArgs);
		return true;
	}
	
	/**
	 * Creates folder target under the folder whose id getParentFolderId returns, which must parse
	 * as a long. Returns false when no client is available; then no callback comes and
	 * mNewFolderArg never gets a Result.
	 */
	public boolean newFolder(String target, Bundle args) {
		mNewFileName = target;
		mCloudFileId = (args != null ? args.getString("CloudFileId", null):null);
		mNewFolderArg = args;
		Uri contentUri = CloudHubHelper.getContentUri(32,getAccountId(), Long.parseLong(getParentFolderId()));
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(mContext, getAccountId()); 
		if(cloudHubClient != null && contentUri != null){
			// The listener is set again before each request, so the callback goes to the status
			// method of whichever operation is pending.
			handleFolderListener(cloudHubClient);
			cloudHubClient.createFolder(contentUri,mNewFileName, 0); 	
		}
		else{
			return false;
		}
		return true;
	}
	
	private void handleFolderListener( ICloudHubClient cloudHubClient){
		// Share, delete, create and rename events go to their status methods. Move and copy events
		// are ignored.
		cloudHubClient.setOnFolderListener(new ICloudHubClient.OnFolderListener() {		
			@Override
			public void onFolderShared(long accountID, CloudHubError e, List<Uri> uriList, int reqID) {
				shareLinkStatus(e,uriList);
			}
			
			@Override
			public void onFolderMoved(long account, CloudHubError e, Uri folder, int reqID) {
			}
			
			@Override
			public void onFolderDeleted(long accountID, CloudHubError e, Uri folder, int reqID) {
				deleteFileStatus(e);
				
			}
			
			@Override
			public void onFolderCreated(long accountID, CloudHubError e, Uri folder, int reqID) {
				newFolderStatus(e);
				
			}
			
			@Override
			public void onFolderCopied(long accountID, CloudHubError e, Uri sourceFile, int reqID) {
			}
			
			@Override
			public void onFolderRenamed(long accountID, CloudHubError e, Uri folderName, int reqID) {
				renameFileStatus(e);
			}
		});
	}
	
	private void handleFileListener(ICloudHubClient cloudHubClient){
		// Routes file share, rename and delete events. Move and copy events are ignored.
		cloudHubClient.setOnFileListener(new ICloudHubClient.OnFileListener(){
			@Override
			public void onFileShared(long accountId, CloudHubError error, List<Uri> uriList, int requestId) {
				shareLinkStatus(error,uriList);
			}
			
			@Override
			public void onFileRenamed(long accountId, CloudHubError error, Uri file, int requestId) {
				renameFileStatus(error);
			}
			
			@Override
			public void onFileMoved(long accountId, CloudHubError error, List<Uri> uriList, int requestId) {
			}
			
			@Override
			public void onFileDeleted(long accountId, CloudHubError error, List<Uri> uriList, int requestId) {
				deleteFileStatus(error);
			}
			
			@Override
			public void onFileCopied(long accountId, CloudHubError error, List<Uri> uriList, int requestId) {
			}
		});
	}
	
	/**
	 * Reports the outcome of createFolder through executeThread with 1103. A failure also shows
	 * the server-not-connected toast.
	 */
	private boolean newFolderStatus(CloudHubError ret) {
		if(ret == CloudHubError.SUCCESS){
			mNewFolderArg.putInt("Result", 13);
		}
		else{
			Toast.makeText(mContext, R.string.sp_Server_not_connected_NORMAL,
					2000).show();
			mNewFolderArg.putInt("Result", 12);
		}
		executeThread(1103,mNewFolderArg);	
		return true;	
	}
	
	public Bundle doNewFolder(Bundle args) {
		// Reads Result from mNewFolderArg, not args, and defaults to 13 when no Bundle is stored.
		int ret = (mNewFolderArg != null ? mNewFolderArg.getInt("Result", 13): 13);
		// The current folder's cache is dropped whatever the result, so the next listing queries
		// the provider again.
		mCloudFilesCache.resetFolder(getCurFolderPath());
		if (args != null){
			args.putInt("Result", ret);
		}
		
		return args;
	}
	@Override
	public boolean renameFile(String fileName, String newName,Bundle args) {
		Log.i(TAG, "renameFile");
		// IsDir chooses the folder table and renameFolder; otherwise the file table and
		// renameFile. CloudFileId must parse as a long.
		mIsDir = (args != null ? args.getBoolean("IsDir", false):false);
		mRenameFileId = (args != null ? args.getLong("RenameFileId",-1):-1);
		mCloudFileId = (args == null ? null : args.getString("CloudFileId",null));
		mNewFileName = (args != null ? args.getString("NewFileName",null):null);
		mRenameArg = args;
		mSrcFilePath = fileName;
		
		if(mIsDir == false){
			Log.i(TAG, "renameFile is file");
			Uri contentUri = CloudHubHelper.getContentUri(16,getAccountId(), Long.parseLong(mCloudFileId));
			// Calls the private five-argument overload, which returns 0 when the request is sent
			// and 1 when there is no client or Uri.
			renameFile(mContext,getAccountId(),contentUri,mNewFileName,0);
		}else{
			Log.i(TAG, "renameFile is dir");
			Uri contentUri = CloudHubHelper.getContentUri(32,getAccountId(), Long.parseLong(mCloudFileId));
			renameFolder(mContext,getAccountId(),contentUri,mNewFileName,0);
		}
		return true;
	}

	private int renameFolder(Context context, long accountId, Uri contentUri, String newName, int reqId) {
		Log.i(TAG, "renameFolder");
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);  
		if(cloudHubClient != null && contentUri != null){
			handleFolderListener(cloudHubClient);
			cloudHubClient.renameFolder(contentUri,newName,reqId);
		}
		else{
			Log.i(TAG, "renameFolder: ERROR");
			return 1;
		}
		return 0;
	}
	
	private int renameFile(Context context, long accountId, Uri contentUri, String newName, int reqId) {
		Log.i(TAG, "renameFile");
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);
		
		if(cloudHubClient != null && contentUri != null){
			handleFileListener(cloudHubClient);
			cloudHubClient.renameFile(contentUri,newName,reqId);
		}
		else{
			Log.i(TAG, "renameFile: ERROR");
			return 1;
		}
		return 0;
	}
	
	/**
	 * Reports the outcome of renameFile or renameFolder through executeThread with 1105. A failure
	 * shows the server-not-connected toast.
	 */
	private boolean renameFileStatus(CloudHubError ret) {
		if(ret == CloudHubError.SUCCESS ){
			mRenameArg.putInt("Result", 13);
		}
		else{
			Toast.makeText(mContext, R.string.sp_Server_not_connected_NORMAL,
					2000).show();
			mRenameArg.putInt("Result", 12);
		}
		executeThread(1105,mRenameArg);
		return true;
	}
	
	public Bundle doRenameFile(Bundle args) {
		int ret = (mRenameArg != null ? mRenameArg.getInt("Result", 13)
				:13);
		
		// Only a successful rename drops cached entries. That covers the parent folder of
		// mSrcFilePath and every cached search, since the new name can change which searches
		// match. A Result of 12 leaves the cache as it is and passes 12 on.
		if(ret == 13){
			String dstPath = UtilApi.getParentDir( mSrcFilePath);
			mCloudFilesCache.resetFolder(dstPath);
			mCloudFilesCache.resetSearch();
		}
		if (args != null)
		{
			args.putInt("Result", ret);
		}
		
		return args;
	}
	
	public boolean deleteFile(String fileName, Bundle args) {
		mSrcIsDir = false;
		mSrcFilePath = fileName;
		mFileId = (args != null ? args.getInt("FileId", -1) : -1);
		mDeleteFileId = (args != null ? args.getLong("DeleteFileId", -1) : -1);
		mCloudFileId = (args == null ? null : args.getString("CloudFileId",null));
		if( args != null){
			mSrcIsDir = args.getBoolean("IsDir", false);
		}
		mDeleteArg = args;
		// A file is deleted through a one-element Uri list from the file table. A folder is
		// deleted by a single Uri from the folder table.
		if(mSrcIsDir == false){
			// delete file
			Uri contentUri = CloudHubHelper.getContentUri(16,getAccountId(), Long.parseLong(mCloudFileId));
			ArrayList<Uri> uriArra = new ArrayList<Uri>();
			uriArra.add(contentUri);
			deleteFile(mContext, getAccountId(), uriArra,0);
		}else{
			// delete folder
			Uri contentUri = CloudHubHelper.getContentUri(32,getAccountId(), Long.parseLong(mCloudFileId));
			deleteFolder(mContext, getAccountId(), contentUri,0);
		}
		return true;
	}
	
	private int deleteFolder(Context context, long accountId, Uri contentsUri, int reqId) {
		
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);
		
		if(cloudHubClient != null && contentsUri != null){
			 handleFolderListener(cloudHubClient);
			 cloudHubClient.deleteFolder(contentsUri, reqId);
		}
		else{
			return 1;
		}
		
		return 0;
	}
	
	private int deleteFile(Context context, long accountId, List<Uri> contentsUri, int reqId) {
		
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);
		
		if(cloudHubClient != null && contentsUri != null){
			 handleFileListener(cloudHubClient);
			 cloudHubClient.deleteFile(contentsUri,reqId);
		}
		else{
			return 1;
		}
		
		return 0;
	}
	/**
	 * Unlike the other status methods, a delete failure reports 12 without a toast. Action code
	 * 1104 is used.
	 */
	private boolean deleteFileStatus(CloudHubError e) {
		if(e== CloudHubError.SUCCESS ){
			mDeleteArg.putInt("Result",13);
		}
		else{
			mDeleteArg.putInt("Result",12);
		}
		executeThread(1104,mDeleteArg);
		return true;
	}
	
	public Bundle doDeleteFile(Bundle args) {
		// Reads Result from its own args rather than from mDeleteArg, defaulting to 13.
		int ret = (args != null ? args.getInt("Result", 13):13);
		if(ret == 13){
			String dstPath = UtilApi.getParentDir( mSrcFilePath);
			mCloudFilesCache.resetFolder(dstPath);
			mCloudFilesCache.resetSearch();
		}
		
		if (args != null){
			args.putInt("Result", ret);
		}
		
		return args;
	}
	
	@Override
	public Bundle doGetSearchFiles(Bundle args) {

		// Null args return null, so no Result is reported.
		if (args == null) {
			return null;
		}

		int ret = 12;

		try {
			mLastOperation = "GetSearchFiles";
			// An empty word clears the shown list and reports success without querying.
			if (mSearchWord.length() == 0) {
				updateFileList(mFileList,new ArrayList<FileMetadata>());
				args.putInt("Result",13);
				return args;
			}

			ArrayList<FileMetadata> fileList = new ArrayList<FileMetadata>();
			// args is non-null here, so isData is just the FetchFromCache flag. Without it, or on
			// a cache miss, the provider is queried with mSearchArg.
			boolean isData = args != null? args.getBoolean("FetchFromCache",false):true;
			if (!isData||!mCloudFilesCache.popSearchFiles(mSearchWord, fileList,mSearchFilter)){
				getListFromDB(mSearchArg,fileList,1109);
			}
			// Dropped if another operation has changed mLastOperation since this search started.
			if (mLastOperation.equals("GetSearchFiles")) {
				CommonUtilApi.sort(fileList,mSortMode);
				updateFileList(mFileList,fileList);
			}
			ret = 13;
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
			ret = 12;
		}
		args.putInt("Result", ret);
		return args;
	}
	
	public boolean downloadMultiFiles(ArrayList<FileMetadata> fileArrayList, String destPath
			,Bundle args) {
		mDownloadArg = args;
		ArrayList<Uri>  uriArr = new ArrayList<Uri>();
		// Every item's cloud id must parse as a long. All items go into one download request on
		// the file table.
		for(FileMetadata file :  fileArrayList){
			Uri cloudUri = CloudHubHelper.getContentUri(16,getAccountId(), Long.parseLong(file.getCloudFileId()));	
			uriArr.add(cloudUri);
		}
		download(mContext, getAccountId(), uriArr,0);
		return true;
	}
	
	private int download(Context context, long accountId, ArrayList<Uri> uriArr, int reqId) {
		
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);
		
		// A null or empty list, or no client, returns 1 without a listener, so downloadFile is
		// never called for it.
		if(cloudHubClient != null && uriArr != null && uriArr.size() != 0){
			cloudHubClient.setOnDownloadRequestedListener(new ICloudHubClient.OnDownloadRequestedListener(){				
				@Override
				public void onDownloadRequested(long accountId, CloudHubError e, List<Uri> uriList, int reqId) {
					downloadFile(e);
				}		
			});
			cloudHubClient.requestDownload(uriArr,reqId);
		}
		else{
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Callback target for the download request. It writes 13 or 12 into mDownloadArg and passes it
	 * on with 1107.
	 */
	public boolean downloadFile(CloudHubError ret) {

		if(ret== CloudHubError.SUCCESS ){
			mDownloadArg.putInt("Result",13);
		}
		else{
			mDownloadArg.putInt("Result",12);
		}
		executeThread(1107,mDownloadArg);
		
		return true;
	}
	
	@Override
	public Bundle doDownloadFiles(Bundle args) {
		// This reports the Result downloadFile stored, or 13 if none was stored.
		if(args != null)
			args.putInt("Result", args.getInt("Result", 13));

		return args;
	}
	
	private boolean uploadFile(CloudHubError ret,Uri contentUri) {
		// Two passes. The first, with a Uri and no "link0" yet, asks for a share link and returns
		// without reporting. shareLinkStatus then calls back here with a null Uri, which skips
		// this branch, writes Result into mUploadArg and reports with 1106.
		if(bdQShare != null && contentUri != null && bdQShare.getString("link0") == null) {
			getShareLink(contentUri,false);
			return true;
		}
		else if(mUploadArg != null)
		{
			if(ret == CloudHubError.SUCCESS ){
				mUploadArg.putInt("Result", 13);
				if (contentUri != null)
					mUploadArg.putString("UploadedUri", contentUri.toString());
			}	
			else{
				mUploadArg.putInt("Result", 12);
			}
		}
		
		// Runs even when mUploadArg is null, so executeThread may receive a null Bundle.
		executeThread(1106,mUploadArg);
		return true;
	}
	
	@Override
	public Bundle doUploadFiles(Bundle args) {
		int ret = (args != null ? args.getInt("Result", 13)
				:13);
		
		if(ret == 13){
			// A successful upload drops the cached listing of mDestFilePath.
			mCloudFilesCache.resetFolder(mDestFilePath);
		}
		if (args != null){
			args.putInt("Result",ret);
		}
		
		return args;
	}
	
	@Override
	public Bundle doGetProperty(Bundle args) {
		// Always reports 13 and needs non-null args.
		args.putInt("Result", 13);
		return args;
	}
	
	public boolean getShareLink(Uri uri, boolean isDir){

		ArrayList<Uri> uriArr =  new ArrayList<Uri>();
		uriArr.add(uri);
		// False when no client takes the request, so no link will come.
		return ShareFile(mContext,getAccountId(),uriArr,isDir,0) == 0;
	}
	
	/**
	 * Returns 0 when a share request was sent. Files use shareFile with the file listener; folders
	 * use shareFolder with the folder listener.
	 */
	private int ShareFile(Context context, long accountId, List<Uri> contentsUri, boolean isDir,int reqId) {
		
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);
		if(cloudHubClient != null && contentsUri != null){
			if(!isDir){
				handleFileListener(cloudHubClient);
				cloudHubClient.shareFile(contentsUri,reqId);
			}
			else{
				handleFolderListener(cloudHubClient);
				cloudHubClient.shareFolder(contentsUri,reqId);
			}
		}
		else{
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * While pushExtraInfo is waiting, takes the first Uri as the link and ends the wait; an empty
	 * or null list leaves the link null. Otherwise it belongs to the upload flow: it stores Result
	 * in mUploadArg, saves the first Uri as "link0" in bdQShare and lets uploadFile report.
	 */
	private boolean shareLinkStatus(CloudHubError ret, List<Uri> uriList) {
		if(mIsGetLinkActive) {
			if(uriList != null && uriList.size() > 0) {
				mSharelink = uriList.get(0).toString();
			}
			mIsGetLinkActive = false;
		}else{
			if(mUploadArg != null){
				if(ret == CloudHubError.SUCCESS ){
					mUploadArg.putInt("Result", 13);
				}
				else{
					mUploadArg.putInt("Result", 12);
				}
			}
			
			if(bdQShare != null){
				if(uriList != null && uriList.size() > 0) {
					bdQShare.putString("link0", uriList.get(0).toString());
				}
			}
			uploadFile(ret,null);
		}
		return true;
	}
	
	/**
	 * Builds one query for the given table and mode, maps each row to a FileMetadata and appends
	 * it to resultList. Any failure is rethrown as a RuntimeException, so the only normal return
	 * is 1.
	 */
	private int prepareFilesFolderlist(int code, Uri contentUri,ArrayList<FileMetadata> resultList, int actionType,Bundle args) {
		String orderAndLimit = null;
		String []projection= null;
		String selection= null;
		String []selectionArgs =null;
		int filesLoadcount = 0;

		if(actionType == 1110){
			// Case of list getting
			String cloudFileId = args != null ? args.getString("CloudFileId","0"):null;
			switch (code) {
			case 16:
					projection = CloudHubHelper.CloudDBHelper.PROJECTION_FILE;
					selection = "folder_id=" +cloudFileId;
				   break;
			case 32:
					projection = CloudHubHelper.CloudDBHelper.PROJECTION_FOLDER;
					selection = "parent_folder_id="+cloudFileId;
					break;
			}
		}
		else if(actionType == 1109){
			// Case of search
			String searchWord = "";
			boolean[] searchFilter = new boolean[4];
			boolean isFilterDefault = false;
			if(args != null){
				searchWord = args.getString("SearchWord", "");
				searchFilter =args.getBooleanArray("filterSelected");
				isFilterDefault = args.getBoolean("IsFilterSelected");
			}
			projection = CloudHubHelper.CloudDBHelper.PROJECTION_FILE;

			// Without IsFilterSelected the search matches only the name. For example, the word cat
			// yields the single argument %cat%.
			if (!isFilterDefault) {
				selectionArgs = new String[1 /* for search word */];
				mSearchFilterSel = "display_name like ?";
				selectionArgs[0] = '%' + searchWord + '%';
			} else {
				mSearchFilterSel = "display_name like ? ";
				// Room for the word, one pattern per document type and one value for each of the
				// other flags, which stays within the four slots counted here.
				int selArgsSize = 1 /* for search word */
						+ UtilApi.getDocsMimeTypes().size()/* for document */+ 4;

				String[] tempSelectionArgs = new String[selArgsSize];
				tempSelectionArgs[0] = '%' + searchWord + '%';
				// Returns the next free index, which equals the number of filled arguments.
				// Documents come first (flag 0) and write from index 1, so the filled entries are
				// contiguous from 0.
				int argCount = mediaSearchSelection(tempSelectionArgs, 1,searchFilter, 1);
				selectionArgs = new String[argCount];

				// Copies the non-null entries into the array sized argCount. For example, with
				// three document types and flags {true,false,true,false}: the word at 0, patterns
				// at 1 to 3, media value 1 at 4, so argCount is 5. The selection becomes the name
				// clause and ( three name clauses or media_type = ? ).
				for (int i = 0; i < selArgsSize; ++i) {
					if (tempSelectionArgs[i] != null)
						selectionArgs[i] = tempSelectionArgs[i];
				}
			}
			selection = mSearchFilterSel;
		}
		Cursor cursor = null;
		try {
			int count = 0;
			// orderAndLimit stays null, so the provider's default order is used; rows are sorted
			// later by CommonUtilApi.sort.
			cursor = mContext.getContentResolver().query(contentUri, projection, selection, selectionArgs, orderAndLimit);
			// A null cursor throws here. The exception is caught, the cursor is closed, and it is
			// rethrown so the caller reports failure.
			while (cursor.moveToNext()) {
				FileMetadata item = new FileMetadata();
				switch (code) {
				case 16:
					{						
						// File columns: 0 id, 1 size, 2 parent folder id, 3 date (scaled by 1000),
						// 5 name, 7 thumbnail path.
						item.setCloudAccountID(getAccountId());
						item.setIsCloudFile(true);
						item.setCloudFileId(Long.toString(cursor.getLong(0)));
						String cloudThumbnailPath = cursor.getString(CloudHubHelper.PROJECTION_FILE_ORDER.THUMBNAIL);
						
						if( (cloudThumbnailPath != null) && (!(cloudThumbnailPath.isEmpty())) ) {
							item.setCloudHubThumbnailPath(cloudThumbnailPath);
						} else {
							// Thumbnail requests start for at most 51 files without a stored path
							// in one query (count 0 to 50). Every such file is still marked with
							// setThumbnailDrawer(true).
							if(count <= 50) {	
								try{
									getThumbnailPath(item.getCloudFileId());
								}catch(Exception e){
									Log.e(TAG,"Exception" + e.toString());
								}
								count++;
							}
							item.setThumbnailDrawer(true);
						}
						
						item.setIsDir(false);
						item.setSize(cursor.getLong(1));
						item.setDate(1000*cursor.getLong(3)); 
						String path = cursor.getString(2);
						item.setCloudParentFileId(path);
						String fileName = cursor.getString(5);
						item.setName(fileName);
						
						// Builds the full path. Parent "0" gives "/a.jpg"; a parent whose
						// folder_path is "/Photos" gives "/Photos/a.jpg". A null parent id gives
						// an empty path.
						if(path != null){
							if(path.contentEquals("0")){
								path ="/";
							}
							else{
								path = getFolderPath(path) + "/";
							}
						}
						if(path == null){
							path = "";
						}
						else{
							path += fileName;
						}
					    item.setFullpath(path);
					}
					break;
				case 32:
					{
						// Folder columns: 0 id, 1 name, 2 parent folder id, 3 date, 4 full path.
						item.setCloudAccountID(getAccountId());
						item.setIsCloudFile(true);
						item.setIsDir(true);
						item.setCloudFileId(Long.toString(cursor.getLong(0)));
						item.setName(cursor.getString(1));
						item.setCloudParentFileId(Integer.toString(cursor.getInt(2)));						
						String fullPath = cursor.getString(4);						
						// Folders with no path, or whose path does not end with their own name,
						// are left out of the results.
						if(fullPath == null) {
							continue;
						}						
						item.setFullpath(fullPath);
						if(!item.getFullPath().endsWith(item.getName())) {
							continue;
						}
						item.setDate(1000*cursor.getLong(3));
					}
					break;
				}
				resultList.add(item);
			}
			cursor.close();
			filesLoadcount =1;
			
		} catch (Exception ex) {
			Log.e(TAG, "Exception" + ex.toString());
			filesLoadcount = 0;
			if (cursor != null)
				cursor.close();
			// Rethrown so doGetFolderFiles and doGetSearchFiles catch it and report 12.
			throw new RuntimeException(ex);
		}
		return filesLoadcount;
	}
	
	/**
	 * Appends an "and ( ... )" group with one term per set flag, joined by "or", and fills the
	 * matching arguments from index. If no flag is set, nothing is added and index returns
	 * unchanged.
	 */
	private int mediaSearchSelection(String[] out, int index, boolean[] isSelected, int selectionArgCount) {
		boolean isMediaAllSelected = true;
		boolean isTypeSelected = false;
		for (int i = 0; i < 4; i++) {
			if (isSelected[i]) {
				if (isTypeSelected == false) {
					isTypeSelected = true;
					isMediaAllSelected = false;
					mSearchFilterSel += " and ( ";
				} else {
					mSearchFilterSel += " or ";
				}
				String docType;
				switch (i) {
				case 0:
					// documents, matched by name pattern
					index = searchDocumentSelection(out,index, selectionArgCount);
					break;
				case 1:	
					docType = String.valueOf(4);
					out[index++] = docType;
					mSearchFilterSel += "media_type = ?";
					break;

				case 2:
					docType = String.valueOf(1);
					out[index++] = docType;
					mSearchFilterSel += "media_type = ?";
					break;

				case 3:
					docType = String.valueOf(2);
					out[index++] = docType;
					mSearchFilterSel += "media_type = ?";
					break;
				}
			}
		}
		if (isMediaAllSelected == false)
			mSearchFilterSel += ")";
		return index;
	}
	
	/**
	 * Adds one "display_name like ?" term per document type, with the argument "%type%" at out[i +
	 * selectionArgCount]. It returns index advanced by the number of types.
	 */
	private int searchDocumentSelection(String[] out, int index, int selectionArgCount) {
		String searchPattern = null;
		ArrayList<String> docsMimeTypes = UtilApi.getDocsMimeTypes();
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		for (int i = 0; i < docsMimeTypes.size(); i++) {
			if (i != 0) {
				builder.append(" or ");
			}
			searchPattern = docsMimeTypes.get(i);
			out[i + selectionArgCount] = "%" + searchPattern + "%";
			index++;
			builder.append("display_name like ? ");
		}
		builder.append(")");
		mSearchFilterSel += builder.toString();
		return index;
	}

	/**
	 * Returns the folder_path of the folder row with this id. It returns "" when the folder table
	 * Uri is null or no row matches.
	 */
	private String getFolderPath(String id){
		String ret = "";
		String []projection= {"folder_path"};
		Cursor cursor = null;
		Uri contentUri = CloudHubHelper.getContentUri(32,getAccountId());
		if(contentUri == null) {
			return "";
		}
		try{
			cursor = mContext.getContentResolver().query(contentUri, projection, "_id="+id, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				 ret = cursor.getString(0);
			}
			else{
				if(cursor != null)
					cursor.close();
				return "";
			}
			cursor.close();
		} 
		catch (Exception ex)
		{	
			Log.e(TAG, "Exception" + ex.toString());
			if(cursor != null)
				cursor.close();
		}
		
		return ret;
	}
	
	/**
	 * Returns nothing. It asks CloudHubThumbNail for the file's thumbnail, passing the id narrowed
	 * to int, and skips a null or empty id.
	 */
	private void getThumbnailPath(String cloudFileId){
		Uri contentUri = null;
		if (cloudFileId != null && !cloudFileId.isEmpty()){
			contentUri = CloudHubHelper.getContentUri(16,getAccountId(), Long.parseLong(cloudFileId));
		}
		if(contentUri == null) {
			return;
		}
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		uriList.add(contentUri);	
		CloudHubThumbNail.getThumbnail(mContext, getAccountId(),uriList, (int) Long.parseLong(cloudFileId), 1, null);
	}
	
	/**
	 * Without a client this returns 1 and sets no listener; sync then reports the failure itself.
	 */
	private int refresh(Context context, long accountId, int reqId) {
		// Returns 0 once the refresh is sent. The sync result then arrives only through
		// onSyncCompleted.
		Log.d(TAG,"Sync request made  to cloud server");
		
		ICloudHubClient cloudHubClient = CloudHubHelper.getCloudHubClient(context, accountId);
		
		if(cloudHubClient == null){
			return 1;
		}
		else{
			// The listener is set before requestRefresh so the completion event has a receiver.
			// Start is only logged and progress is ignored.
			cloudHubClient.setOnSyncedListener(new ICloudHubClient.OnSyncedListener() {
				@Override
				public void onSyncUpdated(long accountId, int progress,int total, int failed) {
				}
				
				@Override
				public void onSyncCompleted(long accountId, CloudHubError e) {
					Log.i(TAG, "Sync completed response received from server.(onSyncCompleted())");
					syncCompleted(e);
				}
				
				@Override
				public void onSyncStarted(long accountId) {
					Log.i(TAG, "onSyncStarted: ");
				}
			}); 
			cloudHubClient.requestRefresh(255,reqId);
		}
		return 0;
	}
}
