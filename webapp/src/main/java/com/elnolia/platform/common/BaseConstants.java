/*
 * Resolves system parameters by id through OpBase, caching non-blank values in a shared map and
 * expanding {id} placeholders with other parameters' values. Module entry counters live in a
 * second shared map. The synchronized methods guard both maps, and the init methods clear them so
 * that later lookups reload values or restart counting. Request helpers derive page size and page
 * number, falling back to context and parameter values.
 */
package com.elnolia.platform.common;

import com.elnolia.platform.system.OpBase;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class BaseConstants {
	/**
	 * Caches resolved values by parameter id; blank values are never stored, so they are fetched
	 * again on each call.
	 */
	public static HashMap<String,String> global_hm=new HashMap<String,String>();
	public static HashMap<String,Integer> moudle_control_hm=new HashMap<String,Integer>();
	public static synchronized void initGlobalValue(){
		global_hm.clear();
	}
	public static synchronized void initMoudleControl(){
		moudle_control_hm.clear();
	}
	
	public static String getGlobalValue(String paramId,String defaultValue){
		String value = getGlobalValue(paramId);
		if(value != null && !value.equals("")){
			return value;
		}else{
			return defaultValue;
		}
	}
	
	public static synchronized String getGlobalValue(String paramId){
		if(global_hm.get(paramId)==null){
			OpBase opbase=new OpBase(true);
			String cValue=opbase.getParamValueByNo(paramId);
			if(StringUtils.isNotBlank(cValue)){
				cValue = replaceAllParam(cValue);
				global_hm.put(paramId, cValue);
			}
			
			return cValue;
		}else{
			return global_hm.get(paramId);
		}
	}
	/**
	 * 动态的初始化参数
	 * 将{xx}做替换
	 */
	private static String replaceAllParam(String value) {
		String[] params = getParam(value);
		if(params == null || params.length <= 0){
			return value;
		}else{
			for(String param:params){
				String paramNum = param.replace("{", "").replace("}", "");
				// Each placeholder is resolved through getGlobalValue, so nested placeholders
				// expand and are cached too: with 101 set to "host", "{101}/path" becomes
				// "host/path".
				value = value.replace(param, getGlobalValue(paramNum));
			}
		}
		return value;
 }
	/**
	 * 获取所有参数编号
	 */
	private static String[] getParam(String value) {
		List<String> list = new ArrayList<String>();
		// Matches word characters in braces and keeps the braces, so "{12}/x{AB}" yields "{12}"
		// and "{AB}".
		Pattern pattern = Pattern.compile("\\{\\w+\\}", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(value);
		while (matcher.find()) {
			list.add(matcher.group());
		}
		return list.toArray(new String[0]);
	}
	
	public static String getGlobalValue(ActionContext ac,String paramId){
			// Reads the parameter fresh on each call, bypassing the cache, and only uses it when
			// exactly one row comes back; otherwise the result is empty.
			OpBase opbase=new OpBase(true);
			DBDYPO[] param = opbase.getParamByNo(paramId);
			if(param != null && param.length == 1){
				//参数内容按空格分隔，按登录入口的序号取值，只有一项时取该项
				String value = (String) param[0].get("CVALUE");	
				String remark = (String) param[0].get("REMARK");
				if(StringUtils.isNotBlank(remark) && "split".equals(remark)){
					String loginUrlIndex = (String) ac.getObjValue("LoginUrlIndex");
					if(StringUtils.isNotBlank(loginUrlIndex)){
						if(StringUtils.isNotBlank(value)){
							// With index "1", "a b c" gives "b"; a single token is used whatever
							// the index.
							String[] v = value.split(" ");
							if(v != null){
								if(v.length == 1){
									value = v[0];
								}else{
									value = v[Integer.valueOf(loginUrlIndex)];
								}
							}
						}
					}
				}
				//动态的初始化参数
				value =  replaceAllParam(value);
				return value;
			}else{
				return "";
			}
	}

	public static synchronized Integer getMoudleControlIfEnter(String MoudleName){
		Integer n=Integer.valueOf(getGlobalValue("500"));

		// The first call for a module records 1 and returns 0. Later calls return 1 once the count
		// exceeds n; otherwise they add one and return 0. With n = 2, calls one to three return 0
		// and the fourth returns 1.
		if(moudle_control_hm.get(MoudleName)==null){
			setMoudleControlNumber(MoudleName,1);
			return 0;
		}
		if(n<moudle_control_hm.get(MoudleName)){
			return 1;
		}else{
			setMoudleControlNumber(MoudleName,1);
			return 0;
		}
	}
	public static synchronized void setMoudleControlNumber(String MoudleName,Integer n){
		// A new module always starts at 1 whatever n is; only existing counts are increased by n.
		if(moudle_control_hm.get(MoudleName)==null){
			moudle_control_hm.put(MoudleName, 1);
		}else{
			Integer j=moudle_control_hm.get(MoudleName);
			j=j+n;
			moudle_control_hm.put(MoudleName, j);
		}
	}

	public static int getQueryPageSize(ActionContext ac) {
		String pageSize = ac.getHttpRequest().getParameter("rows");
		// Falls back from the request's rows parameter to the context's rows value, then to a
		// constant or system parameter.
		if (StringUtil.StringIsNullOrEmpty(pageSize) || !StringUtil.isValidateInteger(pageSize)) {
			pageSize =ac.getStringValue("rows");
		}
		if (StringUtil.StringIsNullOrEmpty(pageSize) || !StringUtil.isValidateInteger(pageSize)) {
			//获取系统常量，无数据库连接时取默认值
			if(ac.getConnection()==null){
				pageSize = Constants.CONST_SYS_PAGESIZE;
			}else{
				pageSize = getGlobalValue(Constants.PARA_SYS_PAGESIZE+"", Constants.CONST_SYS_PAGESIZE);
			}
		}
		return Integer.valueOf(pageSize);
	}
	
	public static int getQueryPageNumber(ActionContext ac) {
		String pageNumber = ac.getHttpRequest().getParameter("page");
		if (StringUtil.StringIsNullOrEmpty(pageNumber) || !StringUtil.isValidateInteger(pageNumber)) {
			pageNumber = "1";
		}
		return Integer.parseInt(pageNumber);
	}
	
		
}
