/*
 * Saves a form: verifyParameters resolves BUSINESS_TYPE, parsing multipart bodies so that uploaded
 * files and fields arrive together. performExecute then calls that service's executeSave through
 * ActionUtil. Failures produce a JSON object whose result holds the error message.
 */
package com.elnolia.platform.common.action;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.fileupload.FileRequestHandler;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * 保存的Action，业务Service内必须以executeSave命名
 * 
 */
public class SaveAction extends ActionImp {
	private String serviceStr = null;
	
	/**
	 * After a multipart body is parsed this holds the wrapped request; only verifyParameters reads
	 * it.
	 */
	private HttpServletRequest request;

	/**
	 * 参数校验
	 */
	@Override
	protected int verifyParameters(ActionContext ac) throws Exception {
		request = ac.getHttpRequest();
		// The content-type test ignores case, so "Multipart/form-data" is wrapped too.
		if(request.getContentType()!=null && request.getContentType().toLowerCase().startsWith("multipart")){
			request = FileRequestHandler.fileParse(ac.getHttpRequest());
		}
		serviceStr = request.getParameter("BUSINESS_TYPE");
		ac.setStringValue("BUSINESS_TYPE", serviceStr);
		return 1;
	}

	/**
	 * 异常处理
	 */
	protected void doException(ActionContext ac, Exception e) {
		if (ac.getErrorContext() == null || "".equals(ac.getErrorContext())) {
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

	protected int performExecute(ActionContext ac) throws Exception {
		return ActionUtil.execute(ac, serviceStr, "executeSave");
	}

}
