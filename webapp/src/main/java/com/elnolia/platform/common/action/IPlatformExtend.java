/*
 * Callbacks an extension implements, each called with the action context after a login or logout
 * succeeds.
 */
package com.elnolia.platform.common.action;

import com.xmzy.framework.context.ActionContext;

public interface IPlatformExtend {
	public int loginSuccess(ActionContext ac) throws Exception ;
	
	public int logoutSuccess(ActionContext ac);
}
