/*
 * Checks the HTML that MenuUtil builds from menu records and that PageString builds for a pager.
 * Menu records come either from the seed menus of app code elnolia, read through OpBase, or are
 * built by hand; records with ISGROUP "1" are modules, and the rest are functions placed beneath
 * them. One test starts a second menu build in the middle of another to show that concurrent
 * builds do not share modules. The pager tests use a real query page for the first page and
 * ListPage over copies of one empty record for the middle, last, oversized and empty cases.
 */
package com.elnolia.platform.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.elnolia.platform.common.PageString;
import com.elnolia.platform.system.OpBase;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.page.ListPage;

/** Menu HTML over the seed menus of app elnolia, pager HTML over pages of rows. */
public class MenuPageTest {

	/**
	 * Common start of each function item; the expected markup appends the business type and item
	 * numbers to it.
	 */
	private static final String LI = "<li class='menuitem' link='HttpChannel?action=INIT_ACTION&BUSINESS_TYPE=platform.";

	@Test
	public void menuOfModulesWithFunctionsBelowThem() {
		List<DBDYPO> modules = new ArrayList<>(), all = new ArrayList<>(), user1 = new ArrayList<>();
		for (DBDYPO po : new OpBase(true).getMenuListByAppCode("", "elnolia")) {
			if ("1".equals(po.get("ISGROUP"))) {
				modules.add(po);
			} else {
				all.add(po);
				if (String.valueOf(po.get("ITEMNO")).startsWith("M01")) { // user1's functions: none under M02
					user1.add(po);
				}
			}
		}
		// The expected markup has a module heading, a ul for direct functions, then a folder li
		// with a nested ul for the subfolder, with CRLF line ends throughout; no M02 module
		// appears because user1 has no function under it.
		assertEquals("<h3><a >系统管理</a></h3>\r\n<div style='padding: 0;'>\r\n<div class='mymenu'>\r\n<ul >\r\n"
				+ LI + "tipsetting&RESOURCE_ITEMNO=M0102&RESOURCE_RELATEITEMNO=' title='页面提示'><a href='#'>页面提示</a></li>\r\n</ul>\r\n"
				+ "<ul>\r\n<li link='' title='' class='menufolder'><a>帮助中心</a></li>\r\n<ul >\r\n"
				+ LI + "help&RESOURCE_ITEMNO=M010101&RESOURCE_RELATEITEMNO=' title='帮助维护'><a href='#'>帮助维护</a></li>\r\n"
				+ LI + "help&CMD=B&RESOURCE_ITEMNO=M010102&RESOURCE_RELATEITEMNO=M010101' title='帮助浏览'><a href='#'>帮助浏览</a></li>\r\n"
				+ "</ul>\r\n</ul>\r\n</div>\r\n</div>\r\n", MenuUtil.genMenu(modules, user1));
		String html = MenuUtil.genMenu(modules, all);
		// With every function, the second module's heading follows the first one.
		assertTrue(html.indexOf("系统管理") < html.indexOf("<h3><a >系统维护</a></h3>"));
		assertTrue(html.contains("title='菜单布局'") && html.contains("title='系统信息'"));
	}

	@Test
	public void menuBuiltWhileAnotherIsBuiltKeepsItsOwnModules() throws Exception {
		DBDYPO b = new DBDYPO(), bFunc = new DBDYPO(), a = new DBDYPO();
		b.set("PARENTITEMNO", "all");
		b.set("ITEMNO", "B");
		b.set("CAPTION", "乙");
		bFunc.set("PARENTITEMNO", "B");
		bFunc.set("CAPTION", "乙功能");
		a.set("PARENTITEMNO", "all");
		a.set("ITEMNO", "A");
		String[] other = new String[1];
		// The other build covers only module B, and its result goes into an array because a lambda
		// cannot assign a local variable.
		Thread t = new Thread(() -> other[0] = MenuUtil.genMenu(List.of(b), List.of(bFunc)));
		DBDYPO bFuncSeenByA = new DBDYPO() {
			@Override
			public Object get(String name) {
				// The first read of A's function starts B's build and waits up to half a second
				// for it, so B's build runs while A's is still in progress.
				if (t.getState() == Thread.State.NEW) { // the other request builds its menu meanwhile
					t.start();
					try {
						t.join(500);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
				// Delegating gives A a function whose parent is B, not A.
				return bFunc.get(name);
			}
		};
		// If modules from B's build leaked into A's, B's heading would show up here.
		assertEquals("", MenuUtil.genMenu(List.of(a), List.of(bFuncSeenByA))); // module A has no function
		t.join();
		assertTrue(other[0], other[0].contains("<h3><a >乙</a></h3>") && other[0].contains("title='乙功能'"));
	}

	@Test
	public void pagerFirstMiddleLastAndPageSizeChoice() {
		Connection conn = DBConn.getConnection();
		String first;
		try {
			// Page 1 with 3 rows per page, over the codes of three categories.
			first = new PageString("first()", "prev()", "next()", "last()",
					DBDYDao.mysqlSelect2JdbcPage(conn, "SELECT * FROM TS_CODE WHERE CATEGORYNO IN ('SEX','STATUS','HOBBY')", 1, 3)).getPageString();
		} finally {
			DBConn.closeConnection(conn);
		}
		// The first page shows rows 1 - 3 of the 7 seed codes, with page field 1 of ceil(7/3) = 3
		// pages.
		assertTrue(first, first.matches("(?s).*>\\D*1 - 3&nbsp;&nbsp;\\D*7\\D*&nbsp;<.*") && first.contains("value=\"1\"") && first.contains("/3</span>"));
		assertTrue(first.contains("splitpagebox_top1_nolink") && first.contains("splitpagebox_pre1_nolink"));
		// Without true, getPageString adds no page-size select.
		assertTrue(first.contains("onclick=next()>") && first.contains("onClick=last()>") && !first.contains("<select"));

		// 25 references to one empty record, since only the count matters.
		List<DBDYPO> rows = Collections.nCopies(25, new DBDYPO());
		// Page 3 at size 5 covers rows 11 - 15 of 5 pages.
		String middle = new PageString("first()", "prev()", "next()", "last()", new ListPage(rows, 3, 5)).getPageString(true);
		assertTrue(middle, middle.contains("11 - 15&nbsp;&nbsp;") && middle.contains("value=\"3\"") && middle.contains("/5</span>"));
		assertTrue(middle.contains("onclick=first()>") && middle.contains("onClick=prev()>") && middle.contains("onclick=next()>"));
		assertTrue(middle.contains("<select name='PageSize' onchange='gotoPage();'><option value='5' selected>5</option><option value='10'>10</option>"));

		// Page 99 at size 10 is shown as the last page, 3, with rows 21 - 25.
		String last = new PageString("first()", "prev()", "next()", "last()", new ListPage(rows, 99, 10)).getPageString(true);
		assertTrue(last, last.contains("21 - 25&nbsp;&nbsp;") && last.contains("value=\"3\"") && last.contains("onClick=prev()>"));
		assertTrue(last.contains("splitpagebox_next1_nolink") && !last.contains("onclick=next()"));
		assertTrue(last.contains("<option value='10' selected>10</option>"));
		// A page size of 9999 gets no select.
		assertFalse(new PageString("a", "b", "c", "d", new ListPage(rows, 1, 9999)).getPageString(true).contains("<select"));
		// With no rows, only the empty box is left.
		assertEquals("<table cellspacing='0' align='right'><tr><td><div class='splitpagebox'></div></td></tr></table>",
				new PageString("a", "b", "c", "d", new ListPage(new ArrayList<DBDYPO>(), 1, 5)).getPageString(true));
	}
}
