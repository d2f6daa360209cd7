package com.lge.filemanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.cloudhub.provider.CloudHubProvider;
import com.lge.cloudhub.stub.AddAccountActivity;
import com.lge.filemanager.view.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device does for the app: mounts the storage volumes, installs the
 * providers of the other apps (stand-ins from stubs/), grants what a user grants, starts
 * activities and services as the system would, and reads the screen.
 */
public final class Device {
    public static final String PRIMARY = "/storage/emulated/0";
    private static final List<ServiceController<? extends Service>> RUNNING = new ArrayList<>();
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
            Manifest.permission.POST_NOTIFICATIONS };

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Mounts dir as the primary volume, installs the providers and grants the permissions. */
    public static void boot(File dir) {
        RUNNING.clear();
        HostStorageManager.VOLUME_INFOS.clear();
        HostStorageManager.CALLBACKS.clear();
        shadowOf(storageManager()).resetStorageVolumeList();
        mount(dir, PRIMARY, new VolumeInfo("emulated;0", VolumeInfo.TYPE_EMULATED, null, null),
                false, "Internal storage");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(PRIMARY));
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(PRIMARY));
        ShadowEnvironment.addExternalDir("emulated");
        grantPermissions(true);
        VendorResources.load(app());
        ShadowContentResolver.registerProviderInternal("media",
                Robolectric.setupContentProvider(
                        com.android.providers.media.MediaProvider.class, "media"));
        installCloudHub();
    }

    /** The CloudHub app, installed as on the device: its provider and its sign-in activity. */
    private static void installCloudHub() {
        PackageInfo cloudHub = new PackageInfo();
        cloudHub.packageName = "com.lge.cloudhub";
        cloudHub.applicationInfo = new ApplicationInfo();
        cloudHub.applicationInfo.packageName = cloudHub.packageName;
        shadowOf(app().getPackageManager()).installPackage(cloudHub);
        ComponentName signIn = new ComponentName(cloudHub.packageName,
                AddAccountActivity.class.getName());
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(signIn);
        IntentFilter filter = new IntentFilter("com.lge.cloudhub.action.ADD_ACCOUNT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(signIn, filter);
        Robolectric.setupContentProvider(CloudHubProvider.class, CloudHubMediaStore.AUTHORITY);
    }

    /** A removable SD card (or a USB disk) at /storage/NAME, holding the files of dir. */
    public static StorageVolume mountRemovable(File dir, String name, boolean usb) {
        DiskInfo disk = new DiskInfo("disk:" + name, usb ? DiskInfo.FLAG_USB : DiskInfo.FLAG_SD);
        VolumeInfo info = new VolumeInfo("public:" + name, VolumeInfo.TYPE_PUBLIC, disk, null);
        info.fsUuid = name;
        return mount(dir, "/storage/" + name, info, true, usb ? "USB storage" : "SD card");
    }

    private static StorageVolume mount(File dir, String at, VolumeInfo info, boolean removable,
            String description) {
        link(Paths.get(at), dir);
        info.path = at;
        info.state = VolumeInfo.STATE_MOUNTED;
        StorageVolume volume = new StorageVolumeBuilder(info.getId(), new File(at), description,
                UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsRemovable(removable)
                .setIsPrimary(!removable).setIsEmulated(!removable)
                // As the device sets it: no limit on emulated storage, FAT's 4 GiB - 1 elsewhere.
                .setMaxFileSize(removable ? 4294967295L : 0).build();
        shadowOf(storageManager()).addStorageVolume(volume);
        ShadowEnvironment.setExternalStorageState(new File(at), Environment.MEDIA_MOUNTED);
        HostStorageManager.VOLUME_INFOS.add(info);
        return volume;
    }

    /** Tells the app, as the storage service would, that a volume changed its state. */
    public static void volumeChanged(StorageVolume volume) {
        HostStorageManager.notifyStateChanged(volume);
        idle();
    }

    private static void link(Path at, File dir) {
        try {
            Files.createDirectories(at.getParent());
            if (Files.isSymbolicLink(at)) {
                Files.delete(at);
            } else if (Files.exists(at)) {
                throw new IllegalStateException(at + " exists and is not a mount of this host");
            }
            Files.createDirectories(dir.toPath());
            Files.createSymbolicLink(at, dir.getAbsoluteFile().toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot mount " + dir + " at " + at, e);
        }
    }

    /** What the user answers to the permission requests and to the all-files access screen. */
    public static void grantPermissions(boolean granted) {
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        } else {
            shadowOf(app()).denyPermissions(PERMISSIONS);
        }
        allFilesAccess(granted);
    }

    public static void allFilesAccess(boolean granted) {
        int uid = app().getApplicationInfo().uid;
        shadowOf(app().getPackageManager()).setPackagesForUid(uid, app().getPackageName());
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, uid, app().getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static StorageManager storageManager() {
        return app().getSystemService(StorageManager.class);
    }

    /** Starts the app from the launcher, or from the intent given; returns the activity left. */
    public static Activity launch(Intent intent) {
        Class<? extends Activity> target = LaunchActivity.class;
        if (intent.getAction() != null && !Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                target = classOf(info.activityInfo.name);
            }
        }
        if (intent.getComponent() == null) {
            intent.setComponent(new ComponentName(app(), target));
        }
        return follow(open(target, intent));
    }

    /** Starts, as the system would, each activity of the app that was asked for since. */
    public static Activity follow(Activity current) {
        idle();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app().getPackageName())) {
                continue;
            }
            current = open(classOf(component.getClassName()), next);
            idle();
        }
        return current;
    }

    /**
     * Runs, as the system would, each service of the app that was started since, and destroys
     * each running one that stopped itself or was stopped by stopService.
     */
    public static void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app().getPackageName())) {
                RUNNING.add(Robolectric.buildService(classOf(component.getClassName()), next)
                        .create().startCommand(0, 1));
            }
        }
        List<String> stopped = new ArrayList<>();
        while ((next = shadowOf(app()).getNextStoppedService()) != null) {
            if (next.getComponent() != null) {
                stopped.add(next.getComponent().getClassName());
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = RUNNING.iterator(); it.hasNext();) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()
                    || stopped.contains(controller.get().getClass().getName())) {
                it.remove();
                controller.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second pass, drawing the screen each frame as the display would (animations). */
    public static void settle(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runStartedServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The texts the screen shows: the activity's visible views, then each dialog's. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /** The texts a view shows, its own and its children's. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static Activity open(Class<? extends Activity> activity, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity,
                intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /**
     * Closes the activities still open, last first, as leaving the app does; their fragments stop
     * watching the storage, which the next boot replaces.
     */
    public static void close() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = OPENED.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPENED.clear();
        idle();
    }

    /** Puts the activity in multi-window mode (split screen) and tells it, as the system does. */
    public static void enterMultiWindow(Activity activity) {
        shadowOf(activity).setInMultiWindowMode(true);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity,
                "dispatchMultiWindowModeChanged", ClassParameter.from(boolean.class, true),
                ClassParameter.from(Configuration.class,
                        activity.getResources().getConfiguration()));
        idle();
    }
}
