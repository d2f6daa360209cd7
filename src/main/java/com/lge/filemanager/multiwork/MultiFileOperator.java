/*
 * Process-wide singleton that tracks concurrent file operations and their FileOpView progress
 * views. Callers obtain either an in-process operator or a service Intent. Either way, an ID is
 * drawn from a static counter and the pair is stored in mFileOperatorViewMap. Messages whose arg1
 * carries that ID are then fed to handleMessageForThread, which drives the view and removes the
 * entry on error, done or cancel. Folder locks recorded with setLockedFolders are freed by the
 * same ID at that point. A shared partial wake lock is acquired on each start and released on each
 * finish. Every add to or removal from the map rewrites the MainApp_State preference.
 */
package com.lge.filemanager.multiwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.service.SecondServiceZipCompress;
import com.lge.filemanager.service.SecondServiceZipExtract;
import com.lge.filemanager.service.ServiceCopy;
import com.lge.filemanager.service.ServiceMove;
import com.lge.filemanager.service.ServiceZipCompress;
import com.lge.filemanager.service.ServiceZipExtract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MultiFileOperator {

	private static final String TAG = MultiFileOperator.class.getSimpleName();
	
	public static final int MESSAGE_FILEOPTHREAD_START = 501;
	public static final int MESSAGE_FILEOPTHREAD_ERROR = 502;
	public static final int MESSAGE_FILEOPTHREAD_PROGRESS = 503;
	public static final int MESSAGE_FILEOPTHREAD_DONE = 504;	
	public static final int MESSAGE_FILEOPTHREAD_CANCELED = 505;
	
	public static final int PROGRESS_DIALOG = 40;
	public static final int PROGRESS_SERVICE = 41;
	
	public static final String SERVICE_DONE_NOTIFIER_ID = "SERVICE_BROADCAST_NOTIFY_CLOSE_POPUP_THAT_SERVICE_DONE"; //broadcast string
	public static final String SERVICE_INTENT_EXTRA_ID = "multifileoperator_service_id"; //bundle string
	
	/**
	 * Static counter shared by operators and services. It is pre-incremented, so the first ID is 1
	 * and no ID repeats within the process.
	 */
	private static int mIDsDistributor = 0;
	
	private static MultiFileOperator instance = null;
	
	/**
	 * Reference counted, so each acquire made on START must be matched by a release on ERROR, DONE
	 * or CANCELED before the CPU may sleep.
	 */
	private static PowerManager.WakeLock sWakelock = null;
	
	/**
	 * generateServiceIntent refuses at size >= 2, while generateFileOperator refuses only at size
	 * > 2.
	 */
	private final int MAX_TASK_IN_ARRAY = 2;
	
	/**
	 * Lookups by ID scan these entries in getAssignedView rather than using the key.
	 */
	private HashMap<FileOperatorTrackable, FileOpView> mFileOperatorViewMap;
	
	/**
	 * Maps a locked folder path to the ID of the operation that owns it. Locking the same path
	 * twice keeps only the latest ID.
	 */
	private volatile HashMap <String,Integer> mLockedFolders;
	
	private MultiFileOperator() {
		mFileOperatorViewMap = new HashMap<FileOperatorTrackable, FileOpView>();	
		mLockedFolders = new HashMap<String, Integer>();		
	}

	public static MultiFileOperator getInstance() {

		if (instance == null) {
			instance = new MultiFileOperator();
		}
		return instance;
	}
	
	/**
	 * Counts all tracked operations, both in-process and service-backed; checkMainAppState derives
	 * busy or normal from this count.
	 */
	public int getWorkingThreadCount()
	{
		int workingThreadCount;		
		workingThreadCount = mFileOperatorViewMap.size();
		
		return workingThreadCount;
	}
	
	/**
	 * Refusing to clone keeps the single instance unique.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	public FileOperatorTrackable generateFileOperator(
			int dialog, int options,Activity activity, Handler handler)
	{
		// With 2 entries this passes and a third is added; with 3 entries it returns null before
		// any ID is drawn.
		if(mFileOperatorViewMap.size() > MAX_TASK_IN_ARRAY)
			return null;
		
		// The operator and its view share the same freshly incremented ID, which later messages
		// carry in arg1.
		FileOperatorTrackable operator = new FileOperator(activity, handler, ++mIDsDistributor);
		FileOpView fileOpView = new FileOpView(activity, handler,dialog, mIDsDistributor);
		//special strings
		if(options == 1 || options == 2)
		{
			// Options 1 and 2 switch the view to delete-related titles and results.
			fileOpView.initAndSetWorkingStrigsIDs( 
					R.string.sp_Remove_NORMAL,
					R.string.sp_Deleting_NORMAL, 
					R.string.sp_Deleted_NORMAL, 
					R.string.sp_Delete_fail_NORMAL, 
					R.string.sp_Note_NORMAL,
					R.string.sp_Deleted_NORMAL, 
					R.string.sp_Cancel_NORMAL,
					R.string.sp_Canceled_NORMAL,
					R.string.sp_Storage_full_NORMAL);
		}
		mFileOperatorViewMap.put(operator, fileOpView);
		checkMainAppState(activity);
		return operator;
	}
	
	/**
	 * Scans every entry, including in-process operators, and counts those reporting the given
	 * type.
	 */
	private int howManyServiceOfthisTypeRunning(int type)
	{
		int result = 0;
		Map.Entry<FileOperatorTrackable, FileOpView> entry = null;
		for (Iterator<Map.Entry<FileOperatorTrackable, FileOpView>> it = mFileOperatorViewMap.entrySet().iterator(); it.hasNext();)
		{			
			entry = it.next();

			if(entry.getKey().getFileOperatorType() == type)
			{
				result++;
			}
		}
		return result;
	}
	
	/**
	 * Creates intents with services for operation specified in servicetype paramter, creates ServiceID
	 * for it and returns this intent for invocation in Actitiy which called it.<br>
	 * If there is no enought free services of type servicetype the method returns null.
	 * The ActivityHandler is a handler in activity which called this method and is used to 
	 * initiate callback messages to this activity.
	 * e.g messages for prograss bar manipulation etc.
	 *
	 * @param servicetype
	 * @param activity
	 * @param activityHandler
	 * @return
	 */
	public Intent generateServiceIntent(
			int serviceType,Activity activity, Handler activityHandler)
	{
		// This check comes before an ID is drawn, but the type-based rejections below happen after
		// the counter has already advanced.
		if(mFileOperatorViewMap.size() >= MAX_TASK_IN_ARRAY)
			return null;//Max services
		
		Intent startSrvsInt = null;
		FileOperatorService operatorService = new FileOperatorService(activityHandler, ++mIDsDistributor, serviceType);
		FileOpView view;
		view = new FileOpView(activity, activityHandler,PROGRESS_SERVICE, mIDsDistributor);
		Log.d(TAG, "generateServiceIntent serviceType = "+serviceType);
		switch(serviceType)
		{
			case 301: // copy
			{		
				// Copy and move allow one running instance each; compress and extract allow two by
				// switching to a second service class.
				if(howManyServiceOfthisTypeRunning(serviceType) == 0)
				{
					startSrvsInt = new Intent(activity.getApplicationContext(), ServiceCopy.class);
					startSrvsInt.putExtra("howmany", 0);
					startSrvsInt.putExtra(SERVICE_INTENT_EXTRA_ID, mIDsDistributor);
				}
				else
				{
					return null;
				}
				break;
			}
			case 302: // compress
			{
				int x =howManyServiceOfthisTypeRunning(serviceType);
				// Example: with one compress already tracked, x is 1, so SecondServiceZipCompress
				// is chosen with "howmany" set to 1; a third request returns null.
				if(x == 0)
				{
					startSrvsInt = new Intent(activity.getApplicationContext(), ServiceZipCompress.class);
					startSrvsInt.putExtra("howmany", 0);
				}
				else if(x == 1)
				{
					startSrvsInt = new Intent(activity.getApplicationContext(), SecondServiceZipCompress.class);
					startSrvsInt.putExtra("howmany", 1);
				}
				else
				{
					return null;
				}
				startSrvsInt.putExtra(SERVICE_INTENT_EXTRA_ID, mIDsDistributor);
				break;
			}
			case 303: // extract
			{
				int x = howManyServiceOfthisTypeRunning(serviceType);
				if(x==0)
				{
					startSrvsInt = new Intent(activity.getApplicationContext(), ServiceZipExtract.class);
				}
				else if(x ==1)
				{
					startSrvsInt = new Intent(activity.getApplicationContext(), SecondServiceZipExtract.class);
				}
				else
				{
					return null;
				}
				startSrvsInt.putExtra(SERVICE_INTENT_EXTRA_ID, mIDsDistributor);
				break;
			}			
			case 304: // move
			{
				if(howManyServiceOfthisTypeRunning(serviceType) == 0)
				{
					startSrvsInt = new Intent(activity.getApplicationContext(), ServiceMove.class);
					startSrvsInt.putExtra("howmany", 0);
					startSrvsInt.putExtra(SERVICE_INTENT_EXTRA_ID, mIDsDistributor);
				}
				else
				{
					return null;
				}
				break;
			}			
			default:
			{
				startSrvsInt = null;
				break;
			}
		}
		
		// Unknown types and rejected requests add nothing to the map, and the view built above is
		// discarded.
		if(startSrvsInt == null)
		{
			Log.d(TAG, "generateServiceIntent startSrvsInt = null");
			return null;
		}		
		
		// The operation is registered only once a valid Intent exists; the caller starts the
		// service with it.
		mFileOperatorViewMap.put(operatorService, view);
		checkMainAppState(activity);
		return startSrvsInt;
	}

	public void acquireWakeLock() {
		Log.i(TAG, "acquireWakeLock");
		Context context = FMSystem.getRunningActivity();
		PowerManager pm = (PowerManager) context.getApplicationContext()
				.getSystemService(Context.POWER_SERVICE);

		// Created lazily, and recreated after releaseWakeLock drops the reference.
		if (sWakelock == null) {
			sWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"file_manager_wakeLock");
			sWakelock.setReferenceCounted(true);
		}
		sWakelock.acquire();
	}

	public void releaseWakeLock() {
		Log.i(TAG, "releaseWakeLock");
		if (sWakelock != null) {
			sWakelock.release();

			// Once the final matching release leaves the lock unheld, the reference is dropped so
			// the next acquire builds a new lock.
			if (sWakelock != null && !sWakelock.isHeld()) {
				sWakelock = null;
			}
		}
	}	

	public boolean handleMessageForThread(Message msg)
	{
		boolean result = true;
		Map.Entry<FileOperatorTrackable, FileOpView> entry = null;
		// arg1 is the operation ID; arg2 holds progress or a status code, and obj holds a display
		// string.
		int msgID = msg.arg1;
		int actionID = msg.what;		
		switch (actionID) 
		{
			case MESSAGE_FILEOPTHREAD_START:
			{
				Log.i(TAG, "handleMessageForThread: MESSAGE_FILEOPTHREAD_START");
				// The wake lock is taken even when no entry matches, and every finishing case
				// releases it once.
				acquireWakeLock();
				entry= getAssignedView(msg);						
				if(entry!=null && entry.getValue()!=null)
				{
					entry.getValue().start(msg.arg2, (String)msg.obj);
				} 
				Log.d(TAG, "---thread started. Hash Map Size:  = " + mFileOperatorViewMap.size() );
				break;
			}
			case MESSAGE_FILEOPTHREAD_ERROR:{
				
				entry=getAssignedView(msg);
				if(entry != null)
				{
					// 14: storage full
					if(msg.arg2 == 14)
					{
						// Forwarding the code lets the view pick its storage-full text instead of
						// the generic failure text.
						entry.getValue().cancel(true, (String)msg.obj, 14);
					}
					else
					{
						entry.getValue().cancel(true, (String)msg.obj);
					}
					// The entry is removed before the state is recomputed, so MainApp_State turns
					// "normal" when this was the last operation.
					mFileOperatorViewMap.remove(entry.getKey());	
					checkMainAppState(FMSystem.getRunningActivity());
				}
				// Locks are freed by ID even when no map entry was found.
				removeLockedFolders(msgID);
				releaseWakeLock();
				break;
			}
			case MESSAGE_FILEOPTHREAD_PROGRESS:
			{
				entry=getAssignedView(msg);
				if(entry!=null){
					entry.getValue().setProgress(msg.arg2,(String)msg.obj);
					
				}
				break;
			}
			case MESSAGE_FILEOPTHREAD_DONE:
			{
				Log.i(TAG, "handleMessageForThread: MESSAGE_FILEOPTHREAD_DONE");
				// For service completions relayed by FileOperatorService, arg2 is left unset on
				// the message.
				int operationStatus = msg.arg2;
				entry=getAssignedView(msg);
				
				Log.d(TAG, "--- 1  thread done. Hash Map Size:  = " + mFileOperatorViewMap.size() );
				
				if(entry != null)
				{					
					entry.getValue().stop(operationStatus);
					
					mFileOperatorViewMap.remove(entry.getKey());	
					checkMainAppState(FMSystem.getRunningActivity());
					Log.d(TAG, "--- 2  thread done. Hash Map Size:  = " + mFileOperatorViewMap.size() );
				}
				removeLockedFolders(msgID);
				releaseWakeLock();
				break;
			}
			case MESSAGE_FILEOPTHREAD_CANCELED:
			{
				Log.d(TAG, "multifileperator MESSAGE_FILEOPTHREAD_CANCELED");	
				entry=getAssignedView(msg);
				if(entry != null)
				{					
					// The operator is marked canceled before its view is dismissed.
					entry.getKey().setStatus(MESSAGE_FILEOPTHREAD_CANCELED);
					entry.getValue().cancel(false);
					
					mFileOperatorViewMap.remove(entry.getKey());	
					checkMainAppState(FMSystem.getRunningActivity());
				}					
				removeLockedFolders(msgID);
				releaseWakeLock();						
				break;
			}
			default:
			{
				// Returning false tells the caller the message is not a file-operation message.
				result = false;
				break;
			}		
		}
		return result;
	}

	/**
	 * Linear scan that returns the first entry whose ID equals msg.arg1, or null if it has already
	 * been removed or never existed.
	 */
	private Map.Entry<FileOperatorTrackable, FileOpView> getAssignedView(Message msg) {
		
		Map.Entry<FileOperatorTrackable, FileOpView> result = null;
		for (Iterator<Map.Entry<FileOperatorTrackable, FileOpView>> it
				= mFileOperatorViewMap.entrySet().iterator(); it.hasNext();) {
			
			result = it.next();
			if(result.getKey().getFileOperatorID() == msg.arg1) {
				return result;
			}
		}
		return null;
	}

	public void setLockedFolders(int opID, ArrayList<FileMetadata> fileList,String path) {
		if(fileList!= null)
		for(FileMetadata mdata : fileList)
		{
			// Locks the parent folder of each item, so each path must contain '/'. For example,
			// "/sdcard/a/b.txt" locks "/sdcard/a".
			String folderLocked=mdata.getFullPath().substring(0,mdata.getFullPath().lastIndexOf("/"));
			mLockedFolders.put(folderLocked, opID);
			FMLog.showFileInfo(TAG, "setLockedFolders MultifileOperator locked folder: "+folderLocked);
		}
		if(path!=null && (!path.isEmpty())) {
			// The extra path is locked as given, not its parent.
			mLockedFolders.put(path, opID);
			FMLog.showFileInfo(TAG, "setLockedFolders MultifileOperator locked folder: "+path);
		}
	}

	private void removeLockedFolders(int opID) {
		for (Iterator<Map.Entry<String, Integer>> iterator = mLockedFolders.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Integer> entry = iterator.next();
			// The Integer value is unboxed here, so IDs are compared by value.
			if(entry.getValue() == opID)
				{
				FMLog.showFileInfo(TAG, "MultifileOperator locked folder deleted: "+entry.getKey());
				iterator.remove();
				}
		}
	}

	public boolean isTheseFoldersLocked(ArrayList<FileMetadata> itemArray,String path) {
		for (Iterator<Map.Entry<String, Integer>> iterator = mLockedFolders.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, Integer> entry = iterator.next();
			if(itemArray!=null)
				for(FileMetadata mdata : itemArray)
				{
					// A lock counts as a hit when the locked path starts with an item's parent
					// folder. For example, a lock on "/sdcard/a/x" blocks an item
					// "/sdcard/a/f.txt". The extra path must match a lock exactly. An empty lock
					// map returns false.
					String folderLocked=mdata.getFullPath().substring(0,mdata.getFullPath().lastIndexOf("/"));
					if(entry.getKey().startsWith(folderLocked)){
						FMLog.showFileInfo(TAG, "folder is locked by another operation. folder: "+folderLocked);
						return true;
					}
				}
			if((path!=null) && (!path.isEmpty()))  {
				if (entry.getKey().equals(path)) {
					FMLog.showFileInfo(TAG, "folder is locked by another operation. folder: "+path);
					return true;
				}
			}
		}
		Log.d(TAG, "folders are NOT locked");
		return false;
	}
		

	/**
	 * Returns the live map, so changes made by callers affect locking directly.
	 */
	public HashMap<String,Integer> getLockedFolders() {		
		return mLockedFolders;
	}
	

	/**
	 * static method.
	 * - Returns MainApp_State and puts it in SharedPreferences
	 * 
	 * @param context
	 * @return String
	 */
	public static String checkMainAppState(Context context) {
		String result = null;
		int state = -1;
		// The state is the number of tracked operations, and any nonzero count gives "busy".
		state = getInstance().getWorkingThreadCount();
		
		if(state == 0){
			result = "normal";
		}else{
			result = "busy";
		}
		
		PreferenceUtil.putStringOnSharedPreferences(context,
				"MainApp_State",
				result);		
		return result;
	}
}
