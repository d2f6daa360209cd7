/*
 * Base for cloud services: it holds the account, token and key fields that CloudAccountData
 * persists, plus the inputs of the current operation. Each public operation stores its inputs in
 * fields and calls executeThread. That starts a CloudThread, which dispatches on an action code to
 * a do* method and passes the returned Bundle, tagged with a ListenerId, to CloudMessage.
 * Subclasses implement the abstract do* methods and read the fields set before the thread started;
 * those fields hold only the most recent call's inputs. Listeners live in a fixed array of 20
 * slots, and a slot's index is the id callers put in "ListenerId".
 */
package com.lge.filemanager.cloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lge.cloudhub.helper.AccountInfo;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.FMSystem;

import java.util.ArrayList;

public abstract class CloudBase implements CloudService {

	private String TAG = CloudBase.class.getSimpleName();

	private Context mContext = null;

	private String mName = "";
	protected int mState = 10;
	protected CloudResultListener mCloudResultListener = null;
	private int mCloudType = -1;
	private int mPrimaryKey = -1;
	private String mUserId = null;
	private String mUserPw = null;
	private String mCurFolderPath = "";

	protected long mAccountId = -1;
	protected long mProviderId = -1;

	protected String mSrcFilePath = "";
	protected FileMetadata mSrcFile;
	protected String mNewFileName = null;
	protected boolean mIsDir;
	protected boolean mSrcIsDir;
	protected int mUploadSpeed = 75 * 1000;
	protected int mDownloadSpeed = 75 * 1000;
	private String mParentFolderID = null;

	protected int mHasFileDatabase = 0;

	private String mAuthToken1 = null;
	private String mAuthToken2 = null;

	private CloudFilesDataBaseClient mFileDataBase = null;

	private String mCloudName = null;

	private long mBoxnetFileId = 0;

	protected long mRenameFileId = 0;
	protected long mDeleteFileId = 0;
	protected ArrayList<FileMetadata> mFileList = null;
	protected String mSearchWord = null;
	protected String mCloudFileId = null;
	protected int mFileId;
	protected String mDestFilePath = null;
	protected int mFolderMode;
	protected int mSortMode;

	/**
	 * Bounds the listener registry; valid ids are 0 to 19.
	 */
	private final int LISTENER_MAX = 20;

	/**
	 * The array initializer runs before this body, so the loop only resets already-null slots.
	 */
	public CloudBase(Context context, int cloudType) {
		mContext = context;
		mCloudType = cloudType;
		for (int i = 0; i < LISTENER_MAX; i++) {
			mArrRegistedListener[i] = null;
		}
	}

	/**
	 * Returns the lowest free slot, or -1 when all 20 are taken.
	 */
	protected int getListenerId() {
		for (int i = 0; i < LISTENER_MAX; i++) {
			if (mArrRegistedListener[i] == null) {
				return i;
			}
		}
		return -1;
	}

	protected CloudResultListener[] mArrRegistedListener = new CloudResultListener[LISTENER_MAX];

	/************************** Interface Functions *********************************************/

	@Override
	public String getUserId() {
		return mUserId;
	}

	@Override
	public String getUserPassword() {
		return mUserPw;
	}

	@Override
	public void setAccount(String id, String pw) {
		mUserId = id;
		mUserPw = pw;
	}

	@Override
	public String getAuthToken1() {
		return mAuthToken1;
	}

	@Override
	public String getAuthToken2() {
		return mAuthToken2;
	}

	@Override
	public void setAuthToken(String token1, String token2) {
		mAuthToken1 = token1;
		mAuthToken2 = token2;
	}

	@Override
	public int getPrimaryKey() {
		return mPrimaryKey;
	}

	@Override
	public void setPrimaryKey(int primaryKey) {
		mPrimaryKey = primaryKey;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

	@Override
	public String getCloudName() {
		return mCloudName;
	}

	@Override
	public void setCloudName(String name) {
		mCloudName = name;
	}

	@Override
	public int getType() {
		return mCloudType;
	}

	@Override
	public void setType(int type) {
		mCloudType = type;
	}

	@Override
	public void setParentFolderId(String parentFolderId) {
		mParentFolderID = parentFolderId;
	}

	@Override
	public String getParentFolderId() {
		return mParentFolderID;
	}

	protected String getCurFolderPath() {
		return mCurFolderPath;
	}

	/**
	 * Only the root path "/" resets the parent folder id, to "0"; other paths leave it as it was.
	 * A null path throws at equals.
	 */
	protected boolean setCurFolderPath(String path) {

		mCurFolderPath = path;
		if (path.equals("/")) {
			mParentFolderID = "0";
		}

		return true;
	}

	/**
	 * Out-of-range ids, including the -1 a full registry returns, give null.
	 */
	@Override
	public CloudResultListener getListener(int listenerId) {
		if (listenerId >= 0 && listenerId < LISTENER_MAX) {
			return mArrRegistedListener[listenerId];
		}
		return null;
	}

	/**
	 * With slots 0 and 1 taken, this stores the listener in slot 2 and returns 2. Registering the
	 * same listener twice uses two slots.
	 */
	@Override
	public int setListener(CloudResultListener resultListener) {
		int id = getListenerId();
		if (id == -1) {
			return -1;
		}
		mArrRegistedListener[id] = resultListener;
		return id;
	}

	/**
	 * A freed slot is handed out again by the next setListener.
	 */
	@Override
	public void releaseListener(int listenerId) {
		if (listenerId >= 0 && listenerId < LISTENER_MAX) {
			mArrRegistedListener[listenerId] = null;
		}
	}

	@Override
	public int getHasFileDataBase() {
		return mHasFileDatabase;
	}

	@Override
	public void setHasFileDataBase(int hasDatabase) {
		mHasFileDatabase = hasDatabase;
	}

	/**
	 * Opens the shared file database, clears the rows of this cloud's primary key and closes it in
	 * finally even on failure; returns false if opening or resetting throws.
	 */
	@Override
	public boolean resetFileDataBase(Context context) {
		boolean result = true;
		try {
			getFileDataBase().openDataBase();
			getFileDataBase().resetCloud(getPrimaryKey());
		} catch (Exception e) {
			Log.e(TAG, "when reset file-database, error happens : "
					+ e.toString());
			result = false;
		} finally {
			getFileDataBase().closeDataBase();
		}
		return result;
	}

	@Override
	public long getAccountId() {
		return mAccountId;
	}

	@Override
	public void setAccountId(long id) {
		mAccountId = id;
	}

	@Override
	public long getProviderId() {
		return mProviderId;
	}

	@Override
	public void setProviderId(long id) {
		mProviderId = id;
	}

	/**
	 * Returns true at once; the outcome arrives later through CloudMessage.
	 */
	@Override
	public boolean login(Bundle args) {
		executeThread(1101, args);
		return true;
	}

	@Override
	public boolean sync(Bundle args) {
		executeThread(1110, args);
		return true;
	}

	@Override
	public boolean newFolder(String newFolderName, Bundle args) {
		mNewFileName = newFolderName;

		mCloudFileId = (args != null ? args.getString("CloudFileId", null)
				: null);
		executeThread(1103, args);
		return true;
	}

	/**
	 * The passed list is kept in mFileList for the subclass to fill; the method returns before any
	 * work runs.
	 */
	@Override
	public boolean getFiles(ArrayList<FileMetadata> fileList, String fileName,
			int folderMode, int sortMode, Bundle args, boolean forceUseRemote,
			int aFolderFirstId) {
		// 1102 lists a folder, any other action treats the name as a search word
		if (aFolderFirstId == 1102) {
			setCurFolderPath(fileName);
		} else {
			mSearchWord = fileName;
		}
		mFileList = fileList;
		mFolderMode = folderMode;
		mSortMode = sortMode;
		mCloudFileId = (args != null ? args.getString("CloudFileId", null)
				: null);
		executeThread(aFolderFirstId, args);
		return true;
	}

	/**
	 * Missing keys default to -1 for the ids and false for IsDir.
	 */
	@Override
	public boolean deleteFile(String filePath, Bundle args) {
		mSrcFilePath = filePath;
		mSrcIsDir = false;
		mCloudFileId = (args != null ? args.getString("CloudFileId", null)
				: null);
		mFileId = (args != null ? args.getInt("FileId", -1) : -1);
		mDeleteFileId = (args != null ? args.getLong("DeleteFileId", -1) : -1);
		if (args != null) {
			mSrcIsDir = args.getBoolean("IsDir", false);
		}
		executeThread(1104, args);
		return true;
	}

	@Override
	public boolean renameFile(String srcFilePath, String destFileName,
			Bundle args) {
		Log.i(TAG, "renameFile");
		mSrcFilePath = srcFilePath;
		mNewFileName = destFileName;

		mCloudFileId = (args != null ? args.getString("CloudFileId", null)
				: null);
		mIsDir = (args != null ? args.getBoolean("IsDir", false) : false);
		mRenameFileId = (args != null ? args.getLong("RenameFileId", -1) : -1);
		executeThread(1105, args);
		return true;
	}

	/**
	 * Runs the delete action without setting mSrcFilePath or the delete ids, so doDeleteFile sees
	 * the values from the last deleteFile call.
	 */
	@Override
	public void sendDeleteStatusToCloudListFragement(Bundle args) {
		executeThread(1104, args);

	}

	/**
	 * The CloudThread constructor starts the thread itself, so creating it is enough.
	 */
	protected boolean executeThread(int work, Bundle args) {
		Log.i(TAG, "executeThread: " + work);
		new CloudThread(this, args, work);
		return true;
	}

	private class CloudThread extends Thread {
		private CloudBase mCloudBase = null;
		private Bundle param = null;
		private int mListenerId = -1;
		private int mAction;

		/**
		 * Clones args so that keys the caller changes afterwards do not reach the running thread;
		 * with no args the listener id stays -1.
		 */
		public CloudThread(CloudBase cloudBase, Bundle args, int action) {
			mCloudBase = cloudBase;
			mAction = action;
			if (args != null) {
				mListenerId = args.getInt("ListenerId", -1);
				param = (Bundle) args.clone();
			} else {
				param = new Bundle();
				param.putInt("ListenerId", -1);
			}
			start();
		}

		@Override
		public void run() {
			Bundle args = new Bundle();

			if (param == null) {
				param = new Bundle();
			}

			// Login, new folder, rename and property get a fresh empty Bundle rather than param,
			// so they take their inputs from fields. Sync returns param unchanged. An unknown
			// action keeps the empty Bundle and still reports it.
			switch (mAction) {
			case 1101: // login
				args = mCloudBase.doLogin(new Bundle());
				break;
			case 1102: // folder files
				args = mCloudBase.doGetFolderFiles(param);
				break;
			case 1109: // search files
				args = mCloudBase.doGetSearchFiles(param);
				break;
			case 1110: // sync
				args = param;
				break;
			case 1104: // delete
				args = mCloudBase.doDeleteFile(param);
				break;
			case 1103: // new folder
				args = mCloudBase.doNewFolder(new Bundle());
				break;
			case 1105: // rename
				args = mCloudBase.doRenameFile(new Bundle());
				break;
			case 1106: { // upload
				args = mCloudBase.doUploadFiles(param);
				break;
			}
			case 1107: { // download
				// mBoxnetFileId is never assigned in this class, so it stays 0 here unless a
				// subclass sets it.
				param.putLong("boxnetFileId", mBoxnetFileId);
				args = mCloudBase.doDownloadFiles(param);
				break;
			}
			case 1108: { // cloud property
				args = mCloudBase.doGetProperty(new Bundle());
				break;
			}
			default:
				break;
			}

			// The listener id read in the constructor overwrites any ListenerId the do* method put
			// in. A null result, such as from the default doNewFolder and doRenameFile, sends no
			// finish message.
			if (args != null) {
				args.putInt("ListenerId", mListenerId);
				CloudMessage.getInstance().actionFinishMsg(mCloudBase, mAction,
						args);
			} else {
				Log.w(TAG, "args is null");
			}
		}
	}

	/**
	 * Uses the display name of the AccountInfo found for mAccountId, or "" when none is found; the
	 * stored password becomes "" and the result code is 13.
	 */
	public Bundle doLogin(Bundle args) {
		AccountInfo lgeCloudAccountInfo = AccountInfo.get(mContext,
				getAccountId());
		String userId = lgeCloudAccountInfo != null ? lgeCloudAccountInfo
				.getDisplayName() : "";

		setAccount(userId, "");
		args.putInt("Result", 13);
		return args;
	}

	/**
	 * Reports the same result code 13 as doLogin without contacting the service.
	 */
	public Bundle doGetProperty(final Bundle args) {
		args.putInt("Result", 13);
		return args;
	}

	public abstract Bundle doGetFolderFiles(final Bundle args);

	public abstract Bundle doGetSearchFiles(final Bundle args);

	public abstract Bundle doDeleteFile(final Bundle args);

	/**
	 * Returns null by default, so CloudThread sends no finish message unless a subclass overrides
	 * this.
	 */
	public Bundle doNewFolder(final Bundle args) {
		return null;
	}

	public Bundle doRenameFile(final Bundle args) {
		return null;
	}

	public abstract Bundle doUploadFiles(final Bundle args);

	public abstract Bundle doDownloadFiles(final Bundle args);

	/**
	 * Not supported by default; always returns false.
	 */
	@Override
	public boolean downloadMultiFiles(ArrayList<FileMetadata> fileList,
			String destPath, Bundle args) {
		return false;
	}

	/**
	 * Fetches the shared client on first use and caches it in this object.
	 */
	private CloudFilesDataBaseClient getFileDataBase() {
		if (mFileDataBase == null) {
			mFileDataBase = CloudFilesDataBaseClient.getInstance(mContext);
		}
		return mFileDataBase;
	}

	/**
	 * Replaces the target list's contents with clones, so the target list holds separate
	 * FileMetadata objects from the data list.
	 */
	class FileListDisplayer implements Runnable {
		private ArrayList<FileMetadata> mTargetFileList = null;
		private ArrayList<FileMetadata> mDataFileList = null;

		public FileListDisplayer(ArrayList<FileMetadata> targetFileList,
				ArrayList<FileMetadata> dataFileList) {
			mTargetFileList = targetFileList;
			mDataFileList = dataFileList;
		}

		@Override
		public void run() {
			mTargetFileList.clear();
			for (FileMetadata metaData : mDataFileList) {
				FileMetadata tmpData = metaData.clone();
				mTargetFileList.add(tmpData);
			}
		}
	}

	/**
	 * Posts the copy to the UI thread of the running activity; when there is no running activity,
	 * the target list is left untouched.
	 */
	public void updateFileList(ArrayList<FileMetadata> targetFileList,
			ArrayList<FileMetadata> dataFileList) {

		FileListDisplayer rDisplayer = new FileListDisplayer(targetFileList,
				dataFileList);

		Activity activity = FMSystem.getRunningActivity();
		if (activity != null) {
			activity.runOnUiThread(rDisplayer);
		}
	}
}
