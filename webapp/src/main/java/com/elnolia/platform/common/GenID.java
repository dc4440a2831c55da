/*
 * Generates identifiers and document numbers from the clock, in-memory counters and database
 * maxima. gen builds timestamp-plus-counter digit strings that genIdString prefixes; getPrimaryKey
 * appends the server address; getIncreaseKey and the generateBillNo methods seed a per-table or
 * per-month counter from the database on first use and then count up in memory; generateOrderId
 * mixes a random number with the time. Counters in static fields last for the life of the JVM and
 * are seen only by it.
 */
package com.elnolia.platform.common;

import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.framework.context.ActionContext;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;

/**
 * ID and number generators. The methods that use the shared static counters and maps are synchronized.
 */
public class GenID {

    /**
     * id counts within the millisecond held in prex; key is getPrimaryKey's counter, running from
     * 1 to 999999.
     */
    public static long   id   = 1;
    public static String prex = "";
    public static long   key  = 1;
    private static Lock lock =  new ReentrantLock();
    /**
     * Last bill number issued per prefix-and-month key (or per key with school id); entries for
     * past months stay in it.
     */
    private  static HashMap<String,String> BILLNO_MAP = new HashMap<String, String>();

    /**
     * @Title: gen
     * @Description: 根据当前时间（精确到毫秒）和自增序号生成指定长度的数字字符串
     * @param length
     * @return String
     */
    public static synchronized String gen(int length) {
        String sPrex = new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
        // A new millisecond restarts the counter at 1, while calls within one millisecond get 1,
        // 2, 3 and so on, keeping results distinct.
        if (!prex.equals(sPrex)) {
            id = 1;
        }
        prex = sPrex;
        // Zeros go between timestamp and counter until the length is reached. Example: length 19
        // with id 1 gives the 15-digit timestamp, "000", then "1"; when length is no more than the
        // digits present nothing is added and the result is longer than asked.
        while ((sPrex + String.valueOf(id)).length() < length) {
            sPrex += "0";
        }
        return sPrex + String.valueOf(id++);
    }

    /**
     * @Title: genIdString
     * @Description: 生成带指定前缀的ID，前缀为空串时使用"P"
     * @param prefix
     * @param len
     * @return String
     */
    public static String genIdString(String prefix, int len) {
        if ("".equals(prefix)) {
            prefix = "P";
        }
        // The prefix counts toward len: "PG" with 20 asks gen for 18 digits.
        return prefix + gen(len - prefix.length());
    }

    /**
     * @Title: main
     * @Description: 测试
     * @param args void
     */
    public static void main(String[] args) throws Exception {
        // Prints 100 IDs of 19 characters each.
        for (int i = 0; i < 100; i++) {
            System.out.println(gen(19));
        }
    }
    /**
     * 获取主键key值
     * @return
     */
    public static synchronized String getPrimaryKey(HttpServletRequest request){
        String address = request.getLocalAddr() + request.getLocalPort();
        address = address.replace(".", "");
        address = address.replace(":", "");
        
        // Wrapping at one million keeps the %06d counter at exactly six digits.
        if(key >= 1000000){
            key = 1;
        }
        return System.currentTimeMillis()+String.format("%06d", key++) + address;
    }
    
    /**
     * @Title: getMaxValue
     * @Description: 获取某张表的某个字段的最大值加1
     * @param ac
     * @param tableName
     * @param key
     * @return String
     */
    public static String getMaxValue(ActionContext ac, String tableName, String key) {
        String sql = "SELECT MAX("+CONVERTSQL.tonumberSQL(key)+") AS PID FROM "+tableName;
        Object obj = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql);
        if (obj == null) {
            return "1";
        } else {
            // Expects the maximum as text with a decimal point, so "41.0" yields "42"; an empty
            // table gives null and "1".
            return (Long.valueOf(obj.toString().substring(0, obj.toString().indexOf("."))) + 1) + "";
        }
    }
    /**
     * 获取主键，每次调用后的值都会加1
     * @param ac 
     * @param tableName 表名
     * @param keyFieldName 主键字段名
     * @return 主键
     *
     */
    public static synchronized String getIncreaseKey(ActionContext ac, String tableName, String keyFieldName) {
        Map tableKeyMap = null;
        // The per-table counters live in the shared cache under "platform.tableKeyMap", created on
        // first use.
        if(!CachedFactory.getCached().isExists(Constants.PLATFORM_NAME+".tableKeyMap")){
            tableKeyMap = new HashMap();
            CachedFactory.getCached().add((Constants.PLATFORM_NAME+".tableKeyMap"), tableKeyMap);
        }else {
            tableKeyMap = (Map)CachedFactory.getCached().get(Constants.PLATFORM_NAME+".tableKeyMap");
        }
        Object obj = tableKeyMap.get(tableName); 
        String maxValue = "";
        // The first call for a table seeds from the database (maximum 41 gives "42"); later calls
        // add 1 in memory, giving "43", "44" and so on without reading the table again.
        if (obj == null) {
             maxValue = getMaxValue(ac, tableName, keyFieldName);
            tableKeyMap.put(tableName, maxValue);
        } else {
            String value = tableKeyMap.get(tableName).toString();
            maxValue =  (Long.valueOf(value) + 1)+"";
            tableKeyMap.put(tableName, maxValue);
        }
        // replace stores the map back so the cache holds the updated counters.
        CachedFactory.getCached().replace(Constants.PLATFORM_NAME+".tableKeyMap", tableKeyMap);
        return maxValue;
    }
    /**
     * @Title: generateBillNo
     * @Description: 生成业务单据编号，使用于基于日期生成编号形式的业务单据
     * @param conn
     * @param tableName
     * @param columnName
     * @param prefix
     * @return
     * @throws Exception
     * @return String
     */
    public static synchronized String generateBillNo(Connection conn, String tableName, String columnName, String prefix) 
                    throws Exception{
        String billNo = "";
        //把时间格式化为"年月"的格式
        String time = new SimpleDateFormat("yyMM").format(new Date()); 
        // tmpStr is the prefix followed by the two-digit year and month, so a new month is a new
        // key and numbering starts again from the database or from 001.
        String tmpStr = prefix + time;
        //初次生成配置了缓存机制，缓存的数据项格式为：当年月-上一次生成的订单编号(例如1412-ZJ20141201，当年月用于方便遍历缓存数据项，上一次生成的订单编号用于下次生成订单编号计算)
        String lastBillNo = "";
        if(!BILLNO_MAP.containsKey(tmpStr)){
            //组装sql语句
            String sql = "select " + columnName + " from " + tableName + " where " + columnName + " like '" + escapeSqlLiteral(tmpStr) + "%' order by CREATEDATE desc LIMIT 1";
            Object value = DBDYDao.selectOneFieldValueBySQL(conn, sql);
            if(value == null){
                billNo = tmpStr + "001";
                BILLNO_MAP.put(tmpStr, billNo);
                return billNo;
            }else{
                lastBillNo = value.toString();
            }
        }else{
            lastBillNo = BILLNO_MAP.get(tmpStr);
        }
        // What follows prefix and month is the sequence number: three digits at least, more
        // after 999.
        String oldSeqStr = lastBillNo.substring(tmpStr.length());
        // Example: a last number ending "007" gives "008", and "099" gives "100".
        int seq = Integer.parseInt(oldSeqStr);
        seq++;
        String newSeqStr = String.valueOf(seq);
        for(int i = newSeqStr.length(); i < 3; i++){
            newSeqStr = "0" + newSeqStr;
        }
        billNo = tmpStr + newSeqStr;
        BILLNO_MAP.put(tmpStr, billNo);
        return billNo;
    }

    /**
     * @Title: generateBillNo
     * @Description: 生成业务单据编号，使用于基于日期生成编号形式的业务单据
     * @param conn
     * @param tableName
     * @param columnName
     * @param prefix
     * @return
     * @throws Exception
     * @return String
     */
    public static synchronized String generateBillNo(Connection conn, String tableName, String columnName, String prefix, String schoolid)
            throws Exception{
        String billNo = "";
        //把时间格式化为"年月"的格式
        String time = new SimpleDateFormat("yyMM").format(new Date());
        String tmpStr = prefix + time;
        //初次生成配置了缓存机制，缓存的数据项格式为：当年月-上一次生成的订单编号(例如1412-ZJ20141201，当年月用于方便遍历缓存数据项，上一次生成的订单编号用于下次生成订单编号计算)
        String lastBillNo = "";
        // Each school has its own sequence, so the cache key includes schoolid.
        String mapKey = tmpStr + "-" + schoolid;
        if(!BILLNO_MAP.containsKey(mapKey)){
            //组装sql语句
            String sql = "select " + columnName + " from " + tableName + " where " + columnName + " like '" + escapeSqlLiteral(tmpStr) + "%' and SCHOOL_ID = '"+ escapeSqlLiteral(schoolid) + "' order by CREATEDATE desc LIMIT 1";
            Object value = DBDYDao.selectOneFieldValueBySQL(conn, sql);
            if(value == null){
                billNo = tmpStr + "001";
                BILLNO_MAP.put(mapKey, billNo);
                return billNo;
            }else{
                lastBillNo = value.toString();
            }
        }else{
            lastBillNo = BILLNO_MAP.get(mapKey);
        }
        String oldSeqStr = lastBillNo.substring(tmpStr.length());
        int seq = Integer.parseInt(oldSeqStr);
        seq++;
        String newSeqStr = String.valueOf(seq);
        for(int i = newSeqStr.length(); i < 3; i++){
            newSeqStr = "0" + newSeqStr;
        }
        billNo = tmpStr + newSeqStr;
        BILLNO_MAP.put(mapKey, billNo);
        return billNo;
    }

    // 转义SQL字符串字面量中的反斜杠和单引号，null原样返回
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

/**
 * 按时间生成订单号
 * @return
 */
public static String generateOrderId(){
	    // (Math.random()*9+1)*100000 lies in [100000, 1000000), so the cast gives six digits from
	    // 100000 to 999999; with nine time digits the ID has 15 characters and, with no counter,
	    // its uniqueness rests on the random part.
	    String sRandom=String.valueOf((int)((Math.random()*9+1)*100000));
	    String sDate=new SimpleDateFormat("HHmmssSSS").format(new Date());
	    String sOrderID=sRandom+sDate;
	    return sOrderID;
}
}
