/*
 * Tests the form engine in-process, without HTTP. FormParseFacade turns the formdemo_* templates
 * into edit HTML, var settings, grid column JSON and tab links. FormUtil and FormSqlUtil turn
 * request parameters into JSON, WHERE clauses and code-to-name conversion. `ac` fakes the servlet
 * request and response with proxies so the code can run without a container, and `data` loads the
 * shared test data once before any test.
 */
package com.elnolia.platform.form;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.common.CodeNameConvert;
import com.elnolia.platform.common.services.BusinessServices;
import com.elnolia.platform.util.FormSqlUtil;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;

/** The form engine over the test templates formdemo_* (formdemo.sql: TB_TPL, TB_TPLITEM, TB_FIELD). */
public class FormEngineTest {

	/** A context over a request with these parameters (name, value...); its response writes into out. */
	public static ActionContext ac(StringWriter out, String... kv) {
		// A LinkedHashMap keeps parameters in the order given, which `getParameterNames` and so
		// `param2Json`'s output follow. A trailing key without a value is dropped, and a repeated
		// key keeps its last value.
		Map<String, String> p = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// One handler serves both proxies and dispatches only on the method name. Any other method
		// returns null, which throws a NullPointerException for primitive return types.
		InvocationHandler h = (proxy, m, a) -> switch (m.getName()) {
			case "getParameter" -> p.get(a[0]);
			case "getParameterNames" -> Collections.enumeration(p.keySet());
			case "getParameterValues" -> p.containsKey(a[0]) ? new String[] { p.get(a[0]) } : null;
			// Autoflush writes through on println. With `out` null this constructor throws, so
			// `ac(null, ...)` only works while nothing asks for the writer.
			case "getWriter" -> new PrintWriter(out, true);
			default -> null;
		};
		ClassLoader l = FormEngineTest.class.getClassLoader();
		// Both proxies share the handler; the third ActionContext argument is left null.
		return new ActionContext((HttpServletRequest) Proxy.newProxyInstance(l, new Class<?>[] { HttpServletRequest.class }, h),
				(HttpServletResponse) Proxy.newProxyInstance(l, new Class<?>[] { HttpServletResponse.class }, h), null);
	}

	@BeforeClass
	public static void data() throws Exception {
		// Loads WebTestBase's data without extending it, since these tests make no HTTP calls.
		WebTestBase.testData();
	}

	private static void assertHas(String s, String... parts) {
		for (String part : parts) {
			assertTrue(part + " not in\n" + s, s.contains(part));
		}
	}

	@Test
	public void editFormRendersEachControlTypeByItsParser() {
		CodeNameConvert.clearAllCache(); // radio and checkbox options load the code cache themselves
		String html = FormParseFacade.getEditPageFormString("formdemo_edit");
		assertHas(html, "<input type=\"hidden\" id=\"TB_FORMDEMO.DEMO_ID\" name=\"TB_FORMDEMO.DEMO_ID\" value=\"\" />",
				"<tr><td align=\"right\" >姓名：</td>\r\n",
				"<td align=\"left\" colspan=\"1\" rowspan=\"1\"><input type=\"text\" id=\"TB_FORMDEMO.NAME\" name=\"TB_FORMDEMO.NAME\" class=\"inputtext\" readonly=\"false\" value=\"\"  maxlength=\"100\" /></td>",
				"<select id=\"TB_FORMDEMO.SEX\" name=\"TB_FORMDEMO.SEX\" readonly=\"false\" ></select>",
				"name=\"TB_FORMDEMO.BIRTHDAY\" readonly=\"true\" value=\"\"  datepiker=\"DATE\" />",
				"name=\"TB_FORMDEMO.STATUS\" readonly=\"false\" value=\"1\" checked=\"true\"/>启用",
				"name=\"TB_FORMDEMO.STATUS\" readonly=\"false\" value=\"0\" />停用",
				"value=\"2\" checked=\"true\" />运动", "value=\"1\" />读书", "value=\"3\" />音乐",
				"class=\"innerselect\"  onclick=\"selectParent()\" value=\"\" readonly=\"true\"",
				"<td align=\"left\" colspan=\"3\" rowspan=\"1\"><textarea id=\"TB_FORMDEMO.REMARK\"", "rows=\"3\" >无</textarea></td>",
				"#{com.elnolia.platform.util.SwfUploadUtil.file('TB_FORMDEMO','ATTACHS','ATTACHS',TB_FORMDEMO_BEAN.get('ATTACHS'),false,5,'*.doc;*.pdf')}",
				"<input type=\"hidden\" name=\"TABLE_NAME\" value=\"TB_FORMDEMO\" /><input type=\"hidden\" name=\"TABLEKEY\" value=\"DEMO_ID\" />"
						+ "<input type=\"hidden\" name=\"CONN_ID\" value=\"default\" /><input type=\"hidden\" name=\"TABLESCHEMA\" value=\"elnolia\" />");
		// Splitting with -1 keeps trailing empty pieces, so pieces minus one is the exact number
		// of "<tr>" tags: 7 rows.
		assertEquals(7, html.split("<tr>", -1).length - 1);
		// The regex keeps only <tr> and </tr> tags and drops every other character, with (?s)
		// letting dots match line breaks. Seven open-close pairs in sequence means no row is left
		// open or nested.
		assertEquals("<tr></tr>".repeat(7), html.replaceAll("(?s)(</?tr>)|.", "$1")); // every row closed, none by a hidden field
		// datetime, time, cell and table parsers render no edit control
		for (String f : new String[] { "REGTIME", "CLASSTIME", "CELL1", "TABLE1" }) {
			assertFalse(f, html.contains("TB_FORMDEMO." + f));
		}
	}

	@Test
	public void editPageVariablesBothOverloads() {
		String vars = FormParseFacade.getEditPageFormSettingString("formdemo_edit");
		assertHas(vars, "<var name=\"TB_FORMDEMO.NAME\" value=\"TB_FORMDEMO_BEAN.get('NAME')\" validate=\"required\"/><!-- 姓名 -->\r\n",
				"<var name=\"TB_FORMDEMO.SEX\" value=\"TB_FORMDEMO_BEAN.get('SEX')\" cachedata=\"SYSCODE,SEX\" emptyoption=\"true\"  codevisible=\"false\"/>",
				"TB_FORMDEMO.DEMO_ID", "TB_FORMDEMO.STATUS", "TB_FORMDEMO.HOBBY", "TB_FORMDEMO.PARENTID", "TB_FORMDEMO.REMARK",
				"<var name=\"TB_FORMDEMO.BIRTHDAY\" value=\"TB_FORMDEMO_BEAN.get('BIRTHDAY')\" validate=\"date\"/>");
		assertEquals(8, vars.split("<var ", -1).length - 1); // none for labels, datetime, time, attachment, cell, table
		String search = FormParseFacade.getEditPageFormSettingString("formdemo_search", "S");
		// The search template yields four variables, one per QUERY_FLAG column used below.
		assertEquals(4, search.split("<var ", -1).length - 1);
		assertEquals("", FormParseFacade.getEditPageFormSettingString("formdemo_search", "E")); // no template of that type
	}

	@Test
	public void searchListsAreGridColumnArrays() {
		// The list template becomes a JSON array of grid column objects; index 1 is the sex column
		// and index 2 carries a width of 100.
		JSONArray list = JSON.parseArray(FormParseFacade.getSearchListString("formdemo_list"));
		assertEquals(3, list.size());
		assertEquals("性别", list.getJSONObject(1).getString("label"));
		assertEquals(100, list.getJSONObject(2).getIntValue("width"));
		// Compared as exact text, including the CRLF ending and the order of keys.
		assertEquals("[{name:\"NAME\",index:\"NAME\",label:\"姓名\"}]\r\n", FormParseFacade.getSearchListString("formdemo_list2"));
		assertEquals("[{name:\"NAME\",index:\"NAME\",label:\"姓名\",width:100}, \r\n{name:\"REMARK\",index:\"REMARK\",label:\"备注\"}]\r\n",
				FormParseFacade.getSearchListTabString("formdemo_listtab"));
		JSONArray main = JSON.parseArray(FormParseFacade.getSearchListMainTabString("formdemo_listmain"));
		// The main-tab list starts with a hidden column.
		assertTrue(main.getJSONObject(0).getBooleanValue("hidden"));
		assertEquals("NAME", main.getJSONObject(1).getString("index"));
	}

	@Test
	public void tabsWithConnPlaceholderOrWithRequestParameters() {
		String link = "<li label=\"基本信息\"><a href='HttpChannel?action=GOTO_ACTION&BUSINESS_TYPE=platform.tipsetting&CMD=TAB&TABID=1";
		// With plain string arguments, every tab link ends in a CONN_ID placeholder left for the
		// page to fill.
		String tabs = FormParseFacade.getEditPageTabString("formdemo_tab", "P1", "T1");
		assertHas(tabs, link + "&CONN_ID=#{CONN_ID}'>基本信息</a></li>\r\n", "TABID=2&CONN_ID=#{CONN_ID}'>提示明细</a></li>");
		// `param2Json` drops action, BUSINESS_TYPE and TMP and keeps the other parameters in
		// request order as name/value objects.
		String json = FormUtil.param2Json(ac(null, "action", "GOTO_ACTION", "BUSINESS_TYPE", "x", "TMP", "1", "TIPSETTING_ID", "P01", "NAME", "a b"))
				.toJSONString();
		assertEquals("[{\"name\":\"TIPSETTING_ID\",\"value\":\"P01\"},{\"name\":\"NAME\",\"value\":\"a b\"}]", json);
		tabs = FormParseFacade.getEditPageTabString("formdemo_tab", json);
		// With the JSON form, the parameters are appended URL-encoded ("a b" becomes "a+b") in
		// place of the CONN_ID placeholder.
		assertHas(tabs, link + "&TIPSETTING_ID=P01&NAME=a+b'>基本信息</a></li>\r\n");
		assertFalse(tabs.contains("CONN_ID"));
	}

	@Test
	public void searchConditionsFeedTheQuerySql() throws Exception {
		String html = FormParseFacade.getSearchConditionString("formdemo_search");
		// QUERY_FLAG lists column,control-type pairs separated by semicolons, as the search form
		// emits it.
		String flag = "DEMO_ID,HIDDEN;NAME,TEXT;SEX,SELECT;BIRTHDAY,DATE";
		assertHas(html, "name=\"TB_FORMDEMO.BIRTHDAY_START\"", "name=\"TB_FORMDEMO.BIRTHDAY_END\"",
				"<input type=\"hidden\" name=\"QUERY_FLAG\" value=\"" + flag + "\" /><input type=\"hidden\" name=\"TABLEKEY\" value=\"DEMO_ID\" />");
		assertEquals("<tr></tr><tr></tr>", html.replaceAll("(?s)(</?tr>)|.", "$1"));
		// An extra flag pair naming "NAME OR 1=1" is sent with a value, and DEMO_ID has none;
		// neither shows up in the expected WHERE text.
		ActionContext ac = ac(null, "QUERY_FLAG", flag + ";NAME OR 1=1,TEXT", "TB_FORMDEMO.NAME", "张", "TB_FORMDEMO.SEX", "1",
				"TB_FORMDEMO.BIRTHDAY_START", "2010-01-01", "TB_FORMDEMO.BIRTHDAY_END", "2010-12-31", "NAME OR 1=1", "x");
		String where = FormSqlUtil.getSelectedQuerySql(ac, new DBDYPO("TB_FORMDEMO", "DEMO_ID", ac.getHttpRequest()));
		// TEXT becomes LIKE '%v%' and SELECT an equality. DATE becomes a range from _START at
		// 00:00:00 to _END at 23:59:59. Each clause starts with " AND " so it can follow "WHERE
		// 1=1".
		assertEquals(" AND NAME LIKE '%张%' AND SEX = '1' AND BIRTHDAY>= date_format('2010-01-01 00:00:00','%Y-%m-%d %H:%i:%s')"
				+ " AND BIRTHDAY<= date_format('2010-12-31 23:59:59','%Y-%m-%d %H:%i:%s')", where);
		// The clauses must run as SQL on MariaDB, and only D0001 matches them.
		assertEquals("D0001", WebTestBase.scalar("SELECT GROUP_CONCAT(DEMO_ID) FROM TB_FORMDEMO WHERE 1=1" + where));
		ac = ac(null, "QUERY_FLAG", "NAME,TEXT;SEX,SELECT;BIRTHDAY,DATE", "TB_FORMDEMO.NAME", "");
		// An empty text value, or a column with no parameter at all, adds no clause.
		assertEquals("", FormSqlUtil.getSelectedQuerySql(ac, new DBDYPO("TB_FORMDEMO", "DEMO_ID", ac.getHttpRequest())));
	}

	@Test
	public void missingAndDuplicatedTemplatesRefused() throws Exception {
		// An unknown template still yields the hidden fields, all empty and without TABLEKEY.
		assertEquals("<input type=\"hidden\" name=\"TABLE_NAME\" value=\"\" /><input type=\"hidden\" name=\"CONN_ID\" value=\"\" />"
				+ "<input type=\"hidden\" name=\"TABLESCHEMA\" value=\"\" />", FormParseFacade.getEditPageFormString("E_nosuch"));
		Connection conn = DBConn.getConnection();
		try (Statement st = conn.createStatement()) {
			// An unknown template gives null rather than an empty list; formdemo_edit has 23
			// items.
			assertNull(FormParseFacade.getTplItemList(conn, "TB_FORMDEMO", "E_nosuch", "E", true));
			assertEquals(23, FormParseFacade.getTplItemList(conn, "TB_FORMDEMO", "formdemo_edit", "E", true).size());
			assertRefused(conn, "E_nosuch", "没有找到模板");
			// TB_TPL's unique key forbids a second row of a name: this connection (not pooled) sees a temporary copy
			st.execute("CREATE TEMPORARY TABLE TB_TPL SELECT * FROM elnolia.TB_TPL WHERE TPLNAME = 'formdemo_edit'");
			// In MariaDB a temporary table hides the base table of the same name for its session,
			// so the duplicate row exists only here. It goes away when the connection is closed in
			// finally.
			st.execute("INSERT INTO TB_TPL VALUES ('E_TPL', 'formdemo_edit', 'S', 'TB_FORMDEMO', NULL)");
			assertRefused(conn, "formdemo_edit", "找到的模板数量大于1条：formdemo_edit");
		} finally {
			DBConn.closeConnection(conn);
		}
	}

	/**
	 * `fail` throws an AssertionError, which is not an Exception, so a missing refusal escapes the
	 * catch. Only the exact message passes.
	 */
	private static void assertRefused(Connection conn, String name, String message) {
		try {
			FormParseFacade.getTplByTplName(conn, name);
			fail(name);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void code2NameConvertsTemplateFieldsWithDataSource() throws Exception {
		StringWriter out = new StringWriter();
		ActionContext ac = ac(out, "page", "1", "rows", "10");
		// Only `querySql` and `commonQuery` are used; the abstract actions are stubbed to return
		// 0.
		BusinessServices bs = new BusinessServices() {
			{
				querySql = "SELECT DEMO_ID, NAME, SEX, BIRTHDAY FROM TB_FORMDEMO WHERE DEMO_ID IN ('D0001','D0002') ORDER BY DEMO_ID";
			}
			public int init(ActionContext a) { return 0; }
			public int query(ActionContext a) { return 0; }
			public int save(ActionContext a) { return 0; }
			public int delete(ActionContext a) { return 0; }
			public int goTo(ActionContext a) { return 0; }
			public int insertExportData(ActionContext a) { return 0; }
		};
		try {
			// `code2Name` must run before `commonQuery`, so that the SEX codes of the "L" template
			// are turned into names through SYSCODE when the rows are written.
			FormUtil.code2Name(bs, ac, "TB_FORMDEMO", "formdemo_list", "L", "SYSCODE");
			bs.commonQuery(ac, true);
		} finally {
			// Closed in finally so the context's resources are released even when the query
			// throws.
			ac.close();
		}
		// `commonQuery` writes its JSON to the response writer, which the `ac` proxy points at
		// `out`.
		JSONArray rows = JSON.parseObject(out.toString()).getJSONArray("Rows");
		assertEquals("男", rows.getJSONObject(0).getString("SEX"));
		assertEquals("女", rows.getJSONObject(1).getString("SEX"));
		assertEquals("张三", rows.getJSONObject(0).getString("NAME"));
		// Only the date part is fixed; whatever time text follows is not checked.
		assertTrue(rows.getJSONObject(0).getString("BIRTHDAY").startsWith("2010-05-01"));
	}
}
