/*
 * Reads BUSINESS_TYPE from the request, looks up a class name for it with PropertiesUtil, creates
 * that class by reflection as a BusinessServices and runs its executeInit. The result is stored in
 * the context and returned. verifyParameters has to run before performExecute, because it fills
 * the request and businessType fields that performExecute reads. Multipart requests are first
 * wrapped by FileRequestHandler, so their form fields can be read with getParameter. Any exception
 * is answered with a JSON object whose "result" holds the error text.
 */
package com.elnolia.platform.common.action;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.fileupload.FileRequestHandler;
import com.elnolia.platform.common.services.BusinessServices;
import com.elnolia.platform.util.PropertiesUtil;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统业务初始化Action<br>
 * 根据BUSINESS_TYPE找到对应的业务类并调用其executeInit方法
 */
public class WebSiteInitAction extends ActionImp {

    /**
     * Set in verifyParameters and read in performExecute on the same instance.
     */
    private String businessType = null;
    /**
     * Looked up only while empty, so once filled it is reused by later calls on this instance.
     */
    private String className = null;
    private HttpServletRequest request;

    protected int verifyParameters(ActionContext ac) throws Exception {
        request = ac.getHttpRequest();
        
		// 根据判断请求类型是否是包含文件的请求,true包含,false不包含
        boolean isFileUpLoadRequest =
            request.getContentType() != null && request.getContentType().toLowerCase().startsWith("multipart");
        if (isFileUpLoadRequest) { // 如果是文件上传请求
            // From here on request is the proxy, and the business service gets it too.
            request = FileRequestHandler.fileParse(ac.getHttpRequest()); // 将请求中的文件和参数进行转换,生成代理类,已实现替换原类一切方法的功能
        }
        businessType = request.getParameter("BUSINESS_TYPE");
        ac.setStringValue("BUSINESS_TYPE", businessType);
        // Always returns 1, so no request is rejected at this step.
        return 1;
    }

    protected void doException(ActionContext ac, Exception e) {
        // Falls back to a generic message when no error text was set, giving e.g.
        // {"result":"业务操作失败"}.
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
        if (StringIsNullOrEmpty(className)) {
            // businessType is the property key; if nothing comes back, the check below ends the
            // call with 0.
            className = PropertiesUtil.getValue(businessType);
        }
        if (StringIsNullOrEmpty(className)) {
            logger.error("业务类型没有传入");
            ac.setErrorContext("业务类型没有传入");
            ac.setStringValue("MESSAGE", "参数错误.");
            return 0;
        }
        logger.debug("业务类businessServices执行:" + className + ", 方法: executeInit");
        Class cls = Class.forName(className);
        // The class needs a public no-arg constructor and must implement BusinessServices;
        // otherwise the reflection or cast exception propagates to doException.
        BusinessServices businessServices = (BusinessServices) cls.newInstance();
        businessServices.setRequest(request);
        businessServices.setOperateLog(operateLog);
        businessServices.setMethName("executeInit");
        int result = businessServices.executeInit(ac);
        ac.setIntValue("result", result);
        return result;
    }

}
