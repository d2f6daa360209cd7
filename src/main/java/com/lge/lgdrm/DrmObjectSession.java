package com.lge.lgdrm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * DRM download 처리를 위한 세션.
 */
public final class DrmObjectSession {
	private native int[] nativeProcessInit(int handle, String data, String cid, int drmType, int appType);
	private native int nativeProcessUpdate(int handle, byte[]  data, int offset, int len);
	private native int nativeProcessStatus(int handle);
	private native int nativeProcessEnd(int handle, int status, String pkgName_ClsName);
	private native int nativeSetContentSize(int handle, long totalSize);
	private native void nativeDestroySession(int handle, int defaultValue);
	
	/**
	 * Indexes into the array returned by nativeProcessInit: the handle is at 0 and the SL type at
	 * 1.
	 */
	private static final int PINIT_HND = 0;
	private static final int PINIT_SL = 1;
	private static final int PINIT_MAX = 2;
	private static final String TAG = "DrmObjSes";
	
	/**
	 * A successful processInit zeroes nativeSession and stores nativeProcessHandle. For that
	 * reason, the teardown paths test the handle first.
	 */
	private int nativeSession;
	private int nativeProcessHandle;
	private int downloadAgent;
	private int nativeSLType;
	
	private boolean validSession;
	private boolean waitFlag;
	/**
	 * Set only when the native end call returns -1 and never cleared here, so the fail getters
	 * stay usable afterwards.
	 */
	boolean bEndError;
	
	private String errorMsg;
	private String redirectURL;
	private String storedFilename;
	
	/**
	 * Filled by setNextRequest. It is handed out once by getNextRequest or taken over by
	 * startDldClient.
	 */
	DrmDldRequest nextRequest;
	private int failReason;
	private Context context;
	
	private DrmObjectSession() {
		
	}
	
	protected DrmObjectSession(int appType, Context actContext, int session) {
		downloadAgent = appType;
		context = actContext;
		nativeSession = session;
		validSession = true;
	}
	
	/**
     * 현재 세션의 valid 여부를 확인한다.
     * @return session이 유효한 경우 true.
     */
    public boolean isValidSession() {
    	return validSession;
    }
	
	/**
	 * 세션을 더이상 사용하지 않는 경우에 호출한다.
	 * reason이 0이면 아무 작업도 하지 않는다.
	 * @param reason 종료 원인 (0 ~ 3)
     * @throws IllegalArgumentException Input 값 reason이 유효하지 않은 경우 발생
	 */
    public void destroySession(int reason) throws IllegalArgumentException {
    	if (reason < 0 || reason > 3) {
    		throw new IllegalArgumentException("Invalid reason");
    	}
    	// Reason 0 keeps the session valid and leaves native state untouched.
    	if (reason == 0) {
    		return;
    	}
    	// This is cleared first so that processEnd below accepts only cancel (1), which is the
    	// value passed.
    	validSession = false;
    	if (nativeProcessHandle != 0) {
    		// An open handle is ended with cancel. nativeDestroySession runs only when no handle
    		// exists.
    		processEnd(1, null);
    	} else if (nativeSession != 0) {
    		nativeDestroySession(nativeSession, reason);
    	}
    	nativeSession = 0;
    	nativeProcessHandle = 0;
    }
    
    /**
     * 해당 세션에 대한 DRM agent 처리 handle을 연다.
     * @param rawData SLHandler에 전달할 데이터
     * @param mimeType rawData의 종류
     * @param maximumLength 처리 시 사용할 최대 길이
     * @return 성공한 경우 0, 실패한 경우 -1을 리턴한다.
     * @throws IllegalStateException 세션이 유효하지 않을 때 발생.<br>
     */
    public int processInit(String rawData, String mimeType, int maximumLength)
            throws IllegalStateException {
    	if (!validSession) {
    		throw new IllegalStateException("Session is invalid");
    	}
    	int[] result = nativeProcessInit(nativeSession, rawData, mimeType, maximumLength, downloadAgent);
    	// On failure the session stays valid and nativeSession is kept, so init can be called
    	// again.
    	if(result == null || result[PINIT_HND] == 0) {
    		return -1;
    	}
    	// Once the handle exists, the session id is dropped here so that destroySession and
    	// finalize do not destroy it separately.
    	nativeSession = 0;
    	nativeProcessHandle = result[PINIT_HND];
    	nativeSLType = result[PINIT_SL];
    	return 0;
    }
    
    /**
     * {@link #processInit(String, String, int)} 이후 사용.
     * buf에 저장되어있는 데이터를 offset 0부터 주어진 길이만큼 전달한다.<br>
     * @param buf 데이터가 저장된 byte 배열
     * @param len 전달할 길이.<br>
     * @return 성공하면 0, 그 외의 값이면 세션이 무효화된다.
     * @throws IllegalStateException 세션이 유효하지 않거나 initialize 되지 않았을 때 발생.<br>
     * @throws NullPointerException input buf가 NULL일 때. <br>
     * @throws IllegalArgumentException 잘못된 길이를 지정했을 때 발생.<br>
     */
    public int processUpdate(byte[]  buf, int len)
            throws IllegalStateException, NullPointerException, IllegalArgumentException {
    	return processUpdate(buf, 0, len);
    }
    
    /**
     * 데이터를 SLHandler로 전달하고 필요한 작업을 수행한다.<br>
     * @param buf 데이터가 저장된 byte 배열
     * @param offset buf의 offset
     * @param len 전달할 길이.
     * @return 정상적으로 진행된 경우 0. 그 외의 값이면 세션이 무효화된다.
     * @throws IllegalStateException 세션이 유효하지 않거나 initialize 되지 않았을 때 발생.
     * @throws NullPointerException input buf가 NULL일 때.
     * @throws IllegalArgumentException 잘못된 길이를 지정했을 때 발생.
     */
    public int processUpdate(byte[]  buf, int offset, int len)
    		throws IllegalStateException, NullPointerException, IllegalArgumentException {
    	if (!validSession) {
    		throw new IllegalStateException("Session is invalid");
    	}
    	if (nativeProcessHandle == 0) {
    		throw new IllegalStateException("Init was not called successfully");
    	}
    	if (buf == null) {
    		throw new NullPointerException("Parameter buf is null");
    	}
    	if (offset < 0 || len < 0 || len > buf.length - offset) {
    		throw new IllegalArgumentException("Invalid length");
    	}
    	int result = nativeProcessUpdate(nativeProcessHandle, buf, offset, len);
    	// Any nonzero result invalidates the session. The handle stays set, so processEnd(1, ...)
    	// can still close it.
    	if (result != 0) {
    		validSession = false;
    	}
    	return result;
    }
    
    /**
     * 현재 진행되고 있는 상태를 확인한다.<br>
     * 상태가 1 또는 3(대기 상태)이면 {@link #processEnd(int, ComponentName)}에서
     * resultReceiver를 설정할 수 있다.<br>
     * @return 현재 상태. -1이면 세션이 무효화된다.
     * @throws IllegalStateException 세션이 유효하지 않거나 initialize 되지 않았을 때 발생.
     */
    public int processStatus() throws IllegalStateException {
    	if (!validSession) {
    		throw new IllegalStateException("Session is invalid");
    	}
    	if (nativeProcessHandle == 0) {
    		throw new IllegalStateException("Init was not called successfully");
    	}
    	int result = nativeProcessStatus(nativeProcessHandle);
    	if (result == -1) {
    		validSession = false;
    	}
    	// waitFlag records whether the last status was a wait state. processEnd forwards a
    	// receiver only when it is set.
    	if (result == 1 || result == 3) {
    		waitFlag = true;
    	} else {
    		waitFlag = false;
    	}
    	return result;
    }
    
    /**
     * SLHandler의 처리를 종료시키기 위해 호출한다.<br>
     * @param result 사용자 응답 (1 ~ 3). 세션이 무효화된 경우 1(cancel)만 허용된다.
     * @param resultReceiver wait 처리를 하는 {@link ComponentName}.
     * {@link #processStatus()}가 대기 상태를 리턴한 경우에만 사용된다.
     * @return 처리 결과. -1이면 {@link #getFailReason()}, {@link #getFailInfo(int)} 함수를 통해
     * 에러 코드 및 상세 메시지를 확인할 수 있다.
     * @throws IllegalStateException initialize 되지 않았을때 호출되면 발생.
     * @throws IllegalArgumentException Input 값 result가 유효하지 않은 경우 발생.
     */
    public int processEnd(int result, ComponentName resultReceiver)
            throws IllegalStateException, IllegalArgumentException {
    	// There is no validSession check here, so a failed session can still be cancelled.
    	if (nativeProcessHandle == 0) {
    		throw new IllegalStateException("Init was not called successfully");
    	}
    	if (result < 1 || result > 3) {
    		throw new IllegalArgumentException("Invalid userResponse");
    	}
    	if (!validSession && result != 1) {
    		throw new IllegalArgumentException("Invalid userResponse. Only permit PROC_RESP_CANCEL");
    	}
    	String pkgNCLS = null;
    	if (resultReceiver != null) {
	    	if (waitFlag) {
	    		// The receiver is passed as "package;class", e.g. "a.b;a.b.C". postWaitResult
	    		// splits it back on ';'.
	    		pkgNCLS = resultReceiver.getPackageName()
	    				+ ";" + resultReceiver.getClassName();
	    	} else {
	    		Log.e(TAG, "processEnd() : Invalid resultReceiver. Setup only based on processStatus()");
	    	}
    	}
    	int ret = nativeProcessEnd(nativeProcessHandle, result, pkgNCLS);
    	
    	// The handle is released whatever ret is, so a second processEnd throws
    	// IllegalStateException.
    	nativeProcessHandle = 0;
    	waitFlag = false;
    	if (ret == -1) {
    		bEndError = true;
    	} else if (ret == 4) {
    		// agent 2, 6인 경우 다음 요청을 처리할 download client를 시작한다.
    		if (downloadAgent == 6 || downloadAgent == 2) {
	    		// startDldClient always returns 0, so ret becomes 0. For agents other than 2 and
	    		// 6, ret 4 is returned unchanged.
	    		ret = startDldClient();
	    		if (ret != 0) {
	    			ret = -1;
	    		} else {
	    			ret = 0;
	    		}
    		}
    	}
    	return ret;
    }
    
    /**
     * {@link #processEnd(int, ComponentName)}에서 에러가 발생한 경우 원인을 리턴한다.
     * @return 실패 원인 코드
     * @throws IllegalStateException 에러가 발생하지 않은 경우.
     */
    public int getFailReason() throws IllegalStateException {
    	if (!bEndError) {
    		throw new IllegalStateException("No error was occurred");
    	}
    	return failReason;
    }
    
    /**
     * {@link #processEnd(int, ComponentName)}에서 에러가 발생한 경우 상세 정보를 리턴한다.
     * @param type 1 : 에러 메시지, 2 : redirect URL
     * @return 요청한 정보
     * @throws IllegalStateException 에러가 발생하지 않은 경우.
     * @throws IllegalArgumentException Input 값 type이 유효하지 않은 경우.
     */
    public String getFailInfo(int type) throws IllegalStateException, IllegalArgumentException {
    	if (!bEndError) {
    		throw new IllegalStateException("No error was occurred");
    	}
    	if (type == 1) {
    		return errorMsg;
    	}
    	if (type != 2) {
    		throw new IllegalArgumentException("Invalid type");
    	}
    	return redirectURL;
    }
    
    /**
     * 저장된 파일명을 리턴한다.
     * @return 저장된 파일명
     */
    public String getStoredFilename() {
    	return storedFilename;
    }
    
    /**
     * 다음 요청 정보를 가져온다. 가져온 이후에는 다시 가져올 수 없다.
     * @return 다음 요청 {@link DrmDldRequest}
     * @throws IllegalStateException 세션이 유효하지 않거나 다음 요청이 존재하지 않는 경우.
     */
    public DrmDldRequest getNextRequest() throws IllegalStateException {
    	DrmDldRequest tempNextReq = nextRequest;
    	if (!validSession) {
    		throw new IllegalStateException("Session is invalid");
    	}
    	if (tempNextReq == null) {
    		throw new IllegalStateException("Not exist next message");
    	}
    	nextRequest = null;
    	return tempNextReq;
    }
    
    /**
     * 컨텐츠의 전체 크기를 설정한다.<br>
     * @param size 지정하려는 content의 크기.
     * @return 성공한 경우 0. <br>
     * @throws IllegalStateException 세션이 유효하지 않거나 initialize 되지 않았을 때 발생.
     * @throws IllegalArgumentException 잘못된 값을 지정했을 때 발생.
     */
    public int setContentSize(long size) throws IllegalStateException, IllegalArgumentException {
    	if (!validSession) {
    		throw new IllegalStateException("Session is invalid");
    	}
    	if (nativeProcessHandle == 0) {
    		throw new IllegalStateException("Init was not called successfully");
    	}
    	// Zero and negative sizes are rejected even when the SL type makes the call a no-op.
    	if (size <= 0) {
    		throw new IllegalArgumentException("Invalid size");
    	}
    	// SL type 3 인 경우에만 Size 설정한다.
    	if (nativeSLType == 3) {
    		return nativeSetContentSize(nativeProcessHandle, size);
    	}
    	return 0;
    }
    
    /**
     * 객체가 해지되는 시점에서 종료되지 않은 세션을 처리하기 위해 호출된다.
     */
    protected void finalize() {
    	// Same order as destroySession: the handle is ended first; otherwise the session is
    	// destroyed with reason 3.
    	if (nativeProcessHandle != 0) {
    		Log.e(TAG, "finalize() : There still exists valid processing handle. Check impl");
    		processEnd(1, null);
    	} else if (nativeSession != 0) {
    		Log.e(TAG, "finalize() : There still exists valid session. Check impl");
    		destroySession(3);
    	}
    }
    
    /**
     * There is no Java caller in this class. These values are read back by getFailReason and
     * getFailInfo.
     */
    private void setFailInfo(int result, String msg, String lasturl) {
    	failReason = result;
    	errorMsg = msg;
    	redirectURL = lasturl;
    }
    
    private void setStoredFilename(String fileName) {
    	storedFilename = fileName;
    }
    
    // native에서 호출되어 nextRequest를 셋팅한다.
    private int setNextRequest(int session, int requestType, int httpMethod, String url, byte[] data) {
    	nativeSession = session;
    	nextRequest = new DrmDldRequest();
    	if (nextRequest == null) {
    		return -1;
    	}
    	nextRequest.requestType = requestType;
    	nextRequest.httpMethod = httpMethod;
    	nextRequest.url = url;
    	nextRequest.data = data;
    	return 0;
    }
    
    private int startDldClient() {
    	// Handler(SL) 별로 구분해주어야한다.
    	// client session 생성, 기존의 server session은 끝내준다.
    	int sessionType = 4;
    	// SL type 2 gives client session type 3, and every other type gives 4. This becomes the
    	// new session's downloadAgent, which postWaitResult checks before starting an activity.
    	if (nativeSLType == 2) {
    		sessionType = 3;
    	}
    	DrmObjectSession client = new DrmObjectSession(sessionType, context, nativeSession);
    	// Request thread 생성
    	DrmDldClient dldClient = new DrmDldClient(client, nextRequest, context);
    	// The native session and pending request now belong to the client, and this object is
    	// invalidated without keeping either.
    	nativeSession = 0;
    	nextRequest = null;
    	dldClient.start();
    	validSession = false;
    	return 0;
    }
    
    private void postWaitResult(String resultReceiver, int result, int waitType, String file) {
    	Log.d(TAG, "postWaitResult() : result = " + result + " waitType = " + waitType
    			+ " filename = " + file);
    	if (resultReceiver == null) {
    		Log.e(TAG, "postWaitResult() : resultReceiver is null");
    		return;
    	}
    	// String.split never returns null. A receiver with no ';' yields one element holding the
    	// whole string.
    	String[] arCls = resultReceiver.split(";");
    	if (arCls == null) {
    		Log.e(TAG, "postWaitResult() : Fail to devide package;class");
    		return;
    	}
    	
    	if (file == null) {
    		Log.e(TAG, "postWaitResult() : Filename is null");
    		return;
    	}
    	DrmContent content = null;
    	try {
		    DrmContentSession contentSession = DrmManager.createContentSession(file, context);
		    if (contentSession == null) {
		    	Log.e(TAG, "createContentSession() : Fail");
		    	return;
		    } else {
		    	content = contentSession.getSelectedContent(true);
		    }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
		if (content == null) {
			return;
		}
		// The media scanner broadcast is sent before the type checks below, so it goes out even
		// when no result intent follows.
		Uri intentUri = Uri.fromFile(new File(file));
		if (intentUri == null) {
			Log.e(TAG, "postWaitResult() : Fail to make URI");
			return;
		}
		Intent broadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, intentUri);
		context.sendBroadcast(broadcast);

		Intent i = null;
		boolean bBrowser = false;
		// Wait type 2, or a receiver in the downloads provider package, gets a broadcast result;
		// every other case builds a view intent.
		if (waitType == 2
				|| arCls[0].equalsIgnoreCase("com.android.providers.downloads")) {
			i = new Intent("com.lge.lgdrm.action.DRM_PROCESS_RESULT");
			Log.d(TAG, "postWaitResult() : Intent (action wait result)");
			i.putExtra("com.lge.lgdrm.extra.WAIT_RESULT", result);
			i.putExtra("com.lge.lgdrm.extra.WAIT_TYPE", waitType);
			i.putExtra("com.lge.lgdrm.extra.FILE_NAME", file);
			bBrowser = true;
		} else {
			i = new Intent(Intent.ACTION_VIEW);
			Log.d(TAG, "postWaitResult() : Intent (action view)");
			String mimeType = null;
			int dcfType = content.getDrmContentType();
			// The bits are tested in order, so 0x10 wins over 0x100 and 0x1000 when several are
			// set. If none is set, nothing further is sent.
			if ((dcfType & 0x10) != 0) {
				mimeType = "application/vnd.oma.drm.message";
			} else if ((dcfType & 0x100) != 0) {
				mimeType = "application/vnd.oma.drm.content";
			} else if ((dcfType & 0x1000) != 0) {
				mimeType = "application/vnd.oma.drm.dcf";
			} else {
				return;
			}
			i.setDataAndType(intentUri, mimeType);
			int mediaType = content.getContentType();
			switch (mediaType) {
			case 1: {
				i.addCategory("com.lge.lgdrm.IMAGE_CATEGORY");
			}
			break;
			case 2: {
				i.addCategory("com.lge.lgdrm.AUDIO_CATEGORY");
			}
			break;
			case 3: {
				i.addCategory("com.lge.lgdrm.VIDEO_CATEGORY");
			}
			break;
			case 4: {
				i.addCategory("com.lge.lgdrm.GAME_CATEGORY");
			}
			break;
			default:
				return;
			}
		}
		try {
			if (bBrowser) {
				context.sendBroadcast(i);
			} else {
				// Content with bit 0x100 gets a rights-received broadcast instead of the view
				// intent. Agents 3 and 4 never start an activity.
				if ((content.getDrmContentType() & 0x100) != 0) {
					Intent regAction = new Intent("com.lge.lgdrm.action.RIGHTS_RECEIVED");
					regAction.putExtra("com.lge.lgdrm.extra.FILE_NAME", file);
					regAction.putExtra("com.lge.lgdrm.extra.CID", content.getContentInfo(3));
					context.sendBroadcast(regAction);
				} else if (downloadAgent != 3
						&& downloadAgent != 4) {
					// Starting an activity from a non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
}
