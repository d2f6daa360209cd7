package com.lge.filemanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.app.Service;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.lge.filemanager.multiwork.MultiFileOperator;
import com.lge.filemanager.view.LaunchActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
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
    private static final List<ServiceController<? extends Service>> RUNNING = new ArrayList<>();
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
        RUNNING.clear();
        STARTED.clear();
        RESULT_TO.clear();
        shadowOf(storageManager()).resetStorageVolumeList();
        mount(dir, PRIMARY, new VolumeInfo("emulated;0", VolumeInfo.TYPE_EMULATED, null, null),
                false, "Internal storage");
        // The internal storage's total, which the storage statistics give, is its disk's.
        shadowOf(app().getSystemService(StorageStatsManager.class))
                .setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT,
                        dir.getUsableSpace(), dir.getTotalSpace());
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(PRIMARY));
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(PRIMARY));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("emulated");
        grantPermissions(true);
        VendorResources.load(app());
        PlatformPermissions.install(app());
        SettingsApp.install(app());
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
                .setIsPrimary(!removable).setIsEmulated(!removable)
                // As the device sets it: no limit on emulated storage, FAT's 4 GiB - 1 elsewhere.
                .setMaxFileSize(removable ? 4294967295L : 0).build();
        shadowOf(storageManager()).addStorageVolume(volume);
        // StatFs of the volume answers from the real disk that holds its folder.
        ShadowStatFs.registerStats(at, (int) (dir.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (dir.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (dir.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        HostStorageManager.VOLUME_INFOS.add(info);
        ShadowEnvironment.setExternalStorageState(new File(at), Environment.MEDIA_MOUNTED);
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

    /**
     * Starts the app from the launcher, or from the intent given (its activity, or the one its
     * action resolves to); returns the activity left.
     */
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
        } else {
            target = classOf(intent.getComponent().getClassName());
        }
        return follow(create(target, intent));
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
            ResolveInfo info = component == null
                    ? app().getPackageManager().resolveActivity(next, 0) : null;
            if (info != null && info.activityInfo.packageName.equals(app().getPackageName())) {
                component = new ComponentName(app(), info.activityInfo.name);
            }
            if (component == null || !component.getPackageName().equals(app().getPackageName())) {
                runOtherApp(current, next);
                continue;
            }
            ResultTarget target = requestCodeOf(next) >= 0 ? new ResultTarget(current, next)
                    : (next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0
                            ? RESULT_TO.remove(current) : null;
            current = create(classOf(component.getClassName()),
                    new Intent(next).setComponent(component));
            if (target != null) {
                RESULT_TO.put(current, target);
            }
            idle();
        }
        deliverResults();
        return current;
    }

    /** Where an activity's result goes: the activity that asked for it, and its request. */
    private static final class ResultTarget {
        final Activity caller;
        final Intent request;

        ResultTarget(Activity caller, Intent request) {
            this.caller = caller;
            this.request = request;
        }
    }

    private static final Map<Activity, ResultTarget> RESULT_TO = new IdentityHashMap<>();

    /** The request code the intent was started with (-1 for none), as the system records it. */
    private static int requestCodeOf(Intent intent) {
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            if (asked.intent == intent) {
                return asked.requestCode;
            }
        }
        return -1;
    }

    /** Hands the result of each finished activity to the one that asked for it (forwarded on). */
    private static void deliverResults() {
        for (Iterator<Map.Entry<Activity, ResultTarget>> it = RESULT_TO.entrySet().iterator();
                it.hasNext();) {
            Map.Entry<Activity, ResultTarget> entry = it.next();
            Activity finished = entry.getKey();
            ResultTarget target = entry.getValue();
            if (finished.isFinishing()) {
                it.remove();
                shadowOf(target.caller).receiveResult(target.request,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
        }
        idle();
    }

    /**
     * The windows on screen, as the vendor's window manager lists them (PACKAGE, TITLE): each
     * window of the app in split screen, else the app's top one.
     */
    static List<Bundle> windows() {
        List<Bundle> windows = new ArrayList<>();
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            Activity activity = STARTED.get(i).get();
            if (!activity.isFinishing() && (activity.isInMultiWindowMode() || windows.isEmpty())) {
                Bundle window = new Bundle();
                window.putString("PACKAGE", activity.getPackageName());
                window.putString("TITLE", activity.getComponentName().flattenToString());
                windows.add(window);
            }
        }
        return windows;
    }

    /** The activities of the app that are on screen (started and not finishing). */
    public static List<Activity> shown() {
        List<Activity> shown = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (!controller.get().isFinishing()) {
                shown.add(controller.get());
            }
        }
        return shown;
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

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /**
     * Ends the app as the user does when leaving it: each activity started since boot is paused,
     * stopped and destroyed, newest first, so that what it holds (file observers) is let go.
     */
    public static void shutdown() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            if (!STARTED.get(i).get().isDestroyed()) {
                STARTED.get(i).pause().stop().destroy();
            }
        }
        STARTED.clear();
        idle();
    }

    /**
     * Takes a volume away, as when its medium is removed: it leaves the volume lists and
     * /storage. Returns the volume in its removed state, as the storage service reports it.
     */
    public static StorageVolume unmount(StorageVolume volume) {
        StorageVolume[] volumes = storageManager().getVolumeList();
        shadowOf(storageManager()).resetStorageVolumeList();
        for (StorageVolume other : volumes) {
            if (!other.getPath().equals(volume.getPath())) {
                shadowOf(storageManager()).addStorageVolume(other);
            }
        }
        HostStorageManager.VOLUME_INFOS.removeIf(info -> info.path.equals(volume.getPath()));
        ShadowEnvironment.setExternalStorageState(volume.getPathFile(), Environment.MEDIA_REMOVED);
        try {
            Files.deleteIfExists(Paths.get(volume.getPath()));
        } catch (IOException e) {
            throw new IllegalStateException("cannot unmount " + volume.getPath(), e);
        }
        return new StorageVolumeBuilder(volume.getId(), volume.getPathFile(),
                volume.getDescription(app()), volume.getOwner(), Environment.MEDIA_REMOVED)
                .setIsRemovable(volume.isRemovable()).setIsPrimary(volume.isPrimary())
                .setIsEmulated(volume.isEmulated()).build();
    }

    /**
     * Creates the activity and brings it to the front; one that finishes in onCreate goes on to
     * onDestroy without being started or resumed, as on the device.
     */
    private static Activity create(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent)
                .create();
        if (controller.get().isFinishing()) {
            return controller.destroy().get();
        }
        STARTED.add(controller);
        // The running task, as the system reports it to the app: its own, topped by this one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = controller.get().getComponentName();
        task.baseActivity = task.topActivity;
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(List.of(task));
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true)
                .get();
    }

    /**
     * The user's answer in the system's permission dialog to the activity's last request: grants
     * or denies what it asked for (askAgain false: denied for good, as a second denial or "don't
     * ask again" leaves it), then hands the result to the activity, which the dialog had paused.
     */
    public static void answerPermissions(Activity activity, boolean grant, boolean askAgain) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (grant) {
                shadowOf(app()).grantPermissions(asked[i]);
            } else {
                shadowOf(app()).denyPermissions(asked[i]);
                shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(
                        asked[i], askAgain);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        Instrumentation instrumentation = ActivityThread.currentActivityThread()
                .getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        instrumentation.callActivityOnResume(activity);
        idle();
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
        int requestCode = requestCodeOf(intent);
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
     * Robolectric keeps the app's static fields from one test to the next (accounts, locked
     * folders of operations).
     */
    private static void newProcess() {
        unanswered = null;
        unansweredBy = null;
        clear(CloudCenter.class, "mCloudCenter");
        clear(CloudAccountData.class, "mCloudAccountDBClient");
        clear(DualWindowListeners.class, "sInstance");
        MultiFileOperator.getInstance().getLockedFolders().clear();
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
