package com.lge.filemanager.host;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The host's storage service: the hidden volume list (VolumeInfo, paired by path with
 * getVolumeList) and the volume callbacks, which Robolectric's shadow lacks.
 */
@Implements(StorageManager.class)
public class HostStorageManager extends ShadowStorageManager {
    static final List<VolumeInfo> VOLUME_INFOS = new ArrayList<>();
    static final List<StorageManager.StorageVolumeCallback> CALLBACKS = new ArrayList<>();

    /**
     * The device's internal private volume (/data), then the storage volumes: the platform's list
     * holds more volumes than getVolumeList, in an order of its own.
     */
    @Implementation
    protected List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList<>();
        VolumeInfo internal = new VolumeInfo(VolumeInfo.ID_PRIVATE_INTERNAL,
                VolumeInfo.TYPE_PRIVATE, null, null);
        internal.path = "/data";
        internal.state = VolumeInfo.STATE_MOUNTED;
        volumes.add(internal);
        volumes.addAll(VOLUME_INFOS);
        return volumes;
    }

    @Implementation
    protected void registerStorageVolumeCallback(Executor executor,
            StorageManager.StorageVolumeCallback callback) {
        CALLBACKS.add(callback);
    }

    @Implementation
    protected void unregisterStorageVolumeCallback(StorageManager.StorageVolumeCallback callback) {
        CALLBACKS.remove(callback);
    }

    static void notifyStateChanged(StorageVolume volume) {
        for (StorageManager.StorageVolumeCallback callback : new ArrayList<>(CALLBACKS)) {
            callback.onStateChanged(volume);
        }
    }
}
