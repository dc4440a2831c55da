package com.elnolia.platform.common;

import com.xmzy.framework.service.MessageService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Pattern;

/**
 * 数据库序列取号.
 */
public final class SequenceUtil {

	/** 序列名只接受标识符（可带库名前缀），因为它不能作为?参数传入 */
	private static final Pattern SEQ_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]*(\\.[A-Za-z_][A-Za-z0-9_$]*)?");

	private SequenceUtil() {
	}

	/**
	 * 函数说明：取序列的下一个值.<br>
	 * Oracle执行 select name.nextval from dual；其它数据库（MariaDB 10.3+、SQL Server 2012+）执行
	 * select next value for name。序列需事先用 CREATE SEQUENCE 建好.<br>
	 * 不关闭传入的连接.
	 * 
	 * @param conn 数据库连接
	 * @param seqName 序列名
	 * @return 下一个值的字符串形式；序列名不合法、序列不存在或执行失败时返回null
	 */
	public static String getSequence(Connection conn, String seqName) {
		if (conn == null || seqName == null || !SEQ_NAME.matcher(seqName).matches()) {
			MessageService.errString("序列名不合法或没有数据库连接: " + seqName);
			return null;
		}
		try {
			String product = conn.getMetaData().getDatabaseProductName();
			String sql;
			if (product != null && product.toLowerCase().indexOf("oracle") > -1) {
				sql = "select " + seqName + ".nextval from dual";
			} else {
				sql = "select next value for " + seqName;
			}
			try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (Exception e) {
			MessageService.errString("获取序列失败: " + seqName, e);
			return null;
		}
	}
}
