package com.lge.lgdrm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * @brief DrmContentSession defines the methods used to
 * interact with the drm engine of LGE DRM Agent.
 *
 * (DrmManager is diffrent concept with DrmManagerClient of Android Open Source)
 */
public final class DrmContentSession {
	private static final String TAG = "DrmCntSes";
	private DrmContent defaultContent;
	private DrmContent selectedContent;
	private Context context;
	private DrmContent contentList[];
	private int nativeSession;
	private native void nativeDestroySession(int session, int agentType);
	private native int nativeGetRightInfo(DrmRight rights, String fileName, int index, int previewContent, int permisson);
	private native int nativeGetContentBasicInfo(DrmContent content, String fileName, int index);
	private native DrmContent[] nativeGetContentList(String filename);
	private native int nativeGetIndexByCID(String filename, String cid);
	private native int nativeJudgeRight(String filename, int index, int previewContent, int permission);
	private native int nativeConsumeRight(String filename, int index, int previewContent, int permission, long maxPlayCount, long totalPlayTime);
	private native int nativeIsSettingsAvailable(String filename, int index, int action);
	private native int nativeActivateContent(int agentType, String filename, int index, String receiverNames);
	private native int nativeSyncDrmTime(String filename, int index, String receiverNames);
	private static native int nativeGetDrmTimeStatus(int agentType);
	private static native int nativeSetDrmTime(int agentType, long time);
	private native long nativeGetDrmTime();
	private native int nativeDoRoap(int requestType, String filename, int index, String receiverNames);
	private static native int nativeDrmOpen(String fileName, int index, int previewContent, byte[] decInfo);
	private native int nativeSetDecryptionInfo(boolean stateful, int agentType, String filename, int index, int previewContent);
	private native byte[] nativeGetDecryptionInfo(int agentType, String filename, int index, int previewContent);
	private DrmDldRequest nextRequest;

	private DrmContentSession()
	{
	}

	/**
	 * @hide
	 */
	protected DrmContentSession(DrmContent content, Context ctx) throws NullPointerException {
		// No null check; a null content gives an invalid session whose methods return their
		// no-content value.
		defaultContent = content;
		context = ctx;
	}

	/**
	 * Return whether instance method is valid.
	 * 
	 * @return {@code true} if instance method is valid, {@code false} otherwise
	 */
	public boolean isValidSession() {
		// selectedContent can only be set once defaultContent exists, so in practice this tests
		// the default content.
		return (defaultContent != null || selectedContent != null ? true : false);
	}

	/**
	 * Get rights information of this session.
	 * 
	 * @param permission permission value, from 1 to 128
	 * 
	 * @throws UnsupportedOperationException If rights selection is not supported.
	 * @throws IllegalArgumentException If an invalid permission is set.
	 * 
	 * @see DrmRight
	 */
	public DrmRight[] getRightList(int permission) throws UnsupportedOperationException, IllegalArgumentException {
		// Every path throws; the range only decides which exception.
		if (permission >= 1 && permission <= 128) {
			throw new UnsupportedOperationException("Rights selection is not supported");
		} else {
			throw new IllegalArgumentException("Invalid permission");
		}
	}

	/**
	 * Select rights item of this session.
	 * 
	 * @param rights A {@link DrmRight} object
	 * 
	 * @return {@code -1} if no content is selected
	 * 
	 * @throws UnsupportedOperationException If rights selection is not supported.
	 * @throws NullPointerException If the parameter is null.
	 * @throws IllegalArgumentException If an invalid rights object is set.
	 * 
	 * @see DrmRight
	 */
	public int selectRight(DrmRight rights) throws UnsupportedOperationException, NullPointerException, IllegalArgumentException {
		if (rights == null) {
			throw new NullPointerException("Parameter right is null");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return -1;
		}

		// Every path past the no-content check throws, so -1 is the only return value.
		if (!rights.isMatched(content)) {
			throw new IllegalArgumentException("Invalid right to this session");
		} else {
			throw new UnsupportedOperationException("Rights selection is not supported");
		}
	}

	/**
	 * Returns a rights item of this session.
	 * 
	 * <blockquote><pre>
	 *     DrmRight rights = drmContentSession.getSelectedRight(false);
	 *     if (rights == null) {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @param reload not used; rights info is always read from the drm engine.
	 * 
	 * @return A {@link DrmRight} object, {@code null} otherwise
	 * 
	 * @throws IllegalStateException If right state is -4 and the right was not set automatically
	 * 
	 * @see DrmRight
	 * @see #selectRight(DrmRight)
	 */
	public DrmRight getSelectedRight(boolean reload) throws IllegalStateException {
		DrmRight rights;
		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return null;
		}

		// rightState -4 blocks access unless isActionSupported set autoRightState; the same guard
		// recurs before consuming, opening and reading decryption info.
		if (content.rightState == -4 && !content.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}

		rights = new DrmRight(content);

		// The engine fills the DrmRight using the permission stored by the last judgeRight or
		// isActionSupported call; any non-zero result yields null.
		if (nativeGetRightInfo(rights, content.filename, content.index, content.previewContent, content.permisson) != 0) {
			rights = null;
		}

		return rights;
	}

	/**
	 * Returns current drm time.
	 *
	 * <blockquote><pre>
	 *     long dateTime = drmContentSession.getDrmTime();
	 * </pre></blockquote>
	 */
	public long getDrmTime() {
		return nativeGetDrmTime();
	}

	/**
	 * get drm time status
	 *
	 * <blockquote><pre>
	 *     boolean status = DrmContentSession.getDrmTimeStatus(agentType);
	 * 
	 *     if (status) {
	 *         ...
	 *     } else {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 *
	 * @param agentType type of agent to get time status, from 1 to 8
	 *
	 * @return {@code true} if drm time state is secure, {@code false} otherwise
	 *
	 */
	public static boolean getDrmTimeStatus(int agentType) throws IllegalArgumentException {
		if(Drm.LGDRM == false) {
			return false;
		}

		if (agentType < 1 || agentType > 8) {
			throw new IllegalArgumentException("Invalid agentType");
		}

		return (nativeGetDrmTimeStatus(agentType) == 0 ? true : false);
	}

	/**
	 * Sync event of drm time with server.
	 *
	 * <blockquote><pre>
	 *     if (drmContentSession.syncDrmTime(resultReceiver) <= 0) {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 *
	 * @param resultReceiver The object identifies result receiver
	 *
	 * @return {@code 1} if the sync activity is started, {@code 0} otherwise
	 *
	 * @throws UnsupportedOperationException time sync is not supported
	 * @throws NullPointerException Parameter @resultReceiver is null
	 * 
	 */
	public int syncDrmTime(ComponentName resultReceiver)
		throws SecurityException, UnsupportedOperationException, NullPointerException {
		DrmContent content;

		// Caller authorisation is checked first; isActionSupported(5) returns false when no
		// content is selected, so an empty session throws UnsupportedOperationException here
		// rather than returning 0.
		if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}

		// action 5: time sync
		if (!isActionSupported(5)) {
			throw new UnsupportedOperationException("Time sync is not supported");
		}

		if (resultReceiver == null) {
			throw new NullPointerException("Parameter resultReceiver is null");
		} 

		if (context == null) {
			throw new NullPointerException("context is null");
		}

		// A non-Activity context returns 0 instead of starting the sync activity, since the intent
		// below carries no FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			Log.e(TAG, "Use activity context instead");
			return 0;
		}

		Intent intent = new Intent("com.lge.lgdrm.action.DRM_SYNC_TIME");

		content = getSelectedContent(false);
		if (content == null) {
			return 0;
		}

		intent.putExtra("com.lge.lgdrm.extra.FILE_NAME", content.filename);
		intent.putExtra("com.lge.lgdrm.extra.CONTENT_TYPE", content.getContentType());
		intent.putExtra("com.lge.lgdrm.extra.DRM_TYPE", content.getDrmContentType());
	
		context.startActivity(intent);

		return 1;
	}


	/**
	 * set drm time
	 *
	 * <blockquote><pre>
	 *     int ret = DrmContentSession.setDrmTime(agentType, System.currentTimeMillis());
	 * </pre></blockquote>
	 * 
	 * @param agentType agent type to set drm time, from 1 to 8
	 * @param time Drm time
	 *
	 * @return result of the drm engine, {@code -1} if drm is disabled
	 *
	 * @throws SecurityException Need proper permission to access drm
	 * @throws IllegalArgumentException Invalid agentType or time
	 *
	 */
	public static int setDrmTime(int agentType, long time) throws SecurityException, IllegalArgumentException {
		if(Drm.LGDRM == false) {
			return -1;
		}

		if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}

		if (agentType < 1 || agentType > 8) {
			throw new IllegalArgumentException("Invalid agentType");
		}

		// Only 0 is rejected; negative times are passed to the engine unchanged.
		if (time == 0) {
			throw new IllegalArgumentException("Invalid time");
		}

		return nativeSetDrmTime(agentType, time);
	}

	/**
	 * Judge rights of this session.
	 * 
	 * <blockquote><pre>
	 *     int rightState = drmContentSession.judgeRight(permission, false);
	 *     if (rightState >= 0) {
	 *         ...
	 *     } else {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @param permission permission value, from 1 to 128
	 * @param strictly if set {@code true}, contents of agent type other than 2 are not judged
	 * and {@code 1} is returned.
	 * 
	 * @return right state, or {@code -1} if no content is selected
	 * 
	 * @throws IllegalArgumentException If an invalid permission is set.
	 * 
	 * @see DrmRight
	 */
	public int judgeRight(int permission, boolean strictly) throws IllegalArgumentException{
		int previewFlag = 0;
		if (permission < 1 || permission > 128) {
			throw new IllegalArgumentException("Invalid permission");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return -1;
		}

		// Strict judging of agent types other than 2 returns 1 without calling the engine and
		// without updating rightState or permisson.
		if (strictly && content.agentType != 2) {
			return 1;
		}

		// Strict mode always judges with the preview flag set, whatever previewContent holds.
		previewFlag = (strictly || content.previewContent == 1) ? 1 : 0;

		// The permission and resulting rightState are kept on the content; getSelectedRight and
		// consumeRight reuse them, and the -4 guards read rightState.
		content.permisson = permission;

		content.rightState = nativeJudgeRight(content.filename, content.index, previewFlag, permission);

		return content.rightState;
	}

	/**
	 * Consumes rights of this session.
	 * 
	 * @param maxPlayCount Maximum play count of contents consuming.
	 * @param totalPlayTime Total playable time of contents.
	 * 
	 * @return {@code 0} if succeeded, {@code -1} otherwise
	 * 
	 * @throws IllegalArgumentException If a negative value is set or both values are zero.
	 * @throws IllegalStateException If right state is -4 and the right was not set automatically
	 * 
	 * @see DrmRight
	 */
	public int consumeRight(long maxPlayCount, long totalPlayTime)
		throws IllegalArgumentException, IllegalStateException {

		// Neither value may be negative and at least one must be positive, e.g. (0, 0) and (-1, 5)
		// are rejected while (1, 0) is accepted.
		if(maxPlayCount < 0 || totalPlayTime < 0 ){
			throw new IllegalArgumentException("Invalid time");
		} else if(maxPlayCount == 0 && totalPlayTime == 0){
			throw new IllegalArgumentException("Invalid time");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return -1;
		}

		// Agent types 9 and 10 report success without consuming anything and skip the
		// rights-selection guard.
		if (content.agentType == 9 ||
			content.agentType == 10) {
			return 0;
		}
		
		if (content.rightState == -4 && !content.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}

		// Uses the content's own previewContent, not the preview flag judgeRight may have forced.
		return nativeConsumeRight(content.filename, content.index, content.previewContent, content.permisson, maxPlayCount, totalPlayTime);
	}

	/**
	 * Return available action about current session.
	 * 
	 * @param action Media action to be performed, from 1 to 8
	 * 
	 * @return {@code true} on availability, {@code false} otherwise
	 * 
	 * @throws IllegalArgumentException If an invalid action is set.
	 */
	public boolean isActionSupported(int action) throws IllegalArgumentException {
		int result = -1;

		if (action < 1 || action > 8) {
			throw new IllegalArgumentException("Invalid action");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return false;
		}

		switch (action) {
		case 1:
			// Playback action 1 is refused for agent types 5 and 7 and when either of the two low
			// contentType bits is set, e.g. contentType 3 or 2.
			if (content.agentType == 5 ||
				content.agentType == 7 ||
				(content.contentType & 1) != 0 ||
				(content.contentType & 2) != 0) {
				result = -1;
			} else {
				result = 0;
			}
			break;
		case 2:
		case 3:
		case 4:
			// This call changes session state: when the engine answers 0 it stores a permission (1
			// for actions 2 and 4, 2 for action 3) and sets autoRightState, which lifts the
			// "Select Right first" guard in the methods that read rights.
			result = nativeIsSettingsAvailable(content.filename, content.index, action);
			if (result == 0) {
				if (action == 2 || action == 4) {
					content.permisson = 1;
				} else if (action == 3) {
					content.permisson = 2;
				}
				content.autoRightState = true;
			}
			break;
		case 5:
			// time sync
			if (content.agentType == 1 && (content.contentType == 81 || (content.contentType & 0x100) != 0)) {
				result = 0;
			} else {
				result = -1;
			}
			break;
		// Actions 6 and 8 are never supported.
		case 6:
		case 8:
			result = -1;
			break;

		case 7:
			// rights renewal
			if (content.agentType == 1) {
				// Rights renewal for agent type 1 is limited to contentType 768 or 769; agent
				// types 2 and 7 always allow it.
				if (content.contentType == 768 ||
					content.contentType == 769) {
					result = 0;
				} else {
					result = -1;
				}
			} else if (content.agentType == 2 || content.agentType == 7) {
				result = 0;
			} else {
				result = -1;
			}
			break;
		}

		// Only -1 means unsupported, so any other engine result for actions 2 to 4 reports support
		// even though the permission and autoRightState were set only for 0.
		return (result != -1 ? true : false);
	}

	/**
	 * Opens DRM stream
	 * 
	 * <blockquote><pre>
	 *     DrmStream drmStream = drmContentSession.openDrmStream();
	 *     if (drmStream != null) {
	 *         ...
	 *     } else {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @return {@link DrmStream} of instance if success, {@code null} otherwise
	 * 
	 * @see DrmStream
	 */
	public DrmStream openDrmStream() throws SecurityException, IllegalStateException {
		if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return null;
		}

		if (content.rightState == -4 && !content.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}

		// Passing null decInfo opens by file name and index; a returned handle of 0 means the open
		// failed.
		int drmFile = nativeDrmOpen(content.filename, content.index, content.previewContent, null);
		if (drmFile == 0) {
			return null;
		}

		DrmStream drmStream = new DrmStream(content.filename, drmFile);

		return drmStream;
	}

	/**
	 * @hide
	 */
	public static DrmStream openDrmStream(String filename, byte[] decInfo) throws NullPointerException {
		// Returns null while DRM is disabled, before the null checks, so null arguments only throw
		// when DRM is enabled.
		if(Drm.LGDRM == false) {
			return null;
		}

		if (filename == null) {
			throw new NullPointerException("Parameter filename is null");
		}

		if (decInfo == null) {
			throw new NullPointerException("Parameter decInfo is null");
		}

		// The static overload always opens index 0 with no preview.
		int drmFile = nativeDrmOpen(filename, 0, 0, decInfo);

		if (drmFile == 0) {
			return null;
		}

		DrmStream drmStream = new DrmStream(filename, drmFile);

		return drmStream;
	}

	/**
	 * Request decryption information to drm engine.
	 * 
	 * <blockquote><pre>
	 *     byte[] decInfo = drmContentSession.getDecryptionInfo();
	 *     if (decInfo != null) {
	 *         ...
	 *     } else {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @return {@code byte} array of decryption information, {@code null} otherwise
	 * 
	 * @throws IllegalStateException If right state is -4 and the right was not set automatically
	 */
	public byte[] getDecryptionInfo() throws SecurityException, IllegalStateException {
		if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return null;
		}

		if (content.rightState == -4 && !content.autoRightState) {
			throw new IllegalStateException("Select Right first");
		}

		return nativeGetDecryptionInfo(content.agentType, content.filename, content.index, content.previewContent);
	}

	/**
	 * Set decryption information of this session.
	 * 
	 * <blockquote><pre>
	 *     if (drmContentSession.setDecryptionInfo(true) != 0) {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @param stateful if set {@code false}, the right state is checked first.
	 * 
	 * @return result of the drm engine, {@code -1} if no content is selected
	 * 
	 * @throws IllegalStateException If right state is -4 and the right was not set automatically
	 */
	public int setDecryptionInfo(boolean stateful) throws SecurityException, IllegalStateException {
		if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return -1;
		}

		// With stateful set the rights-selection guard is skipped and the engine decides.
		if (stateful == false) {
			if (content.rightState == -4 && !content.autoRightState) {
				throw new IllegalStateException("Select Right first");
			}
		}

		return nativeSetDecryptionInfo(stateful, content.agentType, content.filename, content.index, content.previewContent);
	}

	/**
	 * Request to get new rights item about current content.
	 * 
	 * <blockquote><pre>
	 *     int ret = drmContentSession.obtainNewRight(mode, resultReceiver);
	 *     if (ret <= 0) {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 *
	 * @param mode Value for operation mode. {@code 1} activates the content,
	 * other values start a ROAP request.
	 * @param resultReceiver The object identifies result receiver
	 * 
	 * @return a positive value if the request is started, {@code 0} otherwise
	 * 
	 * @throws UnsupportedOperationException If rights renewal is not supported.
	 * @throws NullPointerException If the parameter resultReceiver is null.
	 */
	public int obtainNewRight(int mode, ComponentName resultReceiver)
		throws UnsupportedOperationException, NullPointerException{
		int result = -1;
		String receiverNames = null;

		// action 7: rights renewal
		if (!isActionSupported(7)) {
			throw new UnsupportedOperationException("Rights renewal is not supported");
		}

		if (resultReceiver == null) {
			throw new NullPointerException("Parameter resultReceiver is null");
		}

		if (context == null) {
			throw new NullPointerException("context is null");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return 0;
		}

		// Receiver names are encoded as "package;class", e.g. "a.b;a.b.R", and split back on ';'
		// in activateContent.
		receiverNames = resultReceiver.getPackageName() + ";" + resultReceiver.getClassName();
		if (receiverNames == null) {
			return 0;
		}
		// Mode 1 activates any agent type; other modes run ROAP only for agent type 2 and give 0
		// for the rest.
		if (mode == 1) {
			result = nativeActivateContent(content.agentType, content.filename, content.index, receiverNames);
		} else if (content.agentType == 2) {
			result = nativeDoRoap(mode, content.filename, content.index, receiverNames);
			// A positive ROAP result starts the download client, which takes the native session
			// and request stored by setNextRequest.
			if (result > 0) {
				if (-1 == startDldClient(content)) {
					result = -1;
				}
			}
		} else {
			result = 0;
		}

		// Every non-positive engine result is reported as 0.
		return (result > 0 ? result : 0);
	}

	/**
	 * @hide
	 */
	public int uploadRight(ComponentName resultReceiver)
		throws UnsupportedOperationException, NullPointerException {

		if (resultReceiver == null) {
			throw new NullPointerException("Parameter resultReceiver is null");
		}

		if (context == null) {
			throw new NullPointerException("context is null");
		}

		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return 0;
		}

		 // Past the null checks this always throws unless no content is selected.
		 throw new UnsupportedOperationException("Rights upload is not supported");
	}

	/*
	 * @hide
	 */
	private int activateContent(String url, String receiverNames) {
		Intent intent = null;
		DrmContent content = getSelectedContent(false);
		if (content == null) {
			return -1;
		}

		if (url == null) {
			return -1;
		}

		if (!(context instanceof Activity)) {
			Log.w(TAG, "Use activity context instead");
		}

		// The activation activity is used only for DRM type 12288 with an Activity context;
		// everything else opens the URL in the browser.
		if (content.getDrmContentType() == 12288 && context instanceof Activity) {
			intent = new Intent("com.lge.lgdrm.action.DRM_ACTIVATION");
			intent.putExtra("com.lge.lgdrm.extra.ACTIVATION_URL", url);
			intent.putExtra("com.lge.lgdrm.extra.FILE_NAME", content.filename);
			intent.putExtra("com.lge.lgdrm.extra.CONTENT_TYPE", content.getContentType());
			intent.putExtra("com.lge.lgdrm.extra.DRM_TYPE", content.getDrmContentType());

			context.startActivity(intent);

			return 0;
		} else {
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			// NEW_TASK lets the browser start from a non-Activity context, which above is only
			// logged, not refused.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("com.lge.lgdrm.extra.FILE_NAME", content.filename);

			if (receiverNames != null) {
				// Splitting "a.b;a.b.R" gives {"a.b", "a.b.R"}, passed on as a string array extra.
				String parts[] = receiverNames.split(";");

				if (parts == null) {
					return -1;
				}

				intent.putExtra("com.lge.lgdrm.extra.RECEIVER_NAME", parts);
			}

			context.startActivity(intent);

			return 0;
		}
	}

	/**
	 * Stores one pending native session and request for the next startDldClient call; a second
	 * call replaces the first.
	 */
	private int setNextRequest(int session, int requestType, int method, String url, byte[] data) {
		nativeSession = session;

		nextRequest = new DrmDldRequest();

		if (nextRequest == null) {
			return -1;
		}

		nextRequest.requestType = requestType;
		nextRequest.httpMethod = method;
		nextRequest.url = url;
		nextRequest.data = data;

		return 0;
	}

	private int startDldClient(DrmContent content) {
		int sessionType;

		// Agent type 2 opens an object session of type 3, every other type 4.
		if (content.agentType == 2) {
			sessionType = 3;
		} else {
			sessionType = 4;
		}

		DrmObjectSession session = new DrmObjectSession(sessionType, context, nativeSession);

		DrmDldClient drmClient = new DrmDldClient(session, nextRequest, context);

		// The pending session and request are cleared once handed to the client, so a later ROAP
		// cannot reuse them.
		nativeSession = 0;
		nextRequest = null;

		drmClient.start();

		return 0;
	}

	/**
	 * @hide
	 */
	public void destroySession() {
	}

	/**
	 * @hide
	 */
	public DrmContent getContent(String cid) {
		DrmContent content = null;
		int index;

		if (cid == null) {
			throw new NullPointerException("Parameter cid is null");
		}

		if (defaultContent == null) {
			return null;
		}

		// Lookup by content ID is only done for agent type 2; an index of -1 means no match.
		if (defaultContent.agentType != 2) {
			return null;
		}

		index = nativeGetIndexByCID(defaultContent.filename, cid);
		if (index == -1) {
			return null;
		}

		// A new DrmContent is built on each call and not cached, so its rights state is not shared
		// with the list.
		content = new DrmContent(defaultContent.filename, index, defaultContent.contentType);
		if (nativeGetContentBasicInfo(content, defaultContent.filename, index) != 0) {
			return null;
		}

		return content;
	}

	/**
	 * Returns content list of this session.
	 * 
	 * <blockquote><pre>
	 *     DrmContent[] contentList = drmContentSession.getContentList();
	 *     if (contentList != null) {
	 *         ...
	 *     } else {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @return {@link DrmContent} array, {@code null otherwise}
	 * 
	 * @see DrmContent
	 */
	public DrmContent[] getContentList() {
		DrmContent content = null;
		DrmContent[] cList = null;

		if (defaultContent == null) {
			return null;
		}

		// The cached list is handed out as a copy so callers cannot replace its entries; the
		// DrmContent objects themselves are shared.
		if (contentList != null) {
			cList = new DrmContent[contentList.length];
			System.arraycopy(contentList, 0, cList, 0, contentList.length);
			return cList;
		}

		// Single-content agent types get a one-element list holding the default content, built
		// fresh each time.
		if (defaultContent.agentType != 2) {
			content = defaultContent;
			cList = new DrmContent[1];
			cList[0] = content;
			return cList;
		}

		cList = nativeGetContentList(defaultContent.filename);
		if (cList == null) {
			return null;
		}

		// Slot 0 is replaced with the default content so the list and the session share one
		// object; the engine's list must hold at least one entry.
		cList[0] = defaultContent;

		// Another copy is cached so later changes to the returned array do not reach the cache.
		contentList = new DrmContent[cList.length];
		if (contentList == null) {
			return null;
		}

		System.arraycopy(cList, 0, contentList, 0, cList.length);

		return cList;
	}

	/**
	 * Select content item of this session.
	 * 
	 * <blockquote><pre>
	 *     if (drmContentSession.selectContent(content) != 0) {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @param content New content, which must be a sibling of the default content.
	 * 
	 * @return {@code 0} if succeeded, {@code -1} otherwise
	 * 
	 * @throws NullPointerException If the parameter {@link DrmContent} is null.
	 * @throws IllegalArgumentException If an invalid {@link DrmContent} is set.
	 * 
	 * @see DrmContent
	 * @see #getContentList()
	 */
	public int selectContent(DrmContent content) throws NullPointerException, IllegalArgumentException {
		if (content == null) {
			throw new NullPointerException("Parameter content is null");
		}

		if (defaultContent == null) {
			return -1;
		}

		// Only siblings of the default content can be selected, and the selection lasts until
		// another one is made.
		if (defaultContent.isSibling(content)) {
			selectedContent = content;
		} else {
			throw new IllegalArgumentException("Invalid content to this session");
		}

		return 0;
	}

	/**
	 * Returns the selected content of this session.
	 * 
	 * <blockquote><pre>
	 *     DrmContent content = drmContentSession.getSelectedContent(false);
	 *     if (content == null) {
	 *         ...
	 *     }
	 * </pre></blockquote>
	 * 
	 * @param reload if set {@code true}, returns the default content.
	 * otherwise, returns the selected content, or the default content if none is selected.
	 * 
	 * @return {@link DrmContent} instance, {@code null otherwise}
	 * 
	 * @see DrmContent
	 * @see #selectContent(DrmContent)
	 */
	public DrmContent getSelectedContent(boolean reload) {
		DrmContent content = null;
		// reload returns the default content even when another content is selected.
		if (reload) {
			content = defaultContent;
		} else {
			content = selectedContent != null ? selectedContent : defaultContent;
		}

		return content;
	}

}
