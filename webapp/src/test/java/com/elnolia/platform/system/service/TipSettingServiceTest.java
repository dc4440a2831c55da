/*
 * Tests the page-tip business type platform.tipsetting. Tip rows in TB_TIPSETTING are keyed by
 * page URL, and per-element tip texts live in TB_TIPSETTING_DETAIL. Each instance makes its own
 * URL folder and key from base-36 nano time, and setUp signs in as admin. tearDown deletes the
 * key's detail rows and every tip row under the folder or starting with the key. One test runs
 * saving, paged and sorted queries, opening, re-keying and deleting in sequence. The others cover
 * views, loading form elements from the class path, and the detail methods.
 */
package com.elnolia.platform.system.service;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;

/** Page tips platform.tipsetting. Own rows: URL under c/&lt;stamp&gt;/, ids prefixed C. */
public class TipSettingServiceTest extends WebTestBase {
	private static final String T = "platform.tipsetting";
	private final String u = "c/" + Long.toString(System.nanoTime(), 36) + "/";
	/**
	 * A key the service did not generate, used for re-keying and for the detail rows.
	 */
	private final String id = "C" + Long.toString(System.nanoTime(), 36);

	@Before
	public void setUp() throws Exception {
		login("admin", "admin");
	}

	@After
	public void tearDown() throws Exception {
		sql("DELETE FROM TB_TIPSETTING_DETAIL WHERE TIPSETTING_ID=?", id);
		// Keys made by the service start with P, so those rows are found through the URL prefix.
		sql("DELETE FROM TB_TIPSETTING WHERE URL LIKE ? OR TIPSETTING_ID LIKE ?", u + "%", id + "%");
	}

	private String tipId(String url) throws Exception {
		return (String) scalar("SELECT TIPSETTING_ID FROM TB_TIPSETTING WHERE URL=?", url);
	}

	@Test
	public void saveQueryUpdateAndDelete() throws Exception {
		assertEquals("com/elnolia/platform/system/form/tipsetting_main.html",
				json("INIT_ACTION", "BUSINESS_TYPE", T).getString("FORMNAME"));
		String ok = "{\"result\":\"帮助信息保存成功.\"}";
		assertEquals(ok, post("SAVE_ACTION", "BUSINESS_TYPE", T, "CMD", "A", "URL", u + "a.html", "FORMNAME", "ca", "REMARK", "一"));
		assertEquals(ok, post("SAVE_ACTION", "BUSINESS_TYPE", T, "CMD", "A", "URL", u + "b.html", "FORMNAME", "cb"));
		String a = tipId(u + "a.html"), b = tipId(u + "b.html");
		// Generated keys are P plus 19 more characters.
		assertTrue(a, a.startsWith("P") && a.length() == 20);
		assertEquals("admin", scalar("SELECT CREATE_BY FROM TB_TIPSETTING WHERE TIPSETTING_ID=?", a));

		// URL matches by the folder prefix. Sorting by URL descending puts b.html first.
		JSONObject page = json("QUERY_ACTION", "BUSINESS_TYPE", T, "URL", u, "sidx", "URL", "sord", "desc");
		assertEquals(2, page.getIntValue("Total"));
		assertEquals(u + "b.html", page.getJSONArray("Rows").getJSONObject(0).getString("URL"));
		// With one row a page, page 2 holds the second row in that order, a.html; Total still
		// counts both.
		page = json("QUERY_ACTION", "BUSINESS_TYPE", T, "URL", u, "sidx", "URL", "sord", "desc", "rows", "1", "page", "2");
		assertEquals(2, page.getIntValue("Total"));
		assertEquals(1, page.getJSONArray("Rows").size());
		assertEquals(a, page.getJSONArray("Rows").getJSONObject(0).getString("TIPSETTING_ID"));
		// FORMNAME narrows the folder to the single cb row.
		page = json("QUERY_ACTION", "BUSINESS_TYPE", T, "URL", u, "FORMNAME", "cb");
		assertEquals(1, page.getIntValue("Total"));
		assertEquals(b, page.getJSONArray("Rows").getJSONObject(0).getString("TIPSETTING_ID"));

		JSONObject bean = json("GOTO_ACTION", "BUSINESS_TYPE", T, "TIPSETTING_ID", a).getJSONObject("TB_TIPSETTING_BEAN");
		// An existing row opens in update mode.
		assertEquals("U", bean.getString("CMD"));
		assertEquals("一", bean.getString("REMARK"));
		// Same key and old key update the row in place, setting UPDATE_BY.
		assertEquals(ok, post("SAVE_ACTION", "BUSINESS_TYPE", T, "CMD", "U", "TIPSETTING_ID", a, "OLDTIPSETTING_ID", a, "URL", u + "a.html", "REMARK", "二"));
		assertEquals("二admin", scalar("SELECT CONCAT(REMARK,UPDATE_BY) FROM TB_TIPSETTING WHERE TIPSETTING_ID=?", a));
		// a changed key: saved under the new key, the old row goes
		assertEquals(ok, post("SAVE_ACTION", "BUSINESS_TYPE", T, "CMD", "U", "TIPSETTING_ID", id, "OLDTIPSETTING_ID", a, "URL", u + "a.html", "REMARK", "三"));
		assertEquals(id, tipId(u + "a.html"));
		assertEquals("三", scalar("SELECT REMARK FROM TB_TIPSETTING WHERE TIPSETTING_ID=?", id));
		assertNull(scalar("SELECT URL FROM TB_TIPSETTING WHERE TIPSETTING_ID=?", a));

		// Comma-separated keys delete both remaining rows.
		assertEquals("{\"result\":\"删除成功\"}", post("DELETE_ACTION", "BUSINESS_TYPE", T, "TIPSETTING_ID", id + "," + b));
		assertEquals(0L, scalar("SELECT COUNT(*) FROM TB_TIPSETTING WHERE URL LIKE ?", u + "%"));
		// Deleting a key that has no row answers the failure message.
		assertEquals("{\"result\":\"帮助信息保存失败.\"}", post("DELETE_ACTION", "BUSINESS_TYPE", T, "TIPSETTING_ID", id));
	}

	@Test
	public void goToViews() throws Exception {
		// CMD TAB with TABID 2 picks the second tab page; without TABID no FORMNAME comes back.
		JSONObject r = json("GOTO_ACTION", "BUSINESS_TYPE", T, "CMD", "TAB", "TABID", "2");
		assertEquals("com/elnolia/e9common/tb_tipsetting/tb_tipsetting_main_tab2.html", r.getString("FORMNAME"));
		assertEquals("2", r.getJSONObject("TB_TIPSETTING_BEAN").getString("TABID"));
		assertFalse(json("GOTO_ACTION", "BUSINESS_TYPE", T, "CMD", "TAB").containsKey("FORMNAME"));
		// No CMD opens an empty edit form in add mode.
		r = json("GOTO_ACTION", "BUSINESS_TYPE", T);
		assertEquals("com/elnolia/platform/system/form/tipsetting_edit.html", r.getString("FORMNAME"));
		assertEquals("A", r.getJSONObject("TB_TIPSETTING_BEAN").getString("CMD"));
		// The page's FORMNAME comes back as TIPFORMNAME.
		r = json("COMMON_ACTION", "BUSINESS_TYPE", T, "BIZMETHODNAME", "goToTipSettingDetail", "URL", "x.html", "FORMNAME", "xf", "TIPSETTING_ID", id);
		assertEquals("com/elnolia/platform/system/form/tipsetting_detail_edit.html", r.getString("FORMNAME"));
		assertEquals("x.html|xf|" + id, r.getString("URL") + "|" + r.getString("TIPFORMNAME") + "|" + r.getString("TIPSETTING_ID"));
	}

	@Test
	public void loadFormElementOnlyInsideClassPath() throws Exception {
		// the class path root the service reads (getResource("")): here the first class folder
		File dir = new File(new File(TipSettingService.class.getClassLoader().getResource("").toURI()), u);
		// The folder is the stamp under c/; finally removes the file, the stamp folder and c/.
		dir.mkdirs();
		File view = new File(dir, "v.html");
		Files.write(view.toPath(), ("<form id='infoForm'><table><tr><td>名称：</td><td><input name='NAME'/></td></tr>"
				+ "<tr><td>说明</td><td><textarea name='NOTE'></textarea></td></tr><tr><td></td><td><input name='H' style='display:none'/></td></tr>"
				+ "</table></form><button id='btnSave'>保存</button>").getBytes("UTF-8"));
		try {
			JSONObject r = json("COMMON_ACTION", "BUSINESS_TYPE", T, "BIZMETHODNAME", "loadFormElement", "URL", u + "v.html");
			// Named inputs and textareas are paired with the text of the cell before them, and the
			// button with an empty label. H, styled display:none, is left out.
			assertEquals(3, r.getIntValue("Total"));
			java.util.Map<String, String> m = new java.util.TreeMap<>();
			r.getJSONArray("Rows").forEach(o -> m.put(((JSONObject) o).getString("KEY"), ((JSONObject) o).getString("VALUE")));
			assertEquals("{NAME=名称：, NOTE=说明, btnSave=}", m.toString());
			// A URL leading out of the class path root answers an empty body.
			assertEquals("", post("COMMON_ACTION", "BUSINESS_TYPE", T, "BIZMETHODNAME", "loadFormElement", "URL", "../../pom.xml"));
		} finally {
			view.delete();
			dir.delete();
			dir.getParentFile().delete();
		}
	}

	@Test
	public void tipDetails() throws Exception {
		String url = u + "page.html";
		sql("INSERT INTO TB_TIPSETTING (TIPSETTING_ID,URL,FORMNAME) VALUES (?,?,'cp')", id, url);
		String[] save = { "BUSINESS_TYPE", T, "BIZMETHODNAME", "saveTipSettingDetail", "TIPSETTING_ID", id, "ELEMENTNAME", "NAME", "ELEMENTLABEL", "名称", "TIPCONTENT", "第一" };
		// The first save for an element inserts its detail row.
		assertEquals("{\"result\":\"帮助信息保存成功.\"}", post("COMMON_ACTION", save));
		save[11] = "第二"; // the same element again: updated
		post("COMMON_ACTION", save);
		save[7] = "NOTE";
		save[11] = " "; // no content: ignored
		assertEquals("", post("COMMON_ACTION", save));
		// NAME has one row with the later text and admin as creator; NOTE was not stored.
		assertEquals("NAME第二admin", scalar("SELECT GROUP_CONCAT(CONCAT(ELEMENTNAME,TIPCONTENT,CREATE_BY)) FROM TB_TIPSETTING_DETAIL WHERE TIPSETTING_ID=?", id));

		JSONObject r = json("COMMON_ACTION", "BUSINESS_TYPE", T, "BIZMETHODNAME", "queryTipSettingDetail", "TIPSETTING_ID", id);
		assertEquals(1, r.getIntValue("Total"));
		assertEquals("第二", r.getJSONArray("Rows").getJSONObject(0).getString("TIPCONTENT"));
		// Details are found by page URL through the tip row.
		JSONArray rows = json("COMMON_ACTION", "BUSINESS_TYPE", T, "BIZMETHODNAME", "queryTipSettingDetailByUrl", "URL", url).getJSONArray("Rows");
		assertEquals("NAME", rows.getJSONObject(0).getString("ELEMENTNAME"));
		// A URL with no tip row answers an empty body.
		assertEquals("", post("COMMON_ACTION", "BUSINESS_TYPE", T, "BIZMETHODNAME", "queryTipSettingDetailByUrl", "URL", u + "none.html"));

		// given SQL Server SQL "DELETE TB_... WHERE": MariaDB refuses it, the failure message answers, the row stays
		assertEquals("{\"result\":\"帮助信息保存失败.\"}", post("COMMON_ACTION", "BUSINESS_TYPE", T, "BIZMETHODNAME", "delTipSettingDetail", "TIPSETTING_ID", id, "ELEMENTNAME", "NAME"));
		assertEquals(1L, scalar("SELECT COUNT(*) FROM TB_TIPSETTING_DETAIL WHERE TIPSETTING_ID=?", id));
	}
}
