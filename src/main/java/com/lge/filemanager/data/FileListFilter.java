/*
 * Filter for directory listings that hides names starting with a dot or "_." depending on a mode
 * and a show-hidden flag; callers set both before calling listFiles.
 */
package com.lge.filemanager.data;

import java.io.File;
import java.io.FileFilter;

public class FileListFilter implements FileFilter {
	private int mnMode = 1;
	private boolean sShowHidden = false;
	
	public boolean setMode(int type){
		mnMode = type;
		return true;
	}

	public void setShowHidden(boolean sShowHidden) {
		this.sShowHidden = sShowHidden;
	}
	@Override
	public boolean accept(File file) {
		// modes 1 and 4 honour the show-hidden setting, mode 2 always hides hidden entries
		if (mnMode == 1 || mnMode == 4) {
			if ((sShowHidden)) {
				return true;
			}
			if (file.getName().charAt(0) == '.' || file.getName().startsWith("_.")) {
				return false;
			}
		} else if(mnMode == 2){
			if (file.getName().charAt(0) != '.' && !file.getName().startsWith("_.")) {
				return true;
			} else{
				return false;
			}
		}
		// Any other mode accepts every entry.
		return true;
	}
}
