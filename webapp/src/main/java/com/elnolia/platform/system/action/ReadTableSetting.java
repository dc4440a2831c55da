/*
 * Returns the current operator's saved rows-per-page value for the table named by logo, as JSON of
 * the form {"result": value}. It reads the cache key "opNo.logo" first and falls back to
 * ts_formtablesetting, caching any value found there. An empty string is returned when nothing is
 * stored.
 */
package com.elnolia.platform.system.action;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.bean.SysUserPO;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.common.services.BusinessServices;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

/**
 * 读取formtable表格状态
 * 从表ts_formtablesetting中读取保存的的表格状态信息,
 * 并将表格信息缓存至Cache
 *
 */
public class ReadTableSetting extends ActionImp
{

	public ReadTableSetting()
	{
	}

	@Override
	protected void doException(ActionContext arg0, Exception arg1) {
		
	}

	@Override
	protected int performExecute(ActionContext ac) throws Exception {
		String logo=ac.getHttpRequest().getParameter("logo");
		// The failure message is set up front; it only matters on the return 0 path taken when
		// logo is missing.
		ac.setStringValue("MESSAGE", "保存失败.");
		if(logo == null)
		{
			return 0;
		}
        SysUserPO myPo = ((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO();
        
        
		Object obj = CachedFactory.getCached().get(myPo.getOpNo()+"."+logo);
		JSONObject jobj = new JSONObject();
		if(obj==null)
        {
            // single quotes are doubled so the value stays inside its SQL string literal
            String sql = "SELECT SHOWROWS FROM ts_formtablesetting WHERE TABLELOGO='"+logo.replace("'", "''")+"' AND OPNO='"+myPo.getOpNo()+"'";
    		Object val = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql);
    		// A missing row is not cached, so later requests query the table again.
    		if(val==null)
    		{
    			jobj.put("result", "");
    		}else{
    			jobj.put("result", val.toString());
    			CachedFactory.getCached().add(myPo.getOpNo()+"."+logo,val.toString()); 
    		}
        }else{
        	jobj.put("result", obj.toString());
        }
		ac.getHttpResponse().getWriter().write(jobj.toString());
		// The JSON body is written straight to the response, and
		// BusinessServices.CONST_RESULT_AJAX is returned instead of 1.
		return BusinessServices.CONST_RESULT_AJAX;
	}

}
