/*
 * Carries the logged-in operator's details through the session inside a UserBean. It only holds
 * values: there are plain getters and setters and no validation or defaults. It implements
 * Serializable so it can travel with a serialized session.
 */
package com.elnolia.platform.common.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 登录操作员信息.<br>
 * 登录时（UserLoginUtil）填写，放在UserBean中随会话保存.
 */
public class SysUserPO implements Serializable {

	/**
	 * With a fixed serialVersionUID, previously serialized sessions stay readable as long as field
	 * changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 操作员号（TS_OP.OPNO） */
	private String opNo;
	/** 操作员名称 */
	private String opName;
	/** 职员号，登录时与操作员号相同 */
	private String employeeCode;
	/** 人员ID（单点登录属性PERSON_ID） */
	private String personId;
	/** 会话ID */
	private String sessionID;
	/** 机构代码 */
	private String orgCode;
	/** 角色ID，多个以逗号分隔 */
	private String roleId;
	/** 登录时间 */
	private Date loginDate;
	/** 是否管理员 */
	private boolean isAdmin;

	public String getOpNo() {
		return opNo;
	}

	public void setOpNo(String opNo) {
		this.opNo = opNo;
	}

	public String getOpName() {
		return opName;
	}

	public void setOpName(String opName) {
		this.opName = opName;
	}

	public String getEmployeeCode() {
		return employeeCode;
	}

	public void setEmployeeCode(String employeeCode) {
		this.employeeCode = employeeCode;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	/**
	 * Because the getter is named getIsAdmin and not isAdmin, JavaBeans introspection exposes the
	 * property as "isAdmin", not "admin".
	 */
	public boolean getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}
}
