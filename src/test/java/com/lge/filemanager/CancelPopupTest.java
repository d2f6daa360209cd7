package com.lge.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import com.lge.filemanager.host.Device;
import com.lge.filemanager.service.ServiceCopy;
import com.lge.filemanager.service.ServiceHandlingPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class CancelPopupTest extends AppTest {
    @Test
    public void yesStopsTheOperationOfTheNotification() throws Exception {
        Activity home = start();
        // A copy under way: its service posts its notification when it comes up.
        Robolectric.buildService(ServiceCopy.class).create();
        Notification notification = shadowOf(home.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        notification.contentIntent.send();
        Activity popup = Device.follow(home);
        assertTrue(popup instanceof ServiceHandlingPopup);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Copy", "Cancel copying?", "No", "Yes"),
                Device.texts(dialog.getWindow().getDecorView()));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent stopped = shadowOf(Device.app()).getNextStoppedService();
        assertEquals(ServiceCopy.class.getName(), stopped.getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
