/*
 * Applies a per-operator grid column setting to a column-model string. getColumnSetting first
 * looks in the shared cache under "opNo.tableLogo"; on a miss, getTableStringFromDB reads
 * TS_FORMTABLESETTING and fills the cache, storing "" for absent settings so later calls skip the
 * database. The setting is a comma-separated list of visible column names; columns are reordered
 * to that list and the rest are marked hidden.
 */
package com.elnolia.platform.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;

import java.sql.Connection;

public class GridFormUtil {
	public static String getColumnSetting(String opNo, String tableLogo, String oStr) {
		String key = new StringBuilder(String.valueOf(opNo)).append(".").append(tableLogo).toString();
		String cSettingStr = null;
		if (CachedFactory.getCached().isExists(key)) {
			cSettingStr = (String)CachedFactory.getCached().get(key);
		} else {
			cSettingStr = getTableStringFromDB(opNo, tableLogo); 
		}
		// No setting means the column model is returned unchanged.
		if (cSettingStr == null || cSettingStr.equals("")) {
			return oStr;
		} else {
			try {
				String[] arrStr = cSettingStr.split(",");
				
				// hkelem and hkval are bare identifiers that the JSON parser would reject, so they
				// are quoted here and unquoted after the rebuild.
				oStr = oStr.replaceAll("custom_element:hkelem", "custom_element:\"hkelem\"");
				oStr = oStr.replaceAll("custom_value:hkval", "custom_value:\"hkval\"");
				
			 	JSONArray obj = JSON.parseArray(oStr);
			 	JSONObject[] objs = new JSONObject[obj.size()];
			 	for (int j=0; j<objs.length; j++) {
			 		objs[j] = JSON.parseObject(obj.get(j).toString());
			 		String fldName = objs[j].getString("name");
			 		objs[j].remove("hidden");
			 		// Wrapping both sides in commas matches whole names only: with setting "A,B",
			 		// column "AB" is hidden.
			 		if ((","+cSettingStr+",").indexOf((","+fldName+",")) < 0) {
			 			objs[j].put("hidden", "true");
			 		}
			 	}
			 	JSONArray newArray = new JSONArray();
			 	
			 	// Listed columns come first, in setting order: setting "C,A" over columns A,B,C
			 	// gives C, A, then B as hidden.
			 	for (int i=0; i<arrStr.length; i++) {
			 		for (int j=0; j<objs.length; j++) {
			 			String name = objs[j].getString("name");
			 			if (arrStr[i].equals(name)) {
			 				newArray.add(objs[j]);
			 			}
			 		}
			 	}
			 	// hidden columns go after the configured ones
			 	for (int j=0; j<objs.length; j++) {
			 		if (objs[j].containsKey("hidden")) {
			 			newArray.add(objs[j]);
			 		}
			 	}
			 	
			 	// Turns the JSON back into script-literal form: hidden:true unquoted and the
			 	// hkelem/hkval identifiers restored.
			 	String s = newArray.toString().replaceAll("\"hidden\":\"true\"", "hidden:true")
			 	.replaceAll("\"custom_value\":\"hkval\"", "custom_value:hkval")
			 	.replaceAll("\"custom_element\":\"hkelem\"", "custom_element:hkelem"); 
			 	return s;
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or rebuild failure returns the input as given.
				return oStr;
			}
		}
	}
	
	public static String getTableStringFromDB(String opNo, String tableLogo) {
		String key = new StringBuilder(String.valueOf(opNo)).append(".").append(tableLogo).toString();
		String showRows1 = "";
		
		Connection conn = null;
		try {
			conn = DBConn.getConnection();
			if (conn == null) {
				return "";
			}
			// tableLogo and opNo are quote-escaped before they go into the literals.
			DBDYPO[] bean = DBDYDao.selectBySQL(conn, new StringBuilder("select SHOWROWS from TS_FORMTABLESETTING where ")
			.append("TABLELOGO='").append(escapeSql(tableLogo)).append("' and OPNO='").append(escapeSql(opNo)).append("'").toString());
			// Exactly one row is required; none or several rows cache "" for the key and return
			// "".
			if (bean == null || bean.length != 1) {
				CachedFactory.getCached().add(key,showRows1);
				return "";
			}
			showRows1 = (String)bean[0].get("SHOWROWS");
			if (showRows1 == null || "".equals(showRows1)) {
				CachedFactory.getCached().add(key,"");
				return "";
			}
			CachedFactory.getCached().add(key,showRows1);
		} catch (Exception e) {
			// A failed query returns "" without caching, so the next call queries again; the
			// connection is always closed in finally.
			e.printStackTrace();
			return "";
		} finally {
			DBConn.closeConnection(conn);
		}
		return showRows1;
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
