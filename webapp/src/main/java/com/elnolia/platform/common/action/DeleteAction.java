/*
 * Generic delete action. It stores BUSINESS_TYPE in verifyParameters, then calls that service's
 * executeDel through ActionUtil.execute. Errors are returned as JSON {"result": error text}, with
 * a default message when none is set.
 */
package com.elnolia.platform.common.action;

import com.alibaba.fastjson.JSONObject;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * 删除操作动作通用类
 */
public class DeleteAction extends ActionImp{
	
	private String serviceStr = null;
	private HttpServletRequest request;
	
	@Override
	protected int verifyParameters(ActionContext ac) throws Exception {
		request = ac.getHttpRequest();
		serviceStr = request.getParameter("BUSINESS_TYPE");
		ac.setStringValue("BUSINESS_TYPE", serviceStr);
		return 1;
	}

	@Override
	protected void doException(ActionContext ac, Exception e) {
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
		// The method name is fixed, so delete requests always invoke executeDel and do not read
		// BIZMETHODNAME.
		return ActionUtil.execute(ac, serviceStr, "executeDel");
	}

}
