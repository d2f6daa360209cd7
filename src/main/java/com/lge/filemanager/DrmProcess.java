/*
 * Builds on DrmHelper sessions and the DRM library to report whether a protected file's rights are
 * usable, to open it with a VIEW intent, and to extract a picture from it. getDrmIntent chooses a
 * DRM MIME type from the content's flag bits, resolves a content URI through MediaStore or the
 * app's FileProvider, and adds a category from the content type. getDrmArtwork and getDrmVideowork
 * each open a session, unlock the content through a rights check or decryption info, decode a
 * bitmap, and destroy the session before returning.
 */
package com.lge.filemanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lge.filemanager.common.FMSystem;
import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DrmProcess {
	private static final String TAG = "[FM DRM]";

	public static int getRightState(String drmUrl, Context context) {

		int ret = 0;

		DrmHelper.DrmSession session = DrmHelper.DrmSession.create(drmUrl,context );
		if (session != null ) {
			// RIGHT_VALID maps to 2 and any other result, including RIGHT_FAILURE when no session
			// opened, maps to 1.
			int permission = session.judgeRight();
			if ( permission == DrmHelper.DrmRightState.RIGHT_VALID ) {
				ret = 2;
			}else{
				ret = 1;
			}
			session.destroy();
		}
		return ret;
	}



	public static Intent getDrmIntent( Context context, FileMetadata fileinfo) {

		Intent intent = null;
		if (fileinfo == null) {
			return null;
		}

		intent = new Intent();

		DrmContent dContent = null;

		// Any failure here leaves dContent null, and the method then returns null.
		try {
			DrmContentSession session = DrmManager.createContentSession( fileinfo.getFullPath(), context) ;
			dContent = session.getSelectedContent(true);
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString() );
		}

		if ( context != null && dContent != null ) {
			int permission = 0;
			String mimeType = "";
			Uri uri = null;

			uri = getUriPath(context, fileinfo);
			if(uri == null) {
				Log.e(TAG, "postWaitResult() : Fail to make URI");
				return null;
			}

			// Flags are tested in the order 0x10, 0x100, 0x1000, so the first set bit wins; for
			// example 49 is 0x31, which has 0x10 set, giving the message type.
			permission = dContent.getDrmContentType();

			// pick the DRM mime type from the DRM content type flags
			if ( (permission & 0x10) != 0 ) {
				mimeType = DrmProcess.DRM_MIMETYPE_MESSAGE;
			} else if ( (permission & 0x100) != 0 ) {
				mimeType = DrmProcess.DRM_MIMETYPE_CONTENT;
			} else if ( (permission & 0x1000) != 0) {
				mimeType = DrmProcess.DRM_MIMETYPE_DCF;
			} else {
				return null;
			}

			intent.setAction(Intent.ACTION_VIEW);
			// For exactly this value, a MIME type stored in MediaStore for the path replaces the
			// DRM type.
			if (  permission == 49 ) {
				// from mediadb mimetype
				mimeType = getMimeTypeFromMediaDB(context, fileinfo.getFullPath(), mimeType);
			}			
			intent.setDataAndType(uri, mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// Categories are added only while the type is still one of the three DRM types;
			// content types 1 to 4 each get one, and any other type makes the whole intent null.
			if ( isDRMContentMimetype(mimeType) ) {

				switch ( dContent.getContentType() ) {
				case 1:
					intent.addCategory("com.lge.lgdrm.IMAGE_CATEGORY");
					break;
				case 2:
					intent.addCategory("com.lge.lgdrm.AUDIO_CATEGORY");
					break;
				case 3:
					intent.addCategory("com.lge.lgdrm.VIDEO_CATEGORY");
					break;
				case 4:
					intent.addCategory("com.lge.lgdrm.GAME_CATEGORY");
					break;
				default:
					return null;

				}
			}

		} else {
			return null ;
		}
		return 	intent;		

	}

	private static Uri  getUriPath(Context context, FileMetadata fileinfo) {

		Uri resultUri = null;
		// An ID of -1 means unknown, so MediaStore is asked for the file's row ID.
		int nfileId = fileinfo.getId();
		String absoluteFilePath = fileinfo.getFullPath();
		if (nfileId == -1) {
			Cursor c = null;
			try {
				c = CursorUtil.getFileCursor(context, fileinfo.getFullPath());
				if (c != null) {
					nfileId = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
					c.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "getUriPath: Exception" + e.toString());
			} finally {
				if(c != null) {
					c.close();
				}
			}
		}

		// Files with no MediaStore row are shared through the app's FileProvider authority; others
		// get an external-volume Files URI built from their ID.
		if ( nfileId == -1 ) {
			resultUri = FileManagerFileProvider.getUriForFile(context, "com.lge.filemanager.FileProvider", new File(absoluteFilePath));
		} else {
			resultUri = MediaStore.Files.getContentUri("external", nfileId);
		}  
		return resultUri;
	}

	public static android.graphics.Bitmap getDrmArtwork(Context context, String fileName) {

		DrmHelper.DrmSession session = DrmHelper.DrmSession.create(fileName, context);
		Bitmap discBitmap = null; 

		int rightState = session.judgeRight();

		// Results other than 0 and 1 release the session and return null; for 1, getDrmStream
		// returns null, so a bitmap is decoded only for 0.
		if ( rightState != DrmHelper.DrmRightState.RIGHT_VALID && rightState != DrmHelper.DrmRightState.RIGHT_INVALID) {
			if ( session != null ) {
				session.destroy();
				session = null;
			}
			return discBitmap; 
		}

		InputStream istream = session.getDrmStream();

		if ( istream != null ) {
			discBitmap = BitmapFactory.decodeStream(istream);
			try {
				istream.close();
			} catch (IOException e) {
				Log.e(TAG, "Exception:" + e.toString() );
			}
		}
		session.destroy();

		return discBitmap;

	}


	public static android.graphics.Bitmap getDrmVideowork(Context context, String fileName) {

		DrmHelper.DrmSession session = DrmHelper.DrmSession.create(fileName, context);
		Object mmr = null;
		Bitmap bitmap = null;

		try {
			// Decryption info is set before the retriever opens the file and cleared on each
			// normal path once a picture or frame is taken.
			session.createDecryptionInfo();

			// MediaMetadataRetriever is reached by reflection, so failures of its methods surface
			// as exceptions caught below.
			Class<?> retriever = Class.forName("android.media.MediaMetadataRetriever");

			mmr = retriever.newInstance();
			retriever.getMethod("setDataSource", String.class).invoke(mmr, fileName);

			// API 9 and lower use captureFrame; newer levels prefer the embedded picture and fall
			// back to getFrameAtTime, which runs after decryption info is cleared.
			if (Build.VERSION.SDK_INT <= 9) {
				bitmap = (Bitmap) retriever.getMethod("captureFrame").invoke(mmr);
				session.deleteDecryptionInfo();
			} else {
				byte[] data = (byte[]) retriever.getMethod("getEmbeddedPicture").invoke(mmr);
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						session.deleteDecryptionInfo();
						// Returning here still runs the finally block, which releases the
						// retriever and destroys the session.
						return bitmap;
					}
				}

				session.deleteDecryptionInfo();	

				bitmap = (Bitmap) retriever.getMethod("getFrameAtTime").invoke(mmr);
			}

		} catch (Exception e){
			Log.e(TAG, "Exception:" + e.toString() );
		} finally {
			if ( mmr != null) {
				try{
					mmr.getClass().getMethod("release").invoke(mmr);
				}
				catch( Exception e){
					Log.e(TAG, "Exception:" + e.toString() );
				}
			}	 	        
			session.destroy();
		}		

		return bitmap;	
	}	

	private static final String DRM_MIMETYPE_MESSAGE = "application/vnd.oma.drm.message";
	private static final String DRM_MIMETYPE_CONTENT = "application/vnd.oma.drm.content";
	private static final String DRM_MIMETYPE_DCF = "application/vnd.oma.drm.dcf";

	/**
	 * Case-insensitive match against the three DRM types; a null argument gives false.
	 */
	private static boolean isDRMContentMimetype(String mimetype) {

		if ( DRM_MIMETYPE_MESSAGE.equalsIgnoreCase(mimetype) ||
				DRM_MIMETYPE_CONTENT.equalsIgnoreCase(mimetype) ||
				DRM_MIMETYPE_DCF.equalsIgnoreCase(mimetype) ) {
			return true;
		} else {
			return false;
		}
	}

	private static String getMimeTypeFromMediaDB(Context context, String path, String mimeTypeold) {

		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mimeTypeold)) {
			return mimeTypeold;
		}

		String mimeType = null;
		// The volume is chosen by whether the path starts with the external storage path.
		String type = path.startsWith(FMSystem.getExternalPath()) ? "external" : "internal";
		Uri contentUri = MediaStore.Files.getContentUri(type);
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(contentUri, 
					new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE },
					MediaStore.Files.FileColumns.DATA + "=?", 
					new String[] { path }, 
					null); 
			// The first matching row's MIME type is used when the column exists and is not empty;
			// no row, no column, an empty value or any exception keeps mimeTypeold.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ) {
				final int colIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
				if (colIndex != -1) {
					mimeType = cursor.getString(colIndex);
					if (TextUtils.isEmpty(mimeType)) {
						mimeType = mimeTypeold;
					}
				} else {
					mimeType = mimeTypeold;
				}			     
			} else {
				mimeType = mimeTypeold;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			mimeType = mimeTypeold;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mimeType;
	}	

}
