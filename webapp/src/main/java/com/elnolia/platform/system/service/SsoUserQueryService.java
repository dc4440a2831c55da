/*
 * Returns, as the AJAX message, the application info that a remote user web service reports for
 * one operator; the standard service entry points here all just return 0.
 */
package com.elnolia.platform.system.service;

import com.elnolia.platform.common.BaseConstants;
import com.elnolia.platform.common.services.BusinessServices;
import com.elnolia.platform.util.SessionUtil;
import com.elnolia.platform.util.WebServiceClient;
import com.xmzy.frameext.business.service.annotate.Service;
import com.xmzy.framework.context.ActionContext;

import org.apache.commons.lang.StringUtils;

/**
 * 统一登录用户信息服务
 */
@Service(name="platform.sso.user.query",description="统一登录用户信息")
public class SsoUserQueryService  extends BusinessServices{

	@Override
	public int init(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int query(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int save(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int delete(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int goTo(ActionContext ac) throws Exception {
		return 0;
	}

	@Override
	public int insertExportData(ActionContext ac) throws Exception {
		return 0;
	}
	/**
	 * 获取用户可访问的应用系统信息
	 * @param ac ActionContext
	 * @return int 88
	 * @throws Exception
	 */
	public int getUserApp(ActionContext ac) throws Exception{
		String opno = ac.getHttpRequest().getParameter("OPNO");
		// A missing or empty OPNO parameter falls back to the operator number held in the session.
		if(StringUtils.isEmpty(opno)){
			opno =  SessionUtil.getOpno(ac);
		}
		// The endpoint is the global value under key "9" with User.jws appended; the returned
		// string becomes the message unchanged.
		String resultStr = (String)WebServiceClient.invoke(BaseConstants.getGlobalValue(ac, "9") + "User.jws", "getUserAppInfo", new Object[]{opno});
		setMessage(ac, resultStr);
		return CONST_RESULT_AJAX;
	}
}
