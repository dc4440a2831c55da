/*
 * Tests data locks in SYS_DATALOCK, through LOCK_DATA_ACTION over HTTP and through DataLock's
 * static methods on a direct connection. Each test instance works on table names starting with a
 * unique prefix. `count` scopes its queries to that prefix and `cleanUp` deletes by it, so rows
 * from other tests never mix in. The last test records that UnLockHis and IsLockedByOther do not
 * work on MariaDB.
 */
package com.elnolia.platform.datalock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.elnolia.platform.WebTestBase;

/** Data locks (LockDataAction, DataLock). */
public class DataLockTest extends WebTestBase {
	/**
	 * The nanoTime suffix makes the prefix unique. `tab + "b"` also matches LIKE `tab%`, so that
	 * second table is counted and cleaned too.
	 */
	private final String tab = "D2T" + System.nanoTime();

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM SYS_DATALOCK WHERE TABLENAME LIKE ?", tab + "%");
	}

	private Object lock(String col, String user, String key) throws Exception {
		// The column name is concatenated into the SQL, so callers pass only fixed column names.
		return scalar("SELECT " + col + " FROM SYS_DATALOCK WHERE USERNAME=? AND TABLENAME=? AND KEYID=?", user, tab, key);
	}

	private long count(String where, Object... args) throws Exception {
		// The prefix fills the first placeholder; the caller's arguments follow in the order of
		// the `where` text.
		Object[] a = new Object[args.length + 1];
		a[0] = tab + "%";
		System.arraycopy(args, 0, a, 1, args.length);
		// The cast assumes the driver returns COUNT(*) as a Long.
		return (Long) scalar("SELECT COUNT(*) FROM SYS_DATALOCK WHERE TABLENAME LIKE ? AND " + where, a);
	}

	@Test
	public void lockDataActionLocksForSessionUser() throws Exception {
		login("user1", "user1");
		assertEquals("success", post("LOCK_DATA_ACTION", "t", tab, "k", "K1", "l", "2"));
		// Compared with a boxed Integer 2, so this relies on the driver returning LOCKTYPE as an
		// Integer.
		assertEquals(2, lock("LOCKTYPE", "user1", "K1"));
		String id = (String) lock("LOCKID", "user1", "K1");
		// A lock id is "LC" followed by 18 more characters, 20 in all.
		assertTrue(id, id.startsWith("LC") && id.length() == 20);
		// locking again replaces the row; a missing or non-numeric type is a shared lock
		assertEquals("success", post("LOCK_DATA_ACTION", "t", tab, "k", "K1"));
		assertEquals(1, lock("LOCKTYPE", "user1", "K1"));
		assertEquals("success", post("LOCK_DATA_ACTION", "t", tab, "k", "K2", "l", "x"));
		assertEquals(1, lock("LOCKTYPE", "user1", "K2"));
		// K1's row was replaced rather than added, so with K2 there are two rows.
		assertEquals(2L, count("1=1"));
		// no session user: refused, nothing written
		assertEquals(0, JSON.parseObject(post(newClient(), "LOCK_DATA_ACTION", "t", tab, "k", "K3")).getIntValue("result"));
		assertEquals(0L, count("KEYID='K3'"));
	}

	@Test
	public void unlockRemovesTheRightRows() throws Exception {
		// The quote in the user name shows that the name is passed as a value throughout.
		String u = "D2'u";
		try (Connection c = db()) {
			// 2 users × 2 tables × 2 keys gives the 8 rows counted next.
			for (String user : new String[] { u, "D2v" }) {
				for (String t : new String[] { tab, tab + "b" }) {
					DataLock.Lock(c, user, t, "K1", 1);
					DataLock.Lock(c, user, t, "K2", 2);
				}
			}
			assertEquals(8L, count("1=1"));
			assertEquals(1, DataLock.UnLock(c, u, tab, "K1"));
			assertEquals(0L, count("USERNAME=? AND TABLENAME=? AND KEYID='K1'", u, tab));
			assertEquals(7L, count("1=1"));
			// After K1 went, u has only K2 left in `tab`, so one row goes: 7 to 6.
			assertEquals(1, DataLock.UnLockTable(c, u, tab));
			assertEquals(6L, count("1=1"));
			assertEquals(2L, count("USERNAME=?", u));
			// Returns 1 although both of u's remaining rows go (6 to 4), so the result is a
			// status, not a row count.
			assertEquals(1, DataLock.UnLockUsername(c, u));
			assertEquals(4L, count("USERNAME='D2v'"));
			assertEquals(4L, count("1=1"));
		}
	}

	/** UnLockHis and IsLockedByOther carry SQL Server SQL (datediff(minute,..), getdate(), isnull(a,b)). */
	@Test
	public void sqlServerSqlFailsOnMariaDb() throws Exception {
		try (Connection c = db()) {
			DataLock.Lock(c, "D2v", tab, "K1", 2);
			// A lock time far in the past makes the lock older than any minute limit.
			sql("UPDATE SYS_DATALOCK SET LOCKTIME='2000-01-01 00:00:00' WHERE TABLENAME=?", tab);
			assertEquals(0, DataLock.UnLockHis(c, 5)); // fails: old lock kept
			assertEquals(1L, count("1=1"));
			// Re-locks after the failed sweep so an exclusive lock by D2v exists for the check
			// below.
			DataLock.Lock(c, "D2v", tab, "K1", 2);
			// fails too: the other user's exclusive lock is not seen
			assertEquals(DataLock.NO_LOCK, DataLock.IsLockedByOther(c, "D2w", tab, "K1"));
		}
	}
}
