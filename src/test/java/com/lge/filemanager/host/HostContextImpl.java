package com.lge.filemanager.host;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Robolectric gives an activity the application's context as its base, which the platform
 * refuses a display; on the device an activity's context has one. Answers the default display.
 * Also delivers explicit broadcasts to manifest receivers as the device does (below).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {
    @Implementation
    protected Display getDisplay() {
        return ShadowDisplay.getDefaultDisplay();
    }

    /**
     * The device makes a new instance of a manifest receiver for each broadcast, on the main
     * thread; Robolectric keeps the one it made at start. An explicit broadcast to an app's
     * manifest receiver goes to a new instance.
     */
    @Implementation
    protected void sendBroadcast(Intent intent) {
        ComponentName component = intent.getComponent();
        Context app = RuntimeEnvironment.getApplication();
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            try {
                app.getPackageManager().getReceiverInfo(component, 0);
                Intent delivered = new Intent(intent);
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        ((BroadcastReceiver) Class.forName(component.getClassName())
                                .getConstructor().newInstance()).onReceive(app, delivered);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return;
            } catch (PackageManager.NameNotFoundException e) {
                // Not a manifest receiver: delivered as Robolectric delivers it.
            }
        }
        super.sendBroadcast(intent);
    }
}
