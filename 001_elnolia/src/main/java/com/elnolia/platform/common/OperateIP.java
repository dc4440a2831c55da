package com.elnolia.platform.common;

import javax.servlet.http.HttpServletRequest;

/**
 * 取客户端IP地址.
 */
public final class OperateIP {

	/** 代理服务器写入客户端地址的请求头，按顺序查找 */
	private static final String[] HEADERS = { "x-forwarded-for", "Proxy-Client-IP", "WL-Proxy-Client-IP" };

	private OperateIP() {
	}

	/**
	 * 函数说明：取客户端IP地址.<br>
	 * 依次查看请求头 x-forwarded-for、Proxy-Client-IP、WL-Proxy-Client-IP，取第一个非空且不是
	 * "unknown"的值；都没有时取request.getRemoteAddr()。值为逗号分隔的列表时（经过多级代理）取第一个.
	 * 
	 * @param request HttpServletRequest
	 * @return IP地址，request为null时返回null
	 */
	public static String getIpAddress(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String ip = null;
		for (String header : HEADERS) {
			ip = request.getHeader(header);
			if (isKnown(ip)) {
				break;
			}
		}
		if (!isKnown(ip)) {
			ip = request.getRemoteAddr();
		}
		if (ip != null && ip.indexOf(',') > -1) {
			ip = ip.substring(0, ip.indexOf(','));
		}
		return ip == null ? null : ip.trim();
	}

	private static boolean isKnown(String ip) {
		return ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim());
	}
}
