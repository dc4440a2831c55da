/*
 * Test service registered by annotation as "test.b.demo" that exercises BusinessServices features.
 * Each method either records its own name under "CALLED" and returns 1, or fills inherited fields
 * such as querySql, the converters, handleJsonStringMethod, exportDataList and excelKey. Request
 * parameters switch individual features on, so a test toggles one by sending or omitting a
 * parameter.
 */
package com.elnolia.platform.common;

import java.util.ArrayList;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.fileupload.FileRequestHandler;
import com.elnolia.platform.common.services.BusinessServices;
import com.xmzy.frameext.business.service.annotate.Service;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;

/** An application's service, as the library's callers write one (found by the service scan). */
@Service(name = "test.b.demo", description = "B组测试服务")
public class BDemoService extends BusinessServices {
	/**
	 * Returns the raw request parameter; an absent one gives null, which the methods below treat
	 * as "feature off".
	 */
	private static String p(ActionContext ac, String n) {
		return ac.getHttpRequest().getParameter(n);
	}

	/**
	 * Maps a file name to its real path under the webapp's tmpfiles folder, where tests place
	 * their input files.
	 */
	private static String tmp(ActionContext ac, String f) {
		return ac.getHttpSession().getServletContext().getRealPath("tmpfiles/" + f);
	}

	/**
	 * Leaves the method name in the context for tests to read back and always returns 1.
	 */
	private static int called(ActionContext ac, String m) {
		ac.setStringValue("CALLED", m);
		return 1;
	}

	public int init(ActionContext ac) {
		return called(ac, "init");
	}

	public int goTo(ActionContext ac) {
		return called(ac, "goTo");
	}

	public int delete(ActionContext ac) throws Exception {
		// CALLED is set only if checkAuth for "sys.help" with RIGHT_EIGHT returns normally.
		checkAuth(ac, "sys.help", RIGHT_EIGHT);
		return called(ac, "delete");
	}

	public int query(ActionContext ac) {
		querySql = "SELECT CATEGORYNO, CODE, NAME, ISSYS, ORDIDX FROM TS_CODE WHERE CATEGORYNO='HOBBY'" + order(ac, "CODE", "asc");
		if (p(ac, "CONV") != null) {
			// Registers ADD converters for all three columns first, then a second round of REPLACE
			// converters for the same columns.
			for (String t : new String[] { ADD, REPLACE }) { // within each kind, adds run before replaces
				addNameCodeConvert("CATEGORYNO", "SELECT CODE, NAME FROM TS_CODE WHERE CATEGORYNO='CODECATEGORY'", t);
				addNameCodeConvert("ISSYS", new String[] { "1" }, new String[] { "系统" }, t);
				addNameCodeConvert("CODE", CodeNameConvert.getCachedData("SYSCODE", "HOBBY"), t);
			}
			// ORDIDX gets a REPLACE converter only, built from the cached code/name objects of
			// HOBBY.
			addNameCodeConvert("ORDIDX", CodeNameConvert.getCodeNamePOS("SYSCODE", "HOBBY"), REPLACE);
			// Names the method below, which parses the JSON text, adds "HANDLED":"1" and returns
			// the result.
			handleJsonStringMethod = "handled";
		}
		return 1;
	}

	public String handled(String json) {
		JSONObject o = JSONObject.parseObject(json);
		o.put("HANDLED", "1");
		return o.toString();
	}

	public int save(ActionContext ac) throws Exception {
		// The id is drawn from SEQ_ELNOLIA first, so the log entry and the "ID" output share the
		// same value.
		String id = getSequence(ac.getConnection(), "SEQ_ELNOLIA");
		String ct = ac.getHttpRequest().getContentType();
		// Only multipart bodies are parsed, and the file field "UP" is read back as UTF-8 text.
		if (ct != null && ct.startsWith("multipart")) {
			ac.setStringValue("UP", FileRequestHandler.fileParse(ac.getHttpRequest()).getFileParameter("UP").getString("UTF-8"));
		}
		// FILES and DOCS act independently, and both use the same FID.
		if (p(ac, "FILES") != null) {
			saveFile(ac, "B_DEMO", p(ac, "FID"), p(ac, "FILES"), p(ac, "NAMES"));
		}
		if (p(ac, "DOCS") != null) {
			saveAttachFile(ac, "DOC", p(ac, "FID"), "B_DEMO");
		}
		log(ac, LOGLEVEL_I, "B_DEMO", "B_DEMO", id, INSERT, p(ac, "NOTE"));
		ac.setStringValue("ID", id);
		ac.setStringValue("NOTE", p(ac, "NOTE"));
		return called(ac, "save");
	}

	public int delAttach(ActionContext ac) {
		return delAttachInfo(ac, "B_DEMO", p(ac, "FID"));
	}

	public int download(ActionContext ac) throws Exception {
		downLoadFile(tmp(ac, p(ac, "F")), "附件.txt", ac);
		// Returns CONST_RESULT_AJAX instead of 1, as base64 below also does.
		return CONST_RESULT_AJAX;
	}

	public int base64(ActionContext ac) throws Exception {
		setMessage(ac, convertToBase64(tmp(ac, p(ac, "F"))));
		return CONST_RESULT_AJAX;
	}

	public int writeLog(ActionContext ac) throws Exception {
		// Writes one entry through the static BusinessLog.log and another through the inherited
		// log, and stores both results as R1 and R2 for comparison.
		ac.setIntValue("R1", BusinessLog.log(ac, LOGLEVEL_I, "B_DEMO", "B_LOG1", p(ac, "PID"), INSERT, "静态日志"));
		ac.setIntValue("R2", log(ac, LOGLEVEL_W, "B_DEMO", "B_LOG2", p(ac, "PID"), UPDATE, "业务日志"));
		return 1;
	}

	public int fail(ActionContext ac) {
		// Always throws, so tests can observe how a failing service call is handled.
		throw new IllegalStateException("B failure");
	}

	public int insertExportData(ActionContext ac) throws Exception {
		// Resetting the list first ensures that no list from an earlier call on this instance
		// survives when N is absent.
		exportDataList = null;
		excelKey = p(ac, "KEY") == null ? "" : p(ac, "KEY");
		if (p(ac, "N") != null) {
			exportDataList = new ArrayList<DBDYPO>();
			// N is parsed on every pass; N=2 gives rows B1/标题1 and B2/标题2 and then the footer row,
			// and a non-numeric N throws NumberFormatException.
			for (int i = 1; i <= Integer.parseInt(p(ac, "N")); i++) {
				DBDYPO po = new DBDYPO();
				po.set("CDATA1", "B" + i);
				po.set("CDATA2", "标题" + i);
				exportDataList.add(po);
			}
			DBDYPO foot = new DBDYPO();
			foot.set("EXPORTTYPE", "update");
			// getSysUserPO(ac) must return a logged-in operator, or this line throws.
			foot.set("CDATA1", getSysUserPO(ac).getOpNo());
			exportDataList.add(foot);
		}
		if (p(ac, "WAIT") != null) { // another export runs meanwhile
			// The 1.5-second pause keeps this export running while a second request starts.
			Thread.sleep(1500);
		}
		return 1;
	}
}
