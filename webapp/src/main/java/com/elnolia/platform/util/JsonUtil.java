/*
 * Serializes lists, maps, arrays and DBDYPO records to JSON text with fastjson and post-processes
 * that text. Grid-style output wraps records in an object with a Rows array, and the DBDYPO
 * methods also add a Total count and write every field as a string. The trim methods parse JSON
 * into JSONObject and JSONArray nodes and strip empty fields in place, recursively. The
 * code-to-name methods take a string with a Rows array, rebuild each row, and then either add a
 * fieldName_NAME entry or overwrite the code with its display name, before reserializing the whole
 * object.
 */
package com.elnolia.platform.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.DateFormat;
import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

	public static void main(String[] args) throws Exception {
		String s = "[{\"actOperationList\":[],\"actPrefixSubsequent\":{\"activityId\":\"07010000-02\",\"authority\":\"0\",\"inessential\":\"0\","
				+ "\"operationId\":\"07010000-01-01\",\"optionControl\":\"\",\"postDefault\":\"0\",\"postDefaultActivity\":\"\",\"postDisplay\":\"1\","
				+ "\"postId\":\"01195EEC20C3F22BC7E235C4B5970CCF\",\"postMustHave\":\"0\",\"postMustOne\":\"0\",\"postSameDept\":\"0\",\"sequence\":0,\"statusId\":\"\","
				+ "\"statusName\":\"\",\"waitingActivityId\":\"\"},"
				+ "\"actPropertyList\":[{\"defineId\":\"B5DDD3993F6D37616D3CE2EB08B55251\",\"description\":\"1局领导、2部门领导\",\"displayName\":\"领导\","
				+ "\"isDefine\":\"0\",\"propertyId\":\"27ACFF689C7F127DA529E31E456CEEF9\",\"propertyName\":\"LEADER\",\"propertyType\":\"2\",\"propertyValue\":\"2\","
				+ "\"refId\":\"07010000-02\",\"uuid\":\"27ACFF689C7F127DA529E31E456CEEF9\"},"
				+ "{\"defineId\":\"0ACCF20C7640E5BF57AD9DE3741AEF54\",\"description\":\"1是\","
				+ "\"displayName\":\"是否主办部门\",\"isDefine\":\"0\",\"propertyId\":\"3B28CA0260138790B77DB2360EEEC2D8\",\"propertyName\":\"MAIN_DEPT\",\"propertyType\":\"2\","
				+ "\"propertyValue\":\"3\",\"refId\":\"07010000-02\",\"uuid\":\"3B28CA0260138790B77DB2360EEEC2D8\"},"
				+ "{\"defineId\":\"EC72E718AB71025F57AEB225B881EA39\",\"description\":\"1本部门所有人、2为本机关、3为上下级 其它为全部\",\"displayName\":\"用户类型\","
				+ "\"isDefine\":\"0\",\"propertyId\":\"E00AF3ABF41685489DA7B2360EEEBBF2\",\"propertyName\":\"WF_USER_TYPE\",\"propertyType\":\"2\",\"propertyValue\":\"\","
				+ "\"refId\":\"07010000-02\",\"uuid\":\"E00AF3ABF41685489DA7B2360EEEBBF2\"}],\"activityBz\":\"0\",\"activityId\":\"07010000-02\","
				+ "\"activityName\":\"办公室领导拟办\",\"activityType\":\"01\",\"authority\":\"0\",\"canWithdraw\":\"1\",\"description\":\"\","
				+ "\"displayName\":\"办公室领导拟办\",\"linkpath\":\"\",\"listNo\":0,\"resourceId\":\"07010149\",\"status\":\"\"}]";

		System.out.println(s);
		System.out.println(jsonStringValueTrim(s));
	}

	public static String list2JsonStringAndTrim(List list) {
		return list2JsonStringAndTrim(list, DateFormat.LONG_TIME24);
	}

	/**
	 * Serializes with the given date pattern, then parses the text back so that the trim walks
	 * fastjson JSONObject and JSONArray nodes instead of the caller's beans. A List always
	 * serializes to an array, so the cast holds.
	 */
	public static String list2JsonStringAndTrim(List list, DateFormat df) {
		String str = JSONArray.toJSONStringWithDateFormat(list, df.toString());
		JSONArray jsonArray = (JSONArray) JSONArray.parse(str);
		jsonObjectValueTrim(jsonArray);
		return jsonArray.toString();
	}

	public static String list2JsonString(List list) {
		return list2JsonString(list, DateFormat.LONG_TIME24);
	}

	/**
	 * Same round trip as the trimming variant but with no trim, so empty strings and empty arrays
	 * stay in the output.
	 */
	public static String list2JsonString(List list, DateFormat df) {
		String str = JSONArray.toJSONStringWithDateFormat(list, df.toString());
		JSONArray jsonArray = (JSONArray) JSONArray.parse(str);
		return jsonArray.toString();
	}

	/**
	 * No date pattern is applied here, unlike the list methods.
	 */
	public static String map2JsonString(Map map) {
		return JSONObject.toJSON(map).toString();
	}

	/**
	 * Chooses the node type from the first character; text starting with anything else, including
	 * leading whitespace, comes back unchanged. Example: {"a":"","b":[],"c":{"d":"","e":"x"}}
	 * becomes {"c":{"e":"x"}}.
	 */
	public static String jsonStringValueTrim(String str) {
		if (str.startsWith("{")) {
			JSONObject jsonObj = JSONObject.parseObject(str);
			jsonObjectValueTrim(jsonObj);
			return jsonObj.toString();
		} else if (str.startsWith("[")) {
			JSONArray jsonArray = JSONArray.parseArray(str);
			jsonObjectValueTrim(jsonArray);
			return jsonArray.toString();
		}
		return str;
	}

	/**
	 * 递归移除空字符串、null 及空数组的字段
	 */
	public static void jsonObjectValueTrim(Object obj) {
		if (obj == null) {
			return;
		}
		// Only JSONObject and JSONArray are walked; strings, numbers and other values fall through
		// untouched, which ends the recursion.
		if (obj instanceof JSONObject) {
			JSONObject jsonObj = (JSONObject) obj;
			// Names to drop are collected as a comma-joined list and removed only after the key
			// iteration ends, because removing entries while iterating keySet would break the
			// iterator.
			StringBuffer sb_remove = new StringBuffer("");
			for (Iterator it = jsonObj.keySet().iterator(); it.hasNext();) {
				String fieldName = String.valueOf(it.next());
				// A String value is dropped when empty; a non-string value is dropped when null,
				// and an array is dropped when it has no elements.
				if (jsonObj.get(fieldName) instanceof String) {
					if (jsonObj.getString(fieldName) == null || "".equals(jsonObj.getString(fieldName)))
						sb_remove.append(",").append(fieldName);
				} else {
					if (jsonObj.get(fieldName) == null || "".equals(jsonObj.get(fieldName))) {
						sb_remove.append(",").append(fieldName);
						continue;
					}
					// A value whose text starts with [ is treated as a JSONArray. Its size is
					// checked before recursion, and the recursion trims the objects inside but
					// never removes elements.
					if (jsonObj.get(fieldName).toString().startsWith("[")) {
						if (((JSONArray) jsonObj.get(fieldName)).size() == 0) {
							sb_remove.append(",").append(fieldName);
							continue;
						}
						jsonObjectValueTrim(jsonObj.get(fieldName));
					}
					// Nested objects are trimmed but kept even if they end up empty, e.g.
					// {"c":{"d":""}} becomes {"c":{}}.
					if (jsonObj.get(fieldName).toString().startsWith("{")) {
						jsonObjectValueTrim(jsonObj.get(fieldName));
					}
				}
			}
			if (!"".equals(sb_remove.toString())) {
				// substring(1) drops the comma that precedes the first collected name.
				for (String field : sb_remove.substring(1).split(",")) {
					jsonObj.remove(field);
				}
			}
		} else if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			// Each element is trimmed in place; nothing is removed, so the array keeps its length.
			for (int i = jsonArray.size() - 1; i >= 0; i--) {
				if (jsonArray.get(i).toString().endsWith("["))
					jsonObjectValueTrim(jsonArray.get(i));
				else
					jsonObjectValueTrim(jsonArray.get(i));
			}
		}
	}

	/**
	 * Wraps the converted array under Rows with no Total, unlike the DBDYPO methods.
	 */
	public static String Array2JsonString(Object[] objs) {
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = (JSONArray) JSONArray.toJSON(objs);
		obj.put("Rows", jsonArray);
		return obj.toString();
	}

	/**
	 * Each field from getFieldList is written as its toString text, and a null field becomes "".
	 * Total is the caller's figure, so it can differ from the number of Rows.
	 */
	public static String DBDYPOList2JsonString(List<DBDYPO> list, int total) {
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (DBDYPO po : list) {
			JSONObject jsonObject = new JSONObject();
			for (Object fieldName : po.getFieldList()) {
				String value = (po.get(fieldName.toString()) == null) ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
		obj.put("Rows", jsonArray);
		obj.put("Total", total);
		return obj.toString();
	}

	/**
	 * Total is list.size(), so it always equals the Rows length.
	 */
	public static String DBDYPOList2JsonString(List<DBDYPO> list) {
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (DBDYPO po : list) {
			JSONObject jsonObject = new JSONObject();
			for (Object fieldName : po.getFieldList()) {
				String value = (po.get(fieldName.toString()) == null) ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
		obj.put("Rows", jsonArray);
		obj.put("Total", list.size());
		return obj.toString();
	}

	/**
	 * Array counterpart of the list version, with a caller-supplied Total.
	 */
	public static String DBDYPOArray2JsonString(DBDYPO[] pos, int total) {
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (DBDYPO po : pos) {
			JSONObject jsonObject = new JSONObject();
			for (Object fieldName : po.getFieldList()) {
				String value = (po.get(fieldName.toString()) == null) ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
		obj.put("Rows", jsonArray);
		obj.put("Total", total);
		return obj.toString();
	}

	/**
	 * Total is pos.length.
	 */
	public static String DBDYPOArray2JsonString(DBDYPO[] pos) {
		JSONObject obj = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (DBDYPO po : pos) {
			JSONObject jsonObject = new JSONObject();
			for (Object fieldName : po.getFieldList()) {
				String value = (po.get(fieldName.toString()) == null) ? "" : po.get(fieldName.toString()).toString();
				jsonObject.put(fieldName.toString(), value);
			}
			jsonArray.add(jsonObject);
		}
		obj.put("Rows", jsonArray);
		obj.put("Total", pos.length);
		return obj.toString();
	}

	/**
	 * Converts a single record the same way, without the Rows wrapper.
	 */
	public static String po2JsonString(DBDYPO po) {
		JSONObject jsonObject = new JSONObject();
		for (Object fieldName : po.getFieldList()) {
			String value = (po.get(fieldName.toString()) == null) ? "" : po.get(fieldName.toString()).toString();
			jsonObject.put(fieldName.toString(), value);
		}
		return jsonObject.toString();

	}

	/**
	 * Rows is parsed row by row and put back as a new array; other top-level keys such as Total
	 * are kept. A row whose fieldName value equals code[j] gains fieldName_NAME = name[j], and
	 * with repeated codes the last match wins. name needs an entry at every index of code.
	 * Example: STATUS "1" with code {"0","1"} and name {"off","on"} gains STATUS_NAME "on".
	 */
	public static String addNameWithCode(String jsonString, String fieldName, String[] code, String[] name) {
		JSONObject obj = JSONObject.parseObject(jsonString);
		JSONArray jsonArray = JSONObject.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSONObject.parseObject(jsonArray.get(i).toString());
			if (o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				for (int j = 0; j < code.length; j++) {
					if (code[j].equals(value)) {
						o.put(fieldName + "_NAME", name[j]);
					}
				}
			}
			newArray.add(o);
		}
		obj.remove("Rows");
		obj.put("Rows", newArray);
		return obj.toString();

	}

	/**
	 * A lookup record matches only when its CODE equals the row's value and its FIELDNAME equals
	 * fieldName, so one array can hold codes for many fields. Every record needs a non-null CODE.
	 */
	public static String addNameWithCode(String jsonString, String fieldName, DBDYPO[] pos) {
		JSONObject obj = JSONObject.parseObject(jsonString);
		JSONArray jsonArray = JSONObject.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSONObject.parseObject(jsonArray.get(i).toString());
			if (o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				for (int j = 0; j < pos.length; j++) {
					if (pos[j].get("CODE").equals(value) && fieldName.equals(pos[j].get("FIELDNAME"))) {
						o.put(fieldName + "_NAME", pos[j].get("NAME"));
					}
				}
			}
			newArray.add(o);
		}
		obj.remove("Rows");
		obj.put("Rows", newArray);
		return obj.toString();

	}

	/**
	 * Uses the same matching as the array-based addNameWithCode, but the name overwrites the code
	 * in fieldName. Matching compares against the value read before the loop, so a stored name is
	 * never matched again as a code.
	 */
	public static String replaceCodeWithName(String jsonString, String fieldName, String[] code, String[] name) {
		JSONObject obj = JSONObject.parseObject(jsonString);
		JSONArray jsonArray = JSONObject.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSONObject.parseObject(jsonArray.get(i).toString());
			if (o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				for (int j = 0; j < code.length; j++) {
					if (code[j].equals(value)) {
						o.put(fieldName, name[j]);
					}
				}
			}
			newArray.add(o);
		}
		obj.remove("Rows");
		obj.put("Rows", newArray);
		return obj.toString();

	}

	/**
	 * Overwrites the code with NAME from each record whose CODE and FIELDNAME both match; the last
	 * match wins.
	 */
	public static String replaceCodeWithName(String jsonString, String fieldName, DBDYPO[] pos) {
		JSONObject obj = JSONObject.parseObject(jsonString);
		JSONArray jsonArray = JSONObject.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSONObject.parseObject(jsonArray.get(i).toString());
			if (o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				for (int j = 0; j < pos.length; j++) {
					if (pos[j].get("CODE").equals(value) && fieldName.equals(pos[j].get("FIELDNAME"))) {
						o.put(fieldName, pos[j].get("NAME"));
					}
				}
			}
			newArray.add(o);
		}
		obj.remove("Rows");
		obj.put("Rows", newArray);
		return obj.toString();

	}

	/**
	 * po must carry CACHED_VALUE, a map from prefixed codes to DBDYPO records, and KEY_PREFIX. The
	 * added name is the matched record's NAME field.
	 */
	public static String addNameWithCode(String jsonString, String fieldName, DBDYPO po) {
		JSONObject obj = JSONObject.parseObject(jsonString);
		JSONArray jsonArray = JSONObject.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSONObject.parseObject(jsonArray.get(i).toString());
			if (o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				// The lookup key is KEY_PREFIX + "." + value. For example, prefix "SEX" and value
				// "1" give the key "SEX.1". A row whose key is missing gets no name, as in the
				// replace variant.
				Map map = (Map) (po.get("CACHED_VALUE"));
				String keyPrefix = po.get("KEY_PREFIX").toString();
				if (map.get(keyPrefix + "." + value) != null) {
					String name = ((DBDYPO) map.get(keyPrefix + "." + value)).get("NAME").toString();
					o.put(fieldName + "_NAME", name);
				}
			}
			newArray.add(o);
		}
		obj.remove("Rows");
		obj.put("Rows", newArray);
		return obj.toString();

	}

	/**
	 * Cache-based variant that overwrites fieldName with NAME instead of adding fieldName_NAME;
	 * rows with no cache entry keep their code.
	 */
	public static String replaceCodeWithName(String jsonString, String fieldName, DBDYPO po) {
		JSONObject obj = JSONObject.parseObject(jsonString);
		JSONArray jsonArray = JSONObject.parseArray(obj.get("Rows").toString());
		JSONArray newArray = new JSONArray();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject o = JSONObject.parseObject(jsonArray.get(i).toString());
			if (o.containsKey(fieldName)) {
				String value = o.getString(fieldName);
				Map map = (Map) (po.get("CACHED_VALUE"));
				String keyPrefix = po.get("KEY_PREFIX").toString();
				if (map.get(keyPrefix + "." + value) != null) {
					String name = ((DBDYPO) map.get(keyPrefix + "." + value)).get("NAME").toString();
					o.put(fieldName, name);
				}
			}
			newArray.add(o);
		}
		obj.remove("Rows");
		obj.put("Rows", newArray);
		return obj.toString();

	}

}
