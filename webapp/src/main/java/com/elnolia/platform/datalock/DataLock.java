package com.elnolia.platform.datalock;

import com.elnolia.platform.common.GenID;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.DBOperate;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps per-user record locks as rows in SYS_DATALOCK, one row for each user, table and key.
 */
public class DataLock {
	/**
	 * These values are stored in LOCKTYPE and returned by IsLockedByOther.
	 */
	public static  int NO_LOCK = 0;//未锁定
	public static  int SHARE_LOCK = 1;//共享锁
	public static  int EXCLUSIVE_LOCK = 2;//排他锁

	/**
	 * 锁定某数据记录
	 * @param conn 数据库连接
	 * @param username 用户名
	 * @param tablename 表名
	 * @param keyid 记录ID
	 * @param locktype 锁类型
	 * @return
	 */
	public static int Lock(Connection conn,String username,String tablename,String keyid,int locktype){
		// LOCKID is "LC" followed by an 18-character generated id.
		DBDYPO bean=new DBDYPO("SYS_DATALOCK","LOCKID");
		bean.set("LOCKID", "LC" + GenID.gen(18));
		bean.set("USERNAME", username);
		bean.set("TABLENAME", tablename);
		bean.set("KEYID", keyid);
		bean.set("LOCKTYPE", locktype);
		// LOCKTIME is stored as text in this format, and UnLockHis measures its age in minutes
		// against the database clock.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		bean.set("LOCKTIME", sdf.format(new Date()));
		//先移除原有用户的锁
		if(UnLock(conn,username,tablename,keyid)==1)
			return DBDYDao.insert(conn, bean);
		else return 0;
	}
	/**
	 * 移除用户的锁定记录
	 * @param conn 数据库连接
	 * @param username 用户名
	 * @param tablename 表名
	 * @param keyid 主键ID
	 * @return
	 */
	public static int UnLock(Connection conn,String username,String tablename,String keyid){
		String strsql="delete from SYS_DATALOCK where USERNAME='"+ escapeSql(username)+"' and TABLENAME ='"+escapeSql(tablename)+"' and KEYID='"+escapeSql(keyid)+"'";
		return DBOperate.execute(conn, strsql);
	}

	/**
	 * 移除用户的锁定记录
	 * @param conn 数据库连接
	 * @param username 用户名
	 * @param tablename 表名
	 * @return
	 */
	public static int UnLockTable(Connection conn,String username,String tablename){
		String strsql="delete from SYS_DATALOCK where USERNAME='"+ escapeSql(username)+"' and TABLENAME ='"+escapeSql(tablename)+"'";
		return DBOperate.execute(conn, strsql);
	}
	/**
	 * 移除用户的锁定记录
	 * @param conn 数据库连接
	 * @param username 用户名
	 * @return
	 */
	public static int UnLockUsername(Connection conn,String username){
		String strsql="delete from SYS_DATALOCK where USERNAME='"+ escapeSql(username)+"'";
		return DBOperate.execute(conn, strsql);
	}

	/**
	 * 移除锁定超时的的记录
	 * @param conn 数据库连接
	 * @param min 分钟
	 * @return
	 */
	public static int UnLockHis(Connection conn,int min){
		// Removes rows whose age in whole minutes is min or more, so min 0 removes every row.
		String strsql="delete from SYS_DATALOCK where datediff(minute,locktime,getdate()) >="+String.valueOf(min);
		return DBOperate.execute(conn, strsql);
	}

	/**
	 * 判断是否有其他用户所锁定的数据
	 * @param conn 数据库连接
	 * @param username 用户名
	 * @param tablename 表名
	 * @param keyid 主键ID
	 * @return 0：未锁定，1：共享锁，2：排他锁
	 */
	public static int IsLockedByOther(Connection conn,String username,String tablename,String keyid){
		// Drops every user's locks that are 5 minutes old or older before counting, so a lock
		// counts only until Lock is called again or 5 minutes pass.
		UnLockHis(conn,5);//只判断5分钟以内的锁记录
		 // Sums LOCKTYPE and counts the rows held by other users; isnull turns an empty sum into
		 // 0.
		 String strsql="select isnull(sum(LOCKTYPE),0) as sum,count(*) as count from SYS_DATALOCK where USERNAME<>'"+ escapeSql(username)+"' and TABLENAME ='"+escapeSql(tablename)+"' and KEYID='"+escapeSql(keyid)+"'";
		 DBDYPO[] bean=DBDYDao.selectBySQL(conn, strsql);
		if(bean!=null&&bean.length==1){
			int sum=(Integer)bean[0].get("SUM");
			int count=(Integer)bean[0].get("COUNT");
			// Shared rows are worth 1 each, so sum equals count only when every row is shared. Two
			// shared rows give sum 2 and count 2, which is shared; one shared and one exclusive
			// give sum 3 and count 2, which is exclusive.
			if(count==0) return NO_LOCK;//未被锁定
			else if(sum!=count) return EXCLUSIVE_LOCK;//被排他锁锁定
			else{//被共享锁锁定
				return SHARE_LOCK;
			}
		}else{
			  return NO_LOCK;//未被锁定
		}
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value){
		// Doubles single quotes so the value stays inside the quoted SQL literal; null is passed
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
