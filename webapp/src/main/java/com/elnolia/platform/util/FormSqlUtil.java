/*
 * Builds SQL condition fragments, each starting with " AND ", from a request parameter that lists
 * search fields and a record that holds their values. getSelectedQuerySql splits the parameter
 * into field/type pairs and concatenates what switchType returns for each pair.
 */
package com.elnolia.platform.util;

import com.elnolia.platform.common.CONVERTSQL;
import com.elnolia.platform.common.StringUtil;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;

import org.apache.commons.lang.StringUtils;

public final class FormSqlUtil {
	
	/**
	 *根据请求中的查询字段配置拼装where条件
	 * @param ac
	 * @param po 查询条件的值
	 */
	public static String getSelectedQuerySql(ActionContext ac,DBDYPO po){
		StringBuilder sb = new StringBuilder();
		//QUERY_FLAG=NAME,TEXT;VALUE,TEXT;SEX,SELECT;BIRTHDATE,DATE;
		String queryFlag = ac.getHttpRequest().getParameter("QUERY_FLAG");
		if(StringUtils.isNotBlank(queryFlag)){
			// Every ';'-separated item must contain a comma or the index-1 lookup throws. A
			// trailing empty item is dropped by split.
			for(String item : queryFlag.split(";")){
				String fieldName = item.split(",")[0];
				String inputType = item.split(",")[1];
				sb.append(switchType(fieldName, inputType, po));
			}
		}
		return sb.toString();
	}
	
	private static String switchType(String fieldName,String inputType,DBDYPO po){
		/**
		 * 1.inputType有三种TEXT，SELECT，DATE
		 * 2.po里面的inputValue可能都为空，需要判断是否为空
		 */
		//字段名来自请求参数，只接受列名格式
		if(fieldName==null||!fieldName.matches("[A-Za-z0-9_.]+")){
			return "";
		}
		//TEXT
		if("TEXT".equals(inputType)
				&&!StringUtil.isNullOrEmpty(po.get(fieldName))){
			// For example, NAME,TEXT with NAME=li gives " AND NAME LIKE '%li%'", while an empty
			// value adds nothing.
			return " AND "+fieldName+" LIKE '%"+escapeSql(po.get(fieldName))+"%'";
		}else if("SELECT".equals(inputType)
				&&!StringUtil.isNullOrEmpty(po.get(fieldName))){
			return " AND "+fieldName+" = '"+escapeSql(po.get(fieldName))+"'";
		}else if("DATE".equals(inputType)){
			String start = fieldName+"_START";
			String end = fieldName+"_END";
			return 
				CONVERTSQL.greatThanDateSQL(fieldName, po.get(start)==null?"":po.get(start).toString())
				+CONVERTSQL.lessThanDateSQL(fieldName, po.get(end)==null?"":po.get(end).toString());
		}else{
			return "";
		}
		
	}

	//转义字符串常量中的单引号
	private static String escapeSql(Object value){
		// Doubles single quotes so a value stays inside its literal; for example, it's becomes
		// it''s.
		return String.valueOf(value).replace("'", "''");
	}

}
