/*
 * Unit checks, without the web server, of BaseDao's condition and ORDER BY builders, OperateLog's
 * entry map, Encrypt.getMixMD5 against MariaDB's MD5, the datetime format constant and OperateIP.
 * request() fakes an HttpServletRequest with a dynamic proxy; GenIDTest reuses it. ac() wraps that
 * request in an ActionContext with the other two constructor arguments null.
 */
package com.elnolia.platform.common;

import static com.elnolia.platform.WebTestBase.scalar;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.elnolia.platform.common.dao.BaseDao;
import com.xmzy.framework.context.ActionContext;

/** BaseDao conditions and order, OperateLog, Encrypt, OperateIP. */
public class CommonUtilsTest {

	/** A request from remote address ip (local 10.1.2.3:8080) whose parameters and headers are the name/value pairs. */
	static HttpServletRequest request(String ip, String... nv) {
		Map<String, String> m = new HashMap<String, String>();
		// A trailing name without a value is skipped, and a repeated name keeps its last value.
		for (int i = 0; i + 1 < nv.length; i += 2) {
			m.put(nv[i], nv[i + 1]);
		}
		// Only the methods below answer. Any other returns null, which for a primitive return type
		// makes the proxy call throw NullPointerException.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, meth, a) -> switch (meth.getName()) {
				case "getParameter" -> m.get(a[0]);
				case "getRemoteAddr" -> ip;
				case "getLocalAddr" -> "10.1.2.3";
				case "getLocalPort" -> 8080;
				default -> null;
				});
	}

	/**
	 * Chains each condition helper once, so one expected string checks them all.
	 */
	static class FDao extends BaseDao {
		@Override
		public String genQuerySql(ActionContext ac) {
			return "WHERE 1=1" + getEqCondition(ac, "name") + getEqCondition(ac, "age", Integer.class)
					+ getLikeCondition(ac, "title") + getGtCondition(ac, "n", Double.class) + getGeCondition(ac, "d", Date.class)
					+ getLtCondition(ac, "x", Integer.class) + getLeCondition(ac, "empty", String.class) + order(ac, "ID", "DESC");
		}
	}

	private static ActionContext ac(String... nv) {
		return new ActionContext(request("127.0.0.1", nv), null, null);
	}

	@Test
	public void daoConditionsAndOrder() {
		// Quotes are doubled; numeric values are bare while the Double field keeps "1 or 1=1" as a
		// quoted string; a blank value adds no condition; with no sidx the default ID DESC is
		// used.
		assertEquals("WHERE 1=1 AND NAME=  'O''Neil' AND AGE=12 AND TITLE LIKE '%5''%' AND N>'1 or 1=1'"
				+ " AND D>=  '2024-01-01' AND X<-3.5 ORDER BY ID DESC", new FDao().genQuerySql(ac("name", "O'Neil", "age",
				"12", "title", "5'", "n", "1 or 1=1", "d", "2024-01-01", "x", "-3.5", "empty", " ")));
		assertEquals("WHERE 1=1 ORDER BY T.NAME asc", new FDao().genQuerySql(ac("sidx", "T.NAME", "sord", "asc")));
		// An sidx that is not a plain column and a sord other than asc/desc fall back to the
		// default order.
		assertEquals(" ORDER BY OPNO DESC", BaseDao.order(ac("sidx", "ID;drop table TS_OP", "sord", "up"), "OPNO", "DESC"));
		// No sidx and no default column give no ORDER BY at all.
		assertEquals("", BaseDao.order(ac(), null, "ASC"));
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void operateLogCollectsEntries() {
		ActionContext ac = ac();
		// Returns a map keyed by table plus operation type, holding the four TLOG_ fields.
		HashMap first = OperateLog.log(ac, "TS_HELP", "insert", "H1", "new help", "F1");
		assertEquals(Map.of("TLOG_OPETYPE", "insert", "TLOG_CODE", "H1", "TLOG_OPERATE", "new help", "TLOG_FOREIGNID", "F1"),
				first.get("TS_HELPinsert"));
		// With a LOG map already in the context, log adds to that same map, so a second key brings
		// its size to 2.
		ac.setObjValue("LOG", first);
		assertSame(first, OperateLog.log(ac, "TS_HELP", "delete", "H2", "gone", null));
		assertEquals(2, first.size());
		assertEquals(0, OperateLog.log());
	}

	@Test
	public void mixMd5MatchesMariaDB() throws Exception {
		// The digest is MD5 of the lowercased user followed by the password, and it matches
		// MariaDB for a non-ASCII password.
		assertEquals(scalar("SELECT MD5(CONCAT(LOWER(?), ?))", "User1", "pässwörd"), Encrypt.getMixMD5("User1", "pässwörd"));
		assertEquals(scalar("SELECT PWD FROM TS_OP WHERE OPNO = 'user2'"), Encrypt.getMixMD5("USER2", "user2"));
		// Null arguments give a fixed digest instead of an exception.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Encrypt.getMixMD5(null, null));
	}

	@Test
	public void dateTimeFormatKeepsAfternoonHours() throws Exception {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(Types.DATETIMEFORMAT);
		// The round trip keeps 15 rather than 03, so the pattern uses the 24-hour field.
		assertEquals("2024-01-01 15:30:00", f.format(f.parse("2024-01-01 15:30:00")));
	}

	@Test
	public void clientAddress() {
		// With no headers answered by the proxy, the remote address is returned.
		assertEquals("192.0.2.9", OperateIP.getIpAddress(request("192.0.2.9")));
	}
}
