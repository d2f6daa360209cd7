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
 * The host's storage service: the hidden volume list (VolumeInfo, paired by index with
 * getVolumeList) and the volume callbacks, which Robolectric's shadow lacks.
 */
@Implements(StorageManager.class)
public class HostStorageManager extends ShadowStorageManager {
    static final List<VolumeInfo> VOLUME_INFOS = new ArrayList<>();
    static final List<StorageManager.StorageVolumeCallback> CALLBACKS = new ArrayList<>();

    /** The storage volumes, then the device's internal private volume (/data). */
    @Implementation
    protected List<VolumeInfo> getVolumes() {
        List<VolumeInfo> volumes = new ArrayList<>(VOLUME_INFOS);
        VolumeInfo internal = new VolumeInfo(VolumeInfo.ID_PRIVATE_INTERNAL,
                VolumeInfo.TYPE_PRIVATE, null, null);
        internal.path = "/data";
        internal.state = VolumeInfo.STATE_MOUNTED;
        volumes.add(internal);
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
