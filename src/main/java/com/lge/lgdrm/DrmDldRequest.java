package com.lge.lgdrm;

/**
 * DRM download 요청 하나를 담는 객체.
 *
 * native에서 호출되는 setNextRequest(DrmObjectSession, DrmContentSession)가 채우고
 * DrmDldClient가 읽어 HTTP transaction을 수행한다.
 */
public final class DrmDldRequest {
	/**
	 * 요청 종류. 1은 ROAP, 4~9는 SOAP action이다.
	 */
	int requestType;
	/**
	 * HTTP method. 16이면 GET, 그 외에는 POST.
	 */
	int httpMethod;
	/**
	 * 요청을 보낼 URL.
	 */
	String url;
	/**
	 * POST body. POST 요청에서는 null이 아니어야 한다.
	 */
	byte[] data;

	DrmDldRequest() {

	}
}
