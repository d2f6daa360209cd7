/*
 * Runs the app once on the host, driven by JVM system properties, and records what it shows.
 * Device.boot mounts the storage folder, and an intent is built from the action, data, type,
 * activity and extras properties. Device.launch starts it and follows any activities it asks for.
 * After a short pause the visible texts are printed and the top window is drawn into
 * target/screen.png.
 */
package com.lge.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.lge.filemanager.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start runner: `mvn -q test -Dtest=StartApp -Dstorage=DIR [-Daction=A] [-Ddata=URI]
 * [-Dtype=MIME] [-Dextras=key=value,...] [-Dactivity=.view.FloatingActivity]`. Mounts DIR as the
 * device's primary storage, starts the app with the intent given (at the activity named), prints
 * what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String storage = System.getProperty("storage", "");
        // An absent or empty storage property falls back to target/storage, and the path is made
        // absolute before it is mounted.
        File dir = new File(storage.isEmpty() ? "target/storage" : storage).getAbsoluteFile();
        Device.boot(dir);
        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN));
        String data = System.getProperty("data", "");
        String type = System.getProperty("type", "");
        // An empty data or type property is passed as null, so the intent carries only what was
        // given.
        intent.setDataAndType(data.isEmpty() ? null : Uri.parse(data),
                type.isEmpty() ? null : type);
        String component = System.getProperty("activity", "");
        if (!component.isEmpty()) {
            // A leading dot makes the name relative to the app's package: ".view.FloatingActivity"
            // becomes the package name followed by ".view.FloatingActivity".
            intent.setClassName(Device.app(), component.startsWith(".")
                    ? Device.app().getPackageName() + component : component);
        }
        // Extras are comma-separated key=value pairs, split at the first '=' and added as strings.
        // For example, "a=1,b=x=y" gives a = "1" and b = "x=y". A piece with no key (eq of 0 or
        // -1) is skipped, including the single empty piece that an absent property yields.
        for (String extra : System.getProperty("extras", "").split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        Activity activity = Device.launch(intent);
        // This condition never holds, so waitFor runs the looper and started services for about
        // 500 ms and then returns false, which lets the first screen settle.
        Device.waitFor(() -> false, 500);
        System.out.println("== " + activity.getClass().getSimpleName() + " (storage " + dir + ")");
        for (String text : Device.screenTexts(activity)) {
            System.out.println(text);
        }
        View screen = activity.getWindow().getDecorView();
        // Each showing dialog replaces the screen in turn, so the last showing one in the list is
        // the one drawn.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                screen = dialog.getWindow().getDecorView();
            }
        }
        // A view that was never laid out has zero size, and createBitmap refuses zero dimensions,
        // hence the 1-pixel minimum.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1),
                Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and each run overwrites the previous
        // image.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
