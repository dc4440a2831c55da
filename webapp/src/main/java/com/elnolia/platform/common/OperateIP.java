package com.elnolia.platform.common;

import javax.servlet.http.HttpServletRequest;

/**
 * 取客户端IP地址.
 */
public final class OperateIP {

	private OperateIP() {
	}

	/**
	 * 函数说明：取客户端IP地址（request.getRemoteAddr()）.<br>
	 * 
	 * @param request HttpServletRequest
	 * @return IP地址
	 */
	public static String getIpAddress(HttpServletRequest request) {
		// This is the direct peer address. No forwarding header is read, so behind a proxy it is
		// the proxy's address.
		return request.getRemoteAddr();
	}
}
