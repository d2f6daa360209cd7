package com.lge.filemanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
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
import com.lge.cloudhub.stub.RemoveAccountReceiver;
import com.lge.cloudhub.stub.UploadActivity;
import com.lge.filemanager.cloud.CloudAccountData;
import com.lge.filemanager.cloud.CloudCenter;
import com.lge.filemanager.cloud.CloudHubConnecterUtil;
import com.lge.filemanager.cloud.OAuthActivity;
import com.lge.filemanager.common.DualWindowListeners;
import com.lge.filemanager.contents.abstracts.AbsContentFragment;
import com.lge.filemanager.view.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device does for the app: mounts the storage volumes, installs the
 * providers of the other apps (stand-ins from stubs/), grants what a user grants, starts
 * activities and services as the system would, and reads the screen.
 */
public final class Device {
    public static final String PRIMARY = "/storage/emulated/0";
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
        newProcess();
        installCloudHub();
    }

    /**
     * The CloudHub app, installed as on the device: its provider, its sign-in and upload
     * activities and its receiver of account removals.
     */
    private static void installCloudHub() {
        PackageInfo cloudHub = new PackageInfo();
        cloudHub.packageName = "com.lge.cloudhub";
        cloudHub.applicationInfo = new ApplicationInfo();
        cloudHub.applicationInfo.packageName = cloudHub.packageName;
        shadowOf(app().getPackageManager()).installPackage(cloudHub);
        addActivity(cloudHub.packageName, AddAccountActivity.class,
                AddAccountActivity.ACTION_ADD_ACCOUNT);
        addActivity(cloudHub.packageName, UploadActivity.class,
                UploadActivity.ACTION_UPLOAD_REQUEST);
        app().registerReceiver(new RemoveAccountReceiver(),
                new IntentFilter(RemoveAccountReceiver.ACTION_REMOVE_ACCOUNT),
                Context.RECEIVER_EXPORTED);
        Robolectric.setupContentProvider(CloudHubProvider.class, CloudHubMediaStore.AUTHORITY);
    }

    private static void addActivity(String packageName, Class<? extends Activity> activity,
            String action) {
        ComponentName component = new ComponentName(packageName, activity.getName());
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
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
                .setIsPrimary(!removable).setIsEmulated(!removable).build();
        shadowOf(storageManager()).addStorageVolume(volume);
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
        return follow(Robolectric.buildActivity(target, intent).setup().get());
    }

    /**
     * Starts, as the system would, each activity of the app that was asked for since, and those
     * of the other apps' stand-ins (see runOtherApp).
     */
    public static Activity follow(Activity current) {
        idle();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component == null || !component.getPackageName().equals(app().getPackageName())) {
                runOtherApp(current, next);
                continue;
            }
            current = Robolectric.buildActivity(classOf(component.getClassName()), next).setup()
                    .get();
            idle();
        }
        return current;
    }

    /** Runs, as the system would, each service of the app that was started since. */
    public static void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = next.getComponent();
            if (component != null && component.getPackageName().equals(app().getPackageName())) {
                Robolectric.buildService(classOf(component.getClassName()), next).create()
                        .startCommand(0, 1);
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

    /** The last request for a result that no stand-in answered, and the activity that made it. */
    private static Intent unanswered;
    private static Activity unansweredBy;

    /**
     * Runs an activity of another app that the requester asked for, when a stand-in of it is
     * here (stubs/), and hands its result back to the requester if it was asked for one, as the
     * system would. A request for a result that nothing here answers waits for answer().
     */
    private static void runOtherApp(Activity requester, Intent intent) {
        int requestCode = -1;
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            if (asked.intent == intent) {
                requestCode = asked.requestCode;
                break;
            }
        }
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> other = null;
        if (info != null && !info.activityInfo.packageName.equals(app().getPackageName())) {
            try {
                other = classOf(info.activityInfo.name);
            } catch (IllegalStateException e) {
                other = null; // an app of the device that is not here
            }
        }
        if (other == null) {
            if (requestCode >= 0) {
                unanswered = intent;
                unansweredBy = requester;
            }
            return;
        }
        Activity activity = Robolectric.buildActivity(other, new Intent(intent)).setup().get();
        idle();
        if (requestCode >= 0 && requester != null && activity.isFinishing()) {
            shadowOf(requester).receiveResult(intent, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
            idle();
        }
    }

    /**
     * The answer of another app that is not here (e.g. the contact that a user picks) to the last
     * request for a result: hands it back to the activity that asked, as the system would.
     * Returns the request.
     */
    public static Intent answer(int resultCode, Intent data) {
        Intent request = unanswered;
        if (request == null) {
            throw new AssertionError("no request for a result is waiting");
        }
        unanswered = null;
        shadowOf(unansweredBy).receiveResult(request, resultCode, data);
        idle();
        return request;
    }

    /**
     * The app's process-wide state as in a new process, which the device starts for the app:
     * Robolectric keeps the app's static fields from one test to the next.
     */
    private static void newProcess() {
        unanswered = null;
        unansweredBy = null;
        clear(CloudCenter.class, "mCloudCenter");
        clear(CloudAccountData.class, "mCloudAccountDBClient");
        clear(DualWindowListeners.class, "sInstance");
        ((Map<?, ?>) get(AbsContentFragment.class, "sCloudSyncRequest")).clear();
        OAuthActivity.requestCloudService = null;
        OAuthActivity.requestCloudServiceListener = null;
        OAuthActivity.lastResult = null;
        CloudHubConnecterUtil.progress = null;
    }

    private static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
