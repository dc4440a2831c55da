/*
 * Request and code-conversion helpers for form actions. param2Json turns request parameters into a
 * JSON array of name/value pairs. code2Name registers code-to-name conversion on a
 * BusinessServices for every template field whose TB_FIELD row names a data source.
 */
package com.elnolia.platform.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.CodeNameConvert;
import com.elnolia.platform.common.StringUtil;
import com.elnolia.platform.common.services.BusinessServices;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;

import java.util.Enumeration;
import java.util.List;

public final class FormUtil {
	
	/**
	 * Each parameter except TMP, action and BUSINESS_TYPE becomes {"name":…,"value":…};
	 * getParameter gives the first value of a repeated parameter.
	 */
	public static final JSONArray param2Json(ActionContext ac) {
        JSONArray array=new JSONArray();
		Enumeration<String> e = ac.getHttpRequest().getParameterNames();
        while (e.hasMoreElements()) {
        	String name=e.nextElement();
        	if(!"TMP".equals(name) && !"action".equals(name) && !"BUSINESS_TYPE".equals(name)){
        		JSONObject obj = new JSONObject();
        		obj.put("name", name);
        		obj.put("value", ac.getHttpRequest().getParameter(name));
        		array.add(obj);
        	}
        }
        return array;
    }
	
	public static final void code2Name(BusinessServices bs,ActionContext ac,String tableName,String modelName,String modelType,String cached) {
    	List<DBDYPO> poList =FormParseFacade.getTplItemList(ac.getConnection(), tableName, modelName, modelType, false); 
  	    
  	    // Queries TB_FIELD once per template field on the action's connection; a null or empty
  	    // DATASOURCE skips that field.
  	    for(DBDYPO p : poList){
  	    	String fieldName = p.get("FLDNAME").toString();
  	    	String sql = new StringBuilder("select DATASOURCE from tb_field where tbltype='").append(escapeSql(tableName)).append("' and fldname='").append(escapeSql(fieldName)).append("'").toString();
  	    	Object obj = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql);
  	    	if(!StringUtil.isNullOrEmpty(obj)){
  	    		// The cached data is looked up with the caller's cached key and the field name.
  	    		bs.addNameCodeConvert(fieldName, CodeNameConvert.getCachedData(cached, fieldName), "U");
  	    	}
  	    }
    }
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
