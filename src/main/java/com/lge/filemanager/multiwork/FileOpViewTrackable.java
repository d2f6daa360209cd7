package com.lge.filemanager.multiwork;

import android.os.Handler;

/**
 * Objects who implement this Interface can send messages to their own
 * FileOpView.
 *
 */
public interface FileOpViewTrackable {

    /**
     * sets a handler to the FileOpView within the FileOpTrackable.
     *
     * @param h the handler
     */
    public void setHandler( Handler h );

    /**
     * starts the FileOpView within the FileOpTrackable.
     *
     * @param totalWorks the total works to perform
     * @param initWorkItem the work to be performed first
     */
    public void start( int totalWorks, String initWorkItem );
}
