package com.elnolia.platform.common;

import com.xmzy.framework.service.MessageService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 数据库序列取号.
 */
public final class SequenceUtil {

	private SequenceUtil() {
	}

	/**
	 * 函数说明：取序列的下一个值（select next value for name，MariaDB 10.3+）.<br>
	 * 序列需事先用 CREATE SEQUENCE 建好. 不关闭传入的连接.
	 * 
	 * @param conn 数据库连接
	 * @param seqName 序列名
	 * @return 下一个值的字符串形式；序列不存在或执行失败时返回null
	 */
	public static String getSequence(Connection conn, String seqName) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			// Each call advances the sequence, so a value fetched here and then not used is not
			// handed out again.
			rs = stmt.executeQuery("select next value for " + seqName);
			// An empty result set returns null, the same as a failed query, so callers cannot tell
			// the two apart.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			MessageService.errString("获取序列失败: " + seqName, e);
			return null;
		} finally {
			// Errors while closing are ignored. The connection passed in stays open for the caller
			// to manage.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
