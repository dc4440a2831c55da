/*
 * Holds date patterns as enum constants whose toString() returns the SimpleDateFormat pattern
 * instead of the constant's name.
 */
package com.elnolia.platform.common;

/**
 * 日期格式.<br>
 * toString()返回格式串（SimpleDateFormat的写法），JsonUtil把它交给fastjson输出日期.
 */
public enum DateFormat {

	/** 24小时制的日期时间，如 2024-01-31 13:05:09 */
	LONG_TIME24("yyyy-MM-dd HH:mm:ss");

	private final String pattern;

	private DateFormat(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return 格式串
	 */
	@Override
	public String toString() {
		return pattern;
	}
}
