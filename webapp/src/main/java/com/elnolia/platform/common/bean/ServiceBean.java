/*
 * Holds the settings for one SOAP call made by ServiceClient: the endpoint URL, the namespace, the
 * method name and the parameter names separated by "/". It also holds the argument values, keyed
 * by position starting at 1. The parameter count is derived from the name string whenever that
 * string is set, through the four-argument constructor or setParameterkey.
 */
package com.elnolia.platform.common.bean;

import java.util.HashMap;

public class ServiceBean {

	/**
	 * A single static map shared by every instance.
	 */
	public static HashMap hmServiceMap = new HashMap();

	private String id;
	private String appCode;
	
	
	
	/**
	 * webservice的调用地址
	 */
	private String url;
	
	/**
	 * Namespace URI, used for the operation name, for every parameter name and as the prefix of
	 * the SOAPAction.
	 */
	private String QName;
	
	/**
	 * 调用的方法名
	 */
	private String methodName;
	/**
	 * 构造要传入的参数map
	 */
	private HashMap<Integer, Object> hm;

	/**
	 * 对应要传入参数的key
	 */
	private String Parameterkey;

	/**
	 *参数的个数
	 */
	private Integer ParameterNum;

	
	/**
	 * Leaves hm null, so addParameter throws NullPointerException until setHm is called.
	 */
	public ServiceBean() {

	}

	public ServiceBean(String s_url, String s_methodName, String s_Parameter,
			String s_qname) {
		
		this.Parameterkey = s_Parameter;
		this.url = s_url;
		this.methodName = s_methodName;
		hm = new HashMap<Integer, Object>();
		// Count equals the number of "/" separated names, e.g. "a/b/c" gives 3 and "ss" gives 1; a
		// null string throws.
		this.ParameterNum = s_Parameter.split("/").length;
		this.QName = s_qname;
	}

	/**
	 * Keys must be 1-based, because ServiceClient reads position i from key i+1.
	 */
	public void addParameter(Integer key, Object value) {
		
		hm.put(key, value);

	}

	public HashMap<Integer, Object> getHm() {
		return hm;
	}

	public void setHm(HashMap<Integer, Object> hm) {
		this.hm = hm;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getParameterkey() {
		return Parameterkey;
	}

	public void setParameterkey(String parameterkey) {
		Parameterkey = parameterkey;
		// Recomputed so the count keeps matching the names.
		ParameterNum = parameterkey.split("/").length;
	}

	public Integer getParameterNum() {
		return ParameterNum;
	}


	public String getQName() {
		return QName;
	}

	public void setQName(String s_qname) {
		QName = s_qname;
	}
	
	/**
	 * webservice的调用地址
	 */
	public String getUrl() {
		return url;
	}
	public void setUrl(String s_url) {
		url = s_url;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	
	public String getAppCode() {
		return appCode;
	}
	
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
}
