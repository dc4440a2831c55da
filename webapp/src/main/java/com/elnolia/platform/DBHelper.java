/*
 * Hands out JDBC connections, preferring the pool registered under the SSO service id and falling
 * back to the framework's default pool when that pool is not registered or yields no connection.
 */
package com.elnolia.platform;

import com.xmzy.frameext.simpledb.ConnPo;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.core.FrameworkConstant;

import java.sql.Connection;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DBHelper {
	private static String ID_SSODBSERVICE = "SSOdbService";
	private static Logger logger = LogManager.getLogger(DBHelper.class);
	public static Connection getConnection(ActionContext ac) {
		return ac.getConnection();
	}
	public static Connection getConnection() {
		Connection conn = null;
		Map map = FrameworkConstant.getHmConn();
		ConnPo cp = (ConnPo) map.get(ID_SSODBSERVICE);
		// The SSO pool is only tried when it is registered in the framework's connection map; a
		// null result falls through to the default pool below.
		if (cp != null) {
			conn = getConnection(true);
		}
		if (conn == null) {
			conn = getConnection(false);
		}
		return conn;
	}
	public static Connection getConnectionWithTrans(boolean autoCommit) throws Exception {
		Connection conn = null;
		Map map = FrameworkConstant.getHmConn();
		ConnPo cp = (ConnPo) map.get(ID_SSODBSERVICE);
		if (cp != null) {
			conn = getConnection(true);
		}
		if (conn == null) {
			conn = getConnection(false);
		}
		// Uses the same lookup as getConnection(), then applies the caller's auto-commit setting
		// before returning.
		conn.setAutoCommit(autoCommit);
		return conn;
	}
	public static Connection getConnection(boolean sso) {
		if (sso) {
			return DBConn.getConnection(ID_SSODBSERVICE);
		} else {
			return DBConn.getConnection();
		}
	}
	
}
