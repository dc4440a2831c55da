/*
 * Drives the FileUpload and SwfFileUpload servlets over HTTP against the running app from
 * WebTestBase, then reads the stored files back from tmpfiles. `upload` builds a multipart body by
 * hand, posts it, parses the JSON answer and records the stored file in `made`. `cleanUp` deletes
 * every recorded file after each test. The last tests check that a plain GET is reported as a
 * failure, and that `fileParse` on a non-multipart request yields no file parameters.
 */
package com.elnolia.platform.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.common.fileupload.FileHttpServletRequest;
import com.elnolia.platform.common.fileupload.FileRequestHandler;

/** The FileUpload and SwfFileUpload servlets save into tmpfiles. */
public class FileUploadTest extends WebTestBase {
	/**
	 * Resolved against the working directory, so it only reaches the servlets' folder when the
	 * tests run from the webapp module.
	 */
	private static final File TMP = new File("src/main/webapp/tmpfiles");
	/**
	 * Stored files each test must delete; `cleanUp` runs after the test even when an assertion
	 * fails.
	 */
	private final List<File> made = new ArrayList<File>();

	@After
	public void cleanUp() throws Exception {
		for (File f : made) {
			f.delete();
		}
		// `createNewFile` does nothing if the placeholder is still there, so this only restores it
		// after the SWF upload's sweep has removed it.
		new File(TMP, ".gitkeep").createNewFile(); // SwfFileUpload removes it once a day old
	}

	/** Posts the files (name, content, ...) as multipart/form-data; INPUT_CODE/NAME go in the URL. */
	private JSONObject upload(String servlet, String... files) throws Exception {
		// The first part is a plain field x=y, so each request also carries a non-file field. The
		// boundary is fixed, so file contents must not contain "--D6bound".
		String b = "D6bound", body = "--" + b + "\r\nContent-Disposition: form-data; name=\"x\"\r\n\r\ny\r\n";
		// `files` holds pairs: the client file name at even indexes and its content at the next
		// one. An odd count throws at `files[i + 1]`. Part names come from the even index: f0, f2,
		// and so on.
		for (int i = 0; i < files.length; i += 2) {
			body += "--" + b + "\r\nContent-Disposition: form-data; name=\"f" + i + "\"; filename=\"" + files[i]
					+ "\"\r\nContent-Type: text/plain\r\n\r\n" + files[i + 1] + "\r\n";
		}
		// INPUT_CODE and INPUT_NAME go in the query string, not the body; the answer echoes them
		// back as inputcode and inputname.
		HttpRequest req = HttpRequest.newBuilder(URI.create(BASE + servlet + "?INPUT_CODE=C1&INPUT_NAME=N1"))
				.header("Content-Type", "multipart/form-data; boundary=" + b)
				.POST(HttpRequest.BodyPublishers.ofString(body + "--" + b + "--\r\n", StandardCharsets.UTF_8)).build();
		JSONObject o = JSON.parseObject(client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body());
		// Only the file named in "path" is recorded, so extra files from one request must be added
		// by the test. An answer without "path" makes `new File(TMP, null)` throw a
		// NullPointerException.
		made.add(new File(TMP, o.getString("path")));
		return o;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void fileUploadSavesUnderNewName() throws Exception {
		// Names before the upload let the test find the second stored file, which the answer does
		// not name.
		List<String> before = java.util.Arrays.asList(TMP.list());
		// Two files go in one request; the answer describes only the second one, 报告.doc.
		JSONObject o = upload("FileUpload", "a.txt", "one", "报告.doc", "two");
		assertEquals("上传成功!", o.getString("result"));
		assertEquals("报告.doc", o.getString("name"));
		assertEquals("C1 N1", o.getString("inputcode") + " " + o.getString("inputname"));
		// The stored name is digits plus the client's extension, so the non-ASCII client name
		// never reaches the disk.
		assertTrue(o.getString("path"), o.getString("path").matches("\\d+\\.doc"));
		assertEquals("two", read(new File(TMP, o.getString("path"))));
		File[] all = TMP.listFiles();
		// Exactly two new entries are expected, one per uploaded file.
		assertEquals(before.size() + 2, all.length);
		for (File f : all) {
			// The new .txt entry is the first upload; it is registered here so `cleanUp` removes
			// it too.
			if (f.getName().endsWith(".txt") && !before.contains(f.getName())) {
				made.add(f);
				assertEquals("one", read(f));
			}
		}
	}

	@Test
	public void swfUploadRemovesDayOldFiles() throws Exception {
		File old = new File(TMP, "D6old.txt"), recent = new File(TMP, "D6new.txt");
		made.add(old);
		made.add(recent);
		Files.write(old.toPath(), new byte[1]);
		Files.write(recent.toPath(), new byte[1]);
		// The two ages, 25 and 23 hours, sit on either side of a one-day cutoff; only the older
		// file should go.
		old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
		recent.setLastModified(System.currentTimeMillis() - 23 * 3600 * 1000L);
		JSONObject o = upload("SwfFileUpload", "b.png", "img");
		assertEquals("C1", o.getString("inputcode"));
		assertEquals("b.png", o.getString("name"));
		assertTrue(o.getString("path"), o.getString("path").matches("\\d+\\.png"));
		assertEquals("img", read(new File(TMP, o.getString("path"))));
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test // a script type is not stored as one; a name with a folder after the dot stays in tmpfiles
	public void storedNameKeepsInFolderWithoutScriptType() throws Exception {
		// Both servlets must follow the same naming rules.
		for (String servlet : new String[] { "FileUpload", "SwfFileUpload" }) {
			JSONObject o = upload(servlet, "page.jsp", "p");
			assertEquals("page.jsp", o.getString("name"));
			// A .jsp upload is stored with .txt appended, so the stored file keeps the .jsp text
			// but ends as a text file.
			assertTrue(o.getString("path"), o.getString("path").matches("\\d+\\.jsp\\.txt"));
			assertEquals("p", read(new File(TMP, o.getString("path"))));
			o = upload(servlet, "v1.0/notes", "n");
			// From "v1.0/notes" the text after the dot, "0/notes", is kept without the slash, so
			// the file lands directly in tmpfiles as digits plus ".0notes".
			assertTrue(o.getString("path"), o.getString("path").matches("\\d+\\.0notes"));
			assertEquals("n", read(new File(TMP, o.getString("path"))));
		}
	}

	@Test // a plain GET uploads nothing and says so
	public void failedUploadIsReported() throws Exception {
		for (String servlet : new String[] { "FileUpload", "SwfFileUpload" }) {
			// A GET has no multipart body, so there is nothing to store.
			String body = client.send(HttpRequest.newBuilder(URI.create(BASE + servlet)).build(),
					HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
			assertEquals("上传失败!", JSON.parseObject(body).getString("result"));
		}
	}

	@Test // A request that is not multipart has no file parameters
	public void plainRequestHasNoFileParameters() throws Exception {
		// Every proxied method returns null, so the request looks non-multipart. A method with a
		// primitive return type would throw a NullPointerException, so this only passes while
		// `fileParse` calls none of those.
		FileHttpServletRequest r = FileRequestHandler.fileParse((HttpServletRequest) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> null));
		assertNull(r.getFileParameter("UP"));
		assertNull(r.getFileParameterValues("UP"));
	}
}
