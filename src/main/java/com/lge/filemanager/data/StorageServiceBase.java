/*
 * Base for a storage backend: subclasses must report their connection state, while the listing
 * methods do nothing and return 0 until a subclass overrides them.
 */
package com.lge.filemanager.data;

import android.content.Context;

import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.FMSystem;

import java.util.ArrayList;

public abstract class StorageServiceBase {

	public abstract boolean connect(); //check if device is connected
	
	/**
	 * Defaults to the external root path from FMSystem.
	 */
	public String getRootPath(){
		return FMSystem.getExternalRootPath();
	}

	public int getFolders(ArrayList<FileMetadata> list, int position, String path, int sortOption, boolean removeBefore, int showHidden){
		return 0;
	}
	public int removeFolders(ArrayList<FileMetadata> list, String folderPath) {	
		return 0;
	}

	public int getFolderFiles(Context ctx,ArrayList<FileMetadata> list, String path, int mode, int sortOption,
			boolean withFreq,int showHidden,boolean issmartClip) {	//get files under the folder
		return 0;
	}

}
