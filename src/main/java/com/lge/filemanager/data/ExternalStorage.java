/*
 * Lists the primary external storage for the file browser in three ways: a folder's contents read
 * from the file system, a recent-files view built from a MediaStore query, and a folder tree
 * expanded one level at a time. getFolderFiles takes the recent path when issmartClip is set.
 * Otherwise it lists the folder through FileListFilter, sorts it, and can prepend a
 * frequently-used section taken from MediaStore along with two header rows. When the China config
 * flag is set and the folder is a storage root, DCIM or Pictures, known folder names get localized
 * display names from the mainfolder and subfolder maps. The recent query's arguments are built in
 * shared fields, so getRecentList must run its steps in order.
 */
package com.lge.filemanager.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.StorageProvider;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class ExternalStorage extends StorageServiceBase {
	private final String TAG = ExternalStorage.class.getSimpleName() + " ";
	
	/**
	 * Directory that listings skip even when it is readable.
	 */
	private static final String PATH_HIDE_JB_SYM_EXTERNAL_SD = "/storage/sdcard0/external_sd";
	private final String ROOT_PATH = "/storage/emulated/0";
	private final String DCIM_PATH = "/storage/emulated/0/DCIM";
	private final String PICTURES_PATH = "/storage/emulated/0/Pictures";
	
	/**
	 * Cap on MediaStore rows taken into the frequently-used list; rows whose file no longer exists
	 * are skipped and do not count toward it.
	 */
	private final int MAX_FREQ_COUNT = 4;
	/**
	 * Maps a real folder name to its localized display name; setChineseFolderName fills it before
	 * each localized listing, with root-level names here and Camera and Screenshots in subfolder.
	 */
	private HashMap<String,String> mainfolder = new HashMap<String,String>();
	private HashMap<String,String> subfolder = new HashMap<String,String>();
	
	/**
	 * 45 days in milliseconds: 1000*60*60*24 = 86,400,000 still fits in an int, then *45L widens
	 * to long, giving 3,888,000,000.
	 */
	private static final long REJECT_OLDER_THAN = 1000 * 60 * 60 * 24 * 45L;
	/**
	 * Cutoff for the recent view, fixed once when this object is created; createRecList drops rows
	 * modified before it.
	 */
	final long rejectBefore = System.currentTimeMillis() - REJECT_OLDER_THAN;
	/**
	 * Argument slots for the recent query: 4 fixed filters, one per document MIME type, then 3
	 * media types, so one of the 8 extra slots stays null and getRecentList copies only the
	 * non-null ones.
	 */
	String[] mSelectionArgsPrepare = new String[UtilApi.getDocsMimeTypes().size() + 4 + 4];
	private String FILE_NAME = MediaStore.MediaColumns.DISPLAY_NAME;
	
	@Override
	public boolean connect() {
		// Connected only when the primary storage state is exactly MEDIA_MOUNTED; read-only or
		// unmounted states give false.
		String mStorageState = FMUtils.getPrimaryStorageState();
        return (mStorageState.equals(Environment.MEDIA_MOUNTED))? true:false;
	}
	/**
	 * Count of filled slots in mSelectionArgsPrepare; getRecentList resets it to 4 and
	 * updateDocumentSelection advances it, so it sizes the final argument array.
	 */
	int NumSelectionArgs;
	/**
	 * Clears list, fills it, and returns its size, counting any header rows; on an exception the
	 * entries gathered so far are kept and counted.
	 */
	@Override
	public int getFolderFiles(Context context, ArrayList<FileMetadata> list, String folderPathInString, int filterOption, int sortOption, boolean withFreq, int showHidden, boolean issmartClip){ 
		FMLog.showFileInfo(TAG, "getFolderFiles for folder = " + folderPathInString+" STARTED");
		list.clear();
		File folderToRead = new File(folderPathInString);
		try{
	        if(issmartClip==true) {
	        	Cursor cursor=  null;
				// createRecList closes this cursor when it is done.
				cursor = getRecentList();
				if (cursor == null) {
					Log.i(TAG, "In recent list cursor is null");
					return 0;
				}
	        	createRecList(list, cursor);
	        	CommonUtilApi.sort(list, sortOption);
	        }else{
	        	FileListFilter fileFilter= new FileListFilter();
	    		fileFilter.setMode(filterOption);
	    		// Only the value 1 shows hidden entries; any other value hides them.
	    		boolean isHidden = checkShowHidden(showHidden);
	    		fileFilter.setShowHidden(isHidden);
	    		File[] files = folderToRead.listFiles(fileFilter);
	            // listFiles gives null when the path is not a readable directory, so the list
	            // stays empty.
	            if( files == null){
	            Log.i(TAG,"getFolderFiles FINISHED, size = "+list.size());
	            return 0;
			}
        
	    		if(showChinese(folderPathInString))
	    			createFolderListwithChineseName(list, files, folderPathInString);
	    		else 
	    			createFolderList(list, files, folderPathInString);
	    		// Sorted before the section rows are added, so the headers and frequent items stay
	    		// on top.
	    		CommonUtilApi.sort(list, sortOption);
	    		if(withFreq){
	    			ArrayList<String> freqList = getFrequentList(context, folderPathInString);
	    			// createFreqList prepends each path, so reversing first restores query order:
	    			// [a,b,c,d] becomes [d,c,b,a] and ends as a,b,c,d above the All files row.
	    			Collections.reverse(freqList);
	    			if(freqList.size() != 0){
	    				// Final order is the Frequently used header, the frequent items, the All
	    				// files header, then the sorted listing.
	    				list.add(0, new FileMetadata(context.getString(R.string.fm_All_files_NORMAL), true));
	    				if(showChinese(folderPathInString))
	    					createFreqListForChinese(list, folderPathInString , freqList);
	    				else
	    					createFreqList(list, freqList);
	    				list.add(0, new FileMetadata(context.getString(R.string.sp_frequently_used_NORMAL), true));
	    			}
	    			
	    		}
	        }
		}catch(Exception e){
			Log.e(TAG, "getFolderFiles Exception : "+e.toString());
			e.printStackTrace();
		}
		Log.i(TAG,"getFolderFiles FINISHED, size = "+list.size());
		return list.size();
	}
	
	/**
	 * True for the internal root, an SD-card root, and the DCIM and Pictures folders of either;
	 * only these folders get localized names.
	 */
	private boolean isFolderPathChineseStringSupported(String folderpath){
		if(folderpath.equals(ROOT_PATH) ||
			StorageUtilApi.isSDCardRootPath(folderpath) ||
			folderpath.equals(DCIM_PATH) ||
			folderpath.equals(StorageProvider.sEXTERNAL_SDCARD_PATH+"/DCIM") ||
			folderpath.equals(PICTURES_PATH) ||
			folderpath.equals(StorageProvider.sEXTERNAL_SDCARD_PATH+"/Pictures"))
			return true;
		return false;
	}
	
	/**
	 * Returns up to MAX_FREQ_COUNT existing paths under StartFolder, newest-modified first, topped
	 * up with default folders at the start path; on a query error it returns whatever was
	 * collected.
	 */
	private ArrayList<String> getFrequentList(Context context, String StartFolder){
		ArrayList<String> freqList = new ArrayList<>();
		
		Uri uri = MediaStore.Files.getContentUri("external");		
		String[] what = new String[]{MediaStore.Files.FileColumns.DATA};
		String where =  MediaStore.MediaColumns.DATA + " like ?";
		String[] selectionArg = new String[1];
		// LIKE prefix match, so indexed items at any depth below the folder qualify, e.g.
		// /storage/emulated/0% matches /storage/emulated/0/DCIM/a.jpg.
		String startstring = StartFolder + "%";
		selectionArg[0] = startstring;
		
		String order = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC" ;
		Cursor cursor = null;
		try{
			cursor = context.getContentResolver().query(uri, what, where, selectionArg, order);
			if(cursor != null && cursor.moveToFirst()){
				int rowNum = 0;
				while(rowNum < MAX_FREQ_COUNT && !cursor.isAfterLast()){
					String candidate = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					File candidateFile = new File(candidate);
					// Stale index rows are skipped without counting toward the cap.
					if(UtilApi.isPathExist(candidateFile) == false){ //error check if file is present
						cursor.moveToNext();
						continue;
					}
					freqList.add(candidate);
					cursor.moveToNext();
					rowNum++;
				}
			}
			
		// Default folders are added only at the start path, and only when fewer than 4 entries
		// were found.
		if(StartFolder.equals(FMSystem.getStartPath())){
			int defFrequentListSize = 4;
			if(freqList.size() < defFrequentListSize) {
				addDefaultFolders(freqList);
			}
		}
		}catch(Exception e){
			Log.e(TAG, "getFrequentList: "+e.toString());
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return freqList;
	}
	/**
	 * Runs the recent-files query and returns a cursor on its first row, or null if the query
	 * fails or gives no cursor; the caller owns the cursor and must close it.
	 */
	private Cursor getRecentList() {
		Log.i(TAG, "getRecentList");
		ArrayList<String> smartClipList = new ArrayList<>();
		Uri uri = MediaStore.Files.getContentUri("external");

		String[] projection = new String[] {
		MediaStore.Files.FileColumns.DATA,
		MediaStore.Files.FileColumns.MIME_TYPE,
		MediaStore.Files.FileColumns.DATE_MODIFIED,
		MediaStore.MediaColumns.SIZE,
		MediaStore.Files.FileColumns._ID,
		"media_type" };

		// Fixed arguments in placeholder order: the MIME type must differ from the literal text
		// "null", the path must lie outside this app's data folder and contain no /. segment, and
		// the name pattern matches any name.
		mSelectionArgsPrepare[0] = "null";
		mSelectionArgsPrepare[1] = StorageUtilApi.getApplicationDataPath(FMSystem.getRunningActivity())+"%";
		mSelectionArgsPrepare[2] = "%/.%";
		mSelectionArgsPrepare[3] = "%%";
		// Reset so updateDocumentSelection appends after the four fixed slots on every call.
		NumSelectionArgs = 4;
		StringBuilder selection = new StringBuilder();
		selection.append("mime_type != ? " + "and " + "_data not like ? " + "and " + "_data not like ? " + "and "+ FILE_NAME + " like ? ");

		// Declares | as the LIKE escape character for the name pattern.
		selection.append(" escape '|'");
		// Opens a group that ORs the document-suffix patterns with the media_type tests; the next
		// line closes it, and the whole group is ANDed with the fixed filters.
		selection.append(updateDocumentSelection());
	    selection.append("media_type = ? or media_type = ? or media_type = ?)");
		
		String[] selectionArgs = new String[NumSelectionArgs];
		// Copies slot by slot; the trailing unused slot is null and skipped, so the arguments line
		// up with the placeholders.
		for (int i = 0; i < mSelectionArgsPrepare.length; i++) {
			if (mSelectionArgsPrepare[i] != null) {
				selectionArgs[i] = mSelectionArgsPrepare[i];
			}
		}

		Cursor cursor = null;

		try {
			cursor = ((FMSystem.getRunningActivity()).getContentResolver()).query(uri, projection, selection.toString(),selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC ");
			if (cursor == null) {
				Log.i(TAG, "In getRecentList method cursor is null");
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "getRecentList: "+e.toString());
			return null;
		}

		// Left on the first row because createRecList reads the current row before moving.
		cursor.moveToFirst();
		return cursor;

	}
	/**
	 * Tops up freqList in place with start-path Download and DCIM folders that exist as
	 * directories: 0 or 1 entry gets both (so [x] becomes [x, Download, DCIM]), 2 entries get DCIM
	 * only, 3 get nothing, and paths already present are not added again.
	 */
	private ArrayList<String> addDefaultFolders(ArrayList<String> freqList) {
		String DEFDOWN_FOLD = FMSystem.getStartPath() + "/Download";
		String DEFDCIM_FOLD = FMSystem.getStartPath() + "/DCIM";

		if (freqList.size() <= 1) {
			if (!freqList.contains(DEFDOWN_FOLD)) {
				if (isValidFolder(DEFDOWN_FOLD)) {
					freqList.add(DEFDOWN_FOLD);
				}
			}
			if (!freqList.contains(DEFDCIM_FOLD)) {
				if (isValidFolder(DEFDCIM_FOLD)) {
					freqList.add(DEFDCIM_FOLD);
				}
			}
		} else if (freqList.size() == 2) {
			if (!freqList.contains(DEFDCIM_FOLD)) {
				if (isValidFolder(DEFDCIM_FOLD)) {
					freqList.add(DEFDCIM_FOLD);
				}
			}
		}
		return freqList;
	}
	
	/**
	 * Turns directory entries into rows: unreadable directories and the skipped path are left out,
	 * while plain files are kept whatever their permissions; category and type fields are set to
	 * -1.
	 */
	private void createFolderList(ArrayList<FileMetadata> list, File[] files, String folderPath) {
		FMLog.showFileInfo(TAG, "FileManager: createFolderList for folder = " + folderPath+" STARTED");

		for(File fileOrDirectory : files) {
			boolean isDirectory = fileOrDirectory.isDirectory();	
			if(isDirectory){
				if(fileOrDirectory.canRead()){
					if(fileOrDirectory.getAbsolutePath().equals(PATH_HIDE_JB_SYM_EXTERNAL_SD))
						continue;
				}else{
					continue;
				}
			}
			FileMetadata file = new FileMetadata(
					fileOrDirectory.getName(), 
					fileOrDirectory.length(), 
					fileOrDirectory.lastModified(), 
					isDirectory, 
					fileOrDirectory.getAbsolutePath(),
					-1, // no category id
					-1, // no category id
					null,
					-1);
			list.add(file);
		}
		Log.i(TAG, "FileManager: createFolderList : FINISHED");
	}
	
	/**
	 * Same filtering as createFolderList, but rows for known folders also carry a localized name.
	 */
	private void createFolderListwithChineseName(ArrayList<FileMetadata> list, File[] files, String folderPath){
		Log.i(TAG, "createFolderListwithChineseName: ");
		// Refills the maps first because both level checks below depend on them.
		setChineseFolderName(mainfolder,subfolder);
		
		for(File fileOrDirectory : files) {
			boolean isDirectory = fileOrDirectory.isDirectory();	
			if(isDirectory){
				if(fileOrDirectory.canRead()){
					if(fileOrDirectory.getAbsolutePath().equals(PATH_HIDE_JB_SYM_EXTERNAL_SD))
						continue;
				}else{
					continue;
				}
			}
			FileMetadata file;
			
			// First-level names apply only when listing a storage root, so a folder named DCIM
			// deeper down keeps its own name.
			if (isFirstLevelChinese(fileOrDirectory,folderPath))
			{
				file = new FileMetadata(
						fileOrDirectory.getName(), mainfolder.get(fileOrDirectory.getName()),
						fileOrDirectory.length(), 
						fileOrDirectory.lastModified(), 
						isDirectory, 
						fileOrDirectory.getAbsolutePath(),
						-1, // no category id
						-1, // no category id
						null,
						-1);
			}
			else if (isSecondLevelChinese(fileOrDirectory))
			{
				file = new FileMetadata(
						fileOrDirectory.getName(), subfolder.get(fileOrDirectory.getName()),
						fileOrDirectory.length(), 
						fileOrDirectory.lastModified(), 
						isDirectory, 
						fileOrDirectory.getAbsolutePath(),
						-1, // no category id
						-1, // no category id
						null,
						-1);
			}
			else {
				file = new FileMetadata(
						fileOrDirectory.getName(), 
						fileOrDirectory.length(), 
						fileOrDirectory.lastModified(), 
						isDirectory, 
						fileOrDirectory.getAbsolutePath(),
						-1, // no category id
						-1, // no category id
						null,
						-1);
			}		
			list.add(file);
		}
	}
	
	/**
	 * Fills both maps from the running activity's string resources; put overwrites existing keys,
	 * so repeat calls leave the same content.
	 */
	private void setChineseFolderName(HashMap<String,String> mainfolder,HashMap<String,String> subfolder) {
		Context ctx =FMSystem.getRunningActivity();
	    mainfolder.put("Alarms",ctx.getString(R.string.sp_Alarms_chinese_name));
		mainfolder.put("Android",ctx.getString(R.string.sp_Android_chinese_name));
		mainfolder.put("DCIM",ctx.getString(R.string.sp_DCIM_chinese_name));
		mainfolder.put("Download",ctx.getString(R.string.sp_Download_chinese_name));
		mainfolder.put("Movies",ctx.getString(R.string.sp_Movies_chinese_name));
		mainfolder.put("Music",ctx.getString(R.string.sp_Musics_chinese_name));
		mainfolder.put("Pictures",ctx.getString(R.string.sp_Pictures_chinese_name));
		mainfolder.put("Ringtones",ctx.getString(R.string.sp_Ringtones_chinese_name));
		mainfolder.put("QuickMemo+",ctx.getString(R.string.sp_QuickMemo_chinese_name));
		mainfolder.put("Collage",ctx.getString(R.string.sp_Collage_chinese_name));
		mainfolder.put("VoiceRecorder",ctx.getString(R.string.sp_Voice_Recorder_chinese_name));
		mainfolder.put("LGBackup",ctx.getString(R.string.sp_Backup_chinese_name));
		mainfolder.put("Capture plus",ctx.getString(R.string.sp_Capture_plus_chinese_name));
		
		subfolder.put("Camera",ctx.getString(R.string.sp_Camera_chinese_name));
		subfolder.put("Screenshots",ctx.getString(R.string.sp_Screenshot_chinese_name));
  
	}
	/**
	 * False when the path is missing or is a plain file.
	 */
	private boolean isValidFolder(String folderPath) {
		File validFolderPath = new File(folderPath);
		if (validFolderPath.exists() && validFolderPath.isDirectory())
			return true;

		return false;
	}
	/**
	 * Builds the recent view from the cursor and always closes it. Rows come newest first and each
	 * is inserted at index 0, so the list ends oldest first until the caller sorts it. Rows older
	 * than rejectBefore are skipped, and reading stops once 100 entries are held. A read error
	 * ends the loop and keeps the rows gathered so far.
	 */
	private void createRecList(ArrayList<FileMetadata> list, Cursor cursor) {
		try {		
			while (!cursor.isAfterLast() && (cursor.getCount() != 0)) {
				// MediaStore keeps DATE_MODIFIED in seconds; multiplying by 1000 gives
				// milliseconds to compare with rejectBefore, e.g. 1,000 s becomes 1,000,000 ms.
				long dateModified = (cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED))) * 1000;
				if (dateModified < rejectBefore) {
					cursor.moveToNext();
					continue;
				}
	
				String fileNameInString = cursor.getString(
				cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
	
				// The display name is the last path segment, e.g. /a/b/c.pdf gives c.pdf.
				String str[] = fileNameInString.split("/");
				FileMetadata file = new FileMetadata(
						str[str.length - 1], 
						cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)),
						dateModified, 
						false, 
						cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)),
						-1, // no category id
						-1, // no category id
						null,
						-1);
				// Checked before adding, so at most 100 rows are kept.
				if(list.size()==100){
					break;
				}
				list.add(0, file);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Log.d(TAG, "wrong file request, deleted or not accessible"+ e.toString());
		} finally {
			if(cursor != null)	cursor.close();
		}
	}
	/**
	 * Prepends each path as a frequent row, which reverses the input order in the result; size and
	 * date are read from the file system at this point.
	 */
	private void createFreqList(ArrayList<FileMetadata> list, ArrayList<String> freqList){
		for (String path: freqList){
			File file = new File(path);
			FileMetadata meta = new FileMetadata(
					file.getName(), 
					file.length(), 
					file.lastModified(), 
					file.isDirectory(), 
					file.getAbsolutePath(),
					-1, // no category id
					-1, // no category id
					null,
					-1);
			meta.setFrequentItem(true);
			list.add(0, meta);
		}
	}
	
	/**
	 * Localized version of createFreqList with the same prepend order; the first-level test uses
	 * the listed folder, so names change only when that folder is a storage root.
	 */
	private void createFreqListForChinese(ArrayList<FileMetadata> list, String folderPath, ArrayList<String> freqList){
		setChineseFolderName(mainfolder,subfolder);
		
		for (String path: freqList){
			File file = new File(path);
			FileMetadata meta;
			if (isFirstLevelChinese(file, folderPath))
			{
				meta = new FileMetadata(
						file.getName(),mainfolder.get(file.getName()),
						file.length(), 
						file.lastModified(), 
						file.isDirectory(), 
						file.getAbsolutePath(),
						-1, // no category id
						-1, // no category id
						null,
						-1);
			}
			else if (isSecondLevelChinese(file))
			{
				meta = new FileMetadata(
						file.getName(), subfolder.get(file.getName()),
						file.length(), 
						file.lastModified(), 
						file.isDirectory(), 
						file.getAbsolutePath(),
						-1, // no category id
						-1, // no category id
						null,
						-1);
			}
			else {
				meta = new FileMetadata(
						file.getName(), 
						file.length(), 
						file.lastModified(), 
						file.isDirectory(), 
						file.getAbsolutePath(),
						-1, // no category id
						-1, // no category id
						null,
						-1);
			}	
			list.add(0, meta);
		}
	}
	
	/**
	 * Localization needs both the China build flag and a supported folder.
	 */
	private boolean showChinese(String folderPath){
		if ((ConfigUtil.IS_COUNTRY_CN) && (isFolderPathChineseStringSupported(folderPath)))
			return true;
		return false;
	}
	
	private boolean isFirstLevelChinese(File fileOrDirectory, String folderPath){
		if ((folderPath.equals(ROOT_PATH) || StorageUtilApi.isSDCardRootPath(folderPath))
				&& mainfolder.containsKey(fileOrDirectory.getName()))
			return true;
		return false;
	}
	
	/**
	 * True for the Camera folder under DCIM and the Screenshots folder under Pictures, on internal
	 * storage or on the SD card path.
	 */
	private boolean isSecondLevelChinese(File fileOrDirectory){
		if (fileOrDirectory.getAbsolutePath().equals(ROOT_PATH+"/DCIM/Camera") ||
			 fileOrDirectory.getAbsolutePath().equals(ROOT_PATH+"/Pictures/Screenshots") ||
			 fileOrDirectory.getAbsolutePath().equals(StorageProvider.sEXTERNAL_SDCARD_PATH+ "/DCIM/Camera") ||
			 fileOrDirectory.getAbsolutePath().equals(StorageProvider.sEXTERNAL_SDCARD_PATH+"/Pictures/Screenshots")
			&& subfolder.containsKey(fileOrDirectory.getName()))
		return true;
		return false;
	}
	

	/**
	 * Removes in place every entry whose full path contains folderPath as a substring, going
	 * through the iterator so removal during the walk is allowed, and returns the remaining count.
	 */
	@Override
	public int removeFolders(ArrayList<FileMetadata> list, String folderPath) {	
		Iterator<FileMetadata> iter = list.iterator();
		    while (iter.hasNext()) {
    	        FileMetadata fmd = iter.next();
    	     if(fmd.getFullPath().contains(folderPath)){
    	          iter.remove();
    	     }
		    }
		return list.size();
	}
	
	/**
	 * Expands one tree level: lists readable subdirectories, sorts them, and inserts them right
	 * after index position, returning the new list size. For example, with position 2 and three
	 * subfolders, they land at indexes 3, 4 and 5. If listing fails or gives null, nothing is
	 * inserted and 0 is returned.
	 */
	@Override
	public int getFolders(ArrayList<FileMetadata> list, int position, String folderPathInString, int sortOption, boolean removeBefore, int showHidden) {
		Log.i(TAG, "getFolders: start");
		File folderToRead = new File(folderPathInString);
		boolean isHidden = checkShowHidden(showHidden);
		
		// Clears rows already expanded under this path so that expanding again does not duplicate
		// them.
		if (removeBefore) {
    		removeFolders(list, folderPathInString);
    	}
    	File[] files = null;
 		try {
 			FolderListFilter fileFilter= new FolderListFilter();
 			fileFilter.setShowHidden(isHidden);
 			files = folderToRead.listFiles(fileFilter);
 		} catch(Exception e) {
 			Log.w(TAG, "Exception in getting folders " + e.toString());
 		}

		if( files == null){
			return 0;
		}
		ArrayList<FileMetadata> subFolders = new ArrayList<FileMetadata>();
		
		for(File fileOrDirectory : files) {
			if(fileOrDirectory.canRead()){
				FileMetadata subFolder = new FileMetadata(
						fileOrDirectory.getName(), 
						fileOrDirectory.length(), 
						fileOrDirectory.lastModified(), 
						true, 
						fileOrDirectory.getAbsolutePath(),
						109,
						-1, //no file type
						null,
						-1);
				// Marks whether the row can be expanded further, at the cost of one more directory
				// listing per subfolder.
				subFolder.setIsParentDir(hasSubFolders(fileOrDirectory.getAbsolutePath(),isHidden));
				subFolders.add(subFolder);
			}
		}
		CommonUtilApi.sort(subFolders, sortOption);
		for(FileMetadata folder : subFolders) {
			// Incrementing before each insert keeps the sorted order and puts the first child
			// right after the row at position.
			position++;
			list.add(position, folder);
		}
		Log.i(TAG, "getFolders: end"); 
		return list.size();
	}
	
	/**
	 * True when at least one subdirectory passes the same hidden rule; an unreadable folder gives
	 * false.
	 */
	private boolean hasSubFolders(String folderPathInString, boolean isHidden) {
		Log.i(TAG, "getFolders hasSubFolders: start"); 
		
		File folderToRead = new File(folderPathInString);
		FolderListFilter fileFilter= new FolderListFilter();
		fileFilter.setShowHidden(isHidden);
		File[] files = folderToRead.listFiles(fileFilter);
		if((files != null) && (files.length > 0)){
			Log.i(TAG, "getFolders hasSubFolders: end"); 
			return true;
		}
		else{
			Log.i(TAG, "getFolders hasSubFolders: end"); 
			return false;
		}	
	}
	
    /**
     * Adds one _data placeholder per document MIME type, with its argument being that entry
     * prefixed by %, then the arguments 3, 1 and 2 for the media_type placeholders getRecentList
     * appends. It shares the slot array and counter with getRecentList and must run after that
     * reset. For example, with two types, slots 4 and 5 hold patterns and slots 6 to 8 hold 3, 1
     * and 2, leaving the count at 9.
     */
    private String updateDocumentSelection() { 
        ArrayList<String> mimeTypes = UtilApi.getDocsMimeTypes();
        StringBuilder selection = new StringBuilder();
        selection.append(" and ( ");
        selection.append("("); 
        for (int i = 0; i < mimeTypes.size(); i++) {
            if (i != 0) {
            	selection.append(" or ");
            }
            selection.append("_data  like ? ");
            mSelectionArgsPrepare[NumSelectionArgs] ="%"+ mimeTypes.get(i);
            NumSelectionArgs += 1; 
        }
        selection.append(")" + " or ");
        mSelectionArgsPrepare[NumSelectionArgs] = String.valueOf(3);
        NumSelectionArgs += 1;
        mSelectionArgsPrepare[NumSelectionArgs] = String.valueOf(1);		
        NumSelectionArgs += 1;
        mSelectionArgsPrepare[NumSelectionArgs] = String.valueOf(2);		
        NumSelectionArgs += 1;
           
        return selection.toString();
    }
    private boolean checkShowHidden(int pnShowHidden) {
		if (pnShowHidden == 1) {
			return true;
		}
		return false;
	}
}
