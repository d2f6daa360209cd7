// Part of the CloudHub replacement (no vendor counterpart; written for this project from the
// app's callers): the model shared by the client (com.lge.cloudhub.client), the
// provider (com.lge.cloudhub.provider.CloudHubProvider) and the helpers (com.lge.cloudhub.helper).
//
// The setting: the Java system property "cloudhub.root" names a folder. Each sub-folder of it
// (names starting with "." are skipped) is one account's cloud, and also its provider (the app
// keeps one account per provider):
//   <root>/Dropbox, Box, OneDrive, GoogleDrive, LGCloud  -> the provider codes the app maps to
//        its cloud types 10, 11, 17, 18, 13 (CloudHubHelper.getCloudTypeFromProvideID; case,
//        spaces, '-' and '_' are ignored in these names)
//   <root>/<Name>@<code>  -> display name <Name>, provider code <code> (any positive number)
//   <root>/<Name>         -> any other name: provider code 1000000000000 + account id (type 28)
// A later folder with a provider code already taken is ignored. <root>/<folder>.png, if there,
// is the provider icon. Unset, empty or not a folder: no accounts and no providers.
// State kept in <root>/.cloudhub/: "accounts" (account ids: line n = id n), "paths-<id>"
// (the ids of files and folders of account <id>: line n = id n; id 0 is the top folder) and
// "signed-out" (the folders whose account was removed, one a line; signing in again takes the
// name out). Every account folder is signed in until the app removes its account.
package com.lge.cloudhub.stub;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lge.cloudhub.iface.CloudHubMediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LocalCloud {
    public static final String ROOT_PROPERTY = "cloudhub.root";
    /** Optional: the folder name (or display name) the sign-in stand-in answers with. */
    public static final String SIGNIN_PROPERTY = "cloudhub.signin";
    public static final String STATE_DIR = ".cloudhub";

    public static final int FILE = 16;
    public static final int FOLDER = 32;

    /** media_type values, as the app's search filter asks for them (CloudHubBase). */
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_AUDIO = 2;
    public static final int MEDIA_VIDEO = 4;

    private static final String TAG = "LocalCloud";
    private static final long UNLISTED_PROVIDER_BASE = 1_000_000_000_000L;
    private static final long SNAPSHOT_TTL_MS = 2000;

    private static final Map<String, Long> KNOWN_PROVIDERS = Map.of(
            "dropbox", 100000000L,
            "box", 300000000L,
            "onedrive", 700000000L,
            "googledrive", 400000000L,
            "lgcloud", 4000000L);

    private static final Set<String> IMAGE = Set.of("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "wbmp");
    private static final Set<String> AUDIO = Set.of("mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "amr", "mid", "midi", "wma", "opus", "3ga");
    private static final Set<String> VIDEO = Set.of("mp4", "3gp", "3g2", "mkv", "webm", "avi", "mov", "m4v", "wmv", "ts", "mpg", "mpeg", "flv");

    private static final Map<String, IdMap> MAPS = new HashMap<>();
    private static final Map<String, Snapshot> SNAPSHOTS = new HashMap<>();

    private LocalCloud() {
    }

    /** One account (= one provider) of the setting. */
    public static final class Account {
        public final String folderName;
        public final String displayName;
        public final long providerCode;
        public final long accountId;
        public final File dir;

        Account(String folderName, String displayName, long providerCode, long accountId, File dir) {
            this.folderName = folderName;
            this.displayName = displayName;
            this.providerCode = providerCode;
            this.accountId = accountId;
            this.dir = dir;
        }

        /** The provider icon <root>/<folder>.png, or null. */
        public File iconFile() {
            File f = new File(dir.getParentFile(), folderName + ".png");
            return f.isFile() ? f : null;
        }
    }

    /** A row of the folder table; the top folder is id 0, parent -1, path "/". */
    public record FolderRow(long id, String name, long parentId, long dateModified, String path) {
    }

    /** A row of the file table; dates in seconds. */
    public record FileRow(long id, long size, long folderId, long dateAdded, String name,
            String folderName, String thumbnailPath, int mediaType) {
    }

    /** The tree of one account as last read from disk. */
    public record Snapshot(List<FolderRow> folders, List<FileRow> files, long readAt) {
        boolean sameTree(Snapshot o) {
            return o != null && folders.equals(o.folders) && files.equals(o.files);
        }
    }

    /** A file or folder named by a content uri. rel is "" for the top folder. */
    public static final class Item {
        public final Account account;
        public final int type;
        public final long id;
        public final String rel;
        public final File file;

        Item(Account account, int type, long id, String rel, File file) {
            this.account = account;
            this.type = type;
            this.id = id;
            this.rel = rel;
            this.file = file;
        }
    }

    /** The folder of the setting, or null. */
    public static File root() {
        String p = System.getProperty(ROOT_PROPERTY);
        if (p == null || p.trim().isEmpty()) {
            return null;
        }
        File f = new File(p.trim()).getAbsoluteFile();
        return f.isDirectory() ? f : null;
    }

    /** The accounts of the setting, ordered by folder name. */
    public static synchronized List<Account> accounts() {
        File root = root();
        if (root == null) {
            return Collections.emptyList();
        }
        File[] dirs = root.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        if (dirs == null) {
            return Collections.emptyList();
        }
        Arrays.sort(dirs);
        IdMap registry = map(root, "accounts");
        List<Account> list = new ArrayList<>();
        Set<Long> codes = new HashSet<>();
        for (File dir : dirs) {
            String name = dir.getName();
            if (name.indexOf('\n') >= 0 || name.indexOf('\r') >= 0) {
                continue;
            }
            long accountId = registry.idOf(name);
            String display = name;
            Long code = null;
            int at = name.lastIndexOf('@');
            if (at > 0) {
                try {
                    long c = Long.parseLong(name.substring(at + 1));
                    if (c > 0) {
                        code = c;
                        display = name.substring(0, at);
                    }
                } catch (NumberFormatException ignored) {
                    // not a code: the whole name is the display name
                }
            }
            if (code == null) {
                code = KNOWN_PROVIDERS.get(name.toLowerCase(Locale.ROOT).replaceAll("[\\s_-]", ""));
            }
            if (code == null) {
                code = UNLISTED_PROVIDER_BASE + accountId;
            }
            if (!codes.add(code)) {
                Log.w(TAG, "ignored " + dir + ": provider code " + code + " is already taken");
                continue;
            }
            list.add(new Account(name, display, code, accountId, dir));
        }
        registry.flush();
        return list;
    }

    /** The signed-in account of that id, or null. */
    public static Account account(long accountId) {
        for (Account a : accounts()) {
            if (a.accountId == accountId && signedIn(a)) {
                return a;
            }
        }
        return null;
    }

    public static Account accountOfProvider(long providerCode) {
        for (Account a : accounts()) {
            if (a.providerCode == providerCode) {
                return a;
            }
        }
        return null;
    }

    /** The account named by "cloudhub.signin", else the first one; null when there is none. */
    public static Account signInAccount() {
        List<Account> all = accounts();
        String wanted = System.getProperty(SIGNIN_PROPERTY);
        if (wanted != null && !wanted.isEmpty()) {
            for (Account a : all) {
                if (a.folderName.equals(wanted) || a.displayName.equals(wanted)) {
                    return a;
                }
            }
            return null;
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /** Whether the account is signed in (see the "signed-out" state above). */
    public static synchronized boolean signedIn(Account a) {
        return !signedOut(a).contains(a.folderName);
    }

    /** Signs the account in (true) or out (false): keeps or drops its name in "signed-out". */
    public static synchronized void setSignedIn(Account a, boolean in) {
        List<String> out = signedOut(a);
        out.remove(a.folderName);
        if (!in) {
            out.add(a.folderName);
        }
        File state = new File(a.dir.getParentFile(), STATE_DIR);
        try {
            Files.createDirectories(state.toPath());
            Files.write(new File(state, "signed-out").toPath(), out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + state + "/signed-out: " + e);
        }
    }

    private static List<String> signedOut(Account a) {
        File f = new File(new File(a.dir.getParentFile(), STATE_DIR), "signed-out");
        try {
            return f.isFile() ? new ArrayList<>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                    : new ArrayList<>();
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + f + ": " + e);
            return new ArrayList<>();
        }
    }

    /** Resolves a Content uri of the given account; null if it names nothing that exists. */
    public static Item resolve(Uri uri, long accountId) {
        if (uri == null || !CloudHubMediaStore.AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        List<String> seg = uri.getPathSegments();
        if (seg.size() != 3) {
            return null;
        }
        long acc;
        long id;
        try {
            acc = Long.parseLong(seg.get(0));
            id = Long.parseLong(seg.get(2));
        } catch (NumberFormatException e) {
            return null;
        }
        int type = "file".equals(seg.get(1)) ? FILE : "folder".equals(seg.get(1)) ? FOLDER : 0;
        if (acc != accountId || type == 0 || (type == FILE && id == 0)) {
            return null;
        }
        Account a = account(acc);
        if (a == null) {
            return null;
        }
        String rel = id == 0 ? "" : pathMap(a).keyOf(id);
        if (rel == null) {
            return null;
        }
        File f = rel.isEmpty() ? a.dir : new File(a.dir, rel);
        if (!inside(a.dir, f) || (type == FILE ? !f.isFile() : !f.isDirectory())) {
            return null;
        }
        return new Item(a, type, id, rel, f);
    }

    /** The id of a path relative to the account folder ("" = 0), given one if it is new. */
    public static long idOf(Account a, String rel) {
        if (rel.isEmpty()) {
            return 0;
        }
        IdMap m = pathMap(a);
        long id = m.idOf(rel);
        m.flush();
        return id;
    }

    /** Keeps the ids of a renamed file or folder (and of everything under a folder). */
    public static void renamed(Account a, String fromRel, String toRel) {
        pathMap(a).rename(fromRel, toRel);
    }

    /** The tree of the account, read again when older than 2 s or after changed(). */
    public static synchronized Snapshot snapshot(Account a) {
        String key = a.dir.getPath() + "#" + a.accountId;
        Snapshot s = SNAPSHOTS.get(key);
        long now = System.currentTimeMillis();
        if (s == null || now - s.readAt() > SNAPSHOT_TTL_MS || now < s.readAt()) {
            s = read(a);
            SNAPSHOTS.put(key, s);
        }
        return s;
    }

    /**
     * Reads the tree again now (a refresh). Tells the observers of the account's uris unless it
     * is the same as the last read. Returns null when the account folder is gone.
     */
    public static Snapshot reread(Context context, Account a) {
        Snapshot old;
        Snapshot s;
        synchronized (LocalCloud.class) {
            String key = a.dir.getPath() + "#" + a.accountId;
            old = SNAPSHOTS.get(key);
            if (!a.dir.isDirectory()) {
                SNAPSHOTS.remove(key);
                return null;
            }
            s = read(a);
            SNAPSHOTS.put(key, s);
        }
        if (!s.sameTree(old)) {
            notifyObservers(context, a);
        }
        return s;
    }

    /** After a change made through the client: drops the cached tree and tells the observers. */
    public static void changed(Context context, Account a) {
        synchronized (LocalCloud.class) {
            SNAPSHOTS.remove(a.dir.getPath() + "#" + a.accountId);
        }
        notifyObservers(context, a);
    }

    public static int mediaType(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return IMAGE.contains(ext) ? MEDIA_IMAGE : AUDIO.contains(ext) ? MEDIA_AUDIO
                : VIDEO.contains(ext) ? MEDIA_VIDEO : MEDIA_NONE;
    }

    /** A file or folder name the client accepts for create and rename. */
    public static boolean validName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\0') < 0
                && name.indexOf('\n') < 0 && name.indexOf('\r') < 0;
    }

    private static void notifyObservers(Context context, Account a) {
        if (context == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(CloudHubMediaStore.Content.getContentUri(FILE, a.accountId), null);
        cr.notifyChange(CloudHubMediaStore.Content.getContentUri(FOLDER, a.accountId), null);
    }

    private static Snapshot read(Account a) {
        IdMap ids = pathMap(a);
        List<FolderRow> folders = new ArrayList<>();
        List<FileRow> files = new ArrayList<>();
        folders.add(new FolderRow(0, "", -1, a.dir.lastModified() / 1000, "/"));
        walk(ids, a.dir, "", 0, "", folders, files);
        ids.flush();
        return new Snapshot(folders, files, System.currentTimeMillis());
    }

    private static void walk(IdMap ids, File dir, String rel, long dirId, String dirName,
            List<FolderRow> folders, List<FileRow> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File c : children) {
            String name = c.getName();
            if (name.indexOf('\n') >= 0 || name.indexOf('\r') >= 0) {
                continue;
            }
            String crel = rel.isEmpty() ? name : rel + "/" + name;
            if (c.isDirectory()) {
                if (Files.isSymbolicLink(c.toPath())) {
                    continue; // no loops through links
                }
                long id = ids.idOf(crel);
                folders.add(new FolderRow(id, name, dirId, c.lastModified() / 1000, "/" + crel));
                walk(ids, c, crel, id, name, folders, files);
            } else if (c.isFile()) {
                int media = mediaType(name);
                // An image is its own thumbnail (the app scales it down when it decodes it).
                String thumb = media == MEDIA_IMAGE ? c.getAbsolutePath() : null;
                files.add(new FileRow(ids.idOf(crel), c.length(), dirId, c.lastModified() / 1000,
                        name, dirName, thumb, media));
            }
        }
    }

    private static IdMap pathMap(Account a) {
        return map(a.dir.getParentFile(), "paths-" + a.accountId);
    }

    private static synchronized IdMap map(File root, String name) {
        File state = new File(root, STATE_DIR);
        String key = new File(state, name).getPath();
        IdMap m = MAPS.get(key);
        if (m == null) {
            boolean usable = state.isDirectory() || state.mkdirs();
            if (!usable || !state.canWrite()) {
                Log.w(TAG, "state folder " + state + " not writable: ids kept in memory only");
            }
            m = new IdMap(usable && state.canWrite() ? new File(state, name) : null);
            MAPS.put(key, m);
        }
        return m;
    }

    private static boolean inside(File dir, File f) {
        try {
            String d = dir.getCanonicalPath();
            String p = f.getCanonicalPath();
            return p.equals(d) || p.startsWith(d + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
