package com.lge.lgdrm;

/**
 * DRM 처리 중 발생하는 checked exception.
 *
 * 주어진 컨텐츠가 DRM 보호 컨텐츠가 아니거나 DRM Agent 내부 에러로 호출이 실패한 경우 발생한다.
 */
public class DrmException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message 에러 내용
	 */
	public DrmException(String message) {
		super(message);
	}
}
