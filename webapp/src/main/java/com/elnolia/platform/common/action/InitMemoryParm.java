/*
 * Reloads or clears cached parameters selected by the PM code, which is taken from the request or,
 * failing that, from the context. doException is empty, so this class adds no error output.
 */
package com.elnolia.platform.common.action;

import com.elnolia.platform.common.BaseConstants;
import com.elnolia.platform.common.CodeNameConvert;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.core.FrameworkConstant;

/**
 * 重新加载内存参数的Action
 *
 */
public class InitMemoryParm extends ActionImp {

	protected void doException(ActionContext ac, Exception err) {
		
	}

	protected int performExecute(ActionContext ac) throws Exception {
		logger.debug("重新加载内存系统参数!!");
		String pm = ac.getHttpRequest().getParameter("PM");
		// The request parameter wins; the context value is used only when the parameter is missing
		// or empty.
		if(StringIsNullOrEmpty(pm)){
			pm = ac.getStringValue("PM");
		}
		if("1".equals(pm)){
			BaseConstants.initGlobalValue();
		}else if("2".equals(pm)){
			BaseConstants.initMoudleControl();
		}else if("3".equals(pm)){
			CodeNameConvert.clearAllCache();
		}else if("4".equals(pm)){
			// 不做处理
		}else if("5".equals(pm)){
			// Removes only the menu cache entry, while "all" below drops every entry stored under
			// this application's code.
			CachedFactory.getCached().delete("MENU_CACHED");
		}else if("all".equals(pm)){
			CachedFactory.getCached().deleteAll(FrameworkConstant.getAppCode());
		}else{
			// Unknown or absent codes reload the global values, the same as "1".
			BaseConstants.initGlobalValue();
		}
		return 1;
	}


}
