package com.lge.filemanager.host;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * File observers as the device's inotify gives them: a bare name with no folder (the app watches
 * its pseudo-path "recent_files") is not watched at all, where Robolectric's shadow throws.
 */
@Implements(FileObserver.class)
public class HostFileObserver extends ShadowFileObserver {
    @Implementation
    @Override
    protected void __constructor__(String path, int mask) {
        __constructor__(Collections.singletonList(new File(path)), mask);
    }

    @Implementation
    @Override
    protected void __constructor__(List<File> files, int mask) {
        List<File> watchable = new ArrayList<>();
        for (File file : files) {
            if (file.toPath().getParent() != null || file.isDirectory()) {
                watchable.add(file);
            }
        }
        super.__constructor__(watchable, mask);
    }
}
