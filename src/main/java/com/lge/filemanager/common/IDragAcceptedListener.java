/*
 * A single no-argument callback, onDragAccepted, for implementers to handle.
 */
package com.lge.filemanager.common;

public interface IDragAcceptedListener {
    public void onDragAccepted();
}
