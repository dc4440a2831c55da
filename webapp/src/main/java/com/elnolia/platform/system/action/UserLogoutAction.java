/*
 * Logs an operator out: clears the session user bean and the cached session data under both the
 * app-prefixed and the plain session key, sends a memsessionid cookie with a null value, and drops
 * the operator from the global session map. The CAS logout URL is built from the login URL chosen
 * for this host.
 */
package com.elnolia.platform.system.action;

import com.elnolia.platform.common.Constants;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.context.SessionDataContext;
import com.xmzy.framework.core.FrameworkConstant;

import javax.servlet.http.Cookie;

/**
 * 类说明：操作员注销.<br>
 */
public class UserLogoutAction extends ActionImp {

	@Override
	protected int verifyParameters( ActionContext ac ) throws Exception {
		return 1;
	}

	@Override
	protected void doException( ActionContext ac, Exception e ) {
	}

	@Override
	protected int performExecute( ActionContext ac ) throws Exception {

		/* 清空用户登录信息 */
		ac.setObjValue("SESSION_USER_BEAN", null);
		// 清除内存session缓存信息
		CachedFactory.getCached().deleteAll(FrameworkConstant.getAppCode() + "." + SessionDataContext.getSessionKeyInCookie(ac.getHttpRequest()));
		CachedFactory.getCached().deleteAll(SessionDataContext.getSessionKeyInCookie(ac.getHttpRequest()));
		
		// 清除cookie信息
		Cookie cookie = new Cookie("memsessionid", null); 
		ac.getHttpResponse().addCookie(cookie); 
		// 更新全局变量中session信息
		FrameworkConstant.getHmSessionId().remove(ac.getHttpSession().getAttribute("loginName"));
		// 设置退出信息
		ac.setObjValue("MESSAGE", "ok");
		ac.setStringValue("MUST_LOGOUT", "yes");
		
		// 马上注销（菜单切换用）
		ac.setStringValue("OUT_IMMEDIATE", "Y");
		// 根据登录地址生成注销地址
		String loginUrl = UserLoginUtil.getLoginUrl(ac);
		logger.error("************************************" + loginUrl);
		// replace swaps every occurrence of "login" in the URL.
		ac.setStringValue("LOGOUT_URL", loginUrl.replace("login", "logout"));
		ac.setStringValue("STATION_URL", ac.getHttpRequest().getParameter("STATION_URL"));
		String loginType = FrameworkConstant.getLoginMode();
		if(!"cas".equals(loginType)){
			// In cas mode the HTTP session stays valid; other modes invalidate it here.
			ac.getHttpRequest().getSession().invalidate();
		}
		return Constants.CONST_LOGOUT_RETVALUE;
	}
}
