/*
 * Keeps a single registry of CloudService objects addressed by list position and routes finished
 * cloud actions back to them. actionFinishMsg stamps a bundle with the service index and the
 * action, then posts message 201 to the running activity's handler. msgHandler runs on that
 * handler, finds the service and the listener, delivers the result and releases the listener.
 * Nothing in this class removes entries, so an index stays valid once it is given out.
 */
package com.lge.filemanager.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.filemanager.common.FMSystem;

import java.util.ArrayList;

public class CloudMessage {
    /**
     * Created lazily on the first getInstance call.
     */
    private static CloudMessage mCloudMessage = null;
    private ArrayList<CloudService> mRegisteredCloudList;

    private CloudMessage() {
        this.mRegisteredCloudList = null;
        this.mRegisteredCloudList = new ArrayList<CloudService>();
    }

    public static CloudMessage getInstance() {
        if (mCloudMessage == null)
            mCloudMessage = new CloudMessage();
        return mCloudMessage;
    }

    /**
     * Adds a service only if indexOf finds no equal entry, so registering the same service twice
     * returns its original index.
     */
    public int registerCloud(CloudService cloudService) {
        int index = getCloudIndex(cloudService);
        if (index == -1) {
            mRegisteredCloudList.add(cloudService);
            return mRegisteredCloudList.size() - 1;
        }
        return index;
    }

    public int getCloudIndex(CloudService cloudService) {
        return mRegisteredCloudList.indexOf(cloudService);
    }

    /**
     * ArrayList.get throws for an index outside the list.
     */
    public CloudService getCloud(int index) {
        return mRegisteredCloudList.get(index);
    }

    /**
     * The bundle must not be null and must already carry "ListenerId", because msgHandler drops
     * results that lack it.
     */
    public boolean actionFinishMsg(CloudService cloudService, int cloudAction, Bundle bundle) {
        bundle.putInt("CloudIndex", registerCloud(cloudService));
        bundle.putInt("CloudAction", cloudAction);
        return sendMsg(201, bundle);
    }

    /**
     * Returns false, and queues nothing, when no activity handler is running.
     */
    private boolean sendMsg(int msgWhat, Bundle bundle) {
        if (getHandler() == null)
            return false;
        Message msg = getHandler().obtainMessage(msgWhat);
        msg.obj = bundle;
        msg.sendToTarget();
        return true;
    }

    /**
     * Returns true only when message 201 reaches a listener. A missing key, a -1 value or a
     * listener that cannot be found makes it return false.
     */
    public boolean msgHandler(Message msg) {
        if (msg.what == 201) {
            Bundle bun = (Bundle) msg.obj;
            if (bun == null)
                return false;
            int cloudIndex = bun.getInt("CloudIndex", -1);
            int cloudAction = bun.getInt("CloudAction", -1);
            int listenerId = bun.getInt("ListenerId", -1);
            if ((cloudIndex == -1) || (cloudAction == -1) || (listenerId == -1) || (getCloud(cloudIndex) == null) || (getCloud(cloudIndex).getListener(listenerId) == null))
                return false;
            getCloud(cloudIndex).getListener(listenerId).onCloudResult(cloudAction, bun);
            // The listener is released after its single callback, so each listener id receives at
            // most one result.
            getCloud(cloudIndex).releaseListener(listenerId);
            return true;
        }
        return false;
    }

    public Handler getHandler() {
        return FMSystem.getRunningHandler();
    }
}
