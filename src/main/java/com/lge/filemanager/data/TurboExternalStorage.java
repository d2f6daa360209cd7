/*
 * Searches the external MediaStore files table for files whose display name contains a keyword,
 * optionally limited to document, video, image or audio kinds, and turns the rows into
 * FileMetadata lists. connect must run first, because it sets the content URI only when primary
 * storage is mounted. getAllFiles and getFilterSearchFiles each build a query and get a cursor
 * positioned on its first row. They then pass it to makeListFromDB, which fills the caller's list
 * after it has been cleared. The filter search builds its WHERE clause in the shared mSelection
 * field through getMediaSelection and getDocumentSelection, writing the arguments into one array
 * in the same order as the placeholders.
 */
package com.lge.filemanager.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.lge.filemanager.CommonUtilApi;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.StorageUtilApi;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMUtils;
import com.lge.filemanager.common.UtilApi;

import java.io.File;
import java.util.ArrayList;

public class TurboExternalStorage extends StorageServiceBase{

    private String TAG = TurboExternalStorage.class.getSimpleName();

	/**
	 * Stays null until connect succeeds; searchAllFiles returns null while it is null.
	 */
	private Uri mUri = null;
    /**
     * Display-name column, used both to match the keyword and as the sort key for name ordering.
     */
    private String FILE_NAME = "_display_name";
    /**
     * WHERE clause reset by SearchFilterFiles and appended to by getMediaSelection and
     * getDocumentSelection; getFilterSearchFiles is synchronized so concurrent filter searches on
     * one instance do not interleave their appends.
     */
    String mSelection = "";

    @Override
    public boolean connect() {
        boolean connected = false;
        // Any storage state other than mounted returns false and leaves mUri as it was.
        if(FMUtils.getPrimaryStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mUri = MediaStore.Files.getContentUri("external");
            connected = true;
        }
        return connected;

    }

    /**
     * Returns the number of non-hidden files outside the app data path whose name contains
     * searchKeyword, after filling and sorting the list in memory by sortBy; when no cursor is
     * obtained it returns 0 and the list is left untouched.
     */
    public int getAllFiles(Context context, ArrayList<FileMetadata> file, String searchKeyword, int sortBy) {
        Log.i(TAG, "getAllFiles: ");
		Cursor cursor = searchAllFiles(context, searchKeyword, sortBy);
		if (cursor == null) {
			return 0;
		}

        int fileCount = makelistFiles(file, cursor, 0);
        cursor.close();

        // Sorting only reorders the list, so the count taken before it still matches the list
        // size.
        CommonUtilApi.sort(file, sortBy);
        return fileCount;
    }


    private Cursor searchAllFiles(Context context, String searchKeyword, int sortBy) {

        // The keyword ends up inside a bound LIKE argument; the clause below declares '|' as the
        // LIKE escape character.
        searchKeyword = UtilApi.validateStringSQL(searchKeyword);
        if (context == null || mUri == null) {
            return null;
        }

        Cursor cursor = null;
        String[] fileProjection = {
                FileColumns.DATA,  //_data
                FileColumns.MIME_TYPE,
                FileColumns.MEDIA_TYPE,
                FileColumns.DATE_MODIFIED,
                FileColumns.SIZE, //_size
                FileColumns._ID
        };

        // Three conditions: the path does not start with the app data path, the path has no
        // segment beginning with a dot, and the display name contains the keyword. For example,
        // /storage/emulated/0/.thumbs/a.jpg matches %/.% and is dropped.
        String selection = FileColumns.DATA + " not like ? and "
                + FileColumns.DATA + " not like ? and "
                + FILE_NAME + " like ? "
                + " escape \'|\' ";

        String selectionArgs[] = { StorageUtilApi.getApplicationDataPath(context) + "%",
                "%/.%", //hidden item
                "%" + searchKeyword + "%" };

        try {
            cursor = context.getContentResolver().query(
                    mUri,
                    fileProjection,
                    selection,
                    selectionArgs,
					getSortQuery(sortBy));

            if (cursor == null) {
                return null;
            }
            // Positioned on the first row because makeListFromDB reads from the current row onward
            // and never moves to the first row itself.
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // On a failed query any opened cursor is closed and null is returned, which callers
            // treat as zero results.
            if(cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Clears the list even when cursor is null, then returns how many entries were built; both
     * callers pass mediaType 0.
     */
    private int makelistFiles(ArrayList<FileMetadata> file, Cursor cursor, int mediaType) {
        file.clear();
        if (cursor == null)
            return 0;

        makeListFromDB(file, cursor, mediaType);
        return file.size();
    }

    /**
     * Maps sortBy to an ORDER BY clause: 0 is name ascending (case-insensitive when
     * ConfigUtil.IS_OPERATOR_RGS is set), 1 is largest size first, 2 is newest first, and 3 is
     * MIME type ascending. Any other value orders by the title column.
     */
    private String getSortQuery(int sortBy) {
        String query = "";
        switch (sortBy) {
            case 0:
                if(ConfigUtil.IS_OPERATOR_RGS)
                    query = "LOWER(" +FILE_NAME + ") ASC ";
                else
                    query = FILE_NAME + " ASC ";
                break;
            case 1:
                query = FileColumns.SIZE + " DESC ";
                break;
            case 2:
                query = FileColumns.DATE_MODIFIED + " DESC ";
                break;
            case 3:
                query = FileColumns.MIME_TYPE + " ASC ";
                break;
            default:
                query = MediaStore.Video.VideoColumns.TITLE;
                break;
        }

        return query;
    }

    /**
     * Walks from the cursor's current row to the end, appending one FileMetadata per row, and
     * closes the cursor afterwards.
     */
    private void makeListFromDB(ArrayList<FileMetadata> file, Cursor cursor, int mediaType) {

        try {
            // Cursor is obtained from the database.
            while (!cursor.isAfterLast() && cursor.getCount() != 0) {
                // The name is the last path segment, e.g. /sdcard/Download/a.pdf gives a.pdf.
                String[] splitPath = cursor.getString(cursor.getColumnIndex(FileColumns.DATA)).split("/");
                String fileName = splitPath[splitPath.length - 1];

                boolean is_directory = false;

                /* check directory */
                if(cursor.getColumnIndex(FileColumns.MIME_TYPE) != -1) {
                    if (cursor.getString(cursor.getColumnIndex(FileColumns.MIME_TYPE)) == null) {
                        String fullPath = cursor.getString(cursor.getColumnIndex(FileColumns.DATA));
                        if(fullPath != null) {
                            File dirFile = new File(fullPath);
                            if (dirFile.exists()) is_directory = dirFile.isDirectory();
                        }
                    }
                }

                /* create a new FileMetadata */
                FileMetadata fileClass;
                if(is_directory) {
                    // Directories get size 0. DATE_MODIFIED is in seconds, so multiplying by 1000
                    // gives milliseconds, e.g. 1600000000 becomes 1600000000000.
                    fileClass = new FileMetadata(
                            fileName,
                            0,
                            cursor.getLong(cursor.getColumnIndex(FileColumns.DATE_MODIFIED))*1000,
                            true,
                            cursor.getString(cursor.getColumnIndex(FileColumns.DATA)),
                            cursor.getInt(cursor.getColumnIndex(MediaColumns._ID))
                    );
                } else {
                    fileClass = new FileMetadata(
                            fileName,
                            cursor.getLong(cursor.getColumnIndex(FileColumns.SIZE)),
                            cursor.getLong(cursor.getColumnIndex(FileColumns.DATE_MODIFIED))*1000,
                            false,
                            cursor.getString(cursor.getColumnIndex(FileColumns.DATA)),
                            cursor.getInt(cursor.getColumnIndex(MediaColumns._ID))
                    );
                }

                /* media type */
                if(-1 != mediaType && -1 != cursor.getColumnIndex(FileColumns.MEDIA_TYPE)) {
                    // With any mediaType other than -1, the row's own MEDIA_TYPE is stored when
                    // that column exists; otherwise the passed mediaType is stored.
                    fileClass.setMediaType(cursor.getInt(cursor.getColumnIndex(FileColumns.MEDIA_TYPE)));
                } else {
                    fileClass.setMediaType(mediaType);
                }

                // Album ids are read only for mediaType 2, and only when the cursor has an album
                // id column.
                if(mediaType == 2 && -1 != cursor.getColumnIndex(AudioColumns.ALBUM_ID)) {
                    fileClass.setAlbumId(cursor.getLong(cursor.getColumnIndex(AudioColumns.ALBUM_ID)));
                }

                file.add(fileClass);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Any exception ends the loop; rows already added stay in the list.
            Log.d(TAG, "wrong file request, deleted or not accessible" + e.toString());
        }
        // Reached on both normal and exceptional exit from the loop.
        cursor.close();
    }

    /**
     * True when any of the first four flags is set, so filter needs at least four entries. Index 0
     * is documents, 1 video, 2 image and 3 audio, as getMediaSelection reads them.
     */
    private boolean isFilterSelected(boolean[] filter) {
        for(int i = 0; i < 4; ++i)
            if(filter[i] == true) return true;

        return false;
    }

    public synchronized int getFilterSearchFiles(Context context, ArrayList<FileMetadata> files, String keyword, int sortBy, boolean[] filter) {
        Log.i(TAG, "getFilterSearchFiles: ");
        // With an empty keyword and no kind selected, nothing is searched, the list is left
        // untouched and 0 is returned.
        if(keyword.equals("") && !isFilterSelected(filter)) {
            return 0;
        }

        Cursor cursor = SearchFilterFiles(context, keyword, sortBy, filter);
        if(cursor == null) {
            return 0;
        }

        // Unlike getAllFiles, the list is not re-sorted in memory; its order comes from the
        // query's ORDER BY.
        int fileCount = makelistFiles(files, cursor, 0);
        cursor.close();
        return fileCount;
    }

    private Cursor SearchFilterFiles(Context context, String keyword, int sortBy, boolean[] filter) {

        keyword = UtilApi.validateStringSQL(keyword);

        if(context == null) {
            return null;
        }

        String proj[] = {
                FileColumns.DATA,
                FileColumns.MIME_TYPE,
                FileColumns.DATE_MODIFIED,
                FileColumns.SIZE, //_size
                FileColumns._ID,
                FileColumns.MEDIA_TYPE
        };

        int documents_size = 4;
        int i=0, j=0, selectionSize = 4; /* 4: NULL, APPLICATION_DATA_PATH, hidden, like */

        // Sized for the largest case: 4 fixed arguments, one per document pattern, and 4 slots for
        // kinds, of which video, image and audio use at most 3. Unused slots stay null and are
        // dropped below.
        String[] selectionArgs = new String[ selectionSize + UtilApi.getDocsMimeTypes().size() + documents_size];

        // Excludes rows whose MIME type equals the bound string "null", plus the same path and
        // name conditions used by searchAllFiles.
        mSelection  = FileColumns.MIME_TYPE + " != ? and "
                + FileColumns.DATA + " not like ? and "
                + FileColumns.DATA + " not like ? and "
                + FILE_NAME + " like ? "
                + " escape \'|\'";


        selectionArgs[i++] ="null";
        selectionArgs[i++] = StorageUtilApi.getApplicationDataPath(context) + "%";
        selectionArgs[i++] = "%/.%";
        selectionArgs[i++] = "%" + keyword + "%";

        // Appends the kind filter to mSelection and its arguments starting at index 4. It returns
        // the index after the last argument written, which equals the number of filled slots.
        selectionSize = getMediaSelection(selectionArgs, i, filter, i);
        String args[] = new String[selectionSize];

        // Copies the non-null arguments in order, so the count matches the ? placeholders.
        // Example: filter {true,false,true,false} with two document patterns fills indexes 0 to 6,
        // so args has 7 entries.
        for (i=0, j=0; i < selectionArgs.length; i++) {
            if (selectionArgs[i] != null) {
                args[j++] = selectionArgs[i];
            }
        }

		String selection = mSelection;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mUri, proj, selection, args, getSortQuery(sortBy));
        } catch (Exception e) {
            Log.e(TAG, "SearchFilterFiles: " + e.toString());
        }

        if(cursor == null) {
            return null;
        }

        cursor.moveToFirst();

        return cursor;
    }


    /**
     * Appends " and ( ... )" holding one alternative per selected kind, joined by " or ", and
     * writes each kind's argument at the next free index. Kinds are handled in index order 0 to 3,
     * so document patterns, when selected, always start at position j.
     */
    private int getMediaSelection(String selectionArgs[], int i, boolean[] filter, int j){
        int key = 1;

        for (int k = 0; k < 4; k++) {
            /* getDocument index is 0 */
            if (filter[k] == true) {
                if(key == 1) {
                    mSelection += " and ( ";
                    key = 0;
                } else {
                    mSelection += " or ";
                }

                switch ( k ) {
                    case 1: // video
                        mSelection += FileColumns.MEDIA_TYPE + " = ?";
                        selectionArgs[i++] = String.valueOf(FileColumns.MEDIA_TYPE_VIDEO);
                        break;
                    case 2: // image
                        mSelection += FileColumns.MEDIA_TYPE + " = ?";
                        selectionArgs[i++] = String.valueOf(FileColumns.MEDIA_TYPE_IMAGE);
                        break;
                    case 3: // audio
                        mSelection += FileColumns.MEDIA_TYPE + " = ?";
                        selectionArgs[i++] = String.valueOf(FileColumns.MEDIA_TYPE_AUDIO);
                        break;
                    case 0: // document
                        i = getDocumentSelection(selectionArgs, i, j);
                        break;
                }
            }
        }

        // key drops to 0 on the first selected kind, so the closing parenthesis is added only when
        // an opening one was.
        if (key == 0) mSelection += ")";

        return i;
    }

    /**
     * Builds "(_data like ? or ...)" with one pattern per entry of UtilApi.getDocsMimeTypes, each
     * bound as "%"+entry so it matches paths ending in that entry. Arguments go at j+k, which
     * equals i because documents are handled first. i is advanced once per entry so the caller
     * gets the next free index.
     */
    private int getDocumentSelection(String selectionArgs[], int i,int j) {

        ArrayList<String> mimeTypes = UtilApi.getDocsMimeTypes();
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("(");
        for(int k=0; k < mimeTypes.size(); k++) {
            if(k != 0)
                stringBuilder.append(" or ");

            stringBuilder.append("_data  like ? ");
            selectionArgs[j+k] = "%" + mimeTypes.get(k);
			        i++;
        }
        stringBuilder.append(")");

        mSelection += stringBuilder.toString();
        return i;
    }
}
