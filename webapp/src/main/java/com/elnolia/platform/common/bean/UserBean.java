/*
 * Session wrapper pairing the operator record with a user-type string; SessionUtil reads it from
 * the session attribute and unwraps the SysUserPO.
 */
package com.elnolia.platform.common.bean;

import java.io.Serializable;

/**
 * 会话中的登录用户（SESSION_USER_BEAN）.<br>
 * 登录成功后由UserLoginUtil放入会话，各业务类从中取操作员信息.
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 操作员信息 */
	private SysUserPO sysUserPO;

	/** 用户类型，登录时设为"2" */
	private String userType;

	/**
	 * A null here makes the SessionUtil getters report that no one is logged in.
	 */
	public SysUserPO getSysUserPO() {
		return sysUserPO;
	}

	public void setSysUserPO(SysUserPO sysUserPO) {
		this.sysUserPO = sysUserPO;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
