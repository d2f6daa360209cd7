/*
 * Wraps a DRM library content session for one file in DrmSession and adds static helpers around
 * it. A session is opened by DrmSession.create, queried through judgeRight, getCopyRightInfo,
 * getContentType, getDrmStream or the decryption-info calls, and released by destroy. Every
 * instance method first checks the held session and, when it is absent, returns a default such as
 * null, 0, false or RIGHT_FAILURE. Rights checks pass the permission that getPermission derives
 * from the selected content's type. The static getCopyRightInfo runs the whole open-query-destroy
 * cycle, and getDrmMimeType maps file extensions to MIME types.
 */
package com.lge.filemanager;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lge.lgdrm.DrmContent;
import com.lge.lgdrm.DrmContentMetaData;
import com.lge.lgdrm.DrmContentSession;
import com.lge.lgdrm.DrmException;
import com.lge.lgdrm.DrmManager;
import com.lge.lgdrm.DrmRight;

import java.io.InputStream;

public class DrmHelper {
	public static final String TAG = "[FileManager DRM]";

	// define LG DRM library 
	public static final boolean LGDRM = true;
	public static final boolean Enable_DRM = true;

	public static class ContentsType {
		public static final int MEDIA_UNKNOWN = 0;
	}

	/**
	 * judgeRight returns RIGHT_FAILURE itself when no session exists; other results come from the
	 * library, and the methods here open streams or set decryption info only on 0, which is
	 * RIGHT_VALID.
	 */
	public static class DrmRightState {
		public static final int RIGHT_VALID = 0;
		public static final int RIGHT_INVALID = 1;
		public static final int RIGHT_FAILURE = -1;
	}

	/**
	 * isDrm compares only against DRM_TYPE_NOTDRM, so any other value the library returns, listed
	 * here or not, counts as DRM.
	 */
	public static class DrmType {
		public static final int DRM_TYPE_NOTDRM = 0;
		public static final int DRM_TYPE_FILELOCK = 145;
		public static final int DRM_TYPE_SD = 768;
	}

	public static class DrmSession
	{

		/**
		 * Held as Object and cast to DrmContentSession on use; null when creation failed or after
		 * destroy.
		 */
		private Object mSession;
		public final String mFilePath;

		// call DrmManager.createContentSession(filePath, context)
		public static DrmSession create(String filePath, Context context)
		{
			DrmContentSession session = null;

			// Library and NullPointerException failures are logged and leave session null, so
			// create still returns a DrmSession whose methods fall back to their defaults.
			try {
				session = DrmManager.createContentSession(filePath, context);
				context.getPackageName();
			} catch (NullPointerException e) {
				Log.e(TAG, e.toString());
			} catch (DrmException e) {
				Log.e(TAG, e.toString());
			}

			return new DrmSession(filePath, context, session);
		}

		private DrmSession(String filePath, Context context, Object session)
		{
			mSession = session;
			mFilePath = filePath;
		}

		// check the left count and etc
		public CopyRightInfo getCopyRightInfo()
		{
			// Without a session this returns null; the static getCopyRightInfo replaces that with
			// INVALID_COPY_RIGHT_INFO.
			if(mSession == null)
			{
				return null;
			}

			String copyRight = null;
			boolean isForwardLock = false;
			boolean isUnlimited = false;
			String useLeftDate = null;
			String validFor = null;

			DrmContentSession session = (DrmContentSession)mSession;
			DrmContent dContent = session.getSelectedContent(true);
			DrmContentMetaData metaData = dContent.getMetaData();

			if(metaData != null)
			{
				copyRight = metaData.getData(3);
			}

			isForwardLock = session.isActionSupported(1);

			// Rights are judged unforced with the permission derived from the content type; only a
			// 0 result reads the selected right, otherwise isUnlimited stays false and both
			// summary strings stay null.
			int result = session.judgeRight(getPermission(dContent), false);

			if(result == 0)
			{
				DrmRight dRight = session.getSelectedRight(true);
				if(dRight != null)
				{					
					isUnlimited = dRight.isUnlimited();
					useLeftDate = dRight.getSummaryInfo(1);
					validFor = dRight.getSummaryInfo(2);
				}						
			}

			CopyRightInfo info = new CopyRightInfo(copyRight, isForwardLock, isUnlimited, useLeftDate, validFor);

			return info;
		}

		// return content type of the selected content
		public int getContentType()
		{
			// 0 matches ContentsType.MEDIA_UNKNOWN and is also what callers get when no session
			// exists.
			int contentType = 0;

			if(mSession == null)
			{
				return contentType;
			}

			DrmContentSession session = (DrmContentSession)mSession;
			DrmContent dContent = session.getSelectedContent(true);

			contentType = dContent.getContentType();

			return contentType;
		}

		// call DrmContentSession.setDecryptionInfo(false)
		public void createDecryptionInfo()
		{
			if(mSession == null)
			{
				return;
			}

			// Decryption info is set only when the unforced rights check returns 0; otherwise
			// nothing changes. getDrmVideowork pairs this with deleteDecryptionInfo.
			int result = judgeRight();

			if(result == 0)
			{
				DrmContentSession session = (DrmContentSession)mSession;
				session.setDecryptionInfo(false);
			}
		}

		// call DrmContentSession.setDecryptionInfo(true)
		public void deleteDecryptionInfo()
		{
			if(mSession == null)
			{
				return;
			}

			DrmContentSession session = (DrmContentSession)mSession;
			session.setDecryptionInfo(true);
		}

		// call DrmContentSession.isActionSupported(level)
		public boolean isSupportedAction(int level)
		{
			if(mSession == null)
			{
				return false;
			}

			boolean action = false;

			DrmContentSession session = (DrmContentSession)mSession;
			action = session.isActionSupported(level);

			return action;
		}

		public InputStream getDrmStream()
		{
			InputStream drmStream = null;

			if(mSession == null)
			{
				return null;
			}

			// Returns null unless the unforced rights check gives 0; the caller closes the
			// returned stream, as getDrmArtwork does.
			int result = judgeRight();

			if(result == 0)
			{
				DrmContentSession session = (DrmContentSession)mSession;
				drmStream = session.openDrmStream();
			}

			return drmStream;
		}

		public void destroy()
		{
			if(mSession != null)
			{
				DrmContentSession session = (DrmContentSession)mSession;
				session.destroySession();
				// Clearing the field makes a second destroy a no-op and makes later calls return
				// their no-session defaults.
				mSession = null;
			}
		}

		public int judgeRight()
		{
			return judgeRight(false);
		}

		/**
		 * The selected content is fetched again on each call, so the permission follows its
		 * current type; force goes straight to the library.
		 */
		public int judgeRight(boolean force)
		{
			if(mSession == null)
			{
				return DrmRightState.RIGHT_FAILURE;
			}

			int result = DrmRightState.RIGHT_FAILURE;

			DrmContentSession session = (DrmContentSession)mSession;
			DrmContent dContent = session.getSelectedContent(true);

			result = session.judgeRight(getPermission(dContent), force);

			return result;
		}

		public void createBrowserForDRM(String packageName, String activityName)
		{
			try
			{
				int res = 0;

				DrmContentSession session = (DrmContentSession)this.mSession;
				if (session != null)
				{
					ComponentName componentName = new ComponentName(packageName, activityName);
					// Requests a new right through the named activity; the result is only logged,
					// and a NullPointerException, such as ComponentName throws for a null name, is
					// logged and swallowed.
					res = session.obtainNewRight(1, componentName);
					if (res != 0)
					{
						Log.v(TAG, "[AppDrmMgr]CreateBrowserForDRM : SUCCESS");
					}else
					{
						Log.e(TAG, "[+++Error+++][AppDrmMgr]CreateBrowserForDRM : FAIL" + res);
					}
				}
			} 
			catch (NullPointerException e1)
			{
				Log.e(TAG, e1.toString());
			}
		}		
	}

	public static class CopyRightInfo
	{
		CopyRightInfo(String copyRight, boolean isForwardLock, boolean isUnlimited, String useLeftDate, String validFor)
		{
			mCopyRight = copyRight;
			mForwardLock = isForwardLock;
			mUnlimited = isUnlimited;
			mUseLeft = useLeftDate;
			mValidFor = validFor;
		}

		public final String mCopyRight;
		public final boolean mForwardLock;
		public final boolean mUnlimited;
		public final String mUseLeft;
		public final String mValidFor;

		/**
		 * Shared sentinel returned instead of null for bad input or a missing session, so callers
		 * can read fields without a null check.
		 */
		public static final CopyRightInfo INVALID_COPY_RIGHT_INFO = new CopyRightInfo(null, false, false, null, null);
	}

	public static boolean isDrm(String filePath) 
	{
		if(filePath == null)
		{
			return false;
		}

		int rst = DrmType.DRM_TYPE_NOTDRM;

		rst = DrmManager.isDRM(filePath);

		// A null path is not DRM; any type other than DRM_TYPE_NOTDRM, such as DRM_TYPE_FILELOCK
		// or DRM_TYPE_SD, makes this true.
		if(rst == DrmType.DRM_TYPE_NOTDRM) 
		{
			return false;
		}

		return true;
	}

	private static int getPermission(DrmContent dContent)
	{
		if(dContent == null)
		{
			return 0;
		}

		int result = 0;
		// Content types 1, 5 and 6 map to 2, types 2 and 3 to 1, and type 4 to 4; null content or
		// any other type gives 0. For example, type 3 yields permission 1 for judgeRight.
		switch(dContent.getContentType())
		{
		case 1:
		case 5:
		case 6:
			result = 2;
			break;

		case 2:
		case 3:
			result = 1;
			break;

		case 4:
			result = 4;
			break;
		default:
			break;
		}

		return result;
	}

	public static DrmHelper.CopyRightInfo getCopyRightInfo(String fileName, Context context)
	{
		// A null context, a null name or an empty name returns the shared invalid info without
		// opening a session.
		if(context == null || fileName == null || fileName.equals(""))
		{
			return CopyRightInfo.INVALID_COPY_RIGHT_INFO;
		}

		DrmSession session = null;
		DrmHelper.CopyRightInfo info = null;
		try
		{
			session = DrmSession.create(fileName, context);
			info = session.getCopyRightInfo();
		}
		finally
		{
			// Destroying in finally releases the session even if the query throws.
			if(session != null)
			{
				session.destroy();
				session = null;
			}
		}

		if(info == null)
		{
			info = CopyRightInfo.INVALID_COPY_RIGHT_INFO;
		}

		return info;
	}

	public static String getDrmMimeType( String filePath ) {

		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The extension is everything after the last dot, lowercased; with no dot lastIndexOf
		// gives -1, so the whole path becomes the extension. filePath must not be null.
		int dot = filePath.lastIndexOf(".");
		String extension = filePath.substring(dot + 1, filePath.length()).toLowerCase();
		String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
		// The platform map wins; only when it has no type do dcf, odf, o4v, o4a and dm get the DRM
		// types below, so an unmapped "song.O4A" gets the DCF type and any other unknown extension
		// returns null.
		if (mimeType == null) {
			if ( extension.equals("dcf") ){
				mimeType = "application/vnd.oma.drm.content";
			} else if (extension.equals("odf") || extension.equals("o4v") || extension.equals("o4a")) {
				mimeType = "application/vnd.oma.drm.dcf";
			} else if (extension.equals("dm")){
				mimeType = "application/vnd.oma.drm.message";							
			}
		}
		Log.i(TAG, "getDrmMimeType() :::" + mimeType);
		return mimeType;
	}	

}
