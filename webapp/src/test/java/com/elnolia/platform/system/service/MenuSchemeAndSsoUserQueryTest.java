/*
 * Calls two query methods through COMMON_ACTION. One returns the menu layouts as label and value
 * pairs for a select, and the other returns an operator's applications from the SSO service. The
 * layout test adds its own TS_MENUSCHEME row and removes it in finally, even when an assertion
 * fails.
 */
package com.elnolia.platform.system.service;

import static org.junit.Assert.*;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnolia.platform.WebTestBase;

/** sys.menuscheme.query queryLayoutForSelect; platform.sso.user.query getUserApp. */
public class MenuSchemeAndSsoUserQueryTest extends WebTestBase {

	@Test
	public void layoutsAsLabelValuePairs() throws Exception {
		String id = "C" + Long.toString(System.nanoTime(), 36);
		sql("INSERT INTO TS_MENUSCHEME (SCHID,SCHNAME) VALUES (?,'C布局')", id);
		try {
			login("admin", "admin");
			JSONArray l = JSON.parseArray(post("COMMON_ACTION", "BUSINESS_TYPE", "sys.menuscheme.query", "BIZMETHODNAME", "queryLayoutForSelect"));
			// One entry per table row. Each label is the layout name followed by two spaces.
			assertEquals(((Number) scalar("SELECT COUNT(*) FROM TS_MENUSCHEME")).intValue(), l.size());
			assertTrue(l.contains(JSON.parseObject("{\"label\":\"默认布局  \",\"value\":\"MS0001\"}")));
			assertTrue(l.contains(JSON.parseObject("{\"label\":\"C布局  \",\"value\":\"" + id + "\"}")));
		} finally {
			sql("DELETE FROM TS_MENUSCHEME WHERE SCHID=?", id);
		}
	}

	private JSONArray apps(String... opno) throws Exception {
		// OPNO is sent empty when no operator is given.
		String[] p = { "BUSINESS_TYPE", "platform.sso.user.query", "BIZMETHODNAME", "getUserApp", "OPNO", opno.length > 0 ? opno[0] : "" };
		// The result field holds the list as a JSON string, so it is parsed a second time.
		return JSON.parseArray(json("COMMON_ACTION", p).getString("result"));
	}

	@Test
	public void userAppsFromSsoWebService() throws Exception {
		login("admin", "admin");
		JSONArray own = apps("user1");
		assertEquals("elnolia", own.getJSONObject(0).getString("APP_CODE"));
		// Without OPNO the signed-in admin's applications come back, more than user1's.
		assertTrue(apps().size() > own.size()); // without OPNO: the signed-in admin's
	}
}
