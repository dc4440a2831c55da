/*
 * Reads the logged-in operator from an ActionContext. getSysUserPO fetches the session UserBean
 * and unwraps its SysUserPO. The public getters return null when the context, the bean or the
 * record is missing.
 */
package com.elnolia.platform.util;

import com.elnolia.platform.common.bean.SysUserPO;
import com.elnolia.platform.common.bean.UserBean;
import com.xmzy.framework.context.ActionContext;

/**
 * 从会话中的登录用户（SESSION_USER_BEAN）取操作员信息.
 */
public final class SessionUtil {

	/** 登录用户在会话中的属性名 */
	public static final String SESSION_USER_BEAN = "SESSION_USER_BEAN";

	private SessionUtil() {
	}

	/**
	 * 函数说明：取当前登录操作员号.<br>
	 * 
	 * @param ac ActionContext
	 * @return 操作员号，没有登录时返回null
	 */
	public static String getOpno(ActionContext ac) {
		SysUserPO po = getSysUserPO(ac);
		return po == null ? null : po.getOpNo();
	}

	/**
	 * 函数说明：取当前登录操作员名称.<br>
	 * 
	 * @param ac ActionContext
	 * @return 操作员名称，没有登录时返回null
	 */
	public static String getOpName(ActionContext ac) {
		SysUserPO po = getSysUserPO(ac);
		return po == null ? null : po.getOpName();
	}

	private static SysUserPO getSysUserPO(ActionContext ac) {
		Object bean = ac == null ? null : ac.getObjValue(SESSION_USER_BEAN);
		// The instanceof check covers both a missing attribute (null) and an object of another
		// type, and both mean nobody is logged in.
		if (!(bean instanceof UserBean)) {
			return null;
		}
		return ((UserBean) bean).getSysUserPO();
	}
}
