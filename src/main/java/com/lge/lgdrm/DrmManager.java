package com.lge.lgdrm;

import android.content.Context;

import java.util.HashMap;

/**
 * DRM 컨텐츠 판별, 세션 생성, DRM 데이터베이스 관리 등을 제공하는 클래스.
 *
 * 주어진 컨텐츠가 DRM 파일인지 판단하고,
 * DRM 엔진에서 컨텐츠 처리를 위해 사용해야 하는
 * 클래스들을 생성해 리턴한다.
 */
public final class DrmManager {
	protected native static boolean nativeAuthCaller();
	private native static int nativeIsDRM(String file);
	private native static int nativeGetContentBasicInfo(DrmContent dcf, String file, int appType);
	private native static int nativeGetObjectDrmType(byte[] objectBuf);
	private native static String nativeGetObjectMediaMimeType(byte[] objectBuf);
	private native static String nativeGetObjectInfo(int type, byte[] objectBuf);
	private native static int nativeManageDatabase(int op);
	private native static boolean nativeIsSupportedExtension(int type, String ext);
	private native static void nativeSetDebugOptions(int debugLevel, int c1, int c2);
	private native static int[] nativeGetSupportedAgent();
	private native static String nativeGetAgentInformation(int type);
	
	/**
	 * Cache of extensions already accepted by the native check. The key is the lower-cased
	 * extension with its leading dot, and the value is the app type it was stored under. Entries
	 * are only ever added here, never removed.
	 */
	private static HashMap<String, Integer> sSLExtMap;
	
	static {
		// Every native method above is bound from this library, so it must load before any of them
		// is called.
		System.loadLibrary("lgdrm_jni");
		sSLExtMap = new HashMap<String, Integer>();
	}
	
	private DrmManager() {
		
	}
	
	/**
	 * 주어진 컨텐츠가 DRM 파일인지 확인한다.
	 * @param file 확인할 컨텐츠가 저장되어 있는 파일의 fullpath
	 * @return DRM 타입. non-DRM 컨텐츠이거나 DRM이 비활성화된 경우 0.
	 * @throws NullPointerException Input 값 file이 NULL인 경우 발생한다.
	 */
	public static int isDRM(String file) throws NullPointerException {
		// With DRM disabled, each public entry returns a neutral value (0, null, false or -1)
		// before checking its arguments, so null input does not throw in that case.
		if (!Drm.LGDRM) {
			return 0;
		}
		if (file == null) {
			throw new NullPointerException("Parameter filename is null");
		}
		return nativeIsDRM(file);
	}
	
    /**
     * DRM 컨텐츠를 열고, 컨텐츠에 대한 정보를 포함한 {@link DrmContentSession}객체를 생산한다.<br>
     * {@link DrmContentSession#getSelectedContent(boolean)}를 호출하여
     * {@link DrmContent}객체를 얻을 수 있다.<br>
     * @param file 확인할 DRM 컨텐츠가 저장된 파일의 fullpath
     * @param actContext {@link DrmContentSession}을 사용할 {@link Context} 객체.
     * @return 호출이 성공했을 경우 {@link DrmContentSession}객체.
     * 실패한 경우에는 null값을 리턴한다.
     * @throws com.lge.lgdrm.DrmException 내부적 에러로 인해 호출이 실패한 경우 발생.
     * @throws NullPointerException Input 값 중 file이 NULL인 경우 발생.
     */
    public static DrmContentSession createContentSession(String file, Context actContext)
            throws DrmException, NullPointerException {
    	if (!Drm.LGDRM) {
    		return null;
    	}
    	if (file == null) {
    		throw new NullPointerException("Parameter filename is null");
    	}
    	// The content starts with zero fields and is filled in place by the native call. Any
    	// nonzero return yields null rather than an exception.
    	DrmContent dcf = new DrmContent(file, 0, 0);
    	int ret = nativeGetContentBasicInfo(dcf, file, 0);
    	if (ret != 0) {
    		return null;
    	}
    	return new DrmContentSession(dcf, actContext);
    }
    
    /**
     * DRM 컨텐츠를 열고, {@link DrmContentManager}객체를 생산한다.<br>
     * @param file 확인할 DRM 컨텐츠가 저장된 파일의 fullpath
     * @return file이 DRM content인 경우 {@link DrmContentManager}객체.
     * @throws com.lge.lgdrm.DrmException DRM 컨텐츠가 아닌 경우 발생.
     * @throws NullPointerException Input 값 중 file이 NULL인 경우 발생.
     */
    public static DrmContentManager createContentManager(String file)
            throws DrmException, NullPointerException {
    	if (!Drm.LGDRM) {
    		return null;
    	}
    	if (file == null) {
    		throw new NullPointerException("Parameter filename is null");
    	}
    	// Here a type of 0 means plain content, and it is reported by throwing rather than by
    	// returning null as createContentSession does.
    	int drmType = nativeIsDRM(file);
    	if (drmType == 0) {
    		throw new DrmException("Not DRM protected content");
    	}
    	
    	return new DrmContentManager(file, drmType);
    }

    /**
     * 주어진 DRM linked data(Rights, Installation, Trigger, etc..) content가
     * 어떤 DRM 형식인지 확인한다.
     * @param objectBuf DRM linked data의 content가 저장되어 있는 buffer
     * @return DRM 형식. DRM이 비활성화된 경우 0.
     * @throws NullPointerException Input 값 objectBuf가 NULL인 경우 발생한다.
     */
    public static int getObjectDrmType(byte[] objectBuf) throws NullPointerException {
    	if (!Drm.LGDRM) {
    		return 0;
    	}
    	if (objectBuf == null) {
    		throw new NullPointerException("Parameter buf is null");
    	}
    	return nativeGetObjectDrmType(objectBuf);
    }

    /**
     * DRM linked data(Rights, Installation, Trigger, etc..)의 media type을 획득한다.
     * @param objectBuf DRM linked data의 content가 저장되어 있는 buffer
     * @return media mime type
     * @throws com.lge.lgdrm.DrmException DRM linked data가 아닌 경우 발생한다.
     * @throws NullPointerException Input 값 objectBuf가 NULL인 경우 발생한다.
     */
    public static String getObjectMediaMimeType(byte[] objectBuf)
            throws DrmException, NullPointerException {
    	if (!Drm.LGDRM) {
    		return null;
    	}
    	if (objectBuf == null) {
    		throw new NullPointerException("Parameter buf is null");
    	}
    	return nativeGetObjectMediaMimeType(objectBuf);
    }

    /**
     * DRM linked data(Rights, Installation, Trigger, etc..)의 info를 획득할수 있다.
     * @param type Info의 type (1 또는 2)
     * @param objectBuf DRM linked data의 content가 저장되어 있는 buffer
     * @return type에 해당하는 정보
     * @throws com.lge.lgdrm.DrmException error from DRM Agent
     * @throws NullPointerException Input 값 objectBuf가 NULL인 경우 발생한다.
     * @throws IllegalArgumentException Invalid parameter type
     */
    public static String getObjectInfo(int type, byte[] objectBuf)
            throws DrmException, NullPointerException, IllegalArgumentException {
    	if (!Drm.LGDRM) {
    		return null;
    	}
    	// The type is checked before the buffer, so an out-of-range type throws
    	// IllegalArgumentException even when the buffer is also null.
    	if (type < 1 || type > 2) {
    		throw new IllegalArgumentException("Invalid type");
    	}
    	if (objectBuf == null) {
    		throw new NullPointerException("Parameter buf is null");
    	}
    	return nativeGetObjectInfo(type, objectBuf);
    }

    /**
     * DRM download protocol을 위한 세션을 생성한다.
     * @param agentType Input 값 agentType의 종류 (1 ~ 6).
     * @param actContext 세션을 사용할 {@link Context}
     * @return 성공적으로 생성되었을 경우 {@link DrmObjectSession}객체를 리턴한다. <br>
     * @throws NullPointerException Input 값 actContext가 NULL인 경우 발생한다. <br>
     * @throws IllegalArgumentException Input 값 agentType이 유효하지 않은 경우 발생한다. <br>
     */
    public static DrmObjectSession createObjectSession(int agentType, Context actContext)
            throws NullPointerException, IllegalArgumentException {
    	if (!Drm.LGDRM) {
    		return null;
    	}
    	if (actContext == null) {
    		throw new NullPointerException("context is null");
    	}
    	// Only 1 to 6 are accepted here, while isSupportedAgent accepts up to 10. The new session
    	// starts with native session 0.
    	if (agentType < 1 || agentType > 6) {
    		throw new IllegalArgumentException("Invalid appType");
    	}
    	return new DrmObjectSession(agentType, actContext, 0);
    }

    /**
     * DRM 데이터베이스를 관리한다.
     * @param op DB 수행할 작업의 종류 (0 ~ 10)
     * @return 수행 결과
     * @throws SecurityException 호출 권한이 없는 경우 발생.<br>
     * @throws IllegalArgumentException Input 값 op가 유효하지 않은 경우 발생.<br>
     */
    public static int manageDatabase(int op) throws SecurityException, IllegalArgumentException {
    	// Permission is checked before op, so a caller without permission gets SecurityException
    	// even for an invalid op.
    	if (!Drm.LGDRM) {
    		return -1;
    	} else if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
    	if (op < 0 || op > 10) {
    		throw new IllegalArgumentException("Invalid operation");
    	}
    	return nativeManageDatabase(op);
    }
    
    /**
     * 현재 단말에서 DRM 엔진이 지원하는 DRM agent의 정보를 확인한다.
     * @return 단말에서 지원되는 agent의 type을 integer array의 형태로 리턴한다.
     * {@link DrmManager#isSupportedAgent(int)}함수와 같이 사용한다.
     * @throws SecurityException 호출 권한이 없는 경우 발생.<br>
     */
    public static int[] getSupportedAgent() throws SecurityException {
    	if (!Drm.LGDRM) {
    		return null;
    	} else if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
    	return nativeGetSupportedAgent();
    }
    
    /**
     * 특정 agent type이 현재 단말에서 지원가능한 agent인지 여부를 확인한다.
     * {@link DrmManager#getSupportedAgent()} 함수와 같이 사용한다.
     * @param agentType 확인할 agent type
     * @return true if supported
     * @throws SecurityException 호출 권한이 없는 경우 발생.<br>
     * @throws IllegalArgumentException Input 값 agentType이 유효하지 않은 경우 발생. <br>
     */
    public static boolean isSupportedAgent(int agentType)
    		throws SecurityException, IllegalArgumentException {
    	// The range check runs before getSupportedAgent, so an invalid type throws even with DRM
    	// disabled. For a valid type with DRM disabled, the list is null and the result is false.
    	if (agentType < 1 || agentType >= 11) {
    		throw new IllegalArgumentException("Invalid agentType");
    	}
    	int[] agentList = getSupportedAgent();
    	if (agentList == null) {
    		return false;
    	}
    	for (int i = 0; i < agentList.length; i++) {
    		if (agentList[i] == agentType) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * DRM 엔진이 지원하는 agent의 정보를 확인한다.
     * @param setting 정보의 종류 (0 또는 1)
     * @return Agent Information
     * @throws SecurityException 호출 권한이 없는 경우 발생.<br>
     * @throws IllegalArgumentException Input 값 setting이 유효하지 않은 경우 발생. <br>
     */
    public static String getAgentInformation(int setting)
            throws SecurityException, IllegalArgumentException {
    	if (!Drm.LGDRM) {
    		return null;
    	} else if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
    	if (setting < 0 || setting > 1) {
    		throw new IllegalArgumentException("Invalid type");
    	}
    	return nativeGetAgentInformation(setting);
    }

    /**
     * 주어진 확장자가 해당 app type에서 지원되는지 확인한다.
     * @param appType 확인할 app type.
     * @param file file fullpath
     * @param ext String filename extension to check. filename 대신 확장자명을 넣어도 된다.
     * @return 주어진 filename 또는 ext가 해당 app type을 지원하는
     * 확장자를 가지고 있는지 반환한다.
     * @throws NullPointerException Input 값 중 file과 ext가 둘다 NULL인 경우 발생.<br>
     */
    public static boolean isSupportedExtension(int appType, String file, String ext)
            throws NullPointerException {
    	if (!Drm.LGDRM) {
    		return false;
    	}
    	// At least one of file and ext is required. When file is non-null, the given ext is
    	// ignored and derived from file instead.
    	if (file == null && ext == null) {
    		throw new NullPointerException("parameter is null");
    	}
    	if (file != null) {
	    	// The extension keeps its leading dot, e.g. "/a/b.Song.DCF" gives ".dcf". A passed ext
	    	// must also include the dot to match the cases below.
	    	int exPos = file.lastIndexOf(".");
	    	
	    	// 확장자가 없는 사용할 수 없는 파일
	    	if (exPos < 0) {
	    		return false;
	    	}
	    	ext = file.substring(exPos).toLowerCase();
    	} else {
    		ext = ext.toLowerCase();
    	}
    	
    	int typeFor = 0;
    	// For app types 1, 2, 9, 10 and 5, 7, only the listed extensions can pass, and typeFor
    	// picks the type to cache under. Any other app type goes to the cache and native check
    	// with typeFor 0.
    	switch (appType) {
    	case 1:
    	case 2:
    	case 9:
    	case 10:
    		if (ext.equals(".dm") || ext.equals(".dcf")) {
    			typeFor = 1;
    		} else if (ext.equals(".odf") || ext.equals(".o4a")
    				|| ext.equals(".o4v") || ext.equals(".o4i")) {
    			typeFor = 2;
    		} else {
    			return false;
    		}
    		break;
    	case 5:
    	case 7:
    		if (ext.equals(".wma") || ext.equals(".wmv")) {
    			typeFor = 5;
    		} else if (ext.equals(".eny") || ext.equals(".pya") || ext.equals(".pyv")) {
    			typeFor = 7;
    		} else {
    			return false;
    		}
    		break;
    	default:
    		break;
    	}
    	
    	// A matching cache hit decides the result without calling native code. A hit stored under
    	// an unrelated type falls through to the native check.
    	Integer extInteg;
    	synchronized (sSLExtMap) {
    		extInteg = sSLExtMap.get(ext);
    	}
    	if (extInteg != null) {
    		int appTypeInteg = extInteg.intValue();
    		if (appTypeInteg == appType) {
    			return true;
    		}
    		// type 2는 type 1로 캐시된 확장자도, type 7은 type 5로 캐시된 확장자도 허용한다.
    		if (appType == 2 && appTypeInteg == 1) {
    			return true;
    		}
    		if (appType == 7 && appTypeInteg == 5) {
    			return true;
    		}
    	}
    	if (nativeIsSupportedExtension(appType, ext)) {
    		synchronized (sSLExtMap) {
    		if (typeFor != 0) {
    			// The extension is stored under typeFor when that is set. For example, ".dm"
    			// accepted for app type 9 is stored as 1, so later queries for type 1 or 2 are
    			// answered from the cache.
    			sSLExtMap.put(ext, typeFor);
    		} else {
    			sSLExtMap.put(ext, appType);
    		}
    		}
    		return true;
    	}

    	return false;
    }
	
    /**
     * DRM 라이브러리의 디버그 옵션을 설정한다.
     * @hide
     */
	public static void setDebugOptions(int debugOp, int debugOp1, int debugOp2)
			throws SecurityException {
		if (!Drm.LGDRM) {
    		return;
    	} else if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		nativeSetDebugOptions(debugOp, debugOp1, debugOp2);
	}
	
	/**
	 * 항상 0을 리턴한다.
	 * @hide
	 */
	public static long getLastError() {
		return 0;
	}
}
