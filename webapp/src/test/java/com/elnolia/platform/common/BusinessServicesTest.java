/*
 * Drives the HttpChannel servlet over HTTP and checks that each action reaches the service named
 * in BUSINESS_TYPE, along with rights and disabled-service refusals, paged queries, Excel export,
 * attachment storage and business log rows. Requests go through json() or, for raw or binary
 * bodies, through send(). Tests that need a user call login() first. Results are checked in the
 * JSON replies, response headers, database rows read with scalar(), and files under tmpfiles and
 * /tmp/elnolia. TS_LOG rows of type B_DEMO written along the way are deleted once, after all
 * tests.
 */
package com.elnolia.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import org.junit.AfterClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;

import jxl.Sheet;
import jxl.Workbook;

/** Dispatch to an application's service, paged queries, export, attachments, business log. */
public class BusinessServicesTest extends WebTestBase {
	/**
	 * BT is the parameter that names the target service, S is the demo service key, and M is the
	 * parameter that names the method a COMMON_ACTION calls.
	 */
	static final String BT = "BUSINESS_TYPE", S = "test.b.demo", M = "BIZMETHODNAME";
	/**
	 * Relative to the working directory, so the tests must run from the webapp module; tmpFile
	 * stages uploads here and the save calls move them out.
	 */
	static final File TMP = new File("src/main/webapp/tmpfiles");

	@AfterClass
	public static void cleanUp() throws Exception {
		// Only rows logged with type B_DEMO, which the SAVE_ACTION calls write, are removed.
		sql("DELETE FROM TS_LOG WHERE LOGTYPE='B_DEMO'");
	}

	/** POSTs a raw body; gives the whole response. */
	HttpResponse<byte[]> send(String action, String type, String body) throws Exception {
		// The action travels in the query string and the body carries only parameters, so one
		// helper serves url-encoded forms and hand-built multipart bodies alike.
		HttpRequest req = HttpRequest.newBuilder(URI.create(BASE + "HttpChannel?action=" + action)).header("Content-Type", type)
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
		// Kept as bytes because export and download answer with workbook or file contents; callers
		// decode text themselves.
		return client.send(req, HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * Builds a url-encoded body from alternating name/value arguments; an odd count fails on kv[i
	 * + 1].
	 */
	String form(String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Each pair is prefixed with '&' and the first '&' is dropped below: form("A", "1",
			// "B", "2") gives "A=1&B=2".
			b.append('&').append(enc(kv[i])).append('=').append(enc(kv[i + 1]));
		}
		// With no arguments the builder is empty and substring(1) throws.
		return b.substring(1);
	}

	/**
	 * Joins every TS_LOG row for the key into one string, fields by '|' in this order and rows by
	 * ';' sorted by OPTABLE. CONCAT_WS skips NULL fields, so a row without a user shows '-' for
	 * OPNO and has no OPNAME at all. With no rows the result is null.
	 */
	static String log(String key) throws Exception {
		return (String) scalar("SELECT GROUP_CONCAT(CONCAT_WS('|', OPTABLE, IFNULL(OPNO, '-'), OPNAME, LOGIP, LOGLEVEL, OPERATETYPE, CONTENTS)"
				+ " ORDER BY OPTABLE SEPARATOR ';') FROM TS_LOG WHERE `KEY`=?", key);
	}

	/** A non-IE browser gets the file name as raw UTF-8 bytes. */
	static String disposition(String name) {
		// Each UTF-8 byte of the name becomes one character, the form the header value takes when
		// read back as Latin-1 text.
		return "attachment;filename=" + new String(name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	static File tmpFile(String name, String text) throws Exception {
		File f = new File(TMP, name);
		// Overwrites any earlier file of that name; a name starting with "../" lands outside TMP.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test // Every action reaches the service named by BUSINESS_TYPE, and its method
	public void actionsReachTheNamedService() throws Exception {
		// As admin, log rows carry admin's number and name, and INIT receives full rights.
		login("admin", "admin");
		JSONObject r = json("SAVE_ACTION", BT, S, "NOTE", "B1保存");
		assertEquals(1, r.getIntValue("result"));
		assertEquals("save", r.getString("CALLED"));
		// One save writes one log row keyed by the new ID, with level I, type insert and the ID
		// appended to the note.
		assertEquals("B_DEMO|admin|系统管理员|127.0.0.1|I|insert|B1保存，主键：【" + r.getString("ID") + "】", log(r.getString("ID")));
		r = json("INIT_ACTION", BT, S, "RESOURCE_ITEMNO", "M010101");
		assertEquals("init", r.getString("CALLED"));
		// Admin holds 65535 on resource M010101.
		assertEquals(65535, r.getIntValue("RESOURCE_AUTH"));
		assertEquals("goTo", json("GOTO_ACTION", BT, S).getString("CALLED"));
		assertEquals("delete", json("DELETE_ACTION", BT, S).getString("CALLED"));
		assertEquals(3, json("QUERY_ACTION", BT, S).getIntValue("Total"));
		// COMMON_ACTION finds its method either from the M parameter or from a suffix after the
		// service key in BUSINESS_TYPE.
		assertEquals("goTo", json("COMMON_ACTION", BT, S, M, "goTo").getString("CALLED"));
		assertEquals("init", json("COMMON_ACTION", BT, S + ".init").getString("CALLED"));
		// On platform.help, CMD=B selects the browse form.
		r = json("WEBSITE_INIT_ACTION", BT, "platform.help", "CMD", "B");
		assertEquals(1, r.getIntValue("result"));
		assertEquals("com/elnolia/platform/system/form/help_main_browse.html", r.getString("FORMNAME"));
	}

	@Test // Unknown, disabled and failing services, rights, read-only forms, missing business type
	public void refusalsRightsAndFlags() throws Exception {
		// An unknown service is answered with a message carrying the key, placed in result.
		assertEquals("没有找到相应的服务类:bnone", json("INIT_ACTION", BT, "bnone").getString("result"));
		// service.disabled is a comma list of service keys; the finally clears it so later calls
		// see S enabled again.
		System.setProperty("service.disabled", "platform.help," + S);
		try {
			assertEquals("<B组测试服务>模块被停用", json("COMMON_ACTION", BT, S, M, "goTo").getString("result"));
		} finally {
			System.clearProperty("service.disabled");
		}
		// An exception in the method reaches the client only as this generic message.
		assertEquals("业务操作失败", json("COMMON_ACTION", BT, S, M, "fail").getString("result"));
		// With no BUSINESS_TYPE the reply is result 0 plus an error field, not a message in
		// result.
		JSONObject r = json("WEBSITE_INIT_ACTION");
		assertEquals(0, r.getIntValue("result"));
		assertEquals("业务类型没有传入", r.getString("error"));
		// user1 has the limited right 7 on M010101, 0 when no resource is named, and DELETE_ACTION
		// is refused.
		login("user1", "user1");
		assertEquals(7, json("INIT_ACTION", BT, S, "RESOURCE_ITEMNO", "M010101").getIntValue("RESOURCE_AUTH"));
		assertEquals(0, json("INIT_ACTION", BT, S).getIntValue("RESOURCE_AUTH"));
		assertEquals("操作失败，您没有权限操作该模块!", json("DELETE_ACTION", BT, S).getString("result"));
		// RESOURCE_AUTH=read marks the form read-only for GOTO_ACTION and for goTo through
		// COMMON_ACTION; the flag comes back as the string "true" or "false".
		assertEquals("true", json("GOTO_ACTION", BT, S, "RESOURCE_AUTH", "read").getString("FORM_IS_READONLY"));
		assertEquals("false", json("GOTO_ACTION", BT, S).getString("FORM_IS_READONLY"));
		assertEquals("true", json("COMMON_ACTION", BT, S, M, "goTo", "RESOURCE_AUTH", "read").getString("FORM_IS_READONLY"));
	}

	@Test // A multipart post: the service reads its fields and, through FileRequestHandler, its file
	public void multipartPostReachesTheService() throws Exception {
		// Parts are separated by "--" plus the boundary, lines end in CRLF, and the last delimiter
		// ends in "--"; the UP part has a filename, so it is handled as a file whose text the
		// service echoes back.
		String b = "----B1boundary", body = "--" + b + "\r\nContent-Disposition: form-data; name=\"" + BT + "\"\r\n\r\n" + S
				+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"NOTE\"\r\n\r\n多部分\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"UP\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\n文件内容\r\n--" + b + "--\r\n";
		// The reply bytes are decoded as UTF-8 before JSON parsing so the Chinese values compare
		// exactly.
		JSONObject r = JSONObject.parseObject(new String(send("SAVE_ACTION", "multipart/form-data; boundary=" + b, body).body(), StandardCharsets.UTF_8));
		assertEquals("save", r.getString("CALLED"));
		assertEquals("多部分", r.getString("NOTE"));
		assertEquals("文件内容", r.getString("UP"));
	}

	@Test // Paging, total, sorting by sidx/sord, code-to-name conversions, handleJsonStringMethod
	public void commonQuery() throws Exception {
		// rows is the page size: page 1 of CODE desc holds codes 3 and 2, page 2 holds only 1, and
		// Total stays 3 on both.
		JSONObject r = json("QUERY_ACTION", BT, S, "rows", "2", "page", "1", "sidx", "CODE", "sord", "desc");
		assertEquals(3, r.getIntValue("Total"));
		JSONArray rows = r.getJSONArray("Rows");
		assertEquals(2, rows.size());
		assertEquals("3", rows.getJSONObject(0).getString("CODE"));
		rows = json("QUERY_ACTION", BT, S, "rows", "2", "page", "2", "sidx", "CODE", "sord", "desc").getJSONArray("Rows");
		assertEquals(1, rows.size());
		assertEquals("1", rows.getJSONObject(0).getString("CODE"));
		// An sidx that is more than a column name is not applied: rows come back ascending, with
		// code 1 (读书) first and code 3 (音乐) last. CONV=1 makes the service convert codes to names
		// and set HANDLED.
		r = json("QUERY_ACTION", BT, S, "sidx", "CODE desc,(SELECT 1)", "CONV", "1");
		assertEquals("1", r.getString("HANDLED"));
		rows = r.getJSONArray("Rows");
		assertEquals(3, rows.size());
		JSONObject o = rows.getJSONObject(0);
		assertEquals("读书|读书|爱好|爱好|系统|系统|读书", o.getString("CODE_NAME") + "|" + o.getString("CODE") + "|" + o.getString("CATEGORYNO_NAME")
				+ "|" + o.getString("CATEGORYNO") + "|" + o.getString("ISSYS_NAME") + "|" + o.getString("ISSYS") + "|" + o.getString("ORDIDX"));
		assertEquals("音乐", rows.getJSONObject(2).getString("ORDIDX"));
	}

	@Test // Export to Excel from the service's rows and the excelexport.properties template
	public void exportToExcel() throws Exception {
		login("admin", "admin");
		// KEY picks the template in excelexport.properties and N drives the rows the demo service
		// builds; without N or without KEY the reply is one of the two messages asserted below.
		HttpResponse<byte[]> res = send("EXPORT2EXCEL_ACTION", "application/x-www-form-urlencoded", form(BT, S, "KEY", "helpExport", "N", "2"));
		assertEquals(disposition("帮助信息.xls"), res.headers().firstValue("Content-Disposition").get());
		// jxl's getCell takes column then row, zero-based: row 2 is the first data row and row 4
		// the footer naming the user.
		Sheet sh = Workbook.getWorkbook(new ByteArrayInputStream(res.body())).getSheet(0);
		assertEquals("B1", sh.getCell(0, 2).getContents());
		assertEquals("标题2", sh.getCell(1, 3).getContents());
		assertTrue(sh.getCell(0, 4).getContents().startsWith("制表人：admin"));
		assertEquals("未设置数据项", json("EXPORT2EXCEL_ACTION", BT, S, "KEY", "helpExport").getString("result"));
		assertEquals("未设置excelKey值", json("EXPORT2EXCEL_ACTION", BT, S, "N", "1").getString("result"));
	}

	@Test // Two exports at once each get their own rows
	public void concurrentExports() throws Exception {
		login("admin", "admin");
		HttpRequest req = HttpRequest.newBuilder(URI.create(BASE + "HttpChannel?action=EXPORT2EXCEL_ACTION")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form(BT, S, "KEY", "helpExport", "N", "2", "WAIT", "1"))).build();
		CompletableFuture<HttpResponse<byte[]>> slow = client.sendAsync(req, HttpResponse.BodyHandlers.ofByteArray());
		// Gives the slow request time to reach the server before the fast one starts.
		Thread.sleep(300);
		send("EXPORT2EXCEL_ACTION", "application/x-www-form-urlencoded", form(BT, S, "KEY", "helpExport", "N", "3"));
		// The slow export, finishing after the fast one, still yields its own readable workbook
		// with the footer.
		Sheet sh = Workbook.getWorkbook(new ByteArrayInputStream(slow.get().body())).getSheet(0);
		assertTrue(sh.getCell(0, 4).getContents().startsWith("制表人：admin"));
	}

	@Test // saveFile (TS_ATTACHED/TS_ATTACH), saveAttachFile flags, delAttachInfo, downLoadFile, convertToBase64
	public void attachments() throws Exception {
		login("admin", "admin");
		// The nanoTime suffix keeps FID and file names unique across runs; a, c and e are file
		// names staged in tmpfiles.
		String n = "B4" + System.nanoTime(), a = n + "a.b4", c = n + "c.b4", e = n + "e.b4";
		// saveFile moves files from tmpfiles into this directory.
		File files = new File("/tmp/elnolia/files");
		tmpFile(a, "甲");
		tmpFile(n + "b.b4", "乙");
		// FILES and NAMES are parallel comma lists, so the i-th file gets the i-th display name;
		// both files get rows and a leaves tmpfiles.
		json("SAVE_ACTION", BT, S, "FID", n, "FILES", a + "," + n + "b.b4", "NAMES", "甲.txt,乙.txt");
		assertEquals(2L, scalar("SELECT COUNT(*) FROM TS_ATTACH t JOIN TS_ATTACHED d ON t.ATTANO=d.ATTANO WHERE FTABLENAME='B_DEMO' AND FID=?", n));
		assertEquals("乙.txt", scalar("SELECT ATTANAME FROM TS_ATTACHED WHERE PATH=?", n + "b.b4"));
		assertTrue(new File(files, a).exists() && !new File(TMP, a).exists());
		// The list is the full set for the FID: saving only a removes b's row and its stored file.
		json("SAVE_ACTION", BT, S, "FID", n, "FILES", a, "NAMES", "甲.txt");
		assertEquals(1L, scalar("SELECT COUNT(*) FROM TS_ATTACH WHERE FID=?", n));
		assertFalse(new File(files, n + "b.b4").exists());
		// Empty lists remove every row and stored file of the FID.
		json("SAVE_ACTION", BT, S, "FID", n, "FILES", "", "NAMES", "");
		assertEquals(0L, scalar("SELECT COUNT(*) FROM TS_ATTACH WHERE FID=?", n));
		assertFalse(new File(files, a).exists());

		tmpFile(c, "丙");
		tmpFile(e, "戊");
		tmpFile(n + "d.b4", "丁");
		// Each DOCS entry is name--flag: new stores the file, while newdel stores nothing, which
		// is why two rows result; DOCS_TRUENAME holds the display names in the same order.
		json("SAVE_ACTION", BT, S, "FID", n, "DOCS", c + "--new," + e + "--new," + n + "d.b4--newdel", "DOCS_TRUENAME", "丙.txt,戊.txt,丁.txt", "DOCS_TYPE", "T");
		// Stored paths use a year-month folder, /elnolia/yyyyMM/, under the /tmp/elnolia/attach
		// root.
		String dir = "/elnolia/" + new SimpleDateFormat("yyyyMM").format(new Date()) + "/";
		assertEquals(dir + c, scalar("SELECT ATTACHPATH FROM TB_ATTACHFILE WHERE REC_ID=? AND TMP_FILE_NAME=? AND ATTACHNAME='丙.txt'", n, c));
		assertEquals(2L, scalar("SELECT COUNT(*) FROM TB_ATTACHFILE WHERE TABLENAME='B_DEMO' AND REC_ID=?", n));
		File stored = new File("/tmp/elnolia/attach" + dir);
		assertTrue(new File(stored, c).exists() && new File(stored, e).exists());
		// old keeps the file and its row; olddel deletes both.
		json("SAVE_ACTION", BT, S, "FID", n, "DOCS", c + "--old," + e + "--olddel", "DOCS_TRUENAME", "丙.txt,戊.txt", "DOCS_TYPE", "T");
		assertTrue(new File(stored, c).exists());
		assertFalse(new File(stored, e).exists());
		assertEquals(0L, scalar("SELECT COUNT(*) FROM TB_ATTACHFILE WHERE REC_ID=? AND TMP_FILE_NAME=?", n, e));
		// delAttach removes every TB_ATTACHFILE row of the FID along with the stored files.
		assertEquals(1, json("COMMON_ACTION", BT, S, M, "delAttach", "FID", n).getIntValue("result"));
		assertEquals(0L, scalar("SELECT COUNT(*) FROM TB_ATTACHFILE WHERE REC_ID=?", n));
		assertFalse(new File(stored, c).exists());

		// Forty characters of three UTF-8 bytes each make 120 bytes, which is 160 Base64
		// characters, long enough to need a line break.
		String text = "附件内容".repeat(10);
		tmpFile(a, text);
		// download reads F from tmpfiles and sends it under the fixed name 附件.txt.
		HttpResponse<byte[]> res = send("COMMON_ACTION", "application/x-www-form-urlencoded", form(BT, S, M, "download", "F", a));
		assertEquals(text, new String(res.body(), StandardCharsets.UTF_8));
		assertEquals(disposition("附件.txt"), res.headers().firstValue("Content-Disposition").get());
		String b64 = json("COMMON_ACTION", BT, S, M, "base64", "F", a).getString("result");
		// MIME Base64 breaks lines after 76 characters, and the MIME decoder skips the breaks.
		assertEquals('\n', b64.charAt(76));
		assertEquals(text, new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
		// The download leaves the staged copy in place, so it is removed here.
		new File(TMP, a).delete();
	}

	@Test // Apostrophes in file names and record ids; names that climb out of tmpfiles reach no file there
	public void attachmentNames() throws Exception {
		login("admin", "admin");
		// The apostrophe in FID and file names must survive every insert, query and delete below.
		String n = "B4'" + System.nanoTime(), a = n + "a.b4", c = n + "c.b4", e = n + "e.b4";
		File files = new File("/tmp/elnolia/files");
		tmpFile(a, "甲");
		assertEquals("1", json("SAVE_ACTION", BT, S, "FID", n, "FILES", a, "NAMES", "甲.txt").getString("result"));
		// Saving the same list a second time keeps the stored file.
		json("SAVE_ACTION", BT, S, "FID", n, "FILES", a, "NAMES", "甲.txt");
		assertTrue(new File(files, a).exists());
		json("SAVE_ACTION", BT, S, "FID", n, "FILES", "", "NAMES", "");
		assertFalse(new File(files, a).exists());
		tmpFile(c, "丙");
		tmpFile(e, "戊");
		json("SAVE_ACTION", BT, S, "FID", n, "DOCS", c + "--new," + e + "--new", "DOCS_TRUENAME", "丙.txt,戊.txt", "DOCS_TYPE", "T");
		json("SAVE_ACTION", BT, S, "FID", n, "DOCS", c + "--old," + e + "--olddel", "DOCS_TRUENAME", "丙.txt,戊.txt", "DOCS_TYPE", "T");
		assertEquals(1L, scalar("SELECT COUNT(*) FROM TB_ATTACHFILE WHERE REC_ID=?", n));
		json("COMMON_ACTION", BT, S, M, "delAttach", "FID", n);
		assertEquals(0L, scalar("SELECT COUNT(*) FROM TB_ATTACHFILE WHERE REC_ID=?", n));

		// "../" puts this file in the parent of tmpfiles.
		File out = tmpFile("../" + a, "外");
		// Both save paths get a name that leaves tmpfiles; afterwards delete() succeeding shows
		// the file was not moved, and no row is recorded.
		json("SAVE_ACTION", BT, S, "FID", n, "DOCS", "../" + a + "--new", "DOCS_TRUENAME", "外.txt", "DOCS_TYPE", "T");
		json("SAVE_ACTION", BT, S, "FID", n, "FILES", "../" + a, "NAMES", "外.txt");
		assertTrue(out.delete());
		assertEquals(0L, scalar("SELECT COUNT(*) FROM TB_ATTACHFILE WHERE REC_ID=?", n));
	}

	@Test // BusinessLog.log and BusinessServices.log write TS_LOG rows, before and after login
	public void businessLog() throws Exception {
		String pid = "B5" + System.nanoTime();
		// Called with no one logged in in this test, through the suffix form; R1 and R2 are the
		// results of the static and the service log calls.
		JSONObject r = json("COMMON_ACTION", BT, S + ".writeLog", "PID", pid);
		assertEquals(1, r.getIntValue("R1"));
		assertEquals(1, r.getIntValue("R2"));
		// Rows sort by OPTABLE: the static log with level I, then the service log with level W and
		// the key appended; neither has an OPNO or OPNAME.
		assertEquals("B_LOG1|-|127.0.0.1|I|insert|静态日志;B_LOG2|-|127.0.0.1|W|update|业务日志，主键：【" + pid + "】", log(pid));
		login("user1", "user1");
		json("COMMON_ACTION", BT, S + ".writeLog", "PID", pid + "u");
		// After login, both rows carry user1's number and name.
		assertEquals("B_LOG1|user1|普通用户一|127.0.0.1|I|insert|静态日志;B_LOG2|user1|普通用户一|127.0.0.1|W|update|业务日志，主键：【" + pid + "u】", log(pid + "u"));
	}
}
