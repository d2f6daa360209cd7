package com.lge.lgdrm;

/**
 * DRM Right 파일에 대한 정보를 담고 있는 객체.
 *
 * 이 클래스는 주어진 DRM 컨텐츠에 대한 Right 파일의 정보를 가져오기 위해 사용된다.
 */
public final class DrmRight {
	private native int nativeGetRightInfo(String file, int startPos, int index, int appType);
	private native int nativeManageMetering(String mid, boolean enable);
	private native boolean nativeCheckMetering(String mid);
	private static native String nativeGetRegistrationCode();
	private static native int nativeGetKeyByCID(String cid, byte[] key, byte[] authSeed);
	private static native void nativeSetRandomSample();
	
	private static final String TAG = "DrmRight";
	
	private String mid;
	private String filename;
	private boolean unlimited;
	private boolean metering;
	private String useLeft;
	private String validFor;
	private String count;
	private String dateTime;
	private String interval;
	private String timedCount;
	private String accumulated;
	private String individual;
	private String system;
	private int index;
	private int permission;
	private int previewContent;
	
	private DrmRight() {
		
	}
	
	/**
	 * 주어진 {@link DrmContent}로 생성된다.
	 * @param dcf 이 DRM Right 정보를 확인하려는 {@link DrmContent}객체.
	 */
	protected DrmRight(DrmContent dcf) {
		// These values are copied once at creation, so later changes to the fields of dcf are not
		// seen here.
		filename = dcf.filename;
		index = dcf.index;
		previewContent = dcf.previewContent;
		permission = dcf.permisson;
	}
	
	/**
	 * CID값을 전달하고 이에 맞는 key값을 획득한다.
	 * @param cid {@link DrmContent}의 CID값.
	 * @param key 키를 저장할 byte 배열. 최소 16 bytes.
	 * @param authSeed auth value를 저장할 byte 배열. 최소 16 bytes.
	 * @return 처리 결과. DRM이 비활성화된 경우 -1.
	 * @throws SecurityException 호출 권한이 없는 경우 발생.<br>
	 * @throws NullPointerException Input 값 중 cid, key 또는 authSeed가 NULL인 경우 발생.<br>
	 * @throws IllegalArgumentException Input 값 중 key 또는 authSeed의 길이가 유효하지 않은 경우 발생.
	 */
	public static int getKeyByCID(String cid, byte[] key, byte[] authSeed)
            throws SecurityException, NullPointerException, IllegalArgumentException {
		if (!Drm.LGDRM) {
    		return -1;
    	} else if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		if (cid == null) {
			throw new NullPointerException("cid is null");
		}
		if (key == null || authSeed == null) {
			throw new NullPointerException("one of the key is null");
		}
		if (key.length < 16) {
			throw new IllegalArgumentException("encKey length is invalid");
		}
		if (authSeed.length < 16) {
			throw new IllegalArgumentException("authSeed length is invalid");
		}
		return nativeGetKeyByCID(cid, key, authSeed);
	}
	
	/**
	 * Random sample을 설정한다.
	 * @throws SecurityException 호출 권한이 없는 경우 발생.<br>
	 */
	public static void setRandomSample() throws SecurityException {
		if (!Drm.LGDRM) {
    		return;
    	} else if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		nativeSetRandomSample();
	}
	
	/**
	 * Registration code를 획득한다.
	 * @return registration code
	 * @throws SecurityException 호출 권한이 없는 경우 발생.<br>
	 */
	public static String getRegistrationCode() throws SecurityException {
		if (!Drm.LGDRM) {
    		return null;
    	} else if (!DrmManager.nativeAuthCaller()) {
			throw new SecurityException("Need proper permission to access drm");
		}
		return nativeGetRegistrationCode();
	}
	
	/**
	 * 이 Right 정보가 valid한지 여부를 확인한다.
	 * @return True if available
	 */
	public boolean isValidRight() {
		// setRightInfo has no Java caller here, so the fields change only from native code or
		// through the reset below. useLeft and validFor are not reset.
		if (nativeGetRightInfo(filename, index, previewContent, permission) != 0) {
			unlimited = false;
			metering = false;
			count = null;
			dateTime = null;
			interval = null;
			timedCount = null;
			accumulated = null;
			individual = null;
			system = null;
			mid = null;
			return false;
		}
		return true;
	}
	
	/**
	 * 이 객체를 가져올 때 사용한 {@link DrmContent}의 사용에 제약이
	 * 존재하지 않는다면 true를 리턴한다.
	 * @return True if no constraint
	 */
	public boolean isUnlimited() {
		return unlimited;
	}
	
	/**
	 * 이 객체를 가져올 때 사용한 {@link DrmContent}의 permission을 리턴한다.
	 * @return permission
	 */
	public int getPermission() {
		return permission;
	}
	
	/**
	 * 이 객체에 대한 간단한 정보를 리턴한다.
	 * @param summaryType Get하고자 하는 정보의 종류
	 * <ul>
	 * <li>1 : valid_info</li>
	 * <li>2 : uselft_info</li>
	 * </ul>
	 * @return 요청하는 summaryType에 대한 정보가 리턴된다.
	 * @throws IllegalArgumentException Input 값 summaryType이 유효하지 않은 경우 발생.<br>
	 */
	public String getSummaryInfo(int summaryType) throws IllegalArgumentException {
		switch (summaryType) {
		case 1:
			return validFor;
		case 2:
			return useLeft;
		}
		throw new IllegalArgumentException("Invalid type");
	}
	
	/**
	 * Unlimited가 아닌 object의 경우 get한다.
	 * @return 제약 type이 현재 이 Right 객체에 존재한다면 리턴된다.
	 * {@link #getConstraint(int)}를 호출하여 정보를 획득할 수 있다.
	 */
	public int[] getConstraintList() {
		if (unlimited) {
			return null;
		}
		// Types are added in the fixed order 1 to 7, e.g. count and interval set gives {1, 3}.
		// Null is returned instead of an empty array when nothing is set.
		int i = 0;
		int[] a = new int[8];
		if (count != null) {
			a[i++] = 1;
		}
		if (dateTime != null) {
			a[i++] = 2;
		}
		if (interval != null) {
			a[i++] = 3;
		}
		if (timedCount != null) {
			a[i++] = 4;
		}
		if (accumulated != null) {
			a[i++] = 5;
		}
		if (individual != null) {
			a[i++] = 6;
		}
		if (system != null) {
			a[i++] = 7;
		}
		if (i == 0) {
			return null;
		}
		int[] ret = new int[i];
		System.arraycopy(a, 0, ret, 0, i);
		return ret;
	}
	
	/**
	 * Un limited가 아닌 object의 경우 get한다.
	 * @param type Object의 제약 type
	 * <ul>
	 * <li>1 : count</li>
	 * <li>2 : datetime</li>
	 * <li>3 : interval</li>
	 * <li>4 : timed count</li>
	 * <li>5 : accumulated</li>
	 * <li>6 : individual</li>
	 * <li>7 : system</li>
	 * </ul>
	 * @return 요청하는 제약 type에 대한 정보가 리턴된다.
	 * @throws IllegalArgumentException Input 값 type이 유효하지 않은 경우 발생.<br>
	 */
	public String getConstraint(int type) throws IllegalArgumentException {
		// When unlimited, this returns null before validating the type, so an invalid type does
		// not throw.
		if (unlimited) {
			return null;
		}
		switch (type) {
		case 1:
			return count;
		case 2:
			return dateTime;
		case 3:
			return interval;
		case 4:
			return timedCount;
		case 5:
			return accumulated;
		case 6:
			return individual;
		case 7:
			return system;
		}
		throw new IllegalArgumentException("Invalid type");
	}
	
	/**
	 * 이 Right 객체가 metering right인지 확인한다.
	 * @return True if metering
	 */
	public boolean isMeteringRight() {
		return metering;
	}
	
	/**
	 * Metering을 enable 시킨다.
	 * @return 처리 결과
	 */
	public int enableMetering() {
		// mid is set only by setRightInfo. It is null before that, and again after a failed
		// isValidRight.
		return nativeManageMetering(mid, true);
	}
	
	/**
	 * Metering을 disable 시킨다.
	 * @return 처리 결과
	 */
	public int disableMetering() {
		return nativeManageMetering(mid, false);
	}
	
	/**
	 * Metering이 enable 되어 있는지 확인한다.
	 * @return Metering enable true/false
	 */
	public boolean isMeteringEnabled() {
		return nativeCheckMetering(mid);
	}
	
	/**
	 * Only filename and index are compared; preview and permission are ignored.
	 */
	protected boolean isMatched(DrmContent dcf) {
		if (filename.compareTo(dcf.filename) != 0) {
			return false;
		}
		if (index != dcf.index) {
			return false;
		}
		return true;
	}
	
	private void setRightInfo(boolean unlimited, boolean metering, String useLeftInfo,
			String validInfo, String constCnt, String constDateTime, String constInterval,
			String constTimedCount, String constAccumulated, String constIndividual,
			String constSystem, String lt_mid) {
		this.unlimited = unlimited;
		useLeft = useLeftInfo;
		validFor = validInfo;
		count = constCnt;
		dateTime = constDateTime;
		interval = constInterval;
		timedCount = constTimedCount;
		accumulated = constAccumulated;
		individual = constIndividual;
		system = constSystem;
		this.metering = metering;
		mid = lt_mid;
	}
}
