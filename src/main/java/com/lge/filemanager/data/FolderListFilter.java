/*
 * Directory-only filter for the folder tree: it accepts subdirectories and drops those whose name
 * starts with a dot unless show-hidden is set.
 */
package com.lge.filemanager.data;

import java.io.File;
import java.io.FileFilter;

public class FolderListFilter implements FileFilter{
	private boolean sShowHidden = false;
	
	public void setShowHidden(boolean sShowHidden) {
		this.sShowHidden = sShowHidden;
	}
	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			if (sShowHidden){
				return true;
			}
			if (file.getName().charAt(0) == '.') {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
}
