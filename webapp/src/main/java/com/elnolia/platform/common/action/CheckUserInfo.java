/*
 * Validates the logged-in user before an action continues. It fails when the session user bean is
 * missing, when the login is registered to a different session id, or, in "cas" login mode, when
 * the SSO attributes deny app access or mark the account disabled. Each failure sets an error and
 * MUST_LOGOUT and returns 0; passing every check returns 1. Except for the missing-bean case,
 * failures also delete the cached session data keyed by the request's cookie.
 */
package com.elnolia.platform.common.action;

import com.elnolia.cas.validatenum.SsoAuth;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.util.SsoUtil;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.context.SessionDataContext;
import com.xmzy.framework.core.FrameworkConstant;
import com.xmzy.framework.exception.UserOperationException;
import com.xmzy.framework.service.MessageService;

import org.apache.commons.lang.StringUtils;

/**
 * 检测用户登录信息
 */
public class CheckUserInfo extends ActionImp {
	
	@Override
	protected void doException(ActionContext ac, Exception e) {
		// A UserOperationException records an error only for key USER_EC_0102. Any other exception
		// type is reported as USER_EC_0101.
		if(e instanceof UserOperationException) {
			UserOperationException ue = (UserOperationException) e;
			if (ue.getKey().equals("USER_EC_0102")) {
				ac.setErrorContext("USER_EC_0102", MessageService.getMessage("USER_EC_0102"), e);
			}
		} else {
			ac.setErrorContext("USER_EC_0101", MessageService.getMessage("USER_EC_0101"), e);
		}
	}

	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		logger.debug("Begin: 检查用户信息...");
		
		UserBean userpo = (UserBean) ac.getObjValue("SESSION_USER_BEAN");
		if(userpo==null){
			ac.setErrorContext("Session登录信息已过期。");
			// Here MUST_LOGOUT is "1", while the later failure paths set it to "yes".
			ac.setStringValue("MUST_LOGOUT", "1");
			return 0;
		}
		Object loginName = userpo.getSysUserPO().getOpNo();
		if (loginName != null&&StringUtils.isNotBlank(loginName.toString())){
			// The map is keyed by login name, and its entry carries a SESSION_ID. A mismatch with
			// this HTTP session means this login is registered to a different session.
			Object object = FrameworkConstant.getHmSessionId().get(loginName);
			if (object != null){
				DBDYPO p = (DBDYPO)object;
				if (!ac.getHttpSession().getId().equals(p.get("SESSION_ID"))) {
					ac.setStringValue("MESSAGE", "您已在其它地方登录，如果这不是您本人的操作，请立即修改密码.");
					ac.setErrorContext("您已在其它地方登录，如果这不是您本人的操作，请立即修改密码.");
					// Deleting the cache entry for this browser's cookie key drops its cached
					// session data, forcing a fresh login.
					CachedFactory.getCached().delete(SessionDataContext.getSessionKeyInCookie(ac.getHttpRequest()));
					ac.setStringValue("LOGIN_STATUS", "0");
					ac.setStringValue("MUST_LOGOUT", "yes");
					return 0;
				}
			}
		}
		
		//如果是用单点方式登陆的，则检测应用权限和账户是否被禁用
		if("cas".equals(FrameworkConstant.getLoginMode())){
			//判断是否拥有某应用的权限
			if(!SsoAuth.checkAppAuth(SsoUtil.getSsoAttribute(ac, "APP_CODE"))){
				ac.setStringValue("MESSAGE", "您没有访问该应用的权限，请联系管理员.");
				ac.setErrorContext("您没有访问该应用的权限，请联系管理员.");
				CachedFactory.getCached().delete(SessionDataContext.getSessionKeyInCookie(ac.getHttpRequest()));
				ac.setStringValue("MUST_LOGOUT", "yes");
				return 0;
			}
			//检测账户是否已被禁用
			if("0".equals(SsoUtil.getSsoAttribute(ac, "ENABLED"))){
				ac.setStringValue("MESSAGE", "您的账户已被禁用，请联系管理员.");
				ac.setErrorContext("您的账户已被禁用，请联系管理员.");
				CachedFactory.getCached().delete(SessionDataContext.getSessionKeyInCookie(ac.getHttpRequest()));
				ac.setObjValue("MESSAGE", "ok");
				ac.setStringValue("MUST_LOGOUT", "yes");
				return 0;
			}
		}
		
		// Outside "cas" mode, only the session checks above apply.
		return 1;
	}
	
}
