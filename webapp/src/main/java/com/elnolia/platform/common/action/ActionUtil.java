/*
 * Shared helpers for actions. execute resolves a service name to a registered ServiceBean, refuses
 * disabled modules, creates a fresh BusinessServices object, gives it the request and method name,
 * and calls that method by reflection with the ActionContext. It returns the method's result as an
 * int. The other helpers read the session user bean or copy request parameters into the context.
 */
package com.elnolia.platform.common.action;

import com.elnolia.platform.common.bean.SysUserPO;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.common.services.BusinessServices;
import com.xmzy.frameext.business.service.ServiceBean;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.core.FrameworkConstant;
import com.xmzy.framework.log.LogService;
import com.xmzy.framework.log.Logger;
import com.xmzy.framework.service.MessageService;
import com.xmzy.framework.utils.StringUtil;

import java.lang.reflect.Method;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;

/**
 * 动作匹配工具类
 */
public final class ActionUtil {
	
	private static Logger logger = LogService.newInstance().getLogger(ActionUtil.class.getName());
	
	private ActionUtil() {
	}

	public static int execute(ActionContext ac, String serviceStr, String methodName) throws Exception {
		Object serviceObj = null;
		String serviceName = null;
		// An empty serviceStr leaves serviceName null, so the error text ends in "null".
		if (StringUtils.isNotEmpty(serviceStr)) {
			serviceName = StringUtil.getServiceName(serviceStr);
			serviceObj = FrameworkConstant.getServiceMap().get(serviceName);
		}
		// The error context and MESSAGE are set before throwing so the caller's doException can
		// report them.
		if (serviceObj == null) {
			ac.setErrorContext("没有找到相应的服务类:" + serviceName);
			ac.setStringValue("MESSAGE", "没有找到相应的服务类.");
			throw new Exception("没有找到相应的服务类:" + serviceName);
		}
		if (serviceObj != null) {
			ServiceBean serviceBean = (ServiceBean) serviceObj;
			if (serviceBean != null) {
				//是否启用
				if (!serviceBean.isEnabled()) {
					ac.setErrorContext("<" + serviceBean.getDescript() + ">模块被停用");
					ac.setStringValue("MESSAGE", serviceBean.getDescript() + "模块被停用");
					throw new Exception("<" + serviceBean.getDescript() + ">模块被停用");
				}
				// A new instance is created on each call, so no state on the business object
				// carries over between requests.
				BusinessServices businessServices = (BusinessServices) serviceBean.getClassBean().getCls()
						.newInstance();
				businessServices.setRequest(ac.getHttpRequest());
				businessServices.setMethName(methodName);
				logger.debug("业务类businessServices执行:" + serviceBean.getClassBean().getCls().getName() + ", 方法: "
						+ methodName);
				// The target must be a public method taking exactly one ActionContext. Otherwise
				// getMethod throws NoSuchMethodException.
				Method method = serviceBean.getClassBean().getCls().getMethod(methodName, ActionContext.class);
				// The return value is parsed from its toString. An Integer 1 gives 1, a null
				// return throws NullPointerException, and non-numeric text throws
				// NumberFormatException.
				int result = Integer.parseInt(method.invoke(businessServices, ac).toString());
				// 更新服务调用次数
				serviceBean.setVisitTime(serviceBean.getVisitTime() + 1L);
				MessageService.printStrInDevMode(ac.getStringValue("FORMNAME"));
				MessageService.printStrInDevMode(serviceBean.getClassBean().getCls().getName() + "." + methodName);
				return result;
			}
		}
		return 0;
	}
	
	public String getEmployeeCode(ActionContext ac){
		// This requires SESSION_USER_BEAN in the context; without it the cast chain throws
		// NullPointerException.
		return ((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO().getEmployeeCode();
	}

	/** 根据当前登陆用户获取用户PO */
	public SysUserPO getSysUserPO(ActionContext ac) {
		return ((UserBean) ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO();
	}
	
	protected void setRequestToActionContext(ActionContext ac){
		Enumeration e = ac.getHttpRequest().getParameterNames();
        while(e.hasMoreElements()){
            String name = (String)e.nextElement();
			String[] paramValues = ac.getHttpRequest().getParameterValues(name);
            if (paramValues != null ) {
				// A parameter with one value is stored as a String; one with several values is
				// stored as the String[] under the same name.
				if (1 == paramValues.length)
                    ac.setStringValue(name, paramValues[0]);
				else
                    ac.setObjValue(name, paramValues);
            }
        }
	}
	

}
