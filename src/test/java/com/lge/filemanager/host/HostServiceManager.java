/*
 * Wraps the binder for the "window" service in one that answers the vendor's IWindowManagerEx
 * interface itself and hands every other interface lookup to the platform's window binder.
 */
package com.lge.filemanager.host;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;

import com.lge.view.IWindowManagerEx;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

/**
 * The device's window service as the vendor's framework has it: the platform's window manager,
 * and beside it the vendor's IWindowManagerEx, which lists the windows on screen.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class HostServiceManager extends ShadowServiceManager {
    @Implementation
    protected static IBinder getService(String name) {
        IBinder binder = ShadowServiceManager.getService(name);
        // Other service names pass through unchanged; each "window" lookup builds a new wrapper.
        return "window".equals(name) ? new WindowService(binder) : binder;
    }

    private static final class WindowService extends IWindowManagerEx.Stub {
        private final IBinder platform;

        WindowService(IBinder platform) {
            this.platform = platform;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            IInterface own = super.queryLocalInterface(descriptor);
            // The stub's own interface wins; otherwise the platform binder answers, or null when
            // there is none.
            return own != null || platform == null ? own : platform.queryLocalInterface(descriptor);
        }

        @Override
        public List<Bundle> getWindowInfoList(int displayId, boolean visibleOnly) {
            // Both arguments are ignored.
            return Device.windows();
        }
    }
}
