/*
 * Runs login and authorization lookups against the system tables (operators, roles, authorities,
 * menus, codes, parameters) over one connection taken at construction. Each method builds its SQL
 * by string concatenation, runs it through DBDYDao or DBOperate, then calls closeDb. When the
 * instance was built with closeDb true, closeDb closes the shared connection, so that instance
 * serves a single call; a default instance keeps the connection until closeConn is called.
 */
package com.elnolia.platform.system;

import com.elnolia.platform.DBHelper;
import com.elnolia.platform.common.CONVERTSQL;
import com.elnolia.platform.common.OperateIP;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.DBOperate;
import com.xmzy.framework.context.ActionContext;

import java.sql.Connection;
import java.util.List;

public class OpBase {
	private Connection conn = null;
	/**
	 * When true, every query method closes the connection as soon as it finishes.
	 */
	private boolean closeDbAfterDDL = false;
	public Connection getConn() {
		return conn;
	}
	/**
	 * The connection stays open across calls; the caller owns closing it via closeConn.
	 */
	public OpBase(){
		conn = DBHelper.getConnection();
		closeDbAfterDDL = false;
	}
	public OpBase(boolean closeDb){
		conn = DBHelper.getConnection();
		closeDbAfterDDL = closeDb;
	}
	public void closeConn(){
		DBConn.closeConnection(this.conn);
	}
	

	private void closeDb() {
		if(closeDbAfterDDL)
			closeConn();
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal: O'Neil becomes O''Neil;
	 * null passes through unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public DBDYPO[] selectOpUserByOpNo(String fldList,String opno) {
		// Here the operator number has its quotes removed instead of doubled (O'Neil becomes
		// ONeil), and fldList is placed verbatim as the column list.
		String sql = new StringBuilder().append("select ").append(fldList).append(" from TS_OP where OPNO = '").append(opno.replaceAll("'", "")).append("'").toString();
		DBDYPO[] bean = DBDYDao.selectBySQL(this.conn,sql);
		closeDb();
		return bean;
	}
	
	public int updateUserLoginInfo(ActionContext ac,String userOpno){
		String loginip = OperateIP.getIpAddress(ac.getHttpRequest());
		// The previous-login columns take the current last IP and active time, then the active
		// time is set to the database's current-date expression, the new IP is stored, and
		// LoginTimes, falling back to 0, is incremented.
		String usql = new StringBuilder().append("update TS_OP set PrevLoginIP = LastLoginIP,").append("PrevLoginTime=ACTIVETIME,")
		.append("ACTIVETIME=").append(CONVERTSQL.getdateSQL()).append(",LastLoginIP='").append(escapeLiteral(loginip))
		.append("',LoginTimes=").append(CONVERTSQL.isnullSQL("LoginTimes", "0")).append("+1 WHERE OPNO ='")
		.append(escapeLiteral(userOpno)).append("'").toString();
		int result = DBOperate.execute(this.conn,usql);
		closeDb();
		return result;
	}
	
	public List<DBDYPO> getRoleAuthByOpNo(String userOpno){
		// Collects the authorities of every role the operator holds, through a subquery on
		// TS_OPROLE.
		List list = DBDYDao.selectBySQL2List(this.conn,new StringBuilder()
														 .append("SELECT * FROM TS_ROLEAUTHORITY WHERE ROLEID IN (SELECT ROLEID FROM TS_OPROLE WHERE OPNO='").append(escapeLiteral(userOpno)).append("')").toString());
		closeDb();
		return list;
	}
	/**
	 * 得到用户所有角色ID，以逗号分隔
	 */
	public String getUserRoleid(String userOpno){
		String sql = new StringBuilder().append("SELECT ROLEID FROM TS_OPROLE WHERE OPNO='").append(escapeLiteral(userOpno)).append("'").toString();
		DBDYPO[] bean = DBDYDao.selectBySQL(this.conn,sql);
		StringBuffer r = new StringBuffer("");	
		// Joins role ids with commas and no trailing separator: rows R01 and R02 give "R01,R02";
		// no rows give an empty string.
		for(int i=0;i<bean.length;i++){
			if(i==0)
				r.append(bean[i].get("ROLEID"));
			else
				r.append(",").append(bean[i].get("ROLEID"));
		}
		closeDb();
		return r.toString();
	}
	
	public List<DBDYPO> getUserAuthByOpNo(String userOpno){
		List list = DBDYDao.selectBySQL2List(this.conn,new StringBuilder()
														 .append("SELECT * FROM TS_OPAUTHORITY WHERE OPNO='").append(escapeLiteral(userOpno)).append("'").toString());
		closeDb();
		return list;
	}

	public List<DBDYPO> getMenuListByAppCode(String layoutSchid,String appCode){
		StringBuffer menuSql = new StringBuffer("SELECT MO.* FROM TS_MENUOBJECT MO,TS_MENUSCHEME ME,TS_MENUSCHEMED MED " +
				"WHERE MO.ITEMNO=MED.ITEMNO AND MED.SCHID=ME.SCHID AND MO.ENABLED=1");
		// A null or empty scheme id selects the default scheme; the app code filter applies only
		// when given, and only enabled items are returned, ordered by ORDIDX.
		if (layoutSchid != null && !"".equals(layoutSchid)) {
			menuSql.append(" AND ME.SCHID='").append(escapeLiteral(layoutSchid)).append("'");
		}else{
			menuSql.append(" AND ME.ISDEFAULT='1'");
		}
		if(appCode != null && !appCode.equals("")){
			menuSql.append(" AND MO.APP_CODE='").append(escapeLiteral(appCode)).append("'");
		}
		menuSql.append(" ORDER BY ORDIDX");
		List list = DBDYDao.selectBySQL2List(this.conn, menuSql.toString());
		closeDb();
		return list;
	}
	
	public DBDYPO[] getTSCodeByCategoryNoo(String categoryNo){
		// Code entries of one category come back sorted by ORDIDX.
		DBDYPO[] bean = DBDYDao.selectBySQL(this.conn,new StringBuilder().append("select * from TS_CODE where CATEGORYNO='").append(escapeLiteral(categoryNo)).append("' order by ORDIDX").toString());
		closeDb();
		return bean;
	}

	public DBDYPO[] getSubSiteCode(String orgId,String categoryNo){
		StringBuilder sql = new StringBuilder();
		sql.append("select * from TS_CODE where CATEGORYNO='").append(escapeLiteral(categoryNo));
		// The same category lookup, narrowed to one organization's entries.
		sql.append("' AND ORG_ID='").append(escapeLiteral(orgId)).append("' ORDER BY ORDIDX");
		DBDYPO[] bean = DBDYDao.selectBySQL(this.conn,sql.toString());
		closeDb();
		return bean;
	}
	public String getParamValueByNo(String cno){
		// Reads just the CVALUE column of the parameter with this number.
		String r = (String)DBDYDao.selectOneFieldValueBySQL(this.conn,new StringBuilder().append("select CVALUE from TS_PARAM where CNO='").append(escapeLiteral(cno)).append("'").toString());
		closeDb();
		return r;
	}
	public DBDYPO[] getParamByNo(String cno){
		DBDYPO[] bean = DBDYDao.selectBySQL(this.conn,new StringBuilder().append("select * from TS_PARAM where CNO='").append(escapeLiteral(cno)).append("'").toString());
		closeDb();
		return bean;
	}

	public DBDYPO[] getAllMenuScheme() {
		DBDYPO[] bean = DBDYDao.selectBySQL(this.conn, "SELECT * FROM TS_MENUSCHEME");
		closeDb();
		return bean;
	}
}
