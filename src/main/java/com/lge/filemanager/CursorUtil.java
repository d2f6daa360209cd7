package com.lge.filemanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * MediaStore lookups by file path. Each returns a cursor already moved to its first row, or null
 * when there is no context, no path or no row. The caller closes the cursor.
 */
public class CursorUtil {
    private static final String TAG = CursorUtil.class.getSimpleName();

    private CursorUtil() {

    }

    /**
     * The MediaStore.Files "external" row whose _data is path (a file or a folder), with the
     * columns _id and media_type.
     */
    public static Cursor getFileCursor(Context context, String path) {
        String[] projection = { MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE };
        return queryFirstRow(context, MediaStore.Files.getContentUri("external"), projection, path);
    }

    /**
     * The MediaStore.Audio.Media external row whose _data is path, with the columns _id and
     * album_id.
     */
    public static Cursor getAlbumsCursor(Context context, String path) {
        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.ALBUM_ID };
        return queryFirstRow(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, path);
    }

    private static Cursor queryFirstRow(Context context, Uri uri, String[] projection,
            String path) {
        if (context == null || path == null) {
            Log.w(TAG, "no context or path to query " + uri);
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, projection,
                MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
        if (cursor == null) {
            return null;
        }
        // Callers read the row at once, so an empty cursor is closed here and null returned.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }
}
