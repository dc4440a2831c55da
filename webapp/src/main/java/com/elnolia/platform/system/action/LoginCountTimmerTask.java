/*
 * Timer task that counts the distinct operators who logged in on the previous day, from ts_log. It
 * stores that number in TS_LOGIN_COUNT, one row per year, month and day. If a row for that day
 * exists, its LOGIN_NUMBER is overwritten; otherwise a new row is inserted. Each run opens its own
 * connection and closes it in finally. Exceptions are logged and kept inside run, so they do not
 * propagate out of the timer task. main performs one count directly.
 */
package com.elnolia.platform.system.action;

import com.elnolia.platform.common.CONVERTSQL;
import com.elnolia.platform.common.Constants;
import com.elnolia.platform.common.GenID;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;

import java.sql.Connection;
import java.util.Calendar;
import java.util.TimerTask;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 平台登录人数统计定时任务
 * 
 *
 */
public class LoginCountTimmerTask extends TimerTask
{
    private Logger log = LogManager.getLogger(LoginCountTimmerTask.class);
    public void run()
    {
        count();
    }
    private int count()
    {
        int result = 0;
        Connection conn = null;
        try
        {
            conn = DBConn.getConnection();
            // The loop runs once, with i = -1. Starting i lower, for example -7, would process
            // each of the last seven days in turn, each writing to its own day row.
            for (int i = -1; i < 0; i++)// just count yesterday login user
            {
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DATE, i);
                int yesterdayYear = today.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
                int yesterdayMonth = today.get(Calendar.MONTH) + 1;
                int yesterdayDay = today.get(Calendar.DATE);
                // Builds a yyyy-MM-dd string, padding single digits: month 3 and day 7 become "03"
                // and "07".
                String yesterdayStr = yesterdayYear + "-" + (yesterdayMonth < 10 ? "0"+yesterdayMonth : yesterdayMonth) + "-" + (yesterdayDay < 10 ? "0" + yesterdayDay : yesterdayDay);
                System.out.println("执行定时任务。。。统计登录次数" + yesterdayStr);
                // DISTINCT counts each operator once, however many login rows they have. OPTIME is
                // bounded on both sides by the same day string through the CONVERTSQL helpers, and
                // only rows with operatetype 'login' count.
                String sql = "SELECT count(DISTINCT(opno)) from ts_log where 1=1 "
                        + CONVERTSQL.greatThanDateSQL("OPTIME", yesterdayStr) + CONVERTSQL.lessThanDateSQL("OPTIME", yesterdayStr) + " and operatetype='login';";
                Object loginCount = DBDYDao.selectOneFieldValueBySQL(conn, sql);
                // This new row is only used when no row for the day exists yet.
                DBDYPO po = new DBDYPO();
                po.setTableName("TS_LOGIN_COUNT");
                po.set("LOGIN_COUNT_ID", GenID.genIdString("LC", Constants.KEY_LENGTH));
                po.set("LOGIN_NUMBER", loginCount);
                po.set("YEAR", yesterdayYear);
                po.set("MONTH", yesterdayMonth);
                po.set("DAY", yesterdayDay);
                String sql2 = "SELECT * FROM TS_LOGIN_COUNT WHERE YEAR=" + yesterdayYear + " AND MONTH=" + yesterdayMonth + " AND DAY=" + yesterdayDay;
                DBDYPO[] pos = DBDYDao.selectBySQL(conn, sql2);
                // If several rows exist for the day, only the first one returned is updated.
                if (pos != null && pos.length > 0)
                {
                    pos[0].setTableName("TS_LOGIN_COUNT");
                    pos[0].setKeyField("LOGIN_COUNT_ID");
                    pos[0].set("LOGIN_NUMBER", loginCount);
                    DBDYDao.update(conn, pos[0]);
                }
                else
                {
                    DBDYDao.insert(conn, po);
                }
            }
        }
        catch (Exception e)
        {
            log.error(e);
        }
        finally
        {
            DBConn.closeConnection(conn);
        }
        return result;
    }
    public static void main(String[] args)
    {
        LoginCountTimmerTask t = new LoginCountTimmerTask();
        t.count();
    }
}
