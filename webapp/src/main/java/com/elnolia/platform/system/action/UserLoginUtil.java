/*
 * Decides whether the current request may enter the application and, on success, fills the action
 * context and HTTP session with the operator's identity, merged rights and visible menus.
 * checkUserLogin picks a path by the configured login mode: reuse of an existing session user
 * bean, MENUSWITCH, a local username and password check, or the single sign-on principal's
 * attributes. It then hands off to userLogin (database row) or ssoUserLogin (SSO attributes), and
 * both end in setUserRoleAndModule. The instance field loginName carries the resolved operator
 * number between these calls, so an instance holds state for one attempt at a time. The static
 * helpers choose the CAS login URL that matches the request's host.
 */
package com.elnolia.platform.system.action;

import com.elnolia.cas.validatenum.SsoAuth;
import com.elnolia.platform.common.BaseConstants;
import com.elnolia.platform.common.BusinessLog;
import com.elnolia.platform.common.Constants;
import com.elnolia.platform.common.Encrypt;
import com.elnolia.platform.common.OperateIP;
import com.elnolia.platform.common.bean.SysUserPO;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.system.OpBase;
import com.elnolia.platform.util.SessionUtil;
import com.elnolia.platform.util.SsoUtil;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.context.SessionDataContext;
import com.xmzy.framework.core.FrameworkConstant;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.lang.StringUtils;
import org.jasig.cas.client.authentication.AttributePrincipal;

/**
 * 类说明：用户登录类.<br>
 */
 public class UserLoginUtil {
	/**
	 * Operator number resolved by checkUserLogin and read by userLogin and ssoUserLogin;
	 * checkLocalUserLogin sets it on a password match. Null or empty at the final check fails the
	 * login.
	 */
	private String loginName = null;

	private static final String ERR_MSG_NORIGHT = "您没有访问该应用的权限，请联系管理员.";

	private static final String ERR_MSG_ACCOUNT_DISABLED = "您的账户已被禁用，请联系管理员.";

	private static final String ERR_MSG_VERIFY_FAIL = "用户登录验证失败，请重试.";

	private static final String ERR_MSG_SAVE_FAIL = "账户登录信息保存失败，请联系管理员.";

	private static final String ERR_MSG_NO_USER = "没有找到用户信息，请检查用户与职员是与关联正确.";

	/**
	 * 函数说明：检查用户登录是否正常.<br>
	 * 
	 * @param ac
	 *            ActionContext
	 * @return int
	 * @throws Exception
	 */
	 public int checkUserLogin(ActionContext ac) throws Exception {
		// 用户登录校验
		if (StringUtils.isBlank(ac.getHttpRequest().getParameter("org"))) {
			// With no org parameter the sub-site falls back to a global configured value;
			// ssoUserLogin writes sub_site_org into its login log entry.
			ac.setStringValue("sub_site_org", BaseConstants.getGlobalValue("1321"));
		} else {
			ac.setStringValue("sub_site_org", ac.getHttpRequest().getParameter("org"));
		}
		// The branches below handle MENUSWITCH, normal, cas and localcas; any other mode goes
		// straight to the final check with loginName unchanged.
		String loginType = FrameworkConstant.getLoginMode();
		// 从request中获取用户ID
		AttributePrincipal principal = (AttributePrincipal)ac.getHttpRequest().getUserPrincipal();
		// Fast path: a session user bean exists and the principal's OPNO matches the session
		// operator. loginType is not rewritten here, so a localcas setup continues to the
		// database-backed userLogin, while cas continues to ssoUserLogin.
		if (ac.getObjValue("SESSION_USER_BEAN") != null && ((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO() != null && principal != null && principal.getAttributes() != null
				&& principal.getAttributes().get("OPNO") != null && principal.getAttributes().get("OPNO").equals(SessionUtil.getOpno(ac))) {
			loginName = ((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO().getOpNo();
		} else {
			if ("MENUSWITCH".equals(loginType)) {
				// MENUSWITCH takes the operator from an existing session bean without further
				// checks; without a bean loginName stays as it was.
				if (ac.getObjValue("SESSION_USER_BEAN") != null) {
					loginName = ((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO().getOpNo();
				}
			} else if ("normal".equals(loginType)) {
				// On false loginName is cleared; on true checkLocalUserLogin has already set it to
				// the submitted username.
				if (!checkLocalUserLogin(ac)) {
					loginName = null;
				}
				Cookie userCookie = null;
				String username = ac.getHttpRequest().getParameter("username");
				if (username != null && !"".equals(username)) {
					// The URL-encoded username is kept for 20 days (60*60*24*20 = 1,728,000
					// seconds), whether or not the password check passed.
					userCookie = new Cookie("LoginName", URLEncoder.encode(username));
					userCookie.setMaxAge(60 * 60 * 24 * 20);
					ac.getHttpResponse().addCookie(userCookie);
				}
			} else if ("cas".equals(loginType) || "localcas".equals(loginType)) {
				// 若从session中没有获取用户ID，则从request中获取用户ID
				if (principal != null) {
					loginName = principal.getAttributes().get("OPNO").toString();
					// 定义一个map用来存放需要使用的用户属性
					Map<String, Object> attributes = principal.getAttributes();
					// The attribute map is stored under ssoUserInfo; a later request without a
					// principal reaches the else branch and proceeds only if this value is
					// present.
					ac.setObjValue("ssoUserInfo", attributes);
				} else {
					if (ac.getObjValue("ssoUserInfo") == null) {
						ac.setStringValue("MESSAGE", ERR_MSG_NO_USER);
						ac.setErrorContext(ERR_MSG_NO_USER);
						setLoginErrMsg(ac);
						return 0;
					} else {
						
						loginName = SsoUtil.getSsoAttribute(ac, "OPNO");
					}
				}
				// 判断用户类型是否为临时用户 4为临时用户
				String usertype = SsoUtil.getSsoAttribute(ac, "USERTYPE");
				// Only USERTYPE 4 may have a blank PERSON_ID; for anyone else that rejects the
				// login and clears the cached session via setLoginErrMsg.
				if (!"4".equals(usertype) && StringUtils.isBlank(SsoUtil.getSsoAttribute(ac, "PERSON_ID"))) {
					ac.setStringValue("MESSAGE", ERR_MSG_NO_USER);
					ac.setErrorContext(ERR_MSG_NO_USER);
					setLoginErrMsg(ac);
					return 0;
				}
				// 判断该用户是否有访问该应用的权限 发布为cas时需要校验用户权限，对于菜单切换不需要二次校验用户权限
				if (!SsoAuth.checkAppAuth(SsoUtil.getSsoAttribute(ac, "APP_CODE")) && "cas".equals(loginType)) {
					ac.setStringValue("MESSAGE", ERR_MSG_NORIGHT);
					ac.setErrorContext(ERR_MSG_NORIGHT);
					setLoginErrMsg(ac);
					return 0;
				}
				// 判断用户是否被禁用
				if ("0".equals(SsoUtil.getSsoAttribute(ac, "ENABLED"))) {
					ac.setStringValue("MESSAGE", ERR_MSG_ACCOUNT_DISABLED);
					ac.setErrorContext(ERR_MSG_ACCOUNT_DISABLED);
					setLoginErrMsg(ac);
					return 0;
				}
				// Both cas and localcas become cas so the step below calls ssoUserLogin.
				loginType = "cas";
			}
		}
		// 校验并获取登录用户信息
		if (loginName == null || "".equals(loginName)) {
			// Unlike the other rejections, this one sets MUST_LOGOUT without deleting the cached
			// session entry.
			ac.setStringValue("MESSAGE", ERR_MSG_VERIFY_FAIL);
			ac.setErrorContext(ERR_MSG_VERIFY_FAIL);
			ac.setStringValue("MUST_LOGOUT", "1");
			return 0;
		} else {
			if (!"cas".equals(loginType)) {
				if (userLogin(ac) != 1) {
					return 0;
				}
			} else {
				if (ssoUserLogin(ac) != 1) {
					return 0;
				}
			}
			// Without SSO attributes, userInfo is the first of the rows userLogin re-queried into
			// SYSUSER_BEAN; otherwise it is the SSO attribute map.
			if (ac.getObjValue("ssoUserInfo") == null && ac.getObjValue("SYSUSER_BEAN") != null) {
				DBDYPO[] poArr = (DBDYPO[])ac.getObjValue("SYSUSER_BEAN");
				ac.setObjValue("userInfo", poArr[0]);
			} else {
				ac.setObjValue("userInfo", ac.getObjValue("ssoUserInfo"));
			}
			// UserLogoutAction reads this attribute to drop the operator from the global session
			// map.
			ac.getHttpSession().setAttribute("loginName", loginName);
			// 获取session对象存入全局变量
			DBDYPO p = new DBDYPO();
			p.set("LOGIN_NAME", loginName);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			p.set("LOGIN_TIME", df.format(new Date()));
			p.set("SESSION_ID", ac.getHttpSession().getId());
			p.set("LOGIN_IP", OperateIP.getIpAddress(ac.getHttpRequest()));
			// The global map is keyed by operator number, so a later login by the same operator
			// replaces the earlier time, session id and IP.
			FrameworkConstant.getHmSessionId().put(loginName, p);
			return 1;
		}
	}

	/**
	 * 函数说明：登录失败时清除缓存并设置注销标志.<br>
	 * 
	 * @param ac
	 */
	private void setLoginErrMsg(ActionContext ac) {
		// Deletes the cache entry under the session key from the cookie, then flags the response
		// for forced logout; the error text stays in the error context.
		String lsesscionid = SessionDataContext.getSessionKeyInCookie(ac.getHttpRequest());
		CachedFactory.getCached().delete(lsesscionid);
		ac.setObjValue("MESSAGE", "ok");
		ac.setStringValue("MUST_LOGOUT", "1");
	}

	/**
	 * 函数说明：单点登录用户登录.<br>
	 * 
	 * @param ac
	 *            ActionContext
	 * @return 1：验证成功，其它：验证失败<br>
	 */
	@SuppressWarnings("unchecked")
	private int ssoUserLogin(ActionContext ac) throws Exception {

		// Builds the session user from SSO attributes and loginName only, with no database lookup
		// of the operator; the operator number doubles as the employee code.
		String userOpno = loginName;
		// 定义用户登录参数
		UserBean ub = new UserBean();
		SysUserPO syspo = new SysUserPO();
		// 获取登录用户信息
		syspo.setOpName(SsoUtil.getSsoAttribute(ac, "OPNAME"));
		syspo.setOpNo(userOpno);
		syspo.setEmployeeCode(userOpno);
		syspo.setPersonId(SsoUtil.getSsoAttribute(ac, "PERSON_ID"));
		syspo.setSessionID(ac.getStringValue("session_id"));
		syspo.setOrgCode(SsoUtil.getSsoAttribute(ac, "ORGCODE"));
		syspo.setLoginDate(new Date());
		/* 检查用户是否是管理员并设置用户登录类型 */
		if (loginName.equals(Constants.SUPER_OPNO)) {
			ac.getHttpRequest().getSession().setAttribute("Logged", "Yes");
			syspo.setIsAdmin(true);
			ac.setObjValue("LoginType", 1);
		} else {
			ac.setObjValue("LoginType", 2);
		}
		ub.setSysUserPO(syspo);
		ac.setObjValue("LoginOpNo", userOpno);
		ac.setObjValue("LoginName", SsoUtil.getSsoAttribute(ac, "OPNAME"));
		ub.setUserType("2");
		// Stored before setUserRoleAndModule runs, so the bean is already in the context even when
		// loading rights fails below.
		ac.setObjValue("SESSION_USER_BEAN", ub);
		String ip = OperateIP.getIpAddress(ac.getHttpRequest());

		// 获取用户权限和用户菜单信息
		if (setUserRoleAndModule(ac, userOpno) != 1) {
			ac.setStringValue("MESSAGE", ERR_MSG_VERIFY_FAIL);
			ac.setErrorContext(ERR_MSG_VERIFY_FAIL);
			setLoginErrMsg(ac);
			return 0;
		}
		// 操作员登录日志
		BusinessLog.log(ac, "I", Constants.LOGIN, "TS_OP", userOpno + "(" + syspo.getOpNo() + ")", "login", loginName + "登录成功[" + FrameworkConstant.getAppCode() + "],ip:" + ip + ",子站："
				+ ac.getStringValue("sub_site_org") + ".");
		return 1;
	}

	/**
	 * 函数说明：用户登录.<br>
	 * 
	 * @param ac
	 *            ActionContext
	 * @return 1：验证成功，其它：验证失败<br>
	 */
	private int userLogin(ActionContext ac) throws Exception {

		// Database-backed login: loads the operator row, rejects missing or disabled accounts,
		// records this login, then builds the user bean from the row.
		DBDYPO[] user = null;
		String userOpno = loginName;

		OpBase ob = new OpBase();
		// Without a connection this returns 0 without setting MESSAGE.
		if (ob.getConn() == null) {
			return 0;
		}

		try {
			user = ob.selectOpUserByOpNo("*", userOpno);
			if (user == null || user.length == 0) {
				ac.setStringValue("MESSAGE", ERR_MSG_VERIFY_FAIL);
				ac.setErrorContext(ERR_MSG_VERIFY_FAIL);
				return 0;
			}
			// 账户被禁用，不能登陆
			if ("0".equals((user[0].get("ENABLED") == null ? "1" : user[0].get("ENABLED").toString()))) {
				ac.setStringValue("MESSAGE", ERR_MSG_ACCOUNT_DISABLED);
				ac.setErrorContext(ERR_MSG_ACCOUNT_DISABLED);
				return 0;
			}

			// The login info update must succeed; the row is then re-read so SYSUSER_BEAN holds
			// the updated previous and last login columns and login count.
			if (ob.updateUserLoginInfo(ac, userOpno) != 1) {
				ac.setStringValue("MESSAGE", ERR_MSG_SAVE_FAIL);
				ac.setErrorContext(ERR_MSG_SAVE_FAIL);
				return 0;
			} else {
				// 更新后重新查询用户登录信息
				DBDYPO[] users = ob.selectOpUserByOpNo("OPNO,OPNAME,PREVLOGINIP,LASTLOGINIP,PREVLOGINTIME,LOGINTIMES", userOpno);
				ac.setObjValue("SYSUSER_BEAN", users);
			}
		} catch (Exception e) {
			ac.setStringValue("MESSAGE", ERR_MSG_VERIFY_FAIL);
			ac.setErrorContext(ERR_MSG_VERIFY_FAIL);
			return 0;
		} finally {
			// Runs on every path, including the early returns inside the try.
			ob.closeConn();
		}

		// 定义用户登录参数
		UserBean ub = new UserBean();
		SysUserPO syspo = new SysUserPO();
		// 获取登录用户信息
		syspo.setOpName((String)user[0].get("OPNAME"));
		syspo.setOpNo(userOpno);
		syspo.setEmployeeCode(userOpno);
		// PERSON_ID comes from the SSO attributes even on this database path, not from the row.
		syspo.setPersonId(SsoUtil.getSsoAttribute(ac, "PERSON_ID"));
		syspo.setSessionID(ac.getStringValue("session_id"));
		syspo.setOrgCode((String)user[0].get("ORGCODE"));
		// getUserRoleid opens its own connection because ob was closed above; a failure gives an
		// empty role id instead of rejecting the login.
		syspo.setRoleId(getUserRoleid(userOpno));
		syspo.setLoginDate(new Date());
		/* 检查用户是否是管理员并设置用户登录类型 */
		if (user[0].get("OPNO").equals(Constants.SUPER_OPNO)) {
			ac.getHttpRequest().getSession().setAttribute("Logged", "Yes");
			syspo.setIsAdmin(true);
			ac.setObjValue("LoginType", 1);
		} else {
			ac.setObjValue("LoginType", 2);
		}
		ub.setSysUserPO(syspo);
		ac.setObjValue("LoginOpNo", userOpno);
		ac.setObjValue("LoginName", user[0].get("OPNAME"));
		ub.setUserType("2");
		ac.setObjValue("SESSION_USER_BEAN", ub);

		// 获取用户权限和用户菜单信息
		if (setUserRoleAndModule(ac, userOpno) != 1) {
			ac.setStringValue("MESSAGE", ERR_MSG_VERIFY_FAIL);
			ac.setErrorContext(ERR_MSG_VERIFY_FAIL);
			setLoginErrMsg(ac);
			return 0;
		}
		// 操作员登录日志
		BusinessLog.log(ac, "I", Constants.SYS_SYSTEM_TYPE, "TS_OP", userOpno + "(" + syspo.getOpNo() + ")", "login", "用户登录成功.");
		ac.setStringValue("MESSAGE", "验证成功.");
		return 1;
	}

	/**
	 * 函数说明：获取用户权限和用户菜单信息.<br>
	 * 
	 * @param ac
	 *            ActionContext
	 * @param userOpno
	 *            String
	 * @return 1：成功，0：获取数据库连接或读取权限、菜单失败<br>
	 */
	@SuppressWarnings("unchecked")
	private int setUserRoleAndModule(ActionContext ac, String userOpno) {

		// The LAYOUT parameter selects the menu scheme queried together with the app code.
		String layoutSchid = ac.getHttpRequest().getParameter("LAYOUT");
		List<DBDYPO> roleAuthList = null;
		List<DBDYPO> userAuthList = null;
		List<DBDYPO> allMenuList = null;

		OpBase ob = new OpBase();
		if (ob.getConn() == null) {
			return 0;
		}

		try {
			// 获取该操作员拥有的角色权限
			roleAuthList = ob.getRoleAuthByOpNo(userOpno);
			// 获取该操作员拥有的人员权限
			userAuthList = ob.getUserAuthByOpNo(userOpno);
			// 获取菜单数据
			allMenuList = ob.getMenuListByAppCode(layoutSchid, FrameworkConstant.getAppCode());
		} catch (Exception e) {
			return 0;
		} finally {
			ob.closeConn();
		}
		// Missing menus fail the login; missing role or personal rights only leave the map empty.
		if (allMenuList == null) {
			return 0;
		}

		// 按照该操作员拥有的角色和人员权限，生成HashMap
		Map<String, Integer> map = new HashMap<String, Integer>();
		if (roleAuthList != null) {
			for (DBDYPO po : roleAuthList) {
				String key = po.get("FUNCNO").toString();
				Integer rightVal = Integer.valueOf(po.get("RIGHTVAL").toString());
				if (map.get(key) != null) {
					// 集合运算，取并集
					rightVal |= map.get(key);
				}
				map.put(key, rightVal);
			}
		}
		if (userAuthList != null) {
			for (DBDYPO po : userAuthList) {
				String key = po.get("FUNCNO").toString();
				Integer rightVal = Integer.valueOf(po.get("RIGHTVAL").toString());
				if (map.get(key) != null) {
					// 集合运算，取并集
					rightVal |= map.get(key);
				}
				map.put(key, rightVal);
			}
		}

		// 树形菜单中的节点项，不需要添加事件
		List<DBDYPO> groupList = new ArrayList<DBDYPO>();
		// Group entries (ISGROUP "1") are tree nodes and go to GROUP_LIST regardless of rights.
		for (DBDYPO po : allMenuList) {
			Object isGroup = po.get("ISGROUP");
			if ("1".equals(isGroup)) {
				groupList.add(po);
			}
		}

		// 按照该操作员拥有的角色和人员权限，获得相应权限的菜单
		List<DBDYPO> menuList = new ArrayList<DBDYPO>();
		// 如果是超级用户，所有功能都可用
		if (Constants.SUPER_USER_NAME.equals(userOpno)) {
			for (DBDYPO po : allMenuList) {
				Object isGroup = po.get("ISGROUP");
				if (!"1".equals(isGroup)) {
					menuList.add(po);
				}
			}
			// 非超级用户，只显示该用户拥有权限的功能
		} else {
			// An item is kept when the user's mask holds every bit of the item's RIGHTVAL.
			// Example: item needs 6 (0110); mask 7 passes since 7 & 6 = 6, mask 5 fails since 5 &
			// 6 = 4. Map keys are unique, so an item is added at most once; group items also pass
			// through this test.
			for (DBDYPO po : allMenuList) {
				String mFuncNo = po.get("FUNCNO").toString();
				Integer mRightVal = Integer.valueOf(po.get("RIGHTVAL").toString());
				for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();) {
					String funcNo = iterator.next();
					Integer rightVal = map.get(funcNo);
					if (funcNo.equals(mFuncNo) && (rightVal & mRightVal) == mRightVal) {
						menuList.add(po);
					}
				}
			}
		}

		ac.setObjValue("GROUP_LIST", groupList);
		ac.setObjValue("MENU_LIST", menuList);

		// The merged rights map and filtered menu are kept in the HTTP session for later requests.
		ac.getHttpSession().setAttribute("SESSION_AUTH_MAP", map);
		ac.getHttpSession().setAttribute("SESSION_MENU_LIST", menuList);
		return 1;
	}

	/**
	 * 函数说明：获取用户角色ID.<br>
	 * 
	 * @param userOpno
	 *            String
	 * @return 角色ID，获取失败时为空串
	 */
	private String getUserRoleid(String userOpno) {
		// Uses its own connection, closed in finally; no connection or a query error both yield an
		// empty string.
		OpBase ob = new OpBase();
		if (ob.getConn() == null) {
			return "";
		}
		try {
			return ob.getUserRoleid(userOpno);
		} catch (Exception e) {
			return "";
		} finally {
			ob.closeConn();
		}
	}

	/**
	 * 函数说明：校验本地用户名和密码.<br>
	 * 
	 * @param ac
	 *            ActionContext
	 * @return 校验通过返回true
	 */
	private boolean checkLocalUserLogin(ActionContext ac) {
		// Requires exactly one row for the username, then compares the stored PWD with
		// Encrypt.getMixMD5 of the row's OPNO and the submitted password.
		String username = ac.getHttpRequest().getParameter("username");
		String password = ac.getHttpRequest().getParameter("password");
		if (username == null || password == null || username.equals("") || password.equals("")) {
			return false;
		} else {
			try {
				// 检查登陆
				DBDYPO[] user = null;

				OpBase ob = new OpBase();
				if (ob.getConn() == null) {
					return false;
				}

				try {
					user = ob.selectOpUserByOpNo("OPNO,PWD", username);
				} catch (Exception e) {
				} finally {
					ob.closeConn();
				}

				if (user == null || user.length != 1) {
					// 检查到没有用户，或者用户不唯一
					return false;
				} else {
					if (!Encrypt.getMixMD5((String)user[0].get("OPNO"), password).equals(user[0].get("PWD"))) {
						// 密码不正确
						return false;
					} else {
						// Only this success path sets loginName.
						loginName = username;
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

	}

	/**
	 * 函数说明：根据域名获取其对应cas登录地址.<br>
	 * 
	 * @return 根据域名获取其对应cas登录地址
	 * @throws Exception
	 * 
	 */
	 public static String getLoginUrl(ActionContext ac) throws Exception {
		// 登录地址
		String casServerLoginUrl = FrameworkConstant.getCasServerLoginUrl();
		// 服务地址
		String serverName = FrameworkConstant.getServerName();
		// 域名
		String url = ac.getHttpRequest().getRequestURL().toString();
		String[] loginUrls = null;
		String[] serverNames = null;
		int index = 0;
		if (StringUtils.isNotBlank(casServerLoginUrl)) {
			loginUrls = casServerLoginUrl.split(" ");
		}
		if (StringUtils.isNotBlank(serverName)) {
			serverNames = serverName.split(" ");
		}
		if (loginUrls != null && loginUrls.length == 1) {
			return loginUrls[0];
		} else {
			if (serverNames != null) {
				for (String sn : serverNames) {
					if (url.contains(sn)) {
						return loginUrls[index];
					}
					index++;
				}
			}
		}
		return FrameworkConstant.getCasServerLoginUrl();
	}

	/**
	 * 函数说明：获取登录地址的下标.<br>
	 * 
	 * @return 当前cas登录地址在配置中的下标
	 * @throws Exception
	 * 
	 */
	 public static int getLoginUrlIndex(ActionContext ac) throws Exception {
		int index = 0;
		// Position of getLoginUrl's result in the configured list; when it is absent, such as the
		// whole multi-URL string, the result equals the list length.
		String[] loginUrls = FrameworkConstant.getCasServerLoginUrl().split(" ");
		String loginUrl = getLoginUrl(ac);
		if (loginUrls != null) {
			for (String s : loginUrls) {
				if (loginUrl.equals(s)) {
					return index;
				}
				index++;
			}
			return index;
		} else {
			return index;
		}
	}
}
