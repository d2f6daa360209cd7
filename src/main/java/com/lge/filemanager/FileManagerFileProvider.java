/*
 * Refuses to open emulated-storage files outside the start path and otherwise hands the request to
 * FileProvider.
 */
package com.lge.filemanager;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.FileProvider;

import com.lge.filemanager.common.FMSystem;

import java.io.FileNotFoundException;

public class FileManagerFileProvider extends FileProvider {
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		
		String storagePath = FMSystem.getStartPath();
		String uriPath = "";
		if (uri != null) {
			uriPath = uri.getPath();
		}
		
		// Paths elsewhere, and a null uri whose path stays empty, reach FileProvider.openFile.
		if (!uriPath.startsWith(storagePath) && uriPath.startsWith("/storage/emulated")){
			return null;
		}	
		return super.openFile(uri, mode);
	}

}
