/*
 * Checks CodeNameConvert, which caches code/name maps per cache key (SYSCODE, SYSCODECATEGORY,
 * SCHOOL, USERCODE) and answers lookups in both directions, comma-list conversions, lists per code
 * type, and cache clearing through CachedFactory. The tests run in-process against the database
 * through DBConn. A code or name that is not found comes back unchanged. A cleared key is reloaded
 * by its next lookup, which is how rows inserted after loading become visible.
 */
package com.elnolia.platform.common;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.elnolia.platform.WebTestBase;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYPO;

/** The code/name cache over cachedsql.properties and the seed codes of TS_CODE. */
public class CodeNameConvertTest {

	/**
	 * Collects the NAME of each PO, keeping order, so ordered lists compare as plain lists.
	 */
	private static List<Object> names(List<DBDYPO> pos) {
		List<Object> l = new ArrayList<>();
		for (DBDYPO po : pos) {
			l.add(po.get("NAME"));
		}
		return l;
	}

	@Test
	public void initAndLookups() {
		Connection conn = DBConn.getConnection();
		try {
			// init needs an open connection; the finally closes it even when loading fails.
			CodeNameConvert.init(conn);
		} finally {
			DBConn.closeConnection(conn);
		}
		assertEquals("男", CodeNameConvert.getName("SYSCODE", "SEX", "1"));
		// Unknown code 9 is returned as given.
		assertEquals("9", CodeNameConvert.getName("SYSCODE", "SEX", "9"));
		assertEquals("性别", CodeNameConvert.getName("SYSCODECATEGORY", "CODECATEGORY", "SEX"));
		assertEquals("第二中学", CodeNameConvert.getName("SCHOOL", "SCHOOL", "S002"));
		assertEquals("系统帮助", CodeNameConvert.getName("USERCODE", "COLUMNTYPE", "01"));
		assertEquals("2", CodeNameConvert.getCode("SYSCODE", "SEX", "女"));
		assertEquals("妖", CodeNameConvert.getCode("SYSCODE", "SEX", "妖"));
		// Unknown items in a list are dropped when at least one converts ("1,9,3" gives two
		// names), but a list with no match comes back whole ("8,9").
		assertEquals("读书,音乐", CodeNameConvert.getMultiName("SYSCODE", "HOBBY", "1,9,3"));
		assertEquals("8,9", CodeNameConvert.getMultiName("SYSCODE", "HOBBY", "8,9"));
		// The same holds for names: 无 is dropped beside known names and returned alone.
		assertEquals("2,1", CodeNameConvert.getMultiCode("SYSCODE", "HOBBY", "运动,无,读书"));
		assertEquals("无", CodeNameConvert.getMultiCode("SYSCODE", "HOBBY", "无"));
	}

	@Test
	public void listsOfACodeType() {
		assertEquals(4, CodeNameConvert.getCodeNamePOS("SYSCODE", "SEX").length); // two rows, both directions
		assertEquals(8, CodeNameConvert.getCodeNamePOS("SYSCODE", "S").length); // prefix: SEX and STATUS
		assertEquals(0, CodeNameConvert.getCodeNamePOS("E_NOTAB", "X").length);
		// Unlike getCodeNamePOS, getCacheList matches the code type exactly, so the prefix S finds
		// nothing.
		assertEquals(0, CodeNameConvert.getCacheList("SYSCODE", "S").size());
		assertEquals(3, CodeNameConvert.getCacheList("SYSCODE", "HOBBY").size());
		// true orders by ORDIDX; false returns the same entries without that order.
		assertEquals(List.of("读书", "运动", "音乐"), names(CodeNameConvert.getCacheListByOrder("SYSCODE", "HOBBY", true)));
		assertEquals(List.of("启用", "停用"), names(CodeNameConvert.getCacheListByOrder("SYSCODE", "STATUS", true)));
		assertEquals(2, CodeNameConvert.getCacheListByOrder("SYSCODE", "STATUS", false).size());
		DBDYPO data = CodeNameConvert.getCachedData("SYSCODE", "SEX");
		assertEquals("SYSCODE.SEX", data.get("KEY_PREFIX"));
		// CACHED_VALUE maps cache.type.code keys to POs that carry CACHED_TYPE and NAME.
		DBDYPO one = (DBDYPO) ((Map<?, ?>) data.get("CACHED_VALUE")).get("SYSCODE.SEX.1");
		assertEquals("CODE2NAME", one.get("CACHED_TYPE"));
		assertEquals("男", one.get("NAME"));
	}

	@Test
	public void cachedUntilClearedThenReloaded() throws Exception {
		assertEquals("系统帮助", CodeNameConvert.getName("USERCODE", "COLUMNTYPE", "01"));
		// ORDIDX runs against code order (E2 has 1, E1 has 2), so the ordered list below shows
		// ORDIDX decides.
		WebTestBase.sql("INSERT INTO TS_CODE (CATEGORYNO, CODE, NAME, ORDIDX, ISSYS) VALUES ('E_CAT', 'E1', '乙', 2, '0'), ('E_CAT', 'E2', '甲', 1, '0')");
		try {
			assertEquals("E1", CodeNameConvert.getName("USERCODE", "E_CAT", "E1")); // still the cached map
			CodeNameConvert.clearCache("USERCODE");
			// clearCache removes the whole key from CachedFactory.
			assertFalse(CachedFactory.getCached().isExists("USERCODE"));
			assertEquals("乙", CodeNameConvert.getName("USERCODE", "E_CAT", "E1")); // not cached: reloaded
			assertEquals(List.of("甲", "乙"), names(CodeNameConvert.getCacheListByOrder("USERCODE", "E_CAT", true)));
			CodeNameConvert.clearAllCache();
			assertFalse(CachedFactory.getCached().isExists("SYSCODE"));
			assertFalse(CachedFactory.getCached().isExists("SYSCODECATEGORY"));
			assertTrue(CachedFactory.getCached().isExists("USERCODE")); // only app zkxj drops the user codes
			// The next lookup reloads SYSCODE into the cache.
			assertEquals("男,女", CodeNameConvert.getMultiName("SYSCODE", "SEX", "1,2"));
			assertTrue(CachedFactory.getCached().isExists("SYSCODE"));
		} finally {
			WebTestBase.sql("DELETE FROM TS_CODE WHERE CATEGORYNO = 'E_CAT'");
			// Clearing USERCODE drops the E_CAT entries from the cache after their rows are
			// deleted.
			CodeNameConvert.clearCache("USERCODE");
		}
	}
}
