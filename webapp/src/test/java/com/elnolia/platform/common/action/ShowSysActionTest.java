/*
 * Checks SHOW_SYS_ACTION: the memory, start time, uptime, session and execution figures it
 * reports, and the two settings it can change. Each figure is compared against FrameworkConstant,
 * FormLoader or HttpChannelServlet. The tests that change static state (the session map, the form
 * cache flag and the log time) restore it in finally blocks, because that state is shared by the
 * whole process.
 */
package com.elnolia.platform.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.WebTestBase;
import com.xmzy.frameext.form.FormLoader;
import com.xmzy.framework.channel.http.HttpChannelServlet;
import com.xmzy.framework.core.FrameworkConstant;

/** System information (Show_Sys_Action). */
public class ShowSysActionTest extends WebTestBase {

	@Test
	public void showsSystemInformation() throws Exception {
		login("user1", "user1");
		// online=true makes the answer report online as 1; the later call without it reports 0.
		JSONObject o = json("SHOW_SYS_ACTION", "online", "true");
		assertEquals(1, o.getIntValue("result"));
		assertTrue(o.getLongValue("totalMemory") >= o.getLongValue("freeMemory") && o.getLongValue("freeMemory") > 0);
		// The start date must be formatted with this exact pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(FrameworkConstant.getAppStartDate()),
				o.getString("appStartDate"));
		// Uptime is text as hours, minutes and seconds with Chinese unit words.
		assertTrue(o.getString("postDate"), o.getString("postDate").matches("\\d+小时，\\d+分钟，\\d+秒"));
		assertEquals(1, o.getIntValue("online"));
		assertEquals(FrameworkConstant.getHmSessionId().size(), o.getIntValue("SessionSize"));
		assertTrue(o.getString("SessionIDList").contains("user1: 登录时间["));
		// Each action call counts as an execution, so the second call's total must be higher than
		// this one.
		long n = o.getLongValue("TotalExecuteNumber");
		o = json("SHOW_SYS_ACTION", "gc", "true");
		assertTrue(o.getLongValue("TotalExecuteNumber") > n);
		assertTrue(o.getLongValue("MaxExecuteTime") >= o.getLongValue("PerExecuteTime"));
		assertEquals(0, o.getIntValue("online"));
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void listsSessionsPastAFlag() throws Exception {
		login("user1", "user1");
		((java.util.Map) FrameworkConstant.getHmSessionId()).put("flagged", "1"); // a session kept as its flag "1"
		try {
			JSONObject o = json("SHOW_SYS_ACTION");
			assertEquals(1, o.getIntValue("result"));
			assertTrue(o.getString("SessionIDList").contains("user1: 登录时间[") && !o.getString("SessionIDList").contains("flagged"));
		} finally {
			// Removed in finally so a failed assertion does not leave the fake session behind.
			FrameworkConstant.getHmSessionId().remove("flagged");
		}
	}

	@Test
	public void changesFormCacheAndLogTime() throws Exception {
		// Both settings are static and process-wide, so they are saved here and put back in
		// finally.
		boolean cache = FormLoader.isbUseCache();
		int logTime = HttpChannelServlet.getLogExecuteTime();
		try {
			// "FALSE" switches the form cache off. The log time is given in seconds and reported
			// in milliseconds: 7 becomes 7000.
			JSONObject o = json("SHOW_SYS_ACTION", "formusecache", "FALSE", "logexecutetime", "7");
			assertEquals(false, o.getBoolean("LoadFileCache"));
			assertEquals(7000, o.getIntValue("LogExecuteTime"));
			// other values change nothing
			o = json("SHOW_SYS_ACTION", "formusecache", "no", "logexecutetime", "0");
			assertEquals(false, FormLoader.isbUseCache());
			assertEquals(7000, o.getIntValue("LogExecuteTime"));
			// A non-numeric log time fails the whole call with result 0.
			assertEquals(0, json("SHOW_SYS_ACTION", "logexecutetime", "x").getIntValue("result"));
			assertEquals(true, json("SHOW_SYS_ACTION", "formusecache", "true").getBoolean("LoadFileCache"));
		} finally {
			FormLoader.setbUseCache(cache);
			HttpChannelServlet.setLogExecuteTime(logTime);
		}
	}
}
