/*
 * Checks several static helpers: DES text encryption and key building, JSON conversion and
 * trimming, number parsing with defaults, sorting records by a typed field, and reading labelled
 * fields from an HTML form. po builds a record from alternating name and value arguments, and same
 * compares JSON by parsed value, so key order and spacing do not matter. Only the HTML test
 * touches the file system, and it deletes its temp file in finally.
 */
package com.elnolia.platform.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.xmzy.frameext.simpledb.DBDYPO;

/** DESPlus, JsonUtil, MathUtil, ComparatorUtil, HtmlParserUtil. */
public class UtilitiesTest {

	private static DBDYPO po(Object... nv) {
		DBDYPO p = new DBDYPO();
		// The condition i + 1 < length drops a trailing name that has no value.
		for (int i = 0; i + 1 < nv.length; i += 2) {
			p.set((String) nv[i], nv[i + 1]);
		}
		return p;
	}

	@Test
	public void desBothKeysBothWays() throws Exception {
		String own = DESPlus.encrypt("Text 123", "11111111");
		assertEquals("Text 123", DESPlus.decrypt(own, "11111111"));
		assertNotEquals(own, DESPlus.encrypt("Text 123", "22222222"));
		// Both the literal text "null" and a null ciphertext give an empty string, so the
		// concatenation is empty.
		assertEquals("", DESPlus.encrypt("null", "11111111") + DESPlus.decrypt(null, "11111111"));
		// the default key still works after an own-key call
		String hex = DESPlus.encrypt("示例 a/b");
		// 32 hex digits are 16 bytes, which is two DES blocks.
		assertTrue(hex, hex.matches("[0-9a-f]{32}"));
		assertEquals("示例 a/b", DESPlus.decrypt(hex));
		// The third argument switches the hex output to upper case, and decrypt accepts either
		// case.
		String upper = DESPlus.encrypt("示例 a/b", false, true);
		assertEquals(hex.toUpperCase(), upper);
		assertEquals("示例 a/b", DESPlus.decrypt(upper));
		// With the second argument true, decrypt returns the URL-encoded text entirely in lower
		// case, even the A.
		assertEquals(URLEncoder.encode("示例 A/b", "UTF-8").toLowerCase(), DESPlus.decrypt(DESPlus.encrypt("示例 A/b", true, false)));
		// Short ids are padded with leading zeros to eight characters, and longer ids keep their
		// last eight.
		assertEquals("00000000", DESPlus.buildKeyByUserId(null));
		assertEquals("00000042", DESPlus.buildKeyByUserId("42"));
		assertEquals("23456789", DESPlus.buildKeyByUserId("123456789"));
	}

	@Test
	public void jsonTrimAndConversions() {
		// Trimming removes empty strings, nulls and empty arrays at every depth, but keeps an
		// object that becomes empty, as {}.
		same("{\"d\":{\"f\":\"x\",\"g\":[{\"i\":1},{}]},\"k\":\"v\"}", JsonUtil.jsonStringValueTrim(
				"{\"a\":\"\",\"b\":null,\"c\":[],\"d\":{\"e\":\"\",\"f\":\"x\",\"g\":[{\"h\":\"\",\"i\":1},{\"j\":[]}]},\"k\":\"v\"}"));
		// A zero number is kept; only empty values go.
		assertEquals("[{\"i\":0}]", JsonUtil.jsonStringValueTrim("[{\"h\":\"\",\"i\":0}]"));
		// Text that is not JSON comes back unchanged.
		assertEquals("plain", JsonUtil.jsonStringValueTrim("plain"));
		// A TreeMap fixes the key order.
		Map<String, Object> m = new TreeMap<String, Object>(Map.of("T", new Date(0), "E", "", "N", 2));
		// List conversion writes the date with this pattern, while map2JsonString writes it as
		// epoch milliseconds, 0.
		String dt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0));
		same("[{\"N\":2,\"T\":\"" + dt + "\"}]", JsonUtil.list2JsonStringAndTrim(List.of(m)));
		same("[{\"E\":\"\",\"N\":2,\"T\":\"" + dt + "\"}]", JsonUtil.list2JsonString(List.of(m)));
		same("{\"E\":\"\",\"N\":2,\"T\":0}", JsonUtil.map2JsonString(m));
		assertEquals("{\"Rows\":[\"a\",1]}", JsonUtil.Array2JsonString(new Object[] { "a", 1 }));

		DBDYPO a = po("SEX", "1", "NOTE", null), b = po("SEX", "9", "AGE", 7);
		// A null becomes "", numbers become strings, and Total defaults to the row count when none
		// is passed.
		String rows = "{\"Rows\":[{\"NOTE\":\"\",\"SEX\":\"1\"},{\"AGE\":\"7\",\"SEX\":\"9\"}],\"Total\":";
		same(rows + "5}", JsonUtil.DBDYPOList2JsonString(List.of(a, b), 5));
		same(rows + "2}", JsonUtil.DBDYPOList2JsonString(List.of(a, b)));
		same(rows + "5}", JsonUtil.DBDYPOArray2JsonString(new DBDYPO[] { a, b }, 5));
		same(rows + "2}", JsonUtil.DBDYPOArray2JsonString(new DBDYPO[] { a, b }));
		same("{\"AGE\":\"7\",\"SEX\":\"9\"}", JsonUtil.po2JsonString(b));

		String json = "{\"Rows\":[{\"SEX\":\"1\"},{\"SEX\":\"9\"},{\"X\":\"1\"}],\"Total\":3}";
		String[] code = { "1", "2" }, name = { "Male", "Female" };
		// Only code 1 has a name; the row with code 9 and the row without SEX are left as they
		// are.
		String added = "{\"Rows\":[{\"SEX\":\"1\",\"SEX_NAME\":\"Male\"},{\"SEX\":\"9\"},{\"X\":\"1\"}],\"Total\":3}";
		String replaced = "{\"Rows\":[{\"SEX\":\"Male\"},{\"SEX\":\"9\"},{\"X\":\"1\"}],\"Total\":3}";
		same(added, JsonUtil.addNameWithCode(json, "SEX", code, name));
		same(replaced, JsonUtil.replaceCodeWithName(json, "SEX", code, name));
		// A record applies only when both CODE and FIELDNAME match, so the code 9 record for OTHER
		// is ignored.
		DBDYPO[] pos = { po("CODE", "1", "FIELDNAME", "SEX", "NAME", "Male"), po("CODE", "9", "FIELDNAME", "OTHER", "NAME", "No") };
		same(added, JsonUtil.addNameWithCode(json, "SEX", pos));
		same(replaced, JsonUtil.replaceCodeWithName(json, "SEX", pos));
		// The cache maps keys of the form prefix.code to records that carry NAME.
		DBDYPO cache = po("KEY_PREFIX", "SEX", "CACHED_VALUE", Map.of("SEX.1", po("NAME", "Male"), "SEX.9", po("NAME", "Other")));
		same(added.replace("{\"SEX\":\"9\"}", "{\"SEX\":\"9\",\"SEX_NAME\":\"Other\"}"), JsonUtil.addNameWithCode(json, "SEX", cache));
		String one = "{\"Rows\":[{\"SEX\":\"1\"},{\"SEX\":\"3\"}]}";
		// Code 3 is not in the cache and stays; a JSON without Total works as well.
		same("{\"Rows\":[{\"SEX\":\"Male\"},{\"SEX\":\"3\"}]}", JsonUtil.replaceCodeWithName(one, "SEX", cache));
		same("{\"Rows\":[{\"SEX\":\"1\",\"SEX_NAME\":\"Male\"},{\"SEX\":\"3\"}]}", JsonUtil.addNameWithCode(one, "SEX", cache));
	}

	private static void same(String want, String got) {
		// The failure message shows the actual text.
		assertEquals(got, JSON.parse(want), JSON.parse(got));
	}

	@Test
	public void mathParsing() {
		assertEquals(Integer.valueOf(12), MathUtil.parseInt("12", 0));
		// Blank text falls back to the default.
		assertEquals(Integer.valueOf(5), MathUtil.parseInt(" ", 5));
		assertNull(MathUtil.parseInt(null, null));
		assertEquals(1.5, MathUtil.parseDouble("1.5", 0d), 0);
		// A number object is accepted as well as text.
		assertEquals(2.5f, MathUtil.parseFloat(2.5, 0f), 0);
		assertEquals(Double.valueOf(7), MathUtil.parseDouble("", 7d));
		try {
			// Decimal text throws instead of returning the default.
			MathUtil.parseInt("3.0", 0);
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void sortByEachType() {
		// The Integer and Double rows are strings or mixed values that must sort numerically, for
		// example 9 < 10 < 11, which is index order 1, 0, 2.
		Object[][] values = { { "10", "9", "11" }, { 2.5, "1.25", 3.5 }, { 2.5f, 1.5f, 3.5f },
				{ new Date(2000), new Date(1000), new Date(3000) }, { "b", "a", "c" } };
		Class<?>[] types = { Integer.class, Double.class, Float.class, Date.class, String.class };
		for (int t = 0; t < types.length; t++) {
			for (String dir : new String[] { "asc", "DESC" }) {
				List<DBDYPO> list = new ArrayList<DBDYPO>();
				for (int i = 0; i < 3; i++) {
					list.add(po("V", values[t][i], "I", i));
				}
				List<Object> order = new ArrayList<Object>();
				for (DBDYPO p : ComparatorUtil.sortList(list, "V", dir, types[t])) {
					order.add(p.get("I"));
				}
				// Descending is the reverse, 2, 0, 1, and the direction matches
				// case-insensitively.
				assertEquals(types[t] + " " + dir, dir.equals("asc") ? List.of(1, 0, 2) : List.of(2, 0, 1), order);
				// a null or missing value sorts first
				list.add(1, po("I", 3));
				// The valueless record starts at index 1, so the sort has to move it to the front
				// in both directions.
				assertEquals(types[t] + " " + dir, 3, ComparatorUtil.sortList(list, "V", dir, types[t]).get(0).get("I"));
			}
		}
		// text order for String; an unknown type or direction keeps the order
		String[][] other = { { "String", "asc", "11" }, { "Long", "asc", "9" }, { "Integer", "up", "9" } };
		for (String[] o : other) {
			List<DBDYPO> list = new ArrayList<DBDYPO>(List.of(po("V", "10"), po("V", "9"), po("V", "11")));
			Class<?> type = o[0].equals("Long") ? Long.class : o[0].equals("String") ? String.class : Integer.class;
			// As text, "10" < "11" < "9", so "11" is in the middle; a Long type or an "up"
			// direction leaves 10, 9, 11.
			assertEquals(o[0], o[2], ComparatorUtil.sortList(list, "V", o[1], type).get(1).get("V"));
		}
	}

	@Test
	public void formElementsOfAPage() throws Exception {
		File f = File.createTempFile("form", ".html");
		try {
			Files.writeString(f.toPath(), "<html><body><form id='infoForm'><table>"
					+ "<tr><td>Name</td><td><input name='NAME'></td></tr><tr><td>Hidden</td><td><input name='H' style='display: none'></td></tr>"
					+ "<tr><td>Type</td><td><select name='TYPE'></select></td></tr><tr><td>Note</td><td><textarea name='NOTE'></textarea></td></tr>"
					+ "</table></form><div><input name='OUT'><button id='btnSave'>Save</button></div></body></html>");
			Map<Object, Object> got = new TreeMap<Object, Object>();
			for (DBDYPO p : HtmlParserUtil.getFormElement(f.getPath())) {
				got.put(p.get("KEY"), p.get("VALUE"));
			}
			// Fields inside the form are keyed by name or id and paired with the label in the cell
			// before them; the hidden input and OUT, which sits outside the form, are dropped, and
			// btnSave has no label.
			assertEquals("{NAME=Name, NOTE=Note, TYPE=Type, btnSave=}", got.toString());
		} finally {
			f.delete();
		}
	}
}
