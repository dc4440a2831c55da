/*
 * Checks GenID's ID, key and bill-number generators for shape and uniqueness, alone and under
 * eight threads, then runs CONVERTSQL fragments on MariaDB and reads sequences through a service.
 * getIncreaseKey keeps its own counter per table name after its first database read, so the order
 * of calls in tableKeysAndBillNumbers decides the expected values. The F_GEN table is created
 * fresh and dropped in finally.
 */
package com.elnolia.platform.common;

import static com.elnolia.platform.WebTestBase.db;
import static com.elnolia.platform.WebTestBase.sql;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.system.service.MenuSchemeQueryService;
import com.xmzy.framework.context.ActionContext;

/** ID and number generators, CONVERTSQL on MariaDB, sequences. */
public class GenIDTest {

	@Test
	public void idsAreUniqueAndShaped() {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 2000; i++) {
			ids.add(GenID.gen(19));
		}
		assertEquals(2000, ids.size());
		String id = ids.iterator().next();
		// Shape is checked on one arbitrary member: 19 digits starting with the current yyMM.
		assertTrue(id, id.matches("\\d{19}") && id.startsWith(new SimpleDateFormat("yyMM").format(new Date())));
		String p = GenID.genIdString("PG", 20);
		// The prefix plus digits fill the total length; an empty prefix becomes P.
		assertTrue(p, p.matches("PG\\d{18}"));
		assertTrue(GenID.genIdString("", 20).matches("P\\d{19}"));
		String k1 = GenID.getPrimaryKey(CommonUtilsTest.request("10.1.2.3")), k2 = GenID.getPrimaryKey(CommonUtilsTest.request("10.1.2.3"));
		assertTrue(k1, k1.matches("\\d{19}101238080") && !k1.equals(k2));
		assertTrue(GenID.generateOrderId().matches("[1-9]\\d{14}"));
	}

	@Test
	public void tableKeysAndBillNumbers() throws Exception {
		sql("DROP TABLE IF EXISTS F_GEN");
		sql("CREATE TABLE F_GEN (ID INT, BILLNO VARCHAR(40), CREATEDATE DATETIME, SCHOOL_ID VARCHAR(20))");
		ActionContext ac = new ActionContext(null, null, null);
		try {
			// On an empty table both start at 1.
			assertEquals("1", GenID.getMaxValue(ac, "F_GEN", "ID"));
			assertEquals("1", GenID.getIncreaseKey(ac, "F_GEN", "ID"));
			sql("INSERT INTO F_GEN (ID) VALUES (41), (7)");
			// The maximum is 41, plus 1; getIncreaseKey ignores the new rows because it continues
			// its own counter.
			assertEquals("42", GenID.getMaxValue(ac, "F_GEN", "ID"));
			assertEquals("2", GenID.getIncreaseKey(ac, "F_GEN", "ID")); // the database is read once per table
			// The schema-qualified name is a separate counter key, so it reads the database (42)
			// and then counts on (43).
			assertEquals("42", GenID.getIncreaseKey(ac, "elnolia.F_GEN", "ID"));
			assertEquals("43", GenID.getIncreaseKey(ac, "elnolia.F_GEN", "ID"));

			String ym = new SimpleDateFormat("yyMM").format(new Date());
			Connection c = ac.getConnection();
			// Prefix, yyMM and a three-digit serial; the second call gives 002 without any insert.
			assertEquals("FA" + ym + "001", GenID.generateBillNo(c, "F_GEN", "BILLNO", "FA"));
			assertEquals("FA" + ym + "002", GenID.generateBillNo(c, "F_GEN", "BILLNO", "FA"));
			// FC007 is dated yesterday for S1, FC009 is for S2, and F'B041 and FE1000 are for S1.
			sql("INSERT INTO F_GEN (BILLNO, CREATEDATE, SCHOOL_ID) VALUES (?, NOW() - INTERVAL 1 DAY, 'S1'), (?, NOW(), 'S2'),"
					+ " (?, NOW(), 'S1'), (?, NOW(), 'S1')", "FC" + ym + "007", "FC" + ym + "009", "F'B" + ym + "041", "FE" + ym + "1000");
			// The apostrophe prefix is matched as text and continues from 041.
			assertEquals("F'B" + ym + "042", GenID.generateBillNo(c, "F_GEN", "BILLNO", "F'B"));
			// Only S1 rows count: FC007 leads to 008 and then 009, although S2 already holds
			// FC009.
			assertEquals("FC" + ym + "008", GenID.generateBillNo(c, "F_GEN", "BILLNO", "FC", "S1"));
			assertEquals("FC" + ym + "009", GenID.generateBillNo(c, "F_GEN", "BILLNO", "FC", "S1"));
			assertEquals("FD" + ym + "001", GenID.generateBillNo(c, "F_GEN", "BILLNO", "FD", "S2"));
			assertEquals("FD" + ym + "001", GenID.generateBillNo(c, "F_GEN", "BILLNO", "FD", "S1")); // each school its own
			// Past 999 the serial widens: 1000 leads to 1001.
			assertEquals("FE" + ym + "1001", GenID.generateBillNo(c, "F_GEN", "BILLNO", "FE"));

			// many threads at once: every ID, key and number is still issued once
			ExecutorService ex = Executors.newFixedThreadPool(8);
			List<Callable<String>> calls = new ArrayList<Callable<String>>();
			javax.servlet.http.HttpServletRequest req = CommonUtilsTest.request("10.1.2.3");
			for (int i = 0; i < 20000; i++) {
				// k cycles through four generators, and all results share one set, so no value may
				// repeat across generators either.
				final int k = i % 4;
				calls.add(() -> k == 0 ? GenID.gen(19) : k == 1 ? GenID.getPrimaryKey(req)
						: k == 2 ? GenID.getIncreaseKey(ac, "F_GEN", "ID") : GenID.generateBillNo(c, "F_GEN", "BILLNO", "FA"));
			}
			Set<String> seen = new HashSet<String>();
			for (Future<String> f : ex.invokeAll(calls)) {
				// get() rethrows any failure from a call; the failing message is the repeated
				// value.
				assertTrue(f.get(), seen.add(f.get()));
			}
			ex.shutdown();
		} finally {
			ac.close();
			sql("DROP TABLE IF EXISTS F_GEN");
		}
	}

	@Test
	public void convertSqlRunsOnMariaDB() throws Exception {
		String d = "2024-02-03 04:05:06";
		// One SELECT whose thirteen columns match want in order; getNumberRecord(1) limits it to
		// one row.
		String q = CONVERTSQL.nofromSQL("SELECT " + String.join(",", CONVERTSQL.getSystemTime() + " IS NOT NULL",
				CONVERTSQL.getdateSQL() + " IS NOT NULL", CONVERTSQL.tonumberSQL("'41'") + "+1",
				CONVERTSQL.charindex2SQL("'it''s'", "t's"), CONVERTSQL.charIndex3SQL("abc", "c", "'"),
				CONVERTSQL.isnullSQL("NULL", "'x'"), CONVERTSQL.isnullfunction() + "(NULL,'y')",
				CONVERTSQL.substrSQL("'abcdef'", 2, 3), CONVERTSQL.setdateSQL("2024-02-03"),
				CONVERTSQL.toSqlDate("2024-02-03 04:05:06"), CONVERTSQL.setdateSQL(d, DateLevel.MONTH),
				CONVERTSQL.setdatetimeSQL(d), CONVERTSQL.setDatetimeSQL(d, false, true, false)))
				+ CONVERTSQL.getNumberRecord(1);
		// Four rows straddle 2024-02-03, and the two date conditions keep only that whole day:
		// 00:00:00 and 23:59:59, that is rows 2 and 3.
		String w = "SELECT " + CONVERTSQL.groupConcatSQL("N") + " FROM (SELECT 1 N, CAST('2024-02-02 23:59:59' AS DATETIME) D"
				+ " UNION ALL SELECT 2, '2024-02-03 00:00:00' UNION ALL SELECT 3, '2024-02-03 23:59:59'"
				+ " UNION ALL SELECT 4, '2024-02-04 00:00:00') T WHERE 1=1"
				+ CONVERTSQL.greatThanDateSQL("D", "2024-02-03") + CONVERTSQL.lessThanDateSQL("D", "2024-02-03");
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(q)) {
			rs.next();
			// For example, '41' plus 1 is 42, "t's" starts at 2 in "it's", substr from 2 for 3
			// gives bcd, and the last flags keep month to minute.
			String[] want = { "1", "1", "42", "2", "3", "x", "y", "bcd", "2024-02-03", "2024-02-03 04:05:06", "2024-02",
					"2024-02-03 04:05:06", "02-03 04:05" };
			for (int i = 0; i < want.length; i++) {
				assertEquals(q, want[i], rs.getString(i + 1));
			}
			ResultSet r2 = c.createStatement().executeQuery(w);
			r2.next();
			assertEquals("2,3", r2.getString(1));
		}
		// With the oracle type, setdatetime keeps the time of day; the finally restores the
		// default type.
		System.setProperty("conn.default.type", "oracle");
		try {
			assertEquals("2024-02-03 04:05:06.0", CONVERTSQL.setdatetime(d).toString()); // with its time of day
		} finally {
			System.clearProperty("conn.default.type");
		}
	}

	@Test
	public void sequenceThroughBusinessServices() throws Exception {
		// Loads the seed data, which includes the sequences.
		WebTestBase.testData();
		MenuSchemeQueryService s = new MenuSchemeQueryService();
		try (Connection c = db()) {
			long a = Long.parseLong(s.getSequence(c, "SEQ_ELNOLIA"));
			// The schema-qualified name reaches the same sequence, so its next value is larger; an
			// unknown sequence gives null.
			assertTrue(Long.parseLong(s.getSequence(c, "elnolia.SEQ_ELNOLIA")) > a);
			assertNull(s.getSequence(c, "NO_SUCH_SEQ"));
		}
	}
}
