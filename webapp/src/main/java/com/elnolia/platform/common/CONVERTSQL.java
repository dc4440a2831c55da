/*
 * Builds SQL fragments that differ between database dialects, such as date literals, date range
 * conditions, string search, type conversion, null replacement, substring and row limits. Each
 * public method reads the current connection type from DBConn.getConnectionType(true) on every
 * call and switches on the values 0 to 3; a type with no case keeps the method's initial value. No
 * state is kept between calls, so one method's result does not depend on any other call having
 * been made first. Text values that end up inside single quotes pass through escapeLiteral first.
 * Field names, expressions and other arguments are inserted exactly as given.
 */
package com.elnolia.platform.common;

import com.xmzy.frameext.simpledb.DBConn;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 处理数据库差异*
 *
 */
public class CONVERTSQL {

    /**
     * 取数据库的系统时间
     *
     * @return 时间表达式
     */
    public static String getSystemTime() {
        // Starts empty so that type 0, type 2 and any unlisted type return "" instead of a time
        // expression.
        String sql = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                sql = "";
                break;
            case 1:
                sql = "sysdate";
                break;
            case 2:
                sql = "";
                break;
            case 3:
                sql = "now()";
                break;
        }
        return sql;
    }

    /**
     * 字符串连接符
     *
     */
    public static String getstrjoinSQL() {
        // Returns only the operator that goes between two string expressions. For type 1, joining
        // a and b as a + op + b gives a||b.
        String sql = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                sql = "+";
                break;
            case 1:
                sql = "||";
                break;
            case 2:
                sql = "+";
                break;
            case 3:
                sql = "";
                break;
        }
        return sql;
    }

    /**
     * 日期比较(小于等于)条件
     *
     * @param f     日期字段
     * @param value 日期字符串
     * @return 日期比较条件表达式
     */
    public static String lessThanDateSQL(String f, String value) {
        // A null or blank value adds no condition. Callers can append the result to a WHERE clause
        // unconditionally.
        if (value == null || "".equals(value.trim())) {
            return "";
        }
        String sql = "";
        int db = DBConn.getConnectionType(true);
        // Only the value is escaped, because it goes inside quotes. The field f is inserted as
        // written and must already be a valid column or expression.
        String v = escapeLiteral(value, db);
        switch (db) {
            case 0:
                // Appending 23:59:59 makes the bound include every time on that day. With value
                // yyyy-mm-dd, the condition becomes f <= 'yyyy-mm-dd 23:59:59'.
                sql = " AND " + f + "<= '" + v + " 23:59:59'";
                break;
            case 1:
                // Type 1 reaches the same end of day another way. It tests f against strictly less
                // than midnight of the following day, which is the parsed date plus one day.
                sql = " AND " + f + "< to_date('" + v + "','yyyy-mm-dd')+1";
                break;
            case 2:
                sql = " AND " + f + "<= '" + v + " 23:59:59'";
                break;
            case 3:
                sql = " AND " + f + "<= date_format('" + v + " 23:59:59','%Y-%m-%d %H:%i:%s')";
                break;
        }

        return sql;
    }

    /**
     * 日期比较(大于等于)条件
     *
     * @param f     日期字段
     * @param value 日期字符串
     * @return 日期比较条件表达式
     */
    public static String greatThanDateSQL(String f, String value) {
        // Blank input again yields "", so an empty lower bound leaves the query unfiltered.
        if (value == null || "".equals(value.trim())) {
            return "";
        }
        String sql = "";
        int db = DBConn.getConnectionType(true);
        String v = escapeLiteral(value, db);
        switch (db) {
            case 0:
                // The start bound is midnight, so values at any time on the given day pass the >=
                // test.
                sql = " AND " + f + ">= '" + v + " 00:00:00'";
                break;
            case 1:
                sql = " AND " + f + ">= to_date('" + v + "','yyyy-mm-dd')";
                break;
            case 2:
                sql = " AND " + f + ">= '" + v + " 00:00:00'";
                break;
            case 3:
                sql = " AND " + f + ">= date_format('" + v + " 00:00:00','%Y-%m-%d %H:%i:%s')";
                break;
        }

        return sql;
    }

    /**
     * 将日期时间字符串转换为数据库中的日期表达式
     *
     * @param value 日期字符串
     * @return 日期表达式
     */
    public static String toSqlDate(String value) {
        // Returns a complete date expression for use in SQL. Types 0 and 2 use a bare quoted
        // literal, and the value must be in yyyy-mm-dd hh:mm:ss form for the type 1 and type 3
        // formats to match.
        if (value == null || "".equals(value.trim())) {
            return "";
        }
        String sql = "";
        int db = DBConn.getConnectionType(true);
        String v = escapeLiteral(value, db);
        switch (db) {
            case 0:
                sql = "'" + v + "'";
                break;
            case 1:
                sql = "to_date('" + v + "','yyyy-mm-dd hh24:mi:ss')";
                break;
            case 2:
                sql = "'" + v + "'";
                break;
            case 3:
                sql = "date_format('" + v + "','%Y-%m-%d %H:%i:%s')";
                break;
        }

        return sql;
    }

    /**
     * 在文本常量中查找字段或表达式的位置
     *
     */
    public static String charindex1SQL(String text, String match) {
        String sql = "";
        int db = DBConn.getConnectionType(true);
        // The text argument becomes a quoted literal and is escaped. The match argument is a field
        // or expression and is inserted unquoted.
        String t = escapeLiteral(text, db);
        switch (db) {
            case 0:
                // The argument order differs between functions: CHARINDEX takes the searched-for
                // item first, while instr takes the string being searched first.
                sql = " CHARINDEX(" + match + ",'" + t + "')";
                break;
            case 1:
                sql = " instr('" + t + "'," + match + ")";
                break;
            case 2:
                sql = " CHARINDEX(" + match + ",'" + t + "')";
                break;
            case 3:
                sql = "";
                break;
        }
        return sql;
    }

    /**
     * 前面包含后面
     *
     */
    public static String charindex2SQL(String text, String match) {
        String sql = "";
        int db = DBConn.getConnectionType(true);
        // This is the mirror of charindex1SQL. Here match is the quoted, escaped literal and text
        // is the raw expression being searched.
        String m = escapeLiteral(match, db);
        switch (db) {
            case 0:
                sql = " CHARINDEX('" + m + "'," + text + ")";
                break;
            case 1:
                sql = " instr(" + text + ",'" + m + "')";
                break;
            case 2:
                sql = " CHARINDEX('" + m + "'," + text + ")";
                break;
            case 3:
                // LOCATE, like CHARINDEX, takes the substring first and the searched string
                // second.
                sql = " LOCATE('" + m + "'," + text + ")";
                break;
        }
        return sql;
    }

    /**
     * 自选引号前面包含后面
     *
     */
    public static String charIndex3SQL(String text, String match, String mark) {
        // Both operands are wrapped in the caller's mark and get no escaping. Passing an empty
        // mark makes both raw expressions, and passing a quote makes both literals.
        String sql = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                // With text abc, match b and mark ', type 0 gives CHARINDEX('b','abc').
                sql = " CHARINDEX(" + mark + match + mark + "," + mark + text + mark + ")";
                break;
            case 1:
                sql = " instr(" + mark + text + mark + "," + mark + match + mark + ")";
                break;
            case 2:
                sql = " CHARINDEX(" + mark + match + mark + "," + mark + text + mark + ")";
                break;
            case 3:
                sql = " LOCATE(" + mark + match + mark + "," + mark + text + mark + ")";
                break;
        }
        return sql;
    }

    /**
     * 转换为字符串类型
     *
     */
    public static String tocharSQL(String text) {
        // The text argument is an expression converted to character type. Type 3 yields an empty
        // string.
        String sql = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                sql = " convert(char," + text + ")";
                break;
            case 1:
                sql = " to_char(" + text + ")";
                break;
            case 2:
                sql = " convert(char," + text + ")";
                break;
            case 3:
                sql = "";
                break;
        }
        return sql;
    }

    /**
     * 转换为数值型
     *
     */
    public static String tonumberSQL(String text) {
        DBConn.getConnectionType();
        String sql = "";
        // Only this second call's result decides the dialect.
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                sql = " convert(int," + text + ")";
                break;
            case 1:
                sql = " to_number(" + text + ")";
                break;
            case 2:
                sql = " convert(int," + text + ")";
                break;
            case 3:
                // Type 3 has no conversion function here. It adds the string '0' so the expression
                // is evaluated as a number in arithmetic.
                sql = " " + text + "+'0'";
                break;
        }
        return sql;
    }

    /**
     * 没有FROM的SQL
     *
     */
    public static String nofromSQL(String sql) {
        // Completes a SELECT that has no table. With sql "select 1", types 1 and 3 return "select
        // 1 from dual", and types 0 and 2 return the input unchanged.
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                break;
            case 1:
                sql = sql + " from dual";
                break;
            case 2:
                break;
            case 3:
                sql = sql + " from dual";
                break;
        }
        return sql;
    }

    /**
     * 将datestr转化为相应的数据库中的时间类型,varchar或date
     *
     */
    public static Object setdate(String datestr) {
        // Returns null rather than "" for blank input. The result is a bind value, not SQL text.
        if (datestr == null || datestr.trim().equals("")) {
            return null;
        }
        // Only the yyyy-MM-dd date part is read. SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Object obj = null;
        java.sql.Date date = null;
        try {
            // If parsing fails, the stack trace is printed and date stays null. Types 0 and 2
            // still get the original string because they never use date.
            date = new java.sql.Date(sdf.parse(datestr).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Returns a String for types 0 and 2 and a java.sql.Date for type 1. Any other type leaves
        // obj null.
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                obj = datestr;
                break;
            case 1:
                obj = date;
                break;
            case 2:
                obj = datestr;
                break;
        }
        return obj;
    }

    /**
     * 将datestr转化为相应的数据库中的时间类型,varchar或date
     *
     */
    public static Object setdatetime(String datestr) {
        if (datestr == null || datestr.trim().equals("")) {
            return null;
        }
        // Same flow as setdate, but it parses seconds precision and produces a java.sql.Timestamp
        // for type 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Object obj = null;
        java.sql.Timestamp date = null;
        try {
            date = new java.sql.Timestamp(sdf.parse(datestr).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                obj = datestr;
                break;
            case 1:
                obj = date;
                break;
            case 2:
                obj = datestr;
                break;
        }
        return obj;
    }

    /**
     * 将日期字符串，根据等级信息，转换为相应数据库中时间类型,varchar或date
     *
     * @param value 日期字符串
     * @param level DateLevel日期等级
     * @return 转换日期的SQL语句
     */
    public static String setdateSQL(String value, DateLevel level) {
        // A null level returns "" before the connection type is read, even for types that would
        // ignore the level.
        if (level == null) {
            return "";
        }
        StringBuilder re = new StringBuilder();
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                // Types 0 and 2 ignore the level and use the escaped value as a quoted literal, so
                // the database interprets the string itself.
                re.append("'").append(escapeLiteral(value, db)).append("'");
                break;
            case 1:
                // The per-level helpers escape the value themselves with their own type number,
                // which is why it is passed here unescaped.
                re.append(setdateSql4Oracel(value, level));
                break;
            case 2:
                re.append("'").append(escapeLiteral(value, db)).append("'");
                break;
            case 3:
                re.append(setdateSql4Mysql(value, level));
                break;
        }
        return re.toString();
    }

    /**
     * 将datestr转化为相应数据库中时间类型,varchar或date
     *
     * @param datestr 日期字符串
     */
    public static String setdateSQL(String datestr) {
        // Unlike the level-based overload, blank input here returns null, not "". Callers
        // concatenating the result must check for it.
        if (datestr == null || datestr.trim().equals("")) {
            return null;
        }
        String re = "";
        int db = DBConn.getConnectionType(true);
        // The value must be in yyyy-mm-dd form to match the type 1 and type 3 formats.
        String v = escapeLiteral(datestr, db);
        switch (db) {
            case 0:
                re = "'" + v + "'";
                break;
            case 1:
                re = "to_date('" + v + "','yyyy-mm-dd')";
                break;
            case 2:
                re = "'" + v + "'";
                break;
            case 3:
                re = "STR_TO_DATE('" + v + "', '%Y-%m-%d')";
                break;
        }
        return re;
    }

    /**
     * 将datetimestr转化为相应数据库中时间类型,varchar或date
     *
     * @param datetimeStr 日期字符串
     */
    public static String setdatetimeSQL(String datetimeStr) {
        // Expects yyyy-mm-dd hh:mm:ss input for types 1 and 3. Types 0 and 2 pass the escaped text
        // through as a quoted literal.
        if (datetimeStr == null || datetimeStr.trim().equals("")) {
            return null;
        }
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = "'" + escapeLiteral(datetimeStr, db) + "'";
                break;
            case 1:
                re = "to_date('" + escapeLiteral(datetimeStr, db) + "','yyyy-mm-dd hh24:mi:ss')";
                break;
            case 2:
                re = "'" + escapeLiteral(datetimeStr, db) + "'";
                break;
            case 3:
                re = "DATE_FORMAT('" + escapeLiteral(datetimeStr, db) + "', '%Y-%m-%d %H:%i:%s')";
                break;
        }
        return re;
    }

    /**
     * 描述：转换日期到字符串
     *
     * @param datetimeStr 输入的日期
     * @param isYear      是否显示年
     * @param isMonAndDay 是否显示月和日
     * @param isSecond    是否显示秒
     */
    public static String setDatetimeSQL(String datetimeStr, boolean isYear, boolean isMonAndDay, boolean isSecond) {
        // The three flags choose which parts the format mask expects. They only affect types 1 and
        // 3.
        if (datetimeStr == null || datetimeStr.trim().equals("")) {
            return null;
        }

        String re = "";
        String st = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = "'" + escapeLiteral(datetimeStr, db) + "'";
                break;
            case 1:
                // With isYear and without isMonAndDay, the mask is "yyyy hh24:mi". With neither
                // flag, it is just "hh24:mi". isSecond then appends ":ss".
                if (isYear)
                    st = isMonAndDay ? "yyyy-mm-dd hh24:mi" : "yyyy hh24:mi";
                else
                    st = isMonAndDay ? "mm-dd hh24:mi" : "hh24:mi";
                if (isSecond) {
                    st += ":ss";
                }
                re = "to_date('" + escapeLiteral(datetimeStr, db) + "','" + st + "')";
                break;
            case 2:
                re = "'" + escapeLiteral(datetimeStr, db) + "'";
                break;
            case 3:
                // The mask is built piece by piece so that separators appear only between parts
                // that are present.
                String f = "";
                if (isYear) {
                    f += "%Y";
                }
                if (isMonAndDay) {
                    f += ("".equals(f) ? "%m-%d" : "-%m-%d");
                }
                // A space is added only if a date part came first. For isYear false, isMonAndDay
                // true and isSecond true, f becomes %m-%d %H:%i:%s. With all three false, it
                // becomes %H:%i.
                f += ("".equals(f) ? "%H:%i" : " %H:%i");
                if (isSecond) {
                    f += ":%s";
                }
                re = "DATE_FORMAT('" + escapeLiteral(datetimeStr, db) + "', '" + f + "')";
                break;
        }
        return re;
    }

    /**
     * 平台兼容not null的sql语句
     *
     */
    public static String isnullfunction() {
        // Returns just the function name with a leading space, for callers that supply the
        // argument list themselves.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = " isnull";
                break;
            case 1:
                re = " nvl";
                break;
            case 2:
                re = " isnull";
                break;
            case 3:
                re = " ifnull";
                break;
        }
        return re;
    }

    /**
     * 平台兼容not null的sql语句
     *
     * @param field    字段名或值
     * @param default1 默认非null值
     * @return isnull、nvl、ifnull所需参数
     */
    public static String isnullSQL(String field, String default1) {
        // Both arguments are inserted raw. A text default must already carry its own quotes. For
        // example, field a with default '0' gives isnull(a,'0') for type 0.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = " isnull(" + field + "," + default1 + ")";
                break;
            case 1:
                re = " nvl(" + field + "," + default1 + ")";
                break;
            case 2:
                re = " isnull(" + field + "," + default1 + ")";
                break;
            case 3:
                re = " ifnull(" + field + "," + default1 + ")";
                break;
        }
        return re;
    }

    /**
     * 平台兼容not null的sql语句
     *
     * @return isnull、nvl、ifnull所需参数
     */
    public static String isnullSQL() {
        // Like isnullfunction but without the leading space. Type 3 yields "" here, not ifnull.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = "isnull";
                break;
            case 1:
                re = "nvl";
                break;
            case 2:
                re = "isnull";
                break;
            case 3:
                re = "";
                break;
        }
        return re;
    }

    /**
     * 右侧X位
     *
     */
    public static String rigthSQL(String fn, int start) {
        // Builds the last start characters of fn by starting at length minus start plus one. With
        // start 3 and a value 10 long, extraction begins at 8. The length argument is the full
        // length, which reaches past the end, so the database returns everything to the end.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                // fn appears three times in the result, so it should be an expression without side
                // effects.
                re = " substring(" + fn + "," + lengthSQL(fn) + "-" + start + "+1," + lengthSQL(fn) + ")";
                break;
            case 1:
                re = " substr(" + fn + "," + lengthSQL(fn) + "-" + start + "+1," + lengthSQL(fn) + ")";
                break;
            case 2:
                re = " substring(" + fn + "," + lengthSQL(fn) + "-" + start + "+1," + lengthSQL(fn) + ")";
                break;
            case 3:
                re = "";
                break;
        }
        return re;
    }

    /**
     * 左侧X位
     *
     */
    public static String leftSQL(String fn, int start) {
        // Positions count from 1, so this returns the first start characters. Type 3 and any
        // unlisted type return "".
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = " substring(" + fn + ",1," + start + ")";
                break;
            case 1:
                re = " substr(" + fn + ",1," + start + ")";
                break;
            case 2:
                re = " substring(" + fn + ",1," + start + ")";
                break;
        }
        return re;
    }

    /**
     * 截取字符
     *
     */
    public static String substrSQL(String fn, int start, int len) {
        // start is 1-based in each of these functions. Only the function name changes between
        // types.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = " substring(" + fn + "," + start + "," + len + ")";
                break;
            case 1:
                re = " substr(" + fn + "," + start + "," + len + ")";
                break;
            case 2:
                re = " substring(" + fn + "," + start + "," + len + ")";
                break;
            case 3:
                re = " SUBSTR(" + fn + "," + start + "," + len + ")";
                break;
        }
        return re;
    }

    /**
     * 截取字符
     *
     * @param start 开始位置
     * @param len   截取长度表达式
     */
    public static String substrSQL(String fn, int start, String len) {
        // Same as the int overload, but len is a SQL expression such as a length call. Type 3
        // returns "" here.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = " substring(" + fn + "," + start + "," + len + ")";
                break;
            case 1:
                re = " substr(" + fn + "," + start + "," + len + ")";
                break;
            case 2:
                re = " substring(" + fn + "," + start + "," + len + ")";
                break;
            case 3:
                re = "";
                break;
        }
        return re;
    }

    /**
     * 截取字符
     *
     */
    public static String getSubstrFunc() {
        // Returns the bare substring function name with a leading space. Types with no case return
        // "".
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = " substring";
                break;
            case 1:
                re = " substr";
                break;
            case 2:
                re = " substring";
                break;
        }
        return re;
    }

    /**
     * 去除文本右侧空值
     *
     */
    public static String rtrimSQL(String fn) {
        // All three listed types share rtrim. The switch only excludes other types, which get "".
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = "rtrim(" + fn + ")";
                break;
            case 1:
                re = "rtrim(" + fn + ")";
                break;
            case 2:
                re = "rtrim(" + fn + ")";
                break;
        }
        return re;
    }

    /**
     * Wraps str in the dialect's length function. rigthSQL uses it to compute its start position.
     * Type 3 and unlisted types return "".
     */
    public static String lengthSQL(String str) {
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = "len(" + str + ")";
                break;
            case 1:
                re = "length(" + str + ")";
                break;
            case 2:
                re = "len(" + str + ")";
                break;
        }
        return re;
    }

    /**
     * Returns the current date and time function for each type. It differs from getSystemTime in
     * the exact spelling used for types 1 and 3.
     */
    public static String getdateSQL() {
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = "getdate()";
                break;
            case 1:
                re = "SYSDATE";
                break;
            case 2:
                re = "getdate()";
                break;
            case 3:
                re = "sysdate()";
                break;
        }
        return re;
    }

    /**
     * ddnum may be negative to go back in time. For example, str d with ddnum -7 gives
     * dateadd(DAY,-7,d) for type 0.
     */
    public static String adddateSQL(String str, int ddnum) {
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = "dateadd(DAY," + ddnum + "," + str + ")";
                break;
            case 1:
                // Type 1 adds days by plain arithmetic on the date expression, so d plus 7 moves
                // seven days forward.
                re = str + "+" + ddnum;
                break;
            case 2:
                re = "dateadd(DAY," + ddnum + "," + str + ")";
                break;
        }
        return re;
    }

    /**
     * 聚合函数
     *
     * @param str 需要做聚合的字段或字段名表达式
     * @return 聚合函数的语法
     */
    public static String groupConcatSQL(String str) {
        // Only type 3 produces an aggregate; every other type returns "". Callers need their own
        // fallback for those types.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                re = "GROUP_CONCAT(" + str + ")";
                break;
        }
        return re;
    }

    /**
     * 返回记录数
     *
     * @param number 返回的记录数
     * @return 记录数表达式
     */
    public static String getNumberRecord(int number) {
        // Returns only the fragment. Its position in the statement depends on the type: TOP
        // follows SELECT, ROWNUM belongs in WHERE, LIMIT goes at the end and ROWCOUNT prefixes the
        // query. The caller must place it accordingly.
        String re = "";
        int db = DBConn.getConnectionType(true);
        switch (db) {
            case 0:
                re = " ROWCOUNT " + number;
                break;
            case 1:
                re = " ROWNUM <=" + number;
                break;
            case 2:
                re = " TOP " + number;
                break;
            case 3:
                re = " LIMIT " + number;
                break;
        }
        return re;
    }

    /**
     * 将datestr转化为Oracle数据库中时间类型
     *
     * @param value 日期字符串
     * @param level DateLevel日期等级
     */
    private static String setdateSql4Oracel(String value, DateLevel level) {
        // The null check repeats the caller's guard so the helper also holds on its own.
        if (level == null) {
            return null;
        }
        // Escapes with type 1 rules, which only double single quotes.
        value = escapeLiteral(value, 1);
        StringBuilder re = new StringBuilder();
        // The mask tracks the level. For DAY, the value must be yyyy-mm-dd. A longer value would
        // not match the shorter mask.
        switch (level) {
            case SECOND:
                re.append("TO_DATE('").append(value).append("','yyyy-mm-dd hh24:mi:ss')");
                break;
            case MINUTE:
                re.append("TO_DATE('").append(value).append("','yyyy-mm-dd hh24:mi')");
                break;
            case HOURS:
                re.append("TO_DATE('").append(value).append("','yyyy-mm-dd hh24')");
                break;
            case DAY:
                re.append("TO_DATE('").append(value).append("','yyyy-mm-dd')");
                break;
            case MONTH:
                re.append("TO_DATE('").append(value).append("','yyyy-mm')");
                break;
            // Any level not listed above, including one coarser than MONTH, falls back to a
            // year-only mask.
            default:
                re.append("TO_DATE('").append(value).append("','yyyy')");
                break;
        }
        return re.toString();
    }

    /**
     * 将datestr转化为MySQL数据库中时间类型
     *
     * @param value 日期字符串
     * @param level DateLevel日期等级
     */
    private static String setdateSql4Mysql(String value, DateLevel level) {
        if (level == null) {
            return null;
        }
        // Escapes with type 3 rules, which also double backslashes before doubling quotes.
        value = escapeLiteral(value, 3);
        StringBuilder re = new StringBuilder();
        switch (level) {
            case SECOND:
                // DATE_FORMAT formats a date value into text using the mask, so the result is a
                // string shaped by the level. The TO_DATE path instead parses text into a date.
                re.append("DATE_FORMAT('").append(value).append("','%Y-%m-%d %H:%i:%s')");
                break;
            case MINUTE:
                re.append("DATE_FORMAT('").append(value).append("','%Y-%m-%d %H:%i')");
                break;
            case HOURS:
                re.append("DATE_FORMAT('").append(value).append("','%Y-%m-%d %H')");
                break;
            case DAY:
                re.append("DATE_FORMAT('").append(value).append("','%Y-%m-%d')");
                break;
            case MONTH:
                re.append("DATE_FORMAT('").append(value).append("','%Y-%m')");
                break;
            default:
                re.append("DATE_FORMAT('").append(value).append("','%Y')");
                break;
        }
        return re.toString();
    }

    /**
     * 转义放入单引号文本常量中的值
     *
     * @param value 文本值
     * @param db    数据库类型
     */
    private static String escapeLiteral(String value, int db) {
        // Null passes through as null. The date methods check for null before calling, so quoted
        // output never embeds the word null from here.
        if (value == null) {
            return null;
        }
        String s = value;
        // Type 3 doubles backslashes first, so a\b becomes a\\b. A backslash in the value then
        // cannot combine with the following quote into an escape sequence.
        if (db == 3) {
            s = s.replace("\\", "\\\\");
        }
        // Doubling each single quote keeps the value inside its surrounding quotes. a'b becomes
        // a''b, and under type 3 a\'b becomes a\\''b.
        return s.replace("'", "''");
    }
}
