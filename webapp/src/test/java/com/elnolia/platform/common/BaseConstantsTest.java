/*
 * Tests BaseConstants against live TS_PARAM rows. Each test inserts its own E4-prefixed rows and
 * checks substitution, defaults, caching, split values and module and paging fallbacks. The
 * finally blocks delete those rows and reload the cache, so later tests see neither the rows nor
 * stale cached values.
 */
package com.elnolia.platform.common;

import static com.elnolia.platform.form.FormEngineTest.ac;
import static org.junit.Assert.*;

import org.junit.Test;

import com.elnolia.platform.WebTestBase;
import com.xmzy.framework.context.ActionContext;

/** Parameters of TS_PARAM through BaseConstants. Own rows are E4xx. */
public class BaseConstantsTest {

	@Test
	public void globalValuesSubstitutedDefaultedAndCached() throws Exception {
		WebTestBase.sql("INSERT INTO TS_PARAM (CNO, CVALUE) VALUES ('E401', '{3}/e{E402}'), ('E402', 'v1'), ('E403', '')");
		try {
			assertEquals("/tmp/elnolia/attach", BaseConstants.getGlobalValue("4"));
			// Placeholders are replaced by other parameters: '{3}/e{E402}' with E402='v1' gives
			// "/tmp/elnolia/ev1", so parameter 3 resolves to "/tmp/elnolia".
			assertEquals("/tmp/elnolia/ev1", BaseConstants.getGlobalValue("E401"));
			assertEquals("dflt", BaseConstants.getGlobalValue("E4_NONE", "dflt"));
			// An empty stored value counts as absent, so the default is returned.
			assertEquals("dflt", BaseConstants.getGlobalValue("E403", "dflt"));
			assertEquals("v1", BaseConstants.getGlobalValue("E402", "dflt"));
			WebTestBase.sql("UPDATE TS_PARAM SET CVALUE = ? WHERE CNO = ?", "v2", "E402");
			WebTestBase.sql("UPDATE TS_PARAM SET CVALUE = ? WHERE CNO = ?", "x", "E403");
			assertEquals("/tmp/elnolia/ev1", BaseConstants.getGlobalValue("E401")); // cached
			assertEquals("x", BaseConstants.getGlobalValue("E403")); // a blank value was not cached
			BaseConstants.initGlobalValue();
			// Only initGlobalValue makes the new E402 value show through E401.
			assertEquals("/tmp/elnolia/ev2", BaseConstants.getGlobalValue("E401"));
		} finally {
			WebTestBase.sql("DELETE FROM TS_PARAM WHERE CNO LIKE 'E4%'");
			BaseConstants.initGlobalValue();
		}
	}

	@Test
	public void splitValuePickedByLoginUrlIndex() throws Exception {
		WebTestBase.sql("INSERT INTO TS_PARAM (CNO, CVALUE, REMARK) VALUES ('E411', 'a {E412}/c', 'split'), ('E412', 'v', NULL),"
				+ " ('E413', 'only', 'split'), ('E414', 'a b', NULL)");
		try {
			ActionContext ac = ac(null);
			assertEquals("a v/c", BaseConstants.getGlobalValue(ac, "E411")); // no index: the whole value
			ac.setObjValue("LoginUrlIndex", "1");
			// Substitution happens before splitting: 'a {E412}/c' becomes 'a v/c', and index 1 of
			// the space-separated parts is "v/c".
			assertEquals("v/c", BaseConstants.getGlobalValue(ac, "E411"));
			assertEquals("only", BaseConstants.getGlobalValue(ac, "E413"));
			// Without 'split' in REMARK, a value containing a space is returned whole.
			assertEquals("a b", BaseConstants.getGlobalValue(ac, "E414"));
			// For a missing key, the context overload returns "" instead of null.
			assertEquals("", BaseConstants.getGlobalValue(ac, "E4_NONE"));
		} finally {
			WebTestBase.sql("DELETE FROM TS_PARAM WHERE CNO LIKE 'E41%'");
			BaseConstants.initGlobalValue();
		}
	}

	@Test
	public void moduleEntryLimitAndPagingFallbacks() {
		BaseConstants.moudle_control_hm.remove("E_MODULE");
		try {
			// A module not yet present in the map gives 0 on entry.
			assertEquals(0, BaseConstants.getMoudleControlIfEnter("E_MODULE").intValue());
			int limit = Integer.parseInt(BaseConstants.getGlobalValue("500"));
			BaseConstants.moudle_control_hm.put("E_MODULE", limit);
			assertEquals(0, BaseConstants.getMoudleControlIfEnter("E_MODULE").intValue()); // the limit-th entry
			assertEquals(1, BaseConstants.getMoudleControlIfEnter("E_MODULE").intValue()); // past the limit
		} finally {
			BaseConstants.moudle_control_hm.remove("E_MODULE");
		}
		// The unparseable "x" and "-" force the fallbacks: page size from parameter 505 (20) and
		// page number 1.
		ActionContext ac = ac(null, "rows", "x", "page", "-");
		try {
			assertEquals(15, BaseConstants.getQueryPageSize(ac(null, "rows", "15")));
			assertEquals(20, BaseConstants.getQueryPageSize(ac)); // parameter 505
			// A value set on the context replaces the original request parameter as seen by
			// getQueryPageSize.
			ac.setStringValue("rows", "30");
			assertEquals(30, BaseConstants.getQueryPageSize(ac));
			assertEquals(3, BaseConstants.getQueryPageNumber(ac(null, "page", "3")));
			assertEquals(1, BaseConstants.getQueryPageNumber(ac));
		} finally {
			ac.close();
		}
	}
}
