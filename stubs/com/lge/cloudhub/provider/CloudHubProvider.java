// Stand-in for the CloudHub app's content provider (authority com.lge.cloudhub.mediastore, the
// uris of com.lge.cloudhub.iface.CloudHubMediaStore), written from this app's queries
// (CloudHubBase, CloudHubConnecterUtil, FileMetadata, CloudRenameAction), not from the vendor's
// code. Read-only: it answers from the folders of the "cloudhub.root" setting
// (com.lge.cloudhub.stub.LocalCloud). The rows are put into an in-memory SQLite table so that the
// app's selections, arguments and sort orders apply as written, then copied into a MatrixCursor.
//   <acc>/file[/<id>]    _id, size, folder_id, date_added (s), local_path (null: nothing is on the
//                        device), display_name, folder_name, thumbnail_path (the image itself for
//                        images, else null), media_type (1 image, 2 audio, 4 video, 0 other)
//   <acc>/folder[/<id>]  _id, folder_name, parent_folder_id, date_modified (s), folder_path
//                        ("/" for the top folder, id 0, parent -1; "/a/b" below it)
//   (account rows are those of the signed-in accounts)
//   account/<acc>        _id, _account_id, display_name, auth_info (a serialized HashMap<String,
//                        String> with "access.token" and "access.secret")
//   account_info         _id, _account_id, provider_code, provider_name, display_name
// No manifest entry in the app: the start runner registers it with Robolectric under the
// authority CloudHubMediaStore.AUTHORITY, as if the CloudHub app were installed.
package com.lge.cloudhub.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.cloudhub.stub.LocalCloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CloudHubProvider extends ContentProvider {
    private static final int FILES = 1;
    private static final int FILE_ID = 2;
    private static final int FOLDERS = 3;
    private static final int FOLDER_ID = 4;
    private static final int ACCOUNT = 5;
    private static final int ACCOUNT_INFO = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = CloudHubMediaStore.AUTHORITY;
        MATCHER.addURI(a, "#/file", FILES);
        MATCHER.addURI(a, "#/file/#", FILE_ID);
        MATCHER.addURI(a, "#/folder", FOLDERS);
        MATCHER.addURI(a, "#/folder/#", FOLDER_ID);
        MATCHER.addURI(a, "account/#", ACCOUNT);
        MATCHER.addURI(a, "account_info", ACCOUNT_INFO);
    }

    private SQLiteDatabase db;
    /** The snapshot each table was last filled from, so that repeated queries skip the refill. */
    private Object filesFrom;
    private Object foldersFrom;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        SQLiteDatabase d = db();
        String table;
        Uri notify;
        String where = selection;
        if (match == ACCOUNT || match == ACCOUNT_INFO) {
            List<LocalCloud.Account> accounts = new ArrayList<>(LocalCloud.accounts());
            accounts.removeIf(a -> !LocalCloud.signedIn(a));
            if (match == ACCOUNT) {
                LocalCloud.Account a = LocalCloud.account(ContentUris.parseId(uri));
                accounts = a == null ? Collections.emptyList() : Collections.singletonList(a);
            }
            table = match == ACCOUNT ? "account" : "account_info";
            fillAccounts(d, table, accounts);
            notify = uri;
        } else {
            long accountId = Long.parseLong(uri.getPathSegments().get(0));
            boolean files = match == FILES || match == FILE_ID;
            LocalCloud.Account a = LocalCloud.account(accountId);
            LocalCloud.Snapshot s = a == null ? null : LocalCloud.snapshot(a);
            table = files ? "files" : "folders";
            if (files) {
                fillFiles(d, s);
            } else {
                fillFolders(d, s);
            }
            if (match == FILE_ID || match == FOLDER_ID) {
                where = DatabaseUtils.concatenateWhere(where, "_id=" + ContentUris.parseId(uri));
            }
            notify = CloudHubMediaStore.Content.getContentUri(files ? LocalCloud.FILE : LocalCloud.FOLDER, accountId);
        }
        MatrixCursor out;
        try (Cursor c = d.query(table, projection, where, selectionArgs, null, null, sortOrder)) {
            out = new MatrixCursor(c.getColumnNames(), c.getCount());
            Object[] row = new Object[c.getColumnCount()];
            while (c.moveToNext()) {
                for (int i = 0; i < row.length; i++) {
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                        case Cursor.FIELD_TYPE_STRING: row[i] = c.getString(i); break;
                        case Cursor.FIELD_TYPE_BLOB: row[i] = c.getBlob(i); break;
                        default: row[i] = null;
                    }
                }
                out.addRow(row);
            }
        }
        if (getContext() != null) {
            out.setNotificationUri(getContext().getContentResolver(), notify);
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only: changes go through ICloudHubClient");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only: changes go through ICloudHubClient");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only: changes go through ICloudHubClient");
    }

    private SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, size INTEGER, folder_id INTEGER,"
                    + " date_added INTEGER, local_path TEXT, display_name TEXT, folder_name TEXT,"
                    + " thumbnail_path TEXT, media_type INTEGER)");
            db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY, folder_name TEXT,"
                    + " parent_folder_id INTEGER, date_modified INTEGER, folder_path TEXT)");
            db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY, _account_id INTEGER,"
                    + " display_name TEXT, auth_info BLOB)");
            db.execSQL("CREATE TABLE account_info (_id INTEGER PRIMARY KEY, _account_id INTEGER,"
                    + " provider_code INTEGER, provider_name TEXT, display_name TEXT)");
        }
        return db;
    }

    private void fillFiles(SQLiteDatabase d, LocalCloud.Snapshot s) {
        if (s != null && s == filesFrom) {
            return;
        }
        d.beginTransaction();
        try {
            d.execSQL("DELETE FROM files");
            if (s != null) {
                SQLiteStatement ins = d.compileStatement("INSERT INTO files VALUES (?,?,?,?,NULL,?,?,?,?)");
                for (LocalCloud.FileRow r : s.files()) {
                    ins.clearBindings();
                    ins.bindLong(1, r.id());
                    ins.bindLong(2, r.size());
                    ins.bindLong(3, r.folderId());
                    ins.bindLong(4, r.dateAdded());
                    ins.bindString(5, r.name());
                    ins.bindString(6, r.folderName());
                    if (r.thumbnailPath() != null) {
                        ins.bindString(7, r.thumbnailPath());
                    }
                    ins.bindLong(8, r.mediaType());
                    ins.executeInsert();
                }
                ins.close();
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        filesFrom = s;
    }

    private void fillFolders(SQLiteDatabase d, LocalCloud.Snapshot s) {
        if (s != null && s == foldersFrom) {
            return;
        }
        d.beginTransaction();
        try {
            d.execSQL("DELETE FROM folders");
            if (s != null) {
                SQLiteStatement ins = d.compileStatement("INSERT INTO folders VALUES (?,?,?,?,?)");
                for (LocalCloud.FolderRow r : s.folders()) {
                    ins.clearBindings();
                    ins.bindLong(1, r.id());
                    ins.bindString(2, r.name());
                    ins.bindLong(3, r.parentId());
                    ins.bindLong(4, r.dateModified());
                    ins.bindString(5, r.path());
                    ins.executeInsert();
                }
                ins.close();
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
        foldersFrom = s;
    }

    private void fillAccounts(SQLiteDatabase d, String table, List<LocalCloud.Account> accounts) {
        d.beginTransaction();
        try {
            d.execSQL("DELETE FROM " + table);
            for (LocalCloud.Account a : accounts) {
                ContentValues v = new ContentValues();
                v.put("_id", a.accountId);
                v.put("_account_id", a.accountId);
                v.put("display_name", a.displayName);
                if (table.equals("account")) {
                    v.put("auth_info", authInfo(a));
                } else {
                    v.put("provider_code", a.providerCode);
                    v.put("provider_name", a.displayName);
                }
                d.insert(table, null, v);
            }
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }

    /** The sign-in result of a folder account: no secret, the token names the account's folder. */
    private static byte[] authInfo(LocalCloud.Account a) {
        HashMap<String, String> token = new HashMap<>();
        token.put("access.token", "cloudhub.root:" + a.folderName);
        token.put("access.secret", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(token);
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }
}
