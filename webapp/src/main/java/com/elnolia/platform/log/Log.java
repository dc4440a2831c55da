/*
 * Persists each business log entry as one TS_LOG row. It opens a connection per call, copies every
 * bean field into a DBDYPO keyed by LOGID, inserts it, and closes the connection in finally
 * whether or not the insert succeeded.
 */
package com.elnolia.platform.log;

import com.elnolia.platform.common.Constants;
import com.elnolia.platform.common.GenID;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.log.businesslog.BusinessLogBean;
import com.xmzy.framework.log.businesslog.BusinessLogHandler;
import com.xmzy.framework.service.MessageService;

import java.sql.Connection;

public class Log extends BusinessLogHandler{

	public int doLog(BusinessLogBean bean) {
		Connection conn = null;
		try{
			conn = DBConn.getConnection();
			DBDYPO po = new DBDYPO("TS_LOG","LOGID");
			po.set("LOGLEVEL", bean.getLevel());
			po.set("KEY", bean.getKey());
			po.set("LOGTYPE", bean.getModelName());
			// The row id is freshly generated with prefix "L" and the configured key length.
			po.set("LOGID", GenID.genIdString("L", Constants.KEY_LENGTH));
			po.set("OPNO", bean.getOpno());
			po.set("OPNAME", bean.getOpname());
			po.set("OPTIME", bean.getOptime());
			po.set("LOGIP", bean.getLogip());
			po.set("CONTENTS", bean.getContents());
			po.set("OPERATETYPE", bean.getOperateType());
			po.set("OPTABLE", bean.getTableName());
			po.set("EXTID", bean.getExtid());
			po.set("EXTNO", bean.getExtno());
			po.set("EXTTABLE", bean.getExtTable());
			// The insert's return value becomes the method's result on success.
			return DBDYDao.insert(conn,po);
		}catch(Exception e){
			// A failure is reported through MessageService and not rethrown, so logging never
			// interrupts the caller.
			MessageService.errString("记录日志出错",e);
		}finally{
			DBConn.closeConnection(conn);
		}
		return 1;
	}

}
