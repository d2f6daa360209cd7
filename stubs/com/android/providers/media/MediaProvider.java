package com.android.providers.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's media provider (authority media): a small working replacement for
 * the part of MediaStore the file manager uses, with the provider's file work done on disk.
 *
 * <p>One SQLite table, {@code files} (in memory), holds a row per file and folder under the
 * primary storage volume ({@link Environment#getExternalStorageDirectory()}, volume name
 * {@code external_primary}), plus any other volume {@link StorageManager} reports with a
 * directory. The table follows the disk lazily: every call first adds rows for new paths,
 * refreshes rows whose size or time changed and drops rows whose file is gone (like the device,
 * where files written through its storage layer get rows at once). A path keeps its _id while
 * it exists, also across a rename or move done through {@link #update}; ids are never reused.
 * The volume root itself has no row; the contents of Android/data and Android/obb are skipped.
 *
 * <p>URIs (each with /&lt;id&gt; item URIs; &lt;volume&gt; is {@code external} = every external
 * volume, {@code external_primary}, another volume's name, or {@code internal}, which is empty):
 * content://media/&lt;volume&gt;/file, /images/media, /video/media, /audio/media (the last three
 * are the file rows of media_type 1, 3 and 2), and /audio/albumart/&lt;album_id&gt; for
 * {@link #openFile} only. An unknown volume name throws IllegalArgumentException.
 *
 * <p>Columns: _id, _data, _display_name, relative_path ("DCIM/Camera/", "/" at the root),
 * volume_name, media_type (0 none/folder, 1 image, 2 audio, 3 video, 4 playlist, 5 subtitle,
 * 6 document; 0 for files in hidden folders or folders holding .nomedia), mime_type (null for
 * folders, from a built-in extension table, else MimeTypeMap, else application/octet-stream),
 * _size, date_added and date_modified (seconds), title (name without extension, or the media's
 * tag), and for audio and video: artist ("&lt;unknown&gt;" when untagged), album (the parent
 * folder's name when untagged), album_id (stable per folder and album), duration (ms),
 * resolution ("W×H", video). Tags come from MediaMetadataRetriever when it has them.
 *
 * <p>query passes projection (null = all), selection, selectionArgs and sortOrder straight to
 * SQLite, under the URI's volume, media type and id. insert takes _data (or _display_name plus
 * relative_path) and, when the path does not exist, creates a folder (format 0x3001, or neither
 * mime_type nor an extension given) or an empty file; inserting an existing path returns its
 * row. update moves on disk: a new _data, _display_name or relative_path renames or moves the
 * file or folder (creating missing parent folders; child rows of a folder follow with their ids),
 * and the other values are stored as given; empty values change nothing and return 0. delete
 * deletes each matched row's file with File.delete(), as the device does, so a folder goes only
 * when it is empty; a row is removed (and counted) when its file is gone. call handles
 * MediaStore.scanVolume ("scan_volume": resync the volume and recompute every row) and
 * MediaStore.scanFile / MediaScannerConnection ("scan_file": recompute that path and what is
 * under it; the result's Intent.EXTRA_STREAM is the row's files URI). Changes notify the
 * volume's and "external"'s file, images, video, audio and audio/albums URIs.
 *
 * <p>Registering (in a Robolectric test): {@code Robolectric.buildContentProvider(
 * MediaProvider.class).create(MediaProvider.AUTHORITY)} puts it in place of Robolectric's own
 * media fake. {@link #registerScanReceiver(Context)} makes ACTION_MEDIA_SCANNER_SCAN_FILE
 * broadcasts run "scan_file".
 */
public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = MediaStore.AUTHORITY;

    private static final String TAG = "MediaProviderStandIn";
    private static final String TABLE = "files";

    private static final String VOLUME_EXTERNAL = MediaStore.VOLUME_EXTERNAL;
    private static final String VOLUME_PRIMARY = MediaStore.VOLUME_EXTERNAL_PRIMARY;
    private static final String VOLUME_INTERNAL = MediaStore.VOLUME_INTERNAL;

    private static final String C_ID = FileColumns._ID;
    private static final String C_DATA = FileColumns.DATA;
    private static final String C_NAME = FileColumns.DISPLAY_NAME;
    private static final String C_REL = FileColumns.RELATIVE_PATH;
    private static final String C_VOLUME = FileColumns.VOLUME_NAME;
    private static final String C_MEDIA_TYPE = FileColumns.MEDIA_TYPE;
    private static final String C_MIME = FileColumns.MIME_TYPE;
    private static final String C_SIZE = FileColumns.SIZE;
    private static final String C_ADDED = FileColumns.DATE_ADDED;
    private static final String C_MODIFIED = FileColumns.DATE_MODIFIED;
    private static final String C_TITLE = FileColumns.TITLE;
    private static final String C_ARTIST = "artist";
    private static final String C_ALBUM = "album";
    private static final String C_ALBUM_ID = "album_id";
    private static final String C_DURATION = "duration";
    private static final String C_RESOLUTION = "resolution";

    /** Columns an insert takes from the disk, not from the caller. */
    private static final Set<String> DISK_COLUMNS = new LinkedHashSet<>(Arrays.asList(
            C_ID, C_DATA, C_NAME, C_REL, C_VOLUME, C_MEDIA_TYPE, C_MIME, C_SIZE, C_ADDED,
            C_MODIFIED));

    private static final int FORMAT_ASSOCIATION = 0x3001; // MtpConstants.FORMAT_ASSOCIATION

    private static final int T_FILES = 0;
    private static final int T_IMAGES = 1;
    private static final int T_AUDIO = 2;
    private static final int T_VIDEO = 3;
    private static final int T_ALBUMART = 4;

    /** Media-type bits for change notifications; ALL_TYPES when a folder's contents moved. */
    private static final int ALL_TYPES = -1;

    /** extension -> { mime type, media type } */
    private static final Map<String, Object[]> TYPES = new HashMap<>();

    private static void type(int mediaType, String mime, String... extensions) {
        for (String e : extensions) {
            TYPES.put(e, new Object[] { mime, mediaType });
        }
    }

    static {
        final int img = FileColumns.MEDIA_TYPE_IMAGE, aud = FileColumns.MEDIA_TYPE_AUDIO;
        final int vid = FileColumns.MEDIA_TYPE_VIDEO, doc = FileColumns.MEDIA_TYPE_DOCUMENT;
        final int pls = FileColumns.MEDIA_TYPE_PLAYLIST, sub = FileColumns.MEDIA_TYPE_SUBTITLE;
        final int none = FileColumns.MEDIA_TYPE_NONE;
        type(img, "image/jpeg", "jpg", "jpeg", "jpe");
        type(img, "image/png", "png");
        type(img, "image/gif", "gif");
        type(img, "image/x-ms-bmp", "bmp");
        type(img, "image/webp", "webp");
        type(img, "image/heic", "heic");
        type(img, "image/heif", "heif");
        type(img, "image/vnd.wap.wbmp", "wbmp");
        type(img, "image/x-adobe-dng", "dng");
        type(vid, "video/mp4", "mp4", "m4v");
        type(vid, "video/3gpp", "3gp", "3gpp", "k3g");
        type(vid, "video/3gpp2", "3g2", "3gpp2");
        type(vid, "video/x-matroska", "mkv");
        type(vid, "video/webm", "webm");
        type(vid, "video/avi", "avi");
        type(vid, "video/quicktime", "mov");
        type(vid, "video/x-ms-wmv", "wmv");
        type(vid, "video/x-ms-asf", "asf");
        type(vid, "video/mp2ts", "ts");
        type(vid, "video/x-flv", "flv");
        type(vid, "video/mpeg", "mpg", "mpeg");
        type(aud, "audio/mpeg", "mp3");
        type(aud, "audio/mp4", "m4a");
        type(aud, "audio/aac", "aac");
        type(aud, "audio/x-wav", "wav");
        type(aud, "audio/ogg", "ogg", "oga", "opus");
        type(aud, "audio/flac", "flac");
        type(aud, "audio/amr", "amr");
        type(aud, "audio/amr-wb", "awb");
        type(aud, "audio/3gpp", "3ga");
        type(aud, "audio/midi", "mid", "midi", "xmf", "rtttl", "ota");
        type(aud, "audio/x-ms-wma", "wma");
        type(aud, "audio/imelody", "imy");
        type(pls, "audio/x-mpegurl", "m3u", "m3u8");
        type(pls, "audio/x-scpls", "pls");
        type(pls, "application/vnd.ms-wpl", "wpl");
        type(sub, "application/x-subrip", "srt");
        type(sub, "text/vtt", "vtt");
        type(doc, "application/pdf", "pdf");
        type(doc, "application/msword", "doc", "dot");
        type(doc, "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "docx");
        type(doc, "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
                "dotx");
        type(doc, "application/vnd.ms-excel", "xls", "xlt");
        type(doc, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        type(doc, "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
                "xltx");
        type(doc, "application/vnd.ms-powerpoint", "ppt", "pps", "pot");
        type(doc, "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "pptx");
        type(doc, "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                "ppsx");
        type(doc, "application/vnd.openxmlformats-officedocument.presentationml.template",
                "potx");
        type(doc, "application/rtf", "rtf");
        type(doc, "application/x-hwp", "hwp");
        type(doc, "text/plain", "txt");
        type(doc, "text/comma-separated-values", "csv");
        type(doc, "text/html", "html", "htm");
        type(doc, "text/xml", "xml");
        type(doc, "text/x-vcard", "vcf");
        type(doc, "text/x-vcalendar", "vcs");
        type(doc, "application/vnd.oasis.opendocument.text", "odt");
        type(doc, "application/vnd.oasis.opendocument.spreadsheet", "ods");
        type(doc, "application/vnd.oasis.opendocument.presentation", "odp");
        type(none, "application/zip", "zip");
        type(none, "application/x-7z-compressed", "7z");
        type(none, "application/x-rar-compressed", "rar");
        type(none, "application/x-tar", "tar");
        type(none, "application/gzip", "gz", "tgz");
        type(none, "application/vnd.android.package-archive", "apk");
        type(none, "application/vnd.oma.drm.content", "dcf");
        type(none, "application/vnd.oma.drm.message", "dm");
    }

    private final Object mLock = new Object();
    private SQLiteOpenHelper mHelper;

    // Pending change notifications, collected under mLock and sent after it is released.
    private final Set<String> mNotifyVolumes = new LinkedHashSet<>();
    private int mNotifyTypes;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + C_DATA + " TEXT NOT NULL UNIQUE, "
                        + C_NAME + " TEXT, "
                        + C_REL + " TEXT, "
                        + C_VOLUME + " TEXT, "
                        + C_MEDIA_TYPE + " INTEGER DEFAULT 0, "
                        + C_MIME + " TEXT, "
                        + C_SIZE + " INTEGER, "
                        + C_ADDED + " INTEGER, "
                        + C_MODIFIED + " INTEGER, "
                        + C_TITLE + " TEXT, "
                        + C_ARTIST + " TEXT, "
                        + C_ALBUM + " TEXT, "
                        + C_ALBUM_ID + " INTEGER, "
                        + C_DURATION + " INTEGER, "
                        + C_RESOLUTION + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        synchronized (mLock) {
            if (mHelper != null) {
                mHelper.close();
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // URIs and volumes

    /** A parsed content://media URI. */
    private static final class Target {
        String volume;
        int table;
        long id = -1;
        Uri collection;
    }

    private static Target parse(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || s.size() < 2) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        Target t = new Target();
        t.volume = s.get(0);
        int idIndex;
        String kind = s.get(1);
        String sub = s.size() > 2 ? s.get(2) : "";
        if ("file".equals(kind)) {
            t.table = T_FILES;
            idIndex = 2;
        } else if ("images".equals(kind) && "media".equals(sub)) {
            t.table = T_IMAGES;
            idIndex = 3;
        } else if ("video".equals(kind) && "media".equals(sub)) {
            t.table = T_VIDEO;
            idIndex = 3;
        } else if ("audio".equals(kind) && "media".equals(sub)) {
            t.table = T_AUDIO;
            idIndex = 3;
        } else if ("audio".equals(kind) && "albumart".equals(sub)) {
            t.table = T_ALBUMART;
            idIndex = 3;
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (s.size() > idIndex + 1) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (s.size() == idIndex + 1) {
            try {
                t.id = Long.parseLong(s.get(idIndex));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
        Uri.Builder b = uri.buildUpon().path(null).query(null).fragment(null);
        for (int i = 0; i < idIndex; i++) {
            b.appendPath(s.get(i));
        }
        t.collection = b.build();
        return t;
    }

    /** Volume name -> root folder; "internal" maps to null (no rows). */
    private Map<String, File> volumes() {
        Map<String, File> map = new LinkedHashMap<>();
        map.put(VOLUME_PRIMARY, Environment.getExternalStorageDirectory().getAbsoluteFile());
        Context context = getContext();
        if (context != null) {
            try {
                StorageManager sm = context.getSystemService(StorageManager.class);
                if (sm != null) {
                    for (StorageVolume v : sm.getStorageVolumes()) {
                        if (v == null || v.isPrimary()) {
                            continue;
                        }
                        File dir = v.getDirectory();
                        String name = v.getMediaStoreVolumeName();
                        if (dir != null && name != null && !map.containsKey(name)
                                && !VOLUME_INTERNAL.equals(name)
                                && !VOLUME_EXTERNAL.equals(name)) {
                            map.put(name, dir.getAbsoluteFile());
                        }
                    }
                }
            } catch (Throwable ignored) {
                // no other volumes
            }
        }
        map.put(VOLUME_INTERNAL, null);
        return map;
    }

    /** The volumes a URI volume name covers; throws for an unknown name, as the device does. */
    private static List<String> covered(Map<String, File> vols, String volume) {
        if (VOLUME_EXTERNAL.equals(volume)) {
            List<String> all = new ArrayList<>();
            for (Map.Entry<String, File> e : vols.entrySet()) {
                if (e.getValue() != null) {
                    all.add(e.getKey());
                }
            }
            return all;
        }
        if (!vols.containsKey(volume)) {
            throw new IllegalArgumentException("Volume " + volume + " not found");
        }
        return Collections.singletonList(volume);
    }

    /** The volume holding path (not the root itself), or null. */
    private static String volumeOf(Map<String, File> vols, File path) {
        String p = path.getAbsolutePath();
        String best = null;
        int bestLen = -1;
        for (Map.Entry<String, File> e : vols.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            String root = e.getValue().getPath();
            if (p.startsWith(root + "/") && root.length() > bestLen) {
                best = e.getKey();
                bestLen = root.length();
            }
        }
        return best;
    }

    /**
     * Brings path to the form the rows use (under the volume root as Environment and
     * StorageManager give it), also when it came canonicalized, as MediaStore.scanFile sends it.
     */
    private static File normalize(Map<String, File> vols, File path) {
        File abs = path.getAbsoluteFile();
        if (volumeOf(vols, abs) != null) {
            return abs;
        }
        for (File root : vols.values()) {
            if (root == null) {
                continue;
            }
            try {
                String canonRoot = root.getCanonicalPath();
                String p = abs.getPath();
                if (p.startsWith(canonRoot + "/")) {
                    return new File(root, p.substring(canonRoot.length() + 1));
                }
            } catch (IOException ignored) {
                // try the next
            }
        }
        return abs;
    }

    private static File resolve(File root, String relativePath, String name) {
        String rel = relativePath == null ? "" : relativePath.trim();
        while (rel.startsWith("/")) {
            rel = rel.substring(1);
        }
        while (rel.endsWith("/")) {
            rel = rel.substring(0, rel.length() - 1);
        }
        File dir = rel.isEmpty() ? root : new File(root, rel);
        return new File(dir, name);
    }

    private static String relativePath(File root, File f) {
        File parent = f.getAbsoluteFile().getParentFile();
        String r = root.getPath();
        if (parent == null || parent.getPath().equals(r)) {
            return "/";
        }
        return parent.getPath().substring(r.length() + 1) + "/";
    }

    /** The WHERE clause for a URI (volumes, media type, id) ANDed with the caller's selection. */
    private static String where(Target t, List<String> vols, String selection) {
        StringBuilder w = new StringBuilder();
        if (vols.isEmpty()) {
            w.append("0");
        } else {
            w.append(C_VOLUME).append(" IN (");
            for (int i = 0; i < vols.size(); i++) {
                w.append(i == 0 ? "" : ",").append(DatabaseUtils.sqlEscapeString(vols.get(i)));
            }
            w.append(")");
        }
        if (t.table == T_IMAGES || t.table == T_AUDIO || t.table == T_VIDEO) {
            w.append(" AND ").append(C_MEDIA_TYPE).append("=").append(t.table);
        }
        if (t.id >= 0) {
            w.append(" AND ").append(C_ID).append("=").append(t.id);
        }
        if (selection != null && !selection.trim().isEmpty()) {
            w.append(" AND (").append(selection).append(")");
        }
        return w.toString();
    }

    // ------------------------------------------------------------------------------------------
    // Types and row values

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 || dot == name.length() - 1 ? null
                : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String mimeOf(String name) {
        String ext = extension(name);
        if (ext == null) {
            return "application/octet-stream";
        }
        Object[] known = TYPES.get(ext);
        if (known != null) {
            return (String) known[0];
        }
        String mime = null;
        try {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        } catch (Throwable ignored) {
            // no map
        }
        return mime != null ? mime : "application/octet-stream";
    }

    private static int mediaTypeOf(String name, String mime) {
        String ext = extension(name);
        Object[] known = ext == null ? null : TYPES.get(ext);
        if (known != null) {
            return (Integer) known[1];
        }
        if (mime.startsWith("image/")) {
            return FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime.startsWith("audio/")) {
            return FileColumns.MEDIA_TYPE_AUDIO;
        } else if (mime.startsWith("video/")) {
            return FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mime.startsWith("text/")) {
            return FileColumns.MEDIA_TYPE_DOCUMENT;
        }
        return FileColumns.MEDIA_TYPE_NONE;
    }

    /** Hidden for media: a dot-name on the path, or a folder on it holding .nomedia. */
    private static boolean isHidden(File root, File f) {
        for (File p = f; p != null && !p.getPath().equals(root.getPath()); p = p.getParentFile()) {
            if (p.getName().startsWith(".")) {
                return true;
            }
            if (p != f && new File(p, ".nomedia").exists()) {
                return true;
            }
        }
        return new File(root, ".nomedia").exists();
    }

    /** The row for f as the disk and the file's tags give it (without _id and date_added). */
    private static ContentValues describe(File f, String volume, File root) {
        ContentValues v = new ContentValues();
        String name = f.getName();
        boolean dir = f.isDirectory();
        v.put(C_DATA, f.getAbsolutePath());
        v.put(C_NAME, name);
        v.put(C_REL, relativePath(root, f));
        v.put(C_VOLUME, volume);
        v.put(C_SIZE, f.length());
        v.put(C_MODIFIED, f.lastModified() / 1000);
        v.putNull(C_ARTIST);
        v.putNull(C_ALBUM);
        v.putNull(C_ALBUM_ID);
        v.putNull(C_DURATION);
        v.putNull(C_RESOLUTION);
        if (dir) {
            v.putNull(C_MIME);
            v.put(C_MEDIA_TYPE, FileColumns.MEDIA_TYPE_NONE);
            v.put(C_TITLE, name);
            return v;
        }
        String mime = mimeOf(name);
        int type = mediaTypeOf(name, mime);
        if (type != FileColumns.MEDIA_TYPE_NONE && isHidden(root, f)) {
            type = FileColumns.MEDIA_TYPE_NONE;
        }
        v.put(C_MIME, mime);
        v.put(C_MEDIA_TYPE, type);
        int dot = name.lastIndexOf('.');
        v.put(C_TITLE, dot > 0 ? name.substring(0, dot) : name);
        if (type == FileColumns.MEDIA_TYPE_AUDIO) {
            File parent = f.getAbsoluteFile().getParentFile();
            v.put(C_ARTIST, MediaStore.UNKNOWN_STRING);
            v.put(C_ALBUM, parent != null ? parent.getName() : MediaStore.UNKNOWN_STRING);
        }
        if (type == FileColumns.MEDIA_TYPE_AUDIO || type == FileColumns.MEDIA_TYPE_VIDEO) {
            readTags(f, v, type);
        }
        if (type == FileColumns.MEDIA_TYPE_AUDIO) {
            File parent = f.getAbsoluteFile().getParentFile();
            String key = (parent != null ? parent.getPath().toLowerCase(Locale.ROOT) : "")
                    + "\u0000" + v.getAsString(C_ALBUM);
            v.put(C_ALBUM_ID, (key.hashCode() & 0x7fffffffL) + 1);
        }
        return v;
    }

    private static void readTags(File f, ContentValues v, int type) {
        MediaMetadataRetriever r = null;
        try {
            r = new MediaMetadataRetriever();
            r.setDataSource(f.getAbsolutePath());
            String duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null && !duration.trim().isEmpty()) {
                v.put(C_DURATION, Long.parseLong(duration.trim()));
            }
            String title = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null && !title.trim().isEmpty()) {
                v.put(C_TITLE, title.trim());
            }
            if (type == FileColumns.MEDIA_TYPE_AUDIO) {
                String artist = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist != null && !artist.trim().isEmpty()) {
                    v.put(C_ARTIST, artist.trim());
                }
                String album = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                if (album != null && !album.trim().isEmpty()) {
                    v.put(C_ALBUM, album.trim());
                }
            } else {
                String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (w != null && h != null) {
                    v.put(C_RESOLUTION, w.trim() + "\u00d7" + h.trim());
                }
            }
        } catch (Throwable ignored) {
            // untagged or unreadable: defaults stay
        } finally {
            if (r != null) {
                try {
                    r.release();
                } catch (Throwable ignored) {
                    // nothing to free
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Keeping the table in step with the disk (callers hold mLock)

    private SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    private static void walk(File root, File dir, Map<String, File> out) {
        File[] kids = dir.listFiles();
        if (kids == null) {
            return;
        }
        Arrays.sort(kids);
        for (File k : kids) {
            out.put(k.getAbsolutePath(), k);
            if (k.isDirectory() && !Files.isSymbolicLink(k.toPath()) && !isSkipped(root, k)) {
                walk(root, k, out);
            }
        }
    }

    private static boolean isSkipped(File root, File dir) {
        String rel = dir.getPath().substring(root.getPath().length());
        return rel.equals("/Android/data") || rel.equals("/Android/obb");
    }

    /**
     * Adds, refreshes and drops rows so the volumes match the disk. With force every row is
     * recomputed (a volume scan), otherwise only rows whose size, time or kind changed.
     */
    private boolean syncLocked(Map<String, File> vols, Collection<String> names, boolean force) {
        boolean changed = false;
        SQLiteDatabase db = db();
        for (String volume : names) {
            File root = vols.get(volume);
            if (root == null) {
                continue;
            }
            Map<String, File> disk = new LinkedHashMap<>();
            walk(root, root, disk);

            Map<String, long[]> rows = new HashMap<>();
            try (Cursor c = db.query(TABLE,
                    new String[] { C_ID, C_DATA, C_SIZE, C_MODIFIED, C_MIME + " IS NULL" },
                    C_VOLUME + "=?", new String[] { volume }, null, null, null)) {
                while (c.moveToNext()) {
                    rows.put(c.getString(1), new long[] {
                            c.getLong(0), c.getLong(2), c.getLong(3), c.getLong(4) });
                }
            }

            long now = System.currentTimeMillis() / 1000;
            db.beginTransaction();
            try {
                for (Map.Entry<String, long[]> row : rows.entrySet()) {
                    if (!disk.containsKey(row.getKey())) {
                        db.delete(TABLE, C_ID + "=" + row.getValue()[0], null);
                        changed = true;
                    }
                }
                for (Map.Entry<String, File> e : disk.entrySet()) {
                    File f = e.getValue();
                    long[] row = rows.get(e.getKey());
                    if (row == null) {
                        ContentValues v = describe(f, volume, root);
                        v.put(C_ADDED, now);
                        db.insertOrThrow(TABLE, null, v);
                        changed = true;
                    } else if (force || row[1] != f.length()
                            || row[2] != f.lastModified() / 1000
                            || (row[3] != 0) != f.isDirectory()) {
                        db.update(TABLE, describe(f, volume, root), C_ID + "=" + row[0], null);
                        changed = true;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return changed;
    }

    /** Recomputes the row of path and every row under it (a single-file scan). */
    private void refreshLocked(Map<String, File> vols, String volume, File path) {
        File root = vols.get(volume);
        String p = path.getAbsolutePath();
        List<long[]> ids = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        try (Cursor c = db().query(TABLE, new String[] { C_ID, C_DATA },
                C_DATA + "=? OR substr(" + C_DATA + ",1,?)=?",
                new String[] { p, String.valueOf(p.length() + 1), p + "/" },
                null, null, null)) {
            while (c.moveToNext()) {
                ids.add(new long[] { c.getLong(0) });
                paths.add(c.getString(1));
            }
        }
        for (int i = 0; i < ids.size(); i++) {
            db().update(TABLE, describe(new File(paths.get(i)), volume, root),
                    C_ID + "=" + ids.get(i)[0], null);
        }
    }

    private long idOfLocked(String path) {
        try (Cursor c = db().query(TABLE, new String[] { C_ID }, C_DATA + "=?",
                new String[] { path }, null, null, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Renames or moves a row's file or folder on disk and brings its rows along. */
    private void moveLocked(Map<String, File> vols, long id, File from, File to) {
        String volume = volumeOf(vols, to);
        if (volume == null) {
            throw new IllegalArgumentException("Path " + to + " is not on a storage volume");
        }
        File root = vols.get(volume);
        if (to.exists()) {
            throw new IllegalStateException("Failed to rename " + from + " to " + to
                    + ": the target exists");
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
            syncLocked(vols, Collections.singletonList(volume), false);
        }
        boolean dir = from.isDirectory();
        if (!from.renameTo(to)) {
            throw new IllegalStateException("Failed to rename " + from + " to " + to);
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.update(TABLE, describe(to, volume, root), C_ID + "=" + id, null);
            if (dir) {
                String prefix = from.getAbsolutePath() + "/";
                List<Long> ids = new ArrayList<>();
                List<String> paths = new ArrayList<>();
                try (Cursor c = db.query(TABLE, new String[] { C_ID, C_DATA },
                        "substr(" + C_DATA + ",1,?)=?",
                        new String[] { String.valueOf(prefix.length()), prefix },
                        null, null, null)) {
                    while (c.moveToNext()) {
                        ids.add(c.getLong(0));
                        paths.add(c.getString(1));
                    }
                }
                for (int i = 0; i < ids.size(); i++) {
                    File moved = new File(to, paths.get(i).substring(prefix.length()));
                    db.update(TABLE, describe(moved, volume, root), C_ID + "=" + ids.get(i),
                            null);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        markChanged(volumeOf(vols, from), dir ? ALL_TYPES : mediaTypeOf(from.getName(),
                mimeOf(from.getName())));
        markChanged(volume, dir ? ALL_TYPES : mediaTypeOf(to.getName(), mimeOf(to.getName())));
    }

    // ------------------------------------------------------------------------------------------
    // Change notifications

    private void markChanged(String volume, int mediaType) {
        if (volume != null) {
            mNotifyVolumes.add(volume);
        }
        mNotifyTypes |= mediaType == ALL_TYPES ? ALL_TYPES : (1 << mediaType);
    }

    /** Sends the collected notifications; called without mLock held. */
    private void flushNotifications() {
        Set<String> volumes;
        int types;
        synchronized (mLock) {
            if (mNotifyVolumes.isEmpty() && mNotifyTypes == 0) {
                return;
            }
            volumes = new LinkedHashSet<>();
            volumes.add(VOLUME_EXTERNAL);
            volumes.addAll(mNotifyVolumes);
            types = mNotifyTypes;
            mNotifyVolumes.clear();
            mNotifyTypes = 0;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        Set<Uri> uris = new LinkedHashSet<>();
        for (String v : volumes) {
            if (VOLUME_INTERNAL.equals(v)) {
                continue;
            }
            uris.add(MediaStore.Files.getContentUri(v));
            if ((types & (1 << FileColumns.MEDIA_TYPE_IMAGE)) != 0) {
                uris.add(MediaStore.Images.Media.getContentUri(v));
            }
            if ((types & (1 << FileColumns.MEDIA_TYPE_VIDEO)) != 0) {
                uris.add(MediaStore.Video.Media.getContentUri(v));
            }
            if ((types & (1 << FileColumns.MEDIA_TYPE_AUDIO)) != 0) {
                uris.add(MediaStore.Audio.Media.getContentUri(v));
                uris.add(MediaStore.Audio.Albums.getContentUri(v));
            }
        }
        for (Uri uri : uris) {
            try {
                context.getContentResolver().notifyChange(uri, null);
            } catch (Throwable t) {
                Log.w(TAG, "notifyChange " + uri + ": " + t);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // ContentProvider

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Target t = parse(uri);
        if (t.table == T_ALBUMART) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        Cursor c;
        synchronized (mLock) {
            Map<String, File> vols = volumes();
            List<String> names = covered(vols, t.volume);
            syncLocked(vols, names, false);
            c = db().query(TABLE, projection, where(t, names, selection), selectionArgs, null,
                    null, sortOrder);
            c.getCount(); // runs the query while the table is stable
        }
        Context context = getContext();
        if (context != null) {
            c.setNotificationUri(context.getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        Target t = parse(uri);
        if (t.table == T_ALBUMART) {
            return t.id >= 0 ? "image/jpeg" : null;
        }
        if (t.id < 0) {
            switch (t.table) {
                case T_IMAGES:
                    return MediaStore.Images.Media.CONTENT_TYPE;
                case T_AUDIO:
                    return MediaStore.Audio.Media.CONTENT_TYPE;
                case T_VIDEO:
                    return MediaStore.Video.Media.CONTENT_TYPE;
                default:
                    return "vnd.android.cursor.dir/file";
            }
        }
        synchronized (mLock) {
            Map<String, File> vols = volumes();
            List<String> names = covered(vols, t.volume);
            syncLocked(vols, names, false);
            try (Cursor c = db().query(TABLE, new String[] { C_MIME }, where(t, names, null),
                    null, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = parse(uri);
        if (t.id >= 0 || t.table == T_ALBUMART) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        if (values == null) {
            values = new ContentValues();
        }
        Uri result;
        synchronized (mLock) {
            Map<String, File> vols = volumes();
            List<String> names = covered(vols, t.volume);
            String data = values.getAsString(C_DATA);
            File f;
            if (data != null) {
                f = normalize(vols, new File(data));
            } else {
                String name = values.getAsString(C_NAME);
                if (name == null || name.isEmpty()) {
                    throw new IllegalArgumentException("Missing _display_name or _data");
                }
                String rel = values.getAsString(C_REL);
                if (rel == null) {
                    rel = t.table == T_IMAGES ? Environment.DIRECTORY_PICTURES
                            : t.table == T_VIDEO ? Environment.DIRECTORY_MOVIES
                            : t.table == T_AUDIO ? Environment.DIRECTORY_MUSIC
                            : Environment.DIRECTORY_DOWNLOADS;
                }
                String volume = VOLUME_EXTERNAL.equals(t.volume) ? VOLUME_PRIMARY : t.volume;
                File root = vols.get(volume);
                if (root == null) {
                    throw new IllegalArgumentException("Volume " + t.volume + " has no storage");
                }
                f = resolve(root, rel, name);
            }
            String volume = volumeOf(vols, f);
            if (volume == null || !names.contains(volume)) {
                throw new IllegalArgumentException("Requested path " + f
                        + " doesn't appear under volume " + t.volume);
            }
            syncLocked(vols, Collections.singletonList(volume), false);
            long id = idOfLocked(f.getAbsolutePath());
            if (id < 0) {
                if (!f.exists()) {
                    Integer format = values.getAsInteger("format");
                    boolean dir = (format != null && format == FORMAT_ASSOCIATION)
                            || (format == null && values.getAsString(C_MIME) == null
                                    && extension(f.getName()) == null);
                    File parent = f.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    boolean made;
                    try {
                        made = dir ? f.mkdir() : f.createNewFile();
                    } catch (IOException e) {
                        made = false;
                    }
                    if (!made && !f.exists()) {
                        throw new IllegalStateException("Failed to create " + f);
                    }
                    syncLocked(vols, Collections.singletonList(volume), false);
                }
                ContentValues v = describe(f, volume, vols.get(volume));
                int type = v.getAsInteger(C_MEDIA_TYPE);
                if ((t.table == T_IMAGES || t.table == T_AUDIO || t.table == T_VIDEO)
                        && type != t.table) {
                    throw new IllegalArgumentException("MIME type " + v.getAsString(C_MIME)
                            + " cannot be inserted into " + uri);
                }
                id = idOfLocked(f.getAbsolutePath());
                if (id < 0) {
                    v.put(C_ADDED, System.currentTimeMillis() / 1000);
                    id = db().insertOrThrow(TABLE, null, v);
                }
                ContentValues extra = new ContentValues(values);
                for (String column : DISK_COLUMNS) {
                    extra.remove(column);
                }
                extra.remove("format");
                if (extra.size() > 0) {
                    db().update(TABLE, extra, C_ID + "=" + id, null);
                }
                markChanged(volume, f.isDirectory() ? FileColumns.MEDIA_TYPE_NONE : type);
            }
            result = ContentUris.withAppendedId(t.collection, id);
        }
        flushNotifications();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        if (t.table == T_ALBUMART) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        if (values == null || values.size() == 0) {
            return 0;
        }
        ContentValues rest = new ContentValues(values);
        String newData = rest.getAsString(C_DATA);
        String newName = rest.getAsString(C_NAME);
        String newRel = rest.getAsString(C_REL);
        boolean moves = rest.containsKey(C_DATA) || rest.containsKey(C_NAME)
                || rest.containsKey(C_REL);
        for (String column : new String[] { C_ID, C_DATA, C_NAME, C_REL, C_VOLUME }) {
            rest.remove(column);
        }
        int count = 0;
        synchronized (mLock) {
            Map<String, File> vols = volumes();
            List<String> names = covered(vols, t.volume);
            syncLocked(vols, names, false);
            List<Long> ids = new ArrayList<>();
            try (Cursor c = db().query(TABLE, new String[] { C_ID },
                    where(t, names, selection), selectionArgs, null, null, C_ID)) {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            }
            for (long id : ids) {
                String data;
                String volume;
                try (Cursor c = db().query(TABLE, new String[] { C_DATA, C_VOLUME },
                        C_ID + "=" + id, null, null, null, null)) {
                    if (!c.moveToFirst()) {
                        continue;
                    }
                    data = c.getString(0);
                    volume = c.getString(1);
                }
                File from = new File(data);
                if (moves) {
                    File to;
                    if (newData != null) {
                        to = normalize(vols, new File(newData));
                    } else {
                        File root = vols.get(volume);
                        to = resolve(root, newRel != null ? newRel : relativePath(root, from),
                                newName != null && !newName.isEmpty() ? newName
                                        : from.getName());
                    }
                    if (!to.getAbsolutePath().equals(from.getAbsolutePath())) {
                        moveLocked(vols, id, from, to);
                        from = to;
                    }
                }
                if (rest.size() > 0) {
                    db().update(TABLE, rest, C_ID + "=" + id, null);
                }
                markChanged(volume, from.isDirectory() ? ALL_TYPES
                        : mediaTypeOf(from.getName(), mimeOf(from.getName())));
                count++;
            }
        }
        flushNotifications();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        if (t.table == T_ALBUMART) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        int count = 0;
        synchronized (mLock) {
            Map<String, File> vols = volumes();
            List<String> names = covered(vols, t.volume);
            syncLocked(vols, names, false);
            List<Object[]> rows = new ArrayList<>();
            try (Cursor c = db().query(TABLE,
                    new String[] { C_ID, C_DATA, C_VOLUME, C_MEDIA_TYPE },
                    where(t, names, selection), selectionArgs, null, null,
                    "length(" + C_DATA + ") DESC")) {
                while (c.moveToNext()) {
                    rows.add(new Object[] { c.getLong(0), c.getString(1), c.getString(2),
                            c.getInt(3) });
                }
            }
            for (Object[] row : rows) {
                File f = new File((String) row[1]);
                // File.delete, as the device's provider does: a folder goes only when empty.
                if (f.exists() && !f.delete()) {
                    Log.w(TAG, "Couldn't delete " + f);
                    continue;
                }
                db().delete(TABLE, C_ID + "=" + row[0], null);
                markChanged((String) row[2], (Integer) row[3]);
                count++;
            }
        }
        flushNotifications();
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (MediaStore.SCAN_VOLUME_CALL.equals(method)) {
            synchronized (mLock) {
                Map<String, File> vols = volumes();
                List<String> names = covered(vols, arg == null ? VOLUME_EXTERNAL : arg);
                syncLocked(vols, names, true);
                for (String v : names) {
                    markChanged(v, ALL_TYPES);
                }
            }
            flushNotifications();
            return null;
        }
        if (MediaStore.SCAN_FILE_CALL.equals(method)) {
            Bundle out = new Bundle();
            Uri result = null;
            if (arg != null) {
                synchronized (mLock) {
                    Map<String, File> vols = volumes();
                    File f = normalize(vols, new File(arg));
                    String volume = volumeOf(vols, f);
                    if (volume != null) {
                        syncLocked(vols, Collections.singletonList(volume), false);
                        refreshLocked(vols, volume, f);
                        long id = idOfLocked(f.getAbsolutePath());
                        if (id >= 0) {
                            result = MediaStore.Files.getContentUri(volume, id);
                            markChanged(volume, f.isDirectory() ? ALL_TYPES
                                    : mediaTypeOf(f.getName(), mimeOf(f.getName())));
                        }
                    }
                }
                flushNotifications();
            }
            out.putParcelable(Intent.EXTRA_STREAM, result);
            return out;
        }
        if (MediaStore.WAIT_FOR_IDLE_CALL.equals(method)) {
            return null;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = parse(uri);
        if (t.id < 0) {
            throw new FileNotFoundException("No item at " + uri);
        }
        File file = null;
        synchronized (mLock) {
            Map<String, File> vols = volumes();
            List<String> names = covered(vols, t.volume);
            syncLocked(vols, names, false);
            if (t.table == T_ALBUMART) {
                Target audio = new Target();
                audio.table = T_AUDIO;
                String selection = C_ALBUM_ID + "=" + t.id;
                try (Cursor c = db().query(TABLE, new String[] { C_DATA },
                        where(audio, names, selection), null, null, null, C_ID)) {
                    while (file == null && c.moveToNext()) {
                        file = folderArt(new File(c.getString(0)).getParentFile());
                    }
                }
                if (file == null) {
                    throw new FileNotFoundException("No album art for album " + t.id);
                }
            } else {
                try (Cursor c = db().query(TABLE, new String[] { C_DATA },
                        where(t, names, null), null, null, null, null)) {
                    if (c.moveToFirst()) {
                        file = new File(c.getString(0));
                    }
                }
            }
        }
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Album art from a picture in the audio file's folder (albumart*, cover*, folder.*). */
    private static File folderArt(File dir) {
        if (dir == null) {
            return null;
        }
        File[] found = dir.listFiles((d, name) -> {
            String lower = name.toLowerCase(Locale.ROOT);
            return (lower.startsWith("albumart") || lower.startsWith("cover")
                    || lower.startsWith("folder"))
                    && (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                            || lower.endsWith(".png"));
        });
        if (found == null || found.length == 0) {
            return null;
        }
        Arrays.sort(found);
        return found[0];
    }

    // ------------------------------------------------------------------------------------------
    // The scan broadcast

    /**
     * Registers a receiver that hands ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts (file: URIs) to
     * the media provider's "scan_file", as the device's scanner does. Returns the receiver so
     * the caller can unregister it.
     */
    public static BroadcastReceiver registerScanReceiver(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Uri data = intent.getData();
                if (data == null || data.getPath() == null) {
                    return;
                }
                try {
                    c.getContentResolver().call(AUTHORITY, MediaStore.SCAN_FILE_CALL,
                            data.getPath(), null);
                } catch (Exception e) {
                    Log.w(TAG, "scan of " + data + " failed: " + e);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        return receiver;
    }
}
