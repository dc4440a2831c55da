/*
 * Exercises LOGIN_ACTION over HTTP under each value of the login.mode system property: the default
 * password login, cas, localcas and MENUSWITCH. Each test checks the answer, then the TS_OP
 * columns, TS_LOG rows, cookies and session map it leaves, then the rights later requests see. The
 * tests set the property in this JVM and expect the server to follow it. Before each test `rows`
 * cleans up and inserts two users; after each, `cleanup` restores login.mode and deletes those
 * users and their logs.
 */
package com.elnolia.platform.system;

import static org.junit.Assert.*;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.http.HttpClient;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.core.FrameworkConstant;

/** Sign-in through LOGIN_ACTION (PlatformMainAction -> UserLoginUtil) in every login mode. */
public class LoginTest extends WebTestBase {
	/**
	 * The server must send these messages with exactly this text.
	 */
	static final String VERIFY_FAIL = "用户登录验证失败，请重试.", DISABLED = "您的账户已被禁用，请联系管理员.",
			NO_RIGHT = "您没有访问该应用的权限，请联系管理员.", NO_USER = "没有找到用户信息，请检查用户与职员是与关联正确.";
	/**
	 * Read when JUnit creates the instance for each test, so `cleanup` can put back whatever mode
	 * was set before.
	 */
	private final String mode = System.getProperty("login.mode");

	@Before
	public void rows() throws Exception {
		// Cleaning first means rows left by an interrupted run do not clash with the insert.
		cleanup();
		// PWD = MD5(lower(OPNO) + password): A_lg / pw1, A_tmp / pw2 (temporary user, no PERSON_ID)
		sql("INSERT INTO TS_OP (OPNO, OPNAME, PWD, ENABLED, ORGCODE, PERSON_ID, USERTYPE, LASTLOGINIP, ACTIVETIME, LOGINTIMES)"
				+ " VALUES ('A_lg', 'A登录', MD5('a_lgpw1'), 1, 'e9rj', 'PA01', '1', '10.0.0.9', '2020-01-02 03:04:05', 5),"
				+ " ('A_tmp', 'A临时', MD5('a_tmppw2'), 1, 'e9rj', NULL, '4', NULL, NULL, 0)");
	}

	@After
	public void cleanup() throws Exception {
		restoreProperty("login.mode", mode);
		sql("DELETE FROM TS_OP WHERE OPNO IN ('A_lg', 'A_tmp')");
		sql("DELETE FROM TS_LOG WHERE OPNO IN ('A_lg', 'A_tmp')");
	}

	static String items(JSONObject r, String key) {
		// The ITEMNO of each entry in order, shown in List form, for example "[M01, M0101]".
		return r.getJSONArray(key).stream().map(o -> ((JSONObject) o).getString("ITEMNO")).collect(Collectors.toList()).toString();
	}

	static String cookie(HttpClient c, String name) {
		// The client's cookie handler must be a CookieManager. The first cookie with the name
		// wins, or null if none.
		for (HttpCookie k : ((CookieManager) c.cookieHandler().get()).getCookieStore().getCookies()) {
			if (k.getName().equals(name)) {
				return k.getValue();
			}
		}
		return null;
	}

	static int count(String sql, Object... args) throws Exception {
		// Goes through Number because the driver may return an int column or COUNT(*) as different
		// types.
		return ((Number) scalar(sql, args)).intValue();
	}

	@Test
	public void normalLoginOfUserAndAdmin() throws Exception {
		// Counters are read before the login and then compared with >, since other tests sign
		// user1 in too.
		int times = count("SELECT LOGINTIMES FROM TS_OP WHERE OPNO = 'user1'");
		String logSql = "SELECT COUNT(*) FROM TS_LOG WHERE OPNO = ? AND OPERATETYPE = 'login' AND LOGTYPE = 'SYS01'";
		int logs = count(logSql, "user1");
		JSONObject r = login("user1", "user1");
		assertEquals(1, r.getIntValue("result"));
		assertEquals("验证成功.", r.getString("MESSAGE"));
		assertEquals("user1", r.getJSONObject("SESSION_USER_BEAN").getJSONObject("sysUserPO").getString("opNo"));
		assertEquals("RL0001,RL0002", r.getJSONObject("SESSION_USER_BEAN").getJSONObject("sysUserPO").getString("roleId"));
		assertEquals("e9rj", r.getString("sub_site_org")); // TS_PARAM 1321 when no org is given
		// the user is read again after the login info is saved: SYSUSER_BEAN and userInfo
		assertEquals("user1", r.getJSONArray("SYSUSER_BEAN").getJSONObject(0).getString("OPNO"));
		assertEquals("user1", r.getJSONObject("userInfo").getString("OPNO"));
		// only the menus whose rights user1 holds: not M02's, nor the disabled M0103, nor another app's M9001
		assertEquals("[M010101, M010102, M0102]", items(r, "MENU_LIST"));
		assertEquals("[M01, M0101, M02]", items(r, "GROUP_LIST"));
		assertTrue(count("SELECT LOGINTIMES FROM TS_OP WHERE OPNO = 'user1'") > times);
		assertEquals("127.0.0.1", scalar("SELECT LASTLOGINIP FROM TS_OP WHERE OPNO = 'user1'"));
		assertTrue(count(logSql, "user1") > logs);
		assertEquals("user1", cookie(client, "LoginName"));
		DBDYPO p = FrameworkConstant.getHmSessionId().get("user1");
		// The cookie value must begin with the session id stored for user1.
		assertTrue(cookie(client, "JSESSIONID").startsWith((String) p.get("SESSION_ID")));
		assertEquals("127.0.0.1", p.get("LOGIN_IP"));
		// later requests of this client see the user and its rights (SESSION_AUTH_MAP: sys.help 1|2|4)
		assertEquals(2, json("LOGIN_FIRST_ACTION").getIntValue("result"));
		// RESOURCE_AUTH is a bit sum: 7 is 1|2|4, 15 adds 8, and admin's 65535 has all 16 bits
		// set.
		assertEquals(7, json("INIT_ACTION", "BUSINESS_TYPE", "platform.help", "RESOURCE_ITEMNO", "M010101").getIntValue("RESOURCE_AUTH"));
		assertEquals(15, json("INIT_ACTION", "BUSINESS_TYPE", "platform.help", "RESOURCE_ITEMNO", "M0102").getIntValue("RESOURCE_AUTH"));

		HttpClient c = newClient();
		JSONObject a = JSON.parseObject(post(c, "LOGIN_ACTION", "username", "admin", "password", "admin", "org", "A_ORG"));
		assertEquals(1, a.getIntValue("result"));
		// An explicit org overrides the default sub site.
		assertEquals("A_ORG", a.getString("sub_site_org"));
		assertEquals("[M010101, M010102, M0102, M0201, M0202]", items(a, "MENU_LIST"));
		assertEquals(65535, JSON.parseObject(post(c, "INIT_ACTION", "BUSINESS_TYPE", "platform.help", "RESOURCE_ITEMNO", "M010101"))
				.getIntValue("RESOURCE_AUTH"));
	}

	@Test
	public void refusalsAndLoginColumns() throws Exception {
		JSONObject r = login("A_lg", "wrong");
		assertEquals(0, r.getIntValue("result"));
		assertEquals(VERIFY_FAIL, r.getString("error"));
		assertEquals("1", r.getString("MUST_LOGOUT"));
		// A failed password leaves LOGINTIMES at its seeded 5.
		assertEquals(5, count("SELECT LOGINTIMES FROM TS_OP WHERE OPNO = 'A_lg'"));
		assertEquals(VERIFY_FAIL, JSON.parseObject(post(newClient(), "LOGIN_ACTION", "username", "A_nobody", "password", "x")).getString("error"));
		// An empty password is refused like a wrong one.
		assertEquals(VERIFY_FAIL, JSON.parseObject(post(newClient(), "LOGIN_ACTION", "username", "A_lg", "password", "")).getString("error"));
		r = JSON.parseObject(post(newClient(), "LOGIN_ACTION", "username", "user2", "password", "user2"));
		assertEquals(0, r.getIntValue("result"));
		assertEquals(DISABLED, r.getString("error"));
		assertEquals(1, json("LOGIN_FIRST_ACTION").getIntValue("result")); // still nobody

		// the password is mixed with the lower-cased user name; the login columns move on
		assertEquals(1, login("A_lg", "pw1").getIntValue("result"));
		// The successful login moves LOGINTIMES from 5 to 6.
		assertEquals(6, count("SELECT LOGINTIMES FROM TS_OP WHERE OPNO = 'A_lg'"));
		// The seeded IP and time move to the PREV columns, and LASTLOGINIP and ACTIVETIME take the
		// new values.
		assertEquals(1, count("SELECT COUNT(*) FROM TS_OP WHERE OPNO = 'A_lg' AND PREVLOGINIP = '10.0.0.9' AND LASTLOGINIP = '127.0.0.1'"
				+ " AND PREVLOGINTIME = '2020-01-02 03:04:05' AND ACTIVETIME > NOW() - INTERVAL 1 HOUR"));
	}

	@Test
	public void menusThatCannotBeReadRefuseTheLogin() throws Exception {
		// Without the menu table the menu read fails. It is renamed back in finally so later tests
		// find it.
		sql("RENAME TABLE TS_MENUSCHEMED TO A_MENUSCHEMED");
		try {
			JSONObject r = login("user1", "user1");
			assertEquals(0, r.getIntValue("result"));
			assertEquals(VERIFY_FAIL, r.getString("error"));
		} finally {
			sql("RENAME TABLE A_MENUSCHEMED TO TS_MENUSCHEMED");
		}
		assertEquals(1, json("LOGIN_FIRST_ACTION").getIntValue("result")); // nobody signed in
	}

	@Test
	public void casAndLocalcasLogin() throws Exception {
		// In cas mode the user comes from casUser with no password.
		System.setProperty("login.mode", "cas");
		// The log text must match exactly; its count is taken before and must rise by one.
		String content = "user1登录成功[elnolia],ip:127.0.0.1,子站：e9rj.";
		String logSql = "SELECT COUNT(*) FROM TS_LOG WHERE OPNO = 'user1' AND LOGTYPE = 'LOGIN' AND OPERATETYPE = 'login' AND CONTENTS = ?";
		int logs = count(logSql, content);
		JSONObject r = json("LOGIN_ACTION", "casUser", "user1");
		assertEquals(1, r.getIntValue("result"));
		assertEquals("P0002", r.getJSONObject("ssoUserInfo").getString("PERSON_ID"));
		assertEquals("P0002", r.getJSONObject("SESSION_USER_BEAN").getJSONObject("sysUserPO").getString("personId"));
		assertEquals("[M010101, M010102, M0102]", items(r, "MENU_LIST"));
		assertEquals(logs + 1, count(logSql, content));
		// the principal stays in the session: later requests see the user
		assertEquals(1, json("CHECK_USER_INFO").getIntValue("result"));
		assertEquals(7, json("INIT_ACTION", "BUSINESS_TYPE", "platform.help", "RESOURCE_ITEMNO", "M010101").getIntValue("RESOURCE_AUTH"));

		// a temporary user (USERTYPE 4) needs no PERSON_ID; the app code is one of a comma list
		r = JSON.parseObject(post(newClient(), "LOGIN_ACTION", "casUser", "A_tmp", "casAppCode", "zkxj,elnolia"));
		assertEquals(1, r.getIntValue("result"));
		assertEquals("A_tmp", r.getString("LoginOpNo"));

		// localcas does not check the app right
		System.setProperty("login.mode", "localcas");
		r = JSON.parseObject(post(newClient(), "LOGIN_ACTION", "casUser", "user1", "casAppCode", "other"));
		assertEquals(1, r.getIntValue("result"));
		assertEquals("user1", r.getString("LoginOpNo"));
	}

	@Test
	public void casRefusals() throws Exception {
		System.setProperty("login.mode", "cas");
		// Each row holds the expected error followed by the request parameters. The last row sends
		// no parameters at all and gets NO_USER.
		String[][] cases = { { NO_RIGHT, "casUser", "user1", "casAppCode", "other" }, { NO_RIGHT, "casUser", "user1", "casAppCode", "elnolia2" },
				{ DISABLED, "casUser", "user2" }, { NO_USER, "casUser", "user3" }, { NO_USER } };
		for (String[] c : cases) {
			String[] params = java.util.Arrays.copyOfRange(c, 1, c.length);
			// A fresh client per case means no session carries over, so LOGIN_FIRST_ACTION's 1
			// shows nobody signed in.
			HttpClient hc = newClient();
			JSONObject r = JSON.parseObject(post(hc, "LOGIN_ACTION", params));
			assertEquals(c[0], r.getString("error"));
			assertEquals("1", r.getString("MUST_LOGOUT"));
			assertEquals(0, r.getIntValue("result"));
			assertEquals(1, JSON.parseObject(post(hc, "LOGIN_FIRST_ACTION")).getIntValue("result"));
		}
	}

	@Test
	public void menuSwitch() throws Exception {
		// MENUSWITCH works on the session's user, so a normal login comes first.
		assertEquals(1, login("user1", "user1").getIntValue("result"));
		System.setProperty("login.mode", "MENUSWITCH");
		JSONObject r = json("LOGIN_ACTION", "LAYOUT", "MS0002");
		assertEquals(1, r.getIntValue("result"));
		assertEquals("user1", r.getString("LoginOpNo"));
		// Layout MS0002 narrows user1's menus to M010101 and its groups.
		assertEquals("[M010101]", items(r, "MENU_LIST"));
		assertEquals("[M01, M0101]", items(r, "GROUP_LIST"));
		// without a signed-in user there is nobody to switch
		assertEquals(0, JSON.parseObject(post(newClient(), "LOGIN_ACTION", "LAYOUT", "MS0002")).getIntValue("result"));
	}
}
