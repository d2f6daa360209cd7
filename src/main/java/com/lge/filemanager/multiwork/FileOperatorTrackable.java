/*
 * Exposes an operation's ID and type, and accepts status pushes, for MultiFileOperator's tracking
 * map.
 */
package com.lge.filemanager.multiwork;

public interface FileOperatorTrackable {
	public int getFileOperatorID();

	public int getFileOperatorType();

	public void setStatus(int status);

}
