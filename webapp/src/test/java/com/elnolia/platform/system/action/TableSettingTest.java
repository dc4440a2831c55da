/*
 * Checks how a signed-in user's saved grid rows for one table logo are stored in
 * TS_FORMTABLESETTING. It also checks how they are read back through a cache and applied to a
 * grid's column definitions. Each instance uses a logo made unique by System.nanoTime, and @After
 * deletes that logo's rows. Saving, clearing and deleting go through MYSELF_FORM_TABLE_SETTING,
 * and reads go through READ_TABLE_SETTING. Their cache entry is keyed by operator, a dot and the
 * logo.
 */
package com.elnolia.platform.system.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.form.GridFormUtil;
import com.xmzy.frameext.cache.CachedFactory;

/** A user's own grid rows (MyselfFormTableSetting, ReadTableSetting, GridFormUtil). */
public class TableSettingTest extends WebTestBase {
	private final String logo = "D1.grid." + System.nanoTime();

	private Object saved(String col) throws Exception {
		// Reads one column of user1's row for this logo; the tests expect null when no row exists.
		return scalar("SELECT " + col + " FROM TS_FORMTABLESETTING WHERE OPNO='user1' AND TABLELOGO=?", logo);
	}

	private String read() throws Exception {
		return json("READ_TABLE_SETTING", "logo", logo).getString("result");
	}

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM TS_FORMTABLESETTING WHERE TABLELOGO=?", logo);
	}

	@Test
	public void savesChangesAndReadsRows() throws Exception {
		login("user1", "user1");
		assertEquals(1, json("MYSELF_FORM_TABLE_SETTING", "logo", logo, "rows", "A,B").getIntValue("result"));
		// FID of the first save, compared after the second.
		long fid = Long.parseLong(saved("FID").toString());
		assertEquals(1, json("MYSELF_FORM_TABLE_SETTING", "logo", logo, "rows", "B,C").getIntValue("result"));
		// A second save for the same user and logo leaves a single row, whose FID has moved on by
		// one, for example 41 then 42.
		assertEquals(1L, scalar("SELECT COUNT(*) FROM TS_FORMTABLESETTING WHERE TABLELOGO=?", logo));
		assertEquals("B,C", saved("SHOWROWS"));
		assertEquals(fid + 1, Long.parseLong(saved("FID").toString()));
		assertEquals("B,C", read());
		// not cached: read from the table, then cached
		CachedFactory.getCached().delete("user1." + logo);
		// With the cache entry gone, this table change is what the next read answers.
		sql("UPDATE TS_FORMTABLESETTING SET SHOWROWS='X' WHERE TABLELOGO=?", logo);
		assertEquals("X", read());
		sql("UPDATE TS_FORMTABLESETTING SET SHOWROWS='Y' WHERE TABLELOGO=?", logo);
		// The table now says Y, but the read answers the cached X.
		assertEquals("X", read());
	}

	@Test
	public void clearsAndDeletesRows() throws Exception {
		login("user1", "user1");
		post("MYSELF_FORM_TABLE_SETTING", "logo", logo, "rows", "A");
		// Empty rows removes the row rather than storing an empty string; the read then answers an
		// empty string.
		assertEquals(1, json("MYSELF_FORM_TABLE_SETTING", "logo", logo, "rows", "").getIntValue("result"));
		assertEquals(null, saved("FID"));
		assertEquals("", read());
		post("MYSELF_FORM_TABLE_SETTING", "logo", logo, "rows", "A");
		// CMD D removes the row as well.
		assertEquals(1, json("MYSELF_FORM_TABLE_SETTING", "logo", logo, "CMD", "D").getIntValue("result"));
		assertEquals(null, saved("FID"));
		assertEquals("", read());
		// no rows given: nothing saved
		assertEquals(0, json("MYSELF_FORM_TABLE_SETTING", "logo", logo).getIntValue("result"));
	}

	@Test
	public void columnSettingOrdersAndHidesColumns() throws Exception {
		// hkelem and hkval are bare function names, so the definitions are not strict JSON.
		String cols = "[{name:'ID'},{name:'USERID',hidden:true},{name:'NAME',editoptions:{custom_element:hkelem,custom_value:hkval}}]";
		// The saved order NAME,USERID puts those two first. ID is not listed, so it goes last and
		// is hidden.
		sql("INSERT INTO TS_FORMTABLESETTING (FID, OPNO, TABLELOGO, SHOWROWS) VALUES ('D1G', 'D1op', ?, 'NAME,USERID')", logo);
		try {
			String out = GridFormUtil.getColumnSetting("D1op", logo, cols);
			assertColumns(out);
			// With the row gone, an unchanged result can only come from the cache.
			sql("DELETE FROM TS_FORMTABLESETTING WHERE FID='D1G'");
			assertEquals(out, GridFormUtil.getColumnSetting("D1op", logo, cols)); // cached
		} finally {
			sql("DELETE FROM TS_FORMTABLESETTING WHERE FID='D1G'");
		}
		// nothing saved: columns unchanged
		assertEquals(cols, GridFormUtil.getColumnSetting("D1op", logo + "x", cols));
	}

	private static void assertColumns(String out) {
		assertTrue(out, out.contains("custom_element:hkelem") && out.contains("custom_value:hkval"));
		// The bare names must survive in the output; they are swapped for quoted strings only so
		// the array parses.
		JSONArray a = JSON.parseArray(out.replace("hkelem", "'e'").replace("hkval", "'v'"));
		String names = "", hidden = "";
		for (int i = 0; i < a.size(); i++) {
			names += a.getJSONObject(i).getString("name") + ",";
			hidden += a.getJSONObject(i).getString("hidden") + ",";
		}
		// A listed column loses its hidden flag, as USERID did, even though the definitions hid
		// it.
		assertEquals("NAME,USERID,ID,", names);
		assertEquals("null,null,true,", hidden);
	}
}
