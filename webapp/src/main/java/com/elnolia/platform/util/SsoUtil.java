/*
 * Reads one single-sign-on attribute from the map stored in the context under "ssoUserInfo" and
 * returns it as text, or null.
 */
package com.elnolia.platform.util;

import com.xmzy.framework.context.ActionContext;

import java.util.Map;

/**
 * 取单点登录用户属性.<br>
 * cas/localcas登录时，UserLoginUtil把CAS凭证的属性表放进上下文的"ssoUserInfo"中.
 */
public final class SsoUtil {

	/** 单点登录用户属性表在上下文中的名称 */
	public static final String SSO_USER_INFO = "ssoUserInfo";

	private SsoUtil() {
	}

	/**
	 * 函数说明：取单点登录用户的一个属性（OPNO、OPNAME、PERSON_ID、ORGCODE、APP_CODE、ENABLED、USERTYPE等）.<br>
	 * 
	 * @param ac ActionContext
	 * @param name 属性名
	 * @return 属性值的字符串形式；没有单点登录信息或没有该属性时返回null
	 */
	public static String getSsoAttribute(ActionContext ac, String name) {
		Object info = ac == null ? null : ac.getObjValue(SSO_USER_INFO);
		// instanceof rejects null and non-map values alike; a stored Integer 5 comes back as "5"
		// through toString().
		if (!(info instanceof Map)) {
			return null;
		}
		Object value = ((Map<?, ?>) info).get(name);
		return value == null ? null : value.toString();
	}
}
