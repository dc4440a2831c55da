package com.elnolia.platform.util;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

/**
 * 调用webservice（SOAP RPC，Axis 1.4），做法同com.elnolia.platform.common.bean.ServiceClient.
 */
public final class WebServiceClient {

	private WebServiceClient() {
	}

	/**
	 * 函数说明：调用webservice的一个方法.<br>
	 * 操作名的命名空间为服务地址；参数依次命名为in0、in1…，都按xsd:string发送（非字符串参数取其
	 * toString()，null原样发送）；返回值按xsd:string接收.<br>
	 * 例：invoke(param9 + "User.jws", "updatePassword", new Object[]{opno, pwd, oldPwd}).
	 * 
	 * @param url 服务地址
	 * @param method 方法名
	 * @param args 参数，可为null
	 * @return 服务返回值（String）
	 * @throws Exception 地址错误、连接失败或服务返回SOAP Fault时
	 */
	public static Object invoke(String url, String method, Object[] args) throws Exception {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(new URL(url));
		call.setOperationName(new QName(url, method));

		// Null args sends a call with no parameters, the same as an empty array.
		int n = args == null ? 0 : args.length;
		Object[] params = new Object[n];
		for (int i = 0; i < n; i++) {
			call.addParameter("in" + i, XMLType.XSD_STRING, ParameterMode.IN);
			// Each value must be a String or null to match the xsd:string type declared for it
			// above.
			params[i] = (args[i] == null || args[i] instanceof String) ? args[i] : args[i].toString();
		}
		call.setReturnType(XMLType.XSD_STRING);

		return call.invoke(params);
	}
}
