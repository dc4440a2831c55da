/*
 * Sends one Apache Axis SOAP call built from a ServiceBean and returns the raw result of invoke.
 * Every parameter is declared as xsd:string, and the return type is xsd:string as well. main shows
 * a call with a single parameter.
 */
package com.elnolia.platform.common.bean;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

public class ServiceClient {

	public static Object getWebServiceResult(ServiceBean bean) throws Exception {
		String endpoint =bean.getUrl(); //调用webserveice服务的地址
		Service service = new Service();
		Call call = (Call)service.createCall();
		call.setTargetEndpointAddress(new URL(endpoint));
		//设置被调用的方法名
		// QName(namespaceG，methodName)
		// methodName为方法名
		call.setOperationName(new QName(bean.getQName(), bean.getMethodName()));
		//不指定编码风格
		call.setEncodingStyle(null);
		
		// Positions with no value in hm stay null and are sent as null.
		Object[] arr_o = new Object[bean.getParameterNum()];
		

		for (int i = 0; i < bean.getParameterNum(); i++) {
			//设置参数name，和参数类型-类型为java.lang.String
			// QName(namespaceG，name)
			// name参数名   XSD_STRING每次调研webservice参数的类型，后期需调整
			call.addParameter(new QName(bean.getQName(), bean.getParameterkey().split("/")[i]),
					XMLType.XSD_STRING,ParameterMode.IN);
			// For example, bean.addParameter(1, x) fills arr_o[0].
			arr_o[i] = bean.getHm().get(i+1);

		}

		call.setReturnType(XMLType.XSD_STRING);
			// 设置是否使用方法的soapAction
			// soapAction为命名空间加方法名
		call.setUseSOAPAction(true);

		// Namespace and method name are joined with no separator, so the namespace string must
		// already end the way the service expects.
		call.setSOAPActionURI(bean.getQName()+bean.getMethodName());

		Object info = null;
		
		info = call.invoke(arr_o);

		return info;
	}
	 
	public static void main(String[] args) throws Exception {

		ServiceBean bean = new ServiceBean("http://203.0.113.120/demo/services/DCodeService", "GetDCodeFormCategoryNo",
				"ss", "http://webapp.example/");
		
		String xmlString = "<Root><Request  Cno=\"\"/></Root>";
		bean.addParameter(1, xmlString);
		Object rs = getWebServiceResult(bean);
		String r = String.valueOf(rs);
		System.out.println(r);
	}
}
