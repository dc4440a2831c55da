/*
 * Static string helpers: null and empty tests, an int-parse test, and a converter that turns a
 * JSON list of name/value objects into a URL-encoded "&name=value" fragment through a private
 * UTF-8 encoder.
 */
package com.elnolia.platform.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具类.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * 函数说明：判断字符串是否为null或空串（不去空格）.<br>
	 * 
	 * @param s String
	 * @return null或""时返回true
	 */
	public static boolean StringIsNullOrEmpty(String s) {
		// Whitespace counts as content here, so " " returns false.
		return s == null || "".equals(s);
	}

	/**
	 * 函数说明：判断对象是否为null或其toString()为空串.<br>
	 * 
	 * @param obj Object
	 * @return null或toString()为""时返回true
	 */
	public static boolean isNullOrEmpty(Object obj) {
		// Tests the text form, so any object whose toString() is "" (an empty StringBuilder, say)
		// counts as empty.
		return obj == null || "".equals(obj.toString());
	}

	/**
	 * 函数说明：判断字符串是否为int范围内的整数.<br>
	 * 通过时Integer.valueOf/parseInt一定能转换它（可带正负号）.
	 * 
	 * @param s String
	 * @return 是整数时返回true，null、空串、小数、超出int范围时返回false
	 */
	public static boolean isValidateInteger(String s) {
		if (s == null) {
			return false;
		}
		try {
			// parseInt accepts a leading + or - sign but rejects spaces, decimals and
			// "2147483648", which lies past the int range.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 函数说明：把FormUtil.param2Json生成的参数列表（JSON数组[{"name":..,"value":..},...]）转成
	 * 链接参数串"&amp;name=value&amp;name2=value2..."，用于接在页签链接（href）后面.<br>
	 * name与value按UTF-8做URL编码；value为null时记为空串；没有name的项跳过.
	 * jsonParam为null、空白或空数组时返回"".
	 * 
	 * @param jsonParam JSON数组串
	 * @return 以"&amp;"开头的参数串，或""
	 */
	public static String jsonParam2String(String jsonParam) {
		if (jsonParam == null || jsonParam.trim().length() == 0) {
			return "";
		}
		JSONArray array = JSONArray.parseArray(jsonParam);
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			// A skipped entry adds no "&", so [{"value":"x"},{"name":"a b","value":null}] yields
			// "&a+b=".
			if (obj == null || isNullOrEmpty(obj.get("name"))) {
				continue;
			}
			Object value = obj.get("value");
			sb.append("&").append(urlEncode(obj.getString("name"))).append("=")
				.append(urlEncode(value == null ? "" : value.toString()));
		}
		return sb.toString();
	}

	private static String urlEncode(String s) {
		try {
			// UTF-8 support is required on every Java platform, so this catch never runs in
			// practice.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
