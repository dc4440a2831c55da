/*
 * Calls SELECT_ACTION for each cascading list type over the seeded school data. It compares the
 * rows as space-separated CODE:NAME text, and checks that quoted input only filters and an unknown
 * type answers nothing.
 */
package com.elnolia.platform.common.action;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.elnolia.platform.WebTestBase;

/** Cascading lists (SelectAction) over the seed school data. */
public class SelectActionTest extends WebTestBase {

	/** CODE:NAME pairs of the answer's rows, checking Total. */
	private String rows(String... params) throws Exception {
		com.alibaba.fastjson.JSONObject o = json("SELECT_ACTION", params);
		JSONArray a = o.getJSONArray("Rows");
		// Total must match the number of rows returned.
		assertEquals(a.size(), o.getIntValue("Total"));
		String s = "";
		for (int i = 0; i < a.size(); i++) {
			s += a.getJSONObject(i).getString("CODE") + ":" + a.getJSONObject(i).getString("NAME") + " ";
		}
		// Trimming removes the trailing space, so an empty answer becomes "".
		return s.trim();
	}

	@Test
	public void answersCodeNameRows() throws Exception {
		assertEquals("SUB01:语文 SUB02:数学 SUB03:英语", rows("TYPE", "SUBJECT", "SCHOOL_ID", "S001"));
		assertEquals("SUB01:语文 SUB02:数学", rows("TYPE", "SUBJECT_BYGRADE", "SCHOOL_ID", "S001", "GRADE_ID", "G01"));
		assertEquals("G01:一年级 G02:二年级", rows("TYPE", "GRADE", "SCHOOL_ID", "S001"));
		assertEquals("C0101:一年级1班 C0102:一年级2班", rows("TYPE", "CLASSINFO", "SCHOOL_ID", "S001", "GRADEID", "G01"));
	}

	@Test
	public void quotesStayValuesAndUnknownTypeAnswersNothing() throws Exception {
		// The quote text is taken as part of the value, so no school or grade matches and the list
		// is empty.
		assertEquals("", rows("TYPE", "GRADE", "SCHOOL_ID", "S001' OR '1'='1"));
		assertEquals("", rows("TYPE", "CLASSINFO", "SCHOOL_ID", "S001", "GRADEID", "G01' OR 'a'='a"));
		// `post` is used to compare the raw body, since an unknown type answers with an empty body
		// rather than a row list.
		assertEquals("", post("SELECT_ACTION", "TYPE", "TEACHER", "SCHOOL_ID", "S001"));
	}
}
