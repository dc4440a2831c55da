/*
 * Exercises the help-centre business type platform.help: tree queries, opening a node, saving with
 * an attachment, moving and deleting nodes, and the rights each action needs. Every instance makes
 * a prefix from a base-36 nano time. setUp signs in as admin and adds a root group under node 0
 * with that prefix, so every row a test adds carries the prefix or hangs under such a row.
 * tearDown removes attachment details, then attachment links, then help rows, because the first
 * two find their rows through this test's help ids. Sibling order is checked with children(),
 * which lists titles with ORDIDX.
 */
package com.elnolia.platform.system.service;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;

/** Help centre platform.help. Own rows: HELPID prefix C + unique stamp, unpublished, column 02. */
public class HelpServicesTest extends WebTestBase {
	private static final String H = "platform.help";
	/**
	 * Base 36 keeps the stamp short while still unique per instance.
	 */
	private final String p = "C" + Long.toString(System.nanoTime(), 36);
	private final String root = p + "R";

	@Before
	public void setUp() throws Exception {
		login("admin", "admin");
		// A group at ORDIDX 99, after the seed rows of column 02.
		row(root, "0", "C root", 99, "1");
	}

	@After
	public void tearDown() throws Exception {
		// Rows the service creates get HP ids; these are caught through a PARENTHELPID with the
		// prefix instead.
		String mine = "SELECT HELPID FROM TS_HELP WHERE HELPID LIKE ? OR PARENTHELPID LIKE ?";
		// Details go first, found through TS_ATTACH, which the next statement empties.
		sql("DELETE FROM TS_ATTACHED WHERE ATTANO IN (SELECT ATTANO FROM TS_ATTACH WHERE FTABLENAME='TS_HELP' AND FID IN (" + mine + "))", p + "%", p + "%");
		sql("DELETE FROM TS_ATTACH WHERE FTABLENAME='TS_HELP' AND FID IN (" + mine + ")", p + "%", p + "%");
		sql("DELETE FROM TS_HELP WHERE HELPID LIKE ? OR PARENTHELPID LIKE ?", p + "%", p + "%");
	}

	private static void row(String id, String pid, String title, int ord, String group) throws Exception {
		// Every row is unpublished in column 02, which keeps it out of the published-only query.
		sql("INSERT INTO TS_HELP (HELPID,PARENTHELPID,TITLE,COLUMNTYPE,ISGROUP,ISPUBLISH,ORDIDX) VALUES (?,?,?,'02',?,'0',?)", id, pid, title, group, ord);
	}

	/** Titles with their ORDIDX, in order, of a node's children, e.g. "A1,B2". */
	private static Object children(String pid) throws Exception {
		// An aggregate over no rows gives null, so a childless node answers null.
		return scalar("SELECT GROUP_CONCAT(CONCAT(TITLE,ORDIDX) ORDER BY ORDIDX) FROM TS_HELP WHERE PARENTHELPID=?", pid);
	}

	/** A form post as the help page sends it (multipart: the form holds a file input). */
	private String multipart(String action, String... params) throws Exception {
		// The nano time makes the boundary unlikely to occur inside a field value.
		String b = "----c" + System.nanoTime();
		StringBuilder s = new StringBuilder();
		// params alternate name and value; an odd last name is ignored.
		for (int i = 0; i + 1 < params.length; i += 2) {
			s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(params[i]).append("\"\r\n\r\n").append(params[i + 1]).append("\r\n");
		}
		// An empty ATTACHFILE part is always added, as an empty file input would send it; the
		// closing boundary ends with two dashes.
		s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"ATTACHFILE\"; filename=\"\"\r\n\r\n\r\n--").append(b).append("--\r\n");
		HttpRequest req = HttpRequest.newBuilder(URI.create(BASE + "HttpChannel?action=" + action))
				.header("Content-Type", "multipart/form-data; boundary=" + b)
				.POST(HttpRequest.BodyPublishers.ofString(s.toString(), StandardCharsets.UTF_8)).build();
		return client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}

	@Test
	public void saveNewWithAttachmentThenUpdate() throws Exception {
		row(root + "A", root, "A", 1, "0");
		String name = p + ".txt";
		// The save takes the file from the web app's tmpfiles folder by the name given in
		// FILENAMES.
		File tmp = new File("src/main/webapp/tmpfiles", name);
		Files.write(tmp.toPath(), "attached".getBytes());
		// CMD A with an empty HELPID asks for a new row. TRUENAMES gives the name shown for the
		// file.
		JSONObject node = JSON.parseObject(multipart("SAVE_ACTION", "BUSINESS_TYPE", H, "CMD", "A", "HELPID", "", "PARENTHELPID", root,
				"TITLE", "新帮助", "COLUMNTYPE", "02", "ISGROUP", "0", "ISPUBLISH", "0", "CONTENTS", "text", "FILENAMES", name, "TRUENAMES", "说明.txt"));
		String id = node.getString("id");
		// New ids are HP plus 18 more characters, like the seed's HP000000000000000002.
		assertTrue(id, id.startsWith("HP") && id.length() == 20);
		assertEquals(root, node.getString("pId"));
		assertEquals("新帮助(" + id + ")", node.getString("name"));
		assertEquals(false, node.get("isParent"));
		// The new row goes after sibling A (ORDIDX 1), getting 2.
		assertEquals("A1,新帮助2", children(root));
		// OPNO records the signed-in admin.
		assertEquals("admin", scalar("SELECT OPNO FROM TS_HELP WHERE HELPID=?", id));
		// saveFile: moved from tmpfiles to parameter 6's folder and recorded against the row
		File stored = new File("/tmp/elnolia/files", name);
		assertTrue(stored.exists() && !tmp.exists());
		// TS_ATTACH links the help id to an ATTANO. TS_ATTACHED holds the stored name in PATH and
		// the shown name.
		Object attano = scalar("SELECT ATTANO FROM TS_ATTACH WHERE FTABLENAME='TS_HELP' AND FID=?", id);
		assertEquals("说明.txt", scalar("SELECT ATTANAME FROM TS_ATTACHED WHERE ATTANO=? AND PATH=?", attano, name));
		JSONArray att = JSON.parseArray(post("COMMON_ACTION", "BUSINESS_TYPE", H, "BIZMETHODNAME", "getAttached", "TABLENAME", "TS_HELP", "FID", id));
		assertEquals(1, att.size());
		assertEquals(name, att.getJSONObject(0).getString("id"));
		assertEquals("说明.txt", att.getJSONObject(0).getString("name"));
		// click downloads by ATTANO, not by file name.
		assertEquals("downloadFile('" + attano + "')", att.getJSONObject(0).getString("click"));

		// update: the title changes; the attachment no longer listed goes, file and rows
		node = JSON.parseObject(multipart("SAVE_ACTION", "BUSINESS_TYPE", H, "CMD", "U", "HELPID", id, "PARENTHELPID", root,
				"TITLE", "改过", "ISGROUP", "1", "FILENAMES", "", "TRUENAMES", ""));
		// ISGROUP 1 now makes the node a parent.
		assertEquals(true, node.get("isParent"));
		assertEquals("改过", scalar("SELECT TITLE FROM TS_HELP WHERE HELPID=?", id));
		// An empty FILENAMES drops the attachment: its link, its detail row and the stored file.
		assertEquals(0L, scalar("SELECT COUNT(*) FROM TS_ATTACH WHERE FID=?", id));
		assertNull(scalar("SELECT PATH FROM TS_ATTACHED WHERE ATTANO=?", attano));
		assertFalse(stored.exists());
		assertEquals("[]", post("COMMON_ACTION", "BUSINESS_TYPE", H, "BIZMETHODNAME", "getAttached", "TABLENAME", "TS_HELP", "FID", id));
	}

	private static JSONObject node(JSONArray tree, String id) {
		// Optional.get throws when the id is absent, failing the test.
		return tree.stream().map(o -> (JSONObject) o).filter(o -> id.equals(o.getString("id"))).findFirst().get();
	}

	@Test
	public void queryTreeAndGoTo() throws Exception {
		row(root + "A", root, "子项", 1, "0");
		row(root + "B", root, "Tom's \"A&B\"", 2, "0");
		// PUB 0 includes unpublished rows such as this test's.
		JSONArray tree = JSON.parseArray(post("QUERY_ACTION", "BUSINESS_TYPE", H, "COLUMNTYPE", "02", "PUB", "0"));
		// The first entry is the fixed node 0 under -1, with isParent as a string.
		assertEquals("{\"isParent\":\"true\",\"name\":\"帮助中心\",\"pId\":\"-1\",\"id\":\"0\"}", tree.getJSONObject(0).toJSONString());
		JSONObject mine = node(tree, root + "A");
		assertEquals(root, mine.getString("pId"));
		assertEquals("getHelpinfo('" + root + "A')", mine.getString("click"));
		// myurl opens the node through GOTO_ACTION.
		assertEquals("HttpChannel?action=GOTO_ACTION&BUSINESS_TYPE=platform.help&HELPID=" + root + "A", mine.getString("myurl"));
		// TREETYPE pop makes click pass id and title to setHelpinfo, for choosing a parent.
		tree = JSON.parseArray(post("QUERY_ACTION", "BUSINESS_TYPE", H, "COLUMNTYPE", "02", "PUB", "0", "TREETYPE", "pop"));
		assertEquals("setHelpinfo('0','帮助中心')", tree.getJSONObject(0).getString("click"));
		// the title as a JS string inside the tree's onclick attribute
		assertEquals("setHelpinfo('" + root + "A','\\u5B50\\u9879')", node(tree, root + "A").getString("click"));
		assertEquals("setHelpinfo('" + root + "B','Tom\\'s \\&quot;A&amp;B\\&quot;')", node(tree, root + "B").getString("click"));
		// without PUB=0 only published rows: the seed's, not these
		String published = post("QUERY_ACTION", "BUSINESS_TYPE", H);
		// HP000000000000000002 is a published seed row.
		assertTrue(published.contains("HP000000000000000002") && !published.contains(p));

		// An existing node opens in update mode with its parent's title.
		JSONObject po = json("GOTO_ACTION", "BUSINESS_TYPE", H, "HELPID", root + "A");
		assertEquals("U", po.getString("CMD"));
		assertEquals("子项", po.getString("TITLE"));
		assertEquals("C root", po.getString("PARENTTITLE"));
		// a top-level row's parent title is its column's name
		assertEquals("常见问题", json("GOTO_ACTION", "BUSINESS_TYPE", H, "HELPID", root).getString("PARENTTITLE"));
		// Without HELPID an empty form opens in add mode.
		assertEquals("A", json("GOTO_ACTION", "BUSINESS_TYPE", H).getString("CMD"));
	}

	@Test
	public void rightsOfInitGoToAndDelete() throws Exception {
		JSONObject main = json("INIT_ACTION", "BUSINESS_TYPE", H);
		assertEquals(1, main.getIntValue("result"));
		// admin gets the editing page.
		assertEquals("com/elnolia/platform/system/form/help_main.html", main.getString("FORMNAME"));
		String refused = "{\"result\":\"操作失败，您没有权限操作该模块!\"}";
		// A new client drops admin's session before the next sign-in.
		client = newClient();
		login("user3", "user3"); // no right to sys.help
		// CMD B asks for the browse page, which this user may open; the same action without it is
		// refused.
		assertEquals("com/elnolia/platform/system/form/help_main_browse.html",
				json("INIT_ACTION", "BUSINESS_TYPE", H, "CMD", "B").getString("FORMNAME"));
		assertEquals(refused, post("INIT_ACTION", "BUSINESS_TYPE", H));
		assertEquals(refused, post("GOTO_ACTION", "BUSINESS_TYPE", H));
		client = newClient();
		login("user1", "user1"); // 7: read, add, update
		assertEquals("A", json("GOTO_ACTION", "BUSINESS_TYPE", H).getString("CMD"));
		// user1 may open and add but not delete, and the refused delete leaves the root row.
		assertEquals(refused, post("DELETE_ACTION", "BUSINESS_TYPE", H, "HELPID", root));
		assertNotNull(scalar("SELECT TITLE FROM TS_HELP WHERE HELPID=?", root));
	}

	@Test
	public void moveKeepsSiblingOrder() throws Exception {
		String a = root + "A", b = root + "B", c = root + "C", g = root + "G";
		row(a, root, "A", 1, "0");
		row(b, root, "B", 2, "0");
		row(c, root, "C", 3, "0");
		row(g, root, "G", 4, "1");
		// Indexes 3, 5, 9 and 11 hold moveType, selectedid, targetid and targetpid; the steps
		// below change them in place.
		String[] m = { "BUSINESS_TYPE", H, "moveType", "prev", "selectedid", c, "selectedpid", root, "targetid", a, "targetpid", root };
		// prev puts C before A and renumbers the siblings from 1.
		assertEquals("{\"result\":\"保存成功\"}", post("SAVE_ACTION", m));
		assertEquals("C1,A2,B3,G4", children(root));
		m[3] = "next";
		m[9] = b;
		// next with target B puts C after B, back to A1,B2,C3.
		post("SAVE_ACTION", m);
		assertEquals("A1,B2,C3,G4", children(root));
		m[3] = "inner"; // into the empty group G
		m[5] = b;
		m[9] = g;
		post("SAVE_ACTION", m);
		// With B gone, root's remaining children are renumbered.
		assertEquals("A1,C2,G3", children(root));
		assertEquals("B1", children(g));
		m[3] = "next"; // A after B, into G
		m[5] = a;
		m[9] = b;
		m[11] = g;
		// targetpid is now G, so A moves after B inside G, and root keeps C1,G2.
		post("SAVE_ACTION", m);
		assertEquals("C1,G2", children(root));
		assertEquals("B1,A2", children(g));
	}

	@Test
	public void deleteSeveralRefusesNodeWithChildren() throws Exception {
		row(root + "1", root, "L1", 1, "0");
		row(root + "2", root, "L2", 2, "0");
		row(root + "3", root, "L3", 3, "0");
		row(root + "G", root, "有子组", 4, "1");
		row(root + "GX", root + "G", "X", 1, "0");
		// HELPID takes comma-separated ids.
		assertEquals("{\"result\":\"删除成功\"}", post("DELETE_ACTION", "BUSINESS_TYPE", H, "HELPID", root + "1," + root + "2"));
		// ids before the refused one are already gone
		assertEquals("{\"result\":\"信息<有子组>已经存在子信息，不能删除\"}",
				post("DELETE_ACTION", "BUSINESS_TYPE", H, "HELPID", root + "3," + root + "G"));
		// Only the group remains, still at ORDIDX 4: deleting does not renumber.
		assertEquals("有子组4", children(root));
		// An id with no row answers an error naming that id.
		assertEquals("{\"result\":\"删除信息<" + p + "Z>出错，请稍候再试\"}", post("DELETE_ACTION", "BUSINESS_TYPE", H, "HELPID", p + "Z"));
	}
}
