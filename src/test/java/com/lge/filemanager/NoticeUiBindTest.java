/*
 * Binds a service through the notice library and checks what reaches the client's connection,
 * first when storage permission is refused and then when it is granted. StorageService returns a
 * guard binder from onBind while storage is missing; the library then starts a NoticeUIActivity
 * over the calling activity, and the answer given there decides which callback the connection
 * gets. Each round uses a fresh Connection, whose events list records its callbacks in order.
 */
package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lge.filemanager.host.Device;
import com.lge.support.noticeui.NoticeUIActivity;
import com.lge.support.noticeui.NoticeUIHelper;
import com.lge.support.noticeui.PermissionSafeServiceConnection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Binding a service that the notice library guards (NoticeUIHelper.bindService). */
public class NoticeUiBindTest extends AppTest {
    private static final String[] STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /** A service that lets a client bind it only once the storage permissions are granted. */
    public static class StorageService extends Service {
        /**
         * The binder handed out once access is granted; a single static instance lets the test
         * compare it by identity.
         */
        static final IBinder REAL = new Binder("com.lge.filemanager.StorageService");

        @Override
        public IBinder onBind(Intent intent) {
            // A non-null result means permissions are still missing, so that guard is handed out
            // in place of REAL.
            IBinder guard = NoticeUIHelper.requestPermissionsIfNeeded(this, STORAGE);
            return guard != null ? guard : REAL;
        }
    }

    private static class Connection extends PermissionSafeServiceConnection {
        /**
         * The service binder on a full connection, or "failed" or "disconnected", in the order the
         * callbacks arrive.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onServiceConnectedWithAllPermissions(ComponentName name, IBinder service) {
            events.add(service);
        }

        @Override
        public void onServiceConnectionFailed(ComponentName name) {
            events.add("failed");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            events.add("disconnected");
        }
    }

    @Test
    public void bindingAsksForThePermissionsFirst() throws Exception {
        Activity home = start();
        ComponentName service = new ComponentName(home, StorageService.class);
        // Registering the component lets the bind resolve to StorageService in the test package
        // manager.
        shadowOf(home.getPackageManager()).addServiceIfNotPresent(service);
        // Denying before the first bind makes onBind return the guard, which brings up the notice
        // screen.
        shadowOf(Device.app()).denyPermissions(STORAGE);

        // Denied: the connection is told it failed.
        Connection denied = new Connection();
        NoticeUIHelper.bindService(home, new Intent().setComponent(service), denied,
                Context.BIND_AUTO_CREATE);
        // The notice screen is the activity started from home by the guarded bind.
        Activity notice = Device.follow(home);
        assertTrue(notice instanceof NoticeUIActivity);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(
                shadowOf(notice).getLastRequestedPermission().requestedPermissions));
        // A refusal must end in exactly one "failed" event and no binder, as the next assertion
        // checks.
        Device.answerPermissions(notice, false, true);
        assertEquals(Arrays.asList("failed"), denied.events);
        assertTrue(notice.isFinishing());

        // Asked again and granted: the real service is bound.
        Connection granted = new Connection();
        // A fresh Connection keeps the first round's "failed" out of this round's events.
        NoticeUIHelper.bindService(home, new Intent().setComponent(service), granted,
                Context.BIND_AUTO_CREATE);
        notice = Device.follow(home);
        Device.answerPermissions(notice, true, true);
        // Granting delivers REAL itself through onServiceConnectedWithAllPermissions, and nothing
        // else.
        assertEquals(Arrays.asList(StorageService.REAL), granted.events);
        assertTrue(notice.isFinishing());
    }
}
