/*
 * Writes a business log entry through BusinessLogger, filling in the session operator's number and
 * name, the current time and the client IP.
 */
package com.elnolia.platform.common;

import com.elnolia.platform.common.bean.UserBean;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.log.businesslog.BusinessLogBean;
import com.xmzy.framework.log.businesslog.BusinessLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BusinessLog {

	public static int log(ActionContext ac,String logType ,String buisnessType ,String tableName ,String pid,String operType,String logMessage ) throws Exception{
		int flag=0;
		String opno = getSessionOpno(ac);
		String opName = getSessionOpName(ac);
		// The timestamp is formatted as yyyy-MM-dd HH:mm:ss, the entry goes to the "default" log,
		// and the logger's return value is passed back.
		flag=BusinessLogger.log(new BusinessLogBean(logType ,buisnessType ,
				tableName ,pid,operType,null,opno,opName,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),OperateIP.getIpAddress(ac.getHttpRequest()),
				logMessage,null,null,null,"default"));
		
		return flag;
	}
	
	private static String getSessionOpno(ActionContext ac) {
		// With no SESSION_USER_BEAN in the context, the operator number and name are logged as
		// null.
		if(ac.getObjValue("SESSION_USER_BEAN")==null){
			return null;
		}
		UserBean userpo=(UserBean) ac.getObjValue("SESSION_USER_BEAN");
		return userpo.getSysUserPO().getOpNo();
	}
	
	private static String getSessionOpName(ActionContext ac) {
		if(ac.getObjValue("SESSION_USER_BEAN")==null){
			return null;
		}
		UserBean userpo=(UserBean) ac.getObjValue("SESSION_USER_BEAN");
		return userpo.getSysUserPO().getOpName();
	}
}
