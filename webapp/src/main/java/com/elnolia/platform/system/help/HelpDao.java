/*
 * Builds help lookups: a column title read from the USERCODE/COLUMNTYPE code table, with a fixed
 * default when no column type is given, and the SELECT text for listing TS_HELP rows, filtered by
 * the COLUMNTYPE and PUB request parameters and ordered by ORDIDX.
 */
package com.elnolia.platform.system.help;

import com.elnolia.platform.common.CodeNameConvert;
import com.xmzy.framework.context.ActionContext;

/**
 * 数据访问层
 */
public class HelpDao {
	/**
	 * 根据栏目编号获得栏目名称
	 *
	 * @param columnType
	 *            String 栏目编号
	 * @return String 栏目名称
	 */
	public static String getColumnTitle(String columnType) {
		if (columnType == null || columnType.equals("")) {
			return "系统信息";
		}
		return CodeNameConvert.getName("USERCODE", "COLUMNTYPE", columnType);
	}

	/**
	 * 用户查询
	 *
	 * @param ac
	 *            ActionContext
	 * @return String SQL
	 */
	public static String getQuerySql(ActionContext ac) {
		String columnType = ac.getHttpRequest().getParameter("COLUMNTYPE");
		String isPublish = ac.getHttpRequest().getParameter("PUB");
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM TS_HELP where 1=1");
		if (columnType != null) {
			// Single quotes are doubled so the value stays inside the literal; an empty COLUMNTYPE
			// still adds a filter on an empty value.
			sql.append(" and COLUMNTYPE='" + columnType.replace("'", "''") + "'");
		}
		// Only PUB exactly "0" also lists unpublished rows; a missing, empty or any other PUB
		// value adds ISPUBLISH=1.
		if (isPublish != null && !isPublish.equals("") &&isPublish.equals("0")) {
		} else {
			sql.append(" and ISPUBLISH=1");
		}
		sql.append(" ORDER BY ORDIDX");
		return sql.toString();
	}
}
