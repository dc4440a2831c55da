/*
 * Checks which stores INIT_MEMORY_PARM clears for each PM value: the BaseConstants maps
 * `global_hm` and `moudle_control_hm`, and the shared `Cached`. `run` fills all three, calls the
 * action and returns the names of what survived, so each assertion reads as a list of leftovers.
 * `cleanUp` deletes the cache keys after each test.
 */
package com.elnolia.platform.common.action;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.elnolia.platform.WebTestBase;
import com.elnolia.platform.common.BaseConstants;
import com.xmzy.frameext.cache.Cached;
import com.xmzy.frameext.cache.CachedFactory;

/** InitMemoryParm clears what PM names. */
public class InitMemoryParmTest extends WebTestBase {
	/**
	 * D3.keep stands for an entry no single PM value targets; only PM=all removes it.
	 */
	private static final String[] KEYS = { "SYSCODE", "SYSCODECATEGORY", "MENU_CACHED", "D3.keep" };
	private final Cached c = CachedFactory.getCached();

	@After
	public void cleanUp() {
		for (String k : KEYS) {
			c.delete(k);
		}
	}

	/** Fills every store, runs PM and lists what is left. */
	private String run(String... pm) throws Exception {
		// Every store is refilled on each call, so each run starts full whatever earlier runs
		// cleared.
		BaseConstants.global_hm.put("D3", "x");
		BaseConstants.moudle_control_hm.put("D3", 1);
		for (String k : KEYS) {
			c.add(k, "x");
		}
		assertEquals(1, json("INIT_MEMORY_PARM", pm).getIntValue("result"));
		// Fixed order: "param " then "module", then each surviving key with a leading space. When
		// only the module entry is gone this gives the double space seen in "param  SYSCODE".
		String left = (BaseConstants.global_hm.containsKey("D3") ? "param " : "")
				+ (BaseConstants.moudle_control_hm.containsKey("D3") ? "module" : "");
		for (String k : KEYS) {
			left += c.isExists(k) ? " " + k : "";
		}
		return left;
	}

	@Test
	public void clearsWhatPmNames() throws Exception {
		// PM 1 clears parameters, 2 modules, 3 the two code keys, 4 nothing and 5 the menu cache;
		// no PM at all behaves like 1.
		assertEquals("module SYSCODE SYSCODECATEGORY MENU_CACHED D3.keep", run("PM", "1"));
		assertEquals("param  SYSCODE SYSCODECATEGORY MENU_CACHED D3.keep", run("PM", "2"));
		assertEquals("param module MENU_CACHED D3.keep", run("PM", "3"));
		assertEquals("param module SYSCODE SYSCODECATEGORY MENU_CACHED D3.keep", run("PM", "4"));
		assertEquals("param module SYSCODE SYSCODECATEGORY D3.keep", run("PM", "5"));
		assertEquals("module SYSCODE SYSCODECATEGORY MENU_CACHED D3.keep", run());
	}

	@Test
	public void allEmptiesTheAppCacheAndLogsClientsOut() throws Exception {
		login("user1", "user1");
		assertEquals(1, json("CHECK_USER_INFO").getIntValue("result"));
		// PM=all also empties the cache, which marks the earlier signed-in client as one that must
		// log out.
		assertEquals("param module", run("PM", "all"));
		assertEquals("1", json("CHECK_USER_INFO").getString("MUST_LOGOUT"));
	}
}
