/*
 * Generic entry action for business calls. verifyParameters reads BUSINESS_TYPE and BIZMETHODNAME
 * into fields, parsing multipart requests first so upload forms expose their parameters.
 * performExecute then uses those fields, so both must run on the same instance in that order.
 * Failures are written back as JSON {"result": error text}.
 */
package com.elnolia.platform.common.action;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.fileupload.FileRequestHandler;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.utils.StringUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 通用动作类,统筹调用方法事宜
 */
public class CommonAction extends ActionImp {
	
	private String serviceStr = null;
	private HttpServletRequest request;
	private String methodName = null;

	@Override
	protected int verifyParameters(ActionContext ac) throws Exception {
		request = ac.getHttpRequest();
		// The content type is matched case-insensitively, so "Multipart/form-data" is also parsed.
		if (request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart")) {
				request = FileRequestHandler.fileParse(ac.getHttpRequest());
		}
		serviceStr = request.getParameter("BUSINESS_TYPE");
		methodName = request.getParameter("BIZMETHODNAME");
		ac.setStringValue("BUSINESS_TYPE", serviceStr);
		// The result is preset to 0 before any service runs.
		ac.setIntValue("result", 0);
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception e) {
		// A missing or empty error context is replaced by a generic failure message, so the JSON
		// never carries null.
		if(ac.getErrorContext()==null||"".equals(ac.getErrorContext())){
			ac.setErrorContext("业务操作失败");  
		}
		JSONObject obj = new JSONObject();
		obj.put("result", ac.getErrorContext());
		try {
			ac.getHttpResponse().getWriter().write(obj.toString());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		if ( StringUtils.isEmpty(methodName))
			methodName = StringUtil.getServiceMethod(serviceStr);
		// The form is read-only when RESOURCE_AUTH is "read" in either the context or the raw
		// request parameter.
		if("read".equals(ac.getStringValue("RESOURCE_AUTH"))||"read".equals(ac.getHttpRequest().getParameter("RESOURCE_AUTH"))){
			ac.setStringValue("FORM_IS_READONLY", "true");
		}else{
			ac.setStringValue("FORM_IS_READONLY", "false");
		}
		return ActionUtil.execute(ac, serviceStr, methodName);
	}

}
