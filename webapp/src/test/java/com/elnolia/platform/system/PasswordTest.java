/*
 * Checks the change-password action against TS_OP, first in the default login mode and then in cas
 * mode. The @Before method runs the same cleanup used after each test before seeding one operator.
 * Each test signs in and tries a wrong old password, then the right one. It then checks the stored
 * hash and a fresh login from another client.
 */
package com.elnolia.platform.system;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.common.BaseConstants;

/** ChangePasswordAction, in TS_OP (normal mode) and through the SSO web service (cas mode). */
public class PasswordTest extends WebTestBase {
	/**
	 * Read when the instance is built, before any test sets login.mode, and handed back to
	 * restoreProperty in cleanup.
	 */
	private final String mode = System.getProperty("login.mode");

	@Before
	public void row() throws Exception {
		// Clears any A_pw row or log left by an earlier run before the insert.
		cleanup();
		// The stored hash is MD5 of the lowercased OPNO followed by the password, here 'a_pw' +
		// 'old1'; the logins below with 'old1' rely on this.
		sql("INSERT INTO TS_OP (OPNO, OPNAME, PWD, ENABLED, ORGCODE, PERSON_ID, USERTYPE) VALUES ('A_pw', 'A改密', MD5('a_pwold1'), 1, 'e9rj', 'PA02', '1')");
	}

	@After
	public void cleanup() throws Exception {
		restoreProperty("login.mode", mode);
		sql("DELETE FROM TS_OP WHERE OPNO = 'A_pw'");
		sql("DELETE FROM TS_LOG WHERE OPNO = 'A_pw'");
	}

	private JSONObject change(String oldPwd, String newPwd) throws Exception {
		return json("CHANGE_PASSWORD_ACTION", "CON_STYLE", "MODIFY", "OLD_PWD", oldPwd, "PWD", newPwd);
	}

	/**
	 * A fresh client has its own session, so this checks the stored password and not the test's
	 * signed-in session.
	 */
	private int loginElsewhere(String pwd) throws Exception {
		return JSON.parseObject(post(newClient(), "LOGIN_ACTION", "username", "A_pw", "password", pwd)).getIntValue("result");
	}

	@Test
	public void changeInNormalMode() throws Exception {
		assertEquals(1, login("A_pw", "old1").getIntValue("result"));
		JSONObject r = change("wrong", "new1");
		// A refused change still answers result 1; only the message tells the failure.
		assertEquals(1, r.getIntValue("result"));
		assertEquals("原密码验证失败，请检查.", r.getString("SaveResultMsg"));
		// The refused attempt left the old password working.
		assertEquals(1, loginElsewhere("old1"));
		r = change("old1", "new1");
		assertEquals(1, r.getIntValue("result"));
		assertEquals("修改成功.", r.getString("SaveResultMsg"));
		// The new hash follows the same rule: MD5 of 'a_pw' + 'new1'.
		assertEquals(scalar("SELECT MD5('a_pwnew1')"), scalar("SELECT PWD FROM TS_OP WHERE OPNO = 'A_pw'"));
		assertEquals(1, loginElsewhere("new1"));
		assertEquals(0, loginElsewhere("old1"));
	}

	@Test
	public void changeInCasModeThroughSsoService() throws Exception {
		BaseConstants.initGlobalValue();
		System.setProperty("login.mode", "cas");
		// In cas mode the login takes casUser and casAppCode instead of a password.
		assertEquals(1, json("LOGIN_ACTION", "casUser", "A_pw", "casAppCode", "elnolia").getIntValue("result"));
		assertEquals("原密码验证失败，请检查.", change("wrong", "new2").getString("SaveResultMsg"));
		// The refused change left the stored hash untouched.
		assertEquals(scalar("SELECT MD5('a_pwold1')"), scalar("SELECT PWD FROM TS_OP WHERE OPNO = 'A_pw'"));
		JSONObject r = change("old1", "new2");
		assertEquals(1, r.getIntValue("result"));
		assertEquals("修改成功.", r.getString("SaveResultMsg"));
		assertEquals(scalar("SELECT MD5('a_pwnew2')"), scalar("SELECT PWD FROM TS_OP WHERE OPNO = 'A_pw'"));
		// Back to normal mode so the fresh-client login checks the new password against TS_OP;
		// cleanup restores the original value later.
		System.setProperty("login.mode", "normal");
		assertEquals(1, loginElsewhere("new2"));
	}
}
