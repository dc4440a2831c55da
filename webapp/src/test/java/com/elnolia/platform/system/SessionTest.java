/*
 * Drives the session-related actions over HTTP and inspects server-side state directly. That state
 * is the session data map keyed by the memsessionid cookie, the per-user session id map, and the
 * servlet container's own session reached by reflection. The instance initializer saves the four
 * properties tests may change, and @After puts each back. As a result, a login mode or app code
 * set in one test does not reach the next. Tests use a second client from newClient to act as
 * another browser, for example to sign the same user in twice.
 */
package com.elnolia.platform.system;

import static com.elnolia.platform.system.LoginTest.cookie;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;
import com.xmzy.framework.context.SessionDataContext;
import com.xmzy.framework.core.FrameworkConstant;

/** Logout, CheckUserInfo, UserLoginFirstAction, ValidateNum and Verify_ValidateNum_Action, GetUrlAction. */
public class SessionTest extends WebTestBase {
	static final String[] PROPS = { "login.mode", "app.code", "cas.server.login.url", "server.name" };
	private final Map<String, String> saved = new HashMap<>();
	{
		// JUnit 4 builds a new instance for each test, so these are the values in force before
		// that test.
		for (String p : PROPS) {
			saved.put(p, System.getProperty(p));
		}
	}

	@After
	public void restore() {
		for (String p : PROPS) {
			restoreProperty(p, saved.get(p));
		}
	}

	/**
	 * Parses the reply to a post made with the given client, letting a test act as a second
	 * browser with its own cookies.
	 */
	static JSONObject json(HttpClient c, String action, String... params) throws Exception {
		return JSON.parseObject(post(c, action, params));
	}

	@Test
	public void logout() throws Exception {
		// Both settings are space-separated lists paired by position. The entry matching the
		// request host selects the login URL with the same index.
		System.setProperty("cas.server.login.url", "https://cas.a.test/cas/login https://127.0.0.1/cas/login");
		System.setProperty("server.name", "cas.a.test 127.0.0.1");
		JSONObject r = login("admin", "admin");
		assertEquals("1", r.getString("LoginUrlIndex")); // the request goes to 127.0.0.1: second login URL
		// This cookie's value is the key of this browser's session data.
		String key = cookie(client, "memsessionid");
		assertNotNull(SessionDataContext.getSessionData(key).get("SESSION_USER_BEAN"));
		r = json("LOGOUT_ACTION", "STATION_URL", "A_station");
		// Result 3 is a logout that goes through CAS. Its URL is the chosen login URL with login
		// replaced by logout.
		assertEquals(3, r.getIntValue("result"));
		assertEquals("https://127.0.0.1/cas/logout", r.getString("LOGOUT_URL"));
		assertEquals("A_station", r.getString("STATION_URL"));
		assertEquals("yes", r.getString("MUST_LOGOUT"));
		// Logout removed the session data, the user's entry in the session id map and the cookie
		// value.
		assertNull(SessionDataContext.getSessionData(key));
		assertFalse(FrameworkConstant.getHmSessionId().containsKey("admin"));
		assertTrue(cookie(client, "memsessionid") == null || cookie(client, "memsessionid").isEmpty());
		// After logout the client is treated like one never signed in.
		assertEquals(1, json("LOGIN_FIRST_ACTION").getIntValue("result"));
	}

	@Test
	public void checkUserInfo() throws Exception {
		JSONObject r = json("CHECK_USER_INFO");
		// Before any sign-in there is no session data. Here MUST_LOGOUT is '1', not 'yes' as in
		// the later cases.
		assertEquals(0, r.getIntValue("result"));
		assertEquals("Session登录信息已过期。", r.getString("error"));
		assertEquals("1", r.getString("MUST_LOGOUT"));

		login("user1", "user1");
		assertEquals(1, json("CHECK_USER_INFO").getIntValue("result"));
		HttpClient other = newClient();
		// Signing user1 in from a second client makes the first client's session the stale one.
		assertEquals(1, json(other, "LOGIN_ACTION", "username", "user1", "password", "user1").getIntValue("result"));
		r = json("CHECK_USER_INFO");
		assertEquals(0, r.getIntValue("result"));
		assertEquals("您已在其它地方登录，如果这不是您本人的操作，请立即修改密码.", r.getString("error"));
		assertEquals("0", r.getString("LOGIN_STATUS"));
		assertEquals("yes", r.getString("MUST_LOGOUT"));
		assertEquals("Session登录信息已过期。", json("CHECK_USER_INFO").getString("error")); // its session data is gone
		// The newer session stays valid.
		assertEquals(1, json(other, "CHECK_USER_INFO").getIntValue("result"));
	}

	@Test
	public void checkUserInfoInCasMode() throws Exception {
		// signed in through localcas (no app check), the session lacks the right once the app runs in cas mode
		System.setProperty("login.mode", "localcas");
		// localcas accepts an app code, 'other', that the cas check below refuses.
		assertEquals(1, json("LOGIN_ACTION", "casUser", "user1", "casAppCode", "other").getIntValue("result"));
		System.setProperty("login.mode", "cas");
		JSONObject r = json("CHECK_USER_INFO");
		assertEquals(0, r.getIntValue("result"));
		assertEquals("您没有访问该应用的权限，请联系管理员.", r.getString("error"));
		assertEquals("yes", r.getString("MUST_LOGOUT"));
		// The refused check also dropped this session's data.
		assertNull(SessionDataContext.getSessionData(cookie(client, "memsessionid")));

		HttpClient c = newClient();
		assertEquals(1, json(c, "LOGIN_ACTION", "casUser", "user1").getIntValue("result"));
		assertEquals(1, json(c, "CHECK_USER_INFO").getIntValue("result"));
		// the SSO user information kept in the session says the account was disabled meanwhile
		Map<String, Object> data = SessionDataContext.getSessionData(cookie(c, "memsessionid"));
		Map<String, Object> info = new HashMap<>((Map<String, Object>) data.get("ssoUserInfo"));
		info.put("ENABLED", "0");
		// The copy goes back under ssoUserInfo, so the next check reads ENABLED as '0'.
		data.put("ssoUserInfo", info);
		r = json(c, "CHECK_USER_INFO");
		assertEquals(0, r.getIntValue("result"));
		assertEquals("您的账户已被禁用，请联系管理员.", r.getString("error"));
		assertEquals("yes", r.getString("MUST_LOGOUT"));
	}

	@Test
	public void loginFirst() throws Exception {
		// Unsigned gives 1, app.code zkxj gives 3, and signed in gives 2. restore() drops app.code
		// again before the sign-in.
		assertEquals(1, json("LOGIN_FIRST_ACTION").getIntValue("result"));
		System.setProperty("app.code", "zkxj");
		assertEquals(3, json("LOGIN_FIRST_ACTION").getIntValue("result"));
		restore();
		login("user1", "user1");
		assertEquals(2, json("LOGIN_FIRST_ACTION").getIntValue("result"));
	}

	@Test
	public void verifyValidateNumber() throws Exception {
		// The captcha servlet answers a PNG and keeps the drawn number in this client's servlet
		// session.
		HttpResponse<byte[]> img = client.send(HttpRequest.newBuilder(URI.create(BASE + "ValidateNum")).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals("image/png", img.headers().firstValue("Content-Type").orElse(""));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(img.body())));
		// the number the servlet kept in this client's server-side session
		Field f = WebTestBase.class.getDeclaredField("server");
		f.setAccessible(true);
		HttpSession s = ((WebAppContext) ((Server) f.get(null)).getHandler()).getSessionHandler()
				.getSession(cookie(client, "JSESSIONID").replaceAll("\\..*", ""));
		String number = (String) s.getAttribute("LoginValidateNumber");
		assertTrue(number, number.matches("\\d{4}"));
		JSONObject r = json("VERIFY_VALIDATENUM_ACTION", "ValidateNumber", number);
		assertEquals(1, r.getIntValue("result"));
		assertEquals("验证码验证成功!", r.getString("MESSAGE"));
		// Any other four-digit string is wrong: '1001' when the kept number is '1000', otherwise
		// '1000'.
		r = json("VERIFY_VALIDATENUM_ACTION", "ValidateNumber", number.equals("1000") ? "1001" : "1000");
		assertEquals(0, r.getIntValue("result"));
		assertEquals("验证码验证失败!", r.getString("MESSAGE"));
		// A new client has no kept number, so even the right digits fail.
		assertEquals(0, json(newClient(), "VERIFY_VALIDATENUM_ACTION", "ValidateNumber", number).getIntValue("result"));
	}

	@Test
	public void getUrl() throws Exception {
		JSONObject r = json("GET_URL_ACTION");
		assertEquals(1, r.getIntValue("result"));
		// CA_URL is the value of TS_PARAM parameter 9999.
		assertEquals(scalar("SELECT CVALUE FROM TS_PARAM WHERE CNO = '9999'"), r.getString("CA_URL"));
	}
}
