package com.elnolia.platform.common;

/**
 * 日期的粒度级别
 */
public enum DateLevel {
	/**秒*/
	SECOND,
	/**分*/
	MINUTE,
	/**小时*/
	HOURS,
	/**天*/
	DAY,
	/**月*/
	MONTH,
	/**年*/
	YEAR
}
