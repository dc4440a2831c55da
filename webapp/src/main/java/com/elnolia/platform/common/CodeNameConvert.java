/*
 * Loads code/name lookup tables into the shared cache and translates between codes and display
 * names. init runs each SQL listed in cachedsql.properties and stores one map per property key,
 * holding every row twice: under "TAB.CODETYPE.CODE" and under "TAB.CODETYPE.NAME". The lookup
 * methods use tab both as the cache key and as the first part of the map key, so a property key
 * serves lookups only when it equals the TAB values its SQL returns. On a cache miss they call
 * loadCache, which reruns init for all keys.
 */
package com.elnolia.platform.common;

import com.elnolia.platform.DBHelper;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.core.FrameworkConstant;
import com.xmzy.framework.service.MessageService;
import com.xmzy.framework.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class CodeNameConvert {
	/**
	 * Property keys loaded by init, each recorded once however often init runs; clearCache and
	 * clearAllCache leave it unchanged.
	 */
	private static List<String> keyList = new ArrayList<String>();
	
	public static List<String> getKeyList() {
		return keyList;
	}
	
	public static void setKeyList(List<String> keyList) {
		CodeNameConvert.keyList = keyList;
	}

	/**
	 * The caller owns conn and init does not close it. A missing or unreadable properties file is
	 * only logged and nothing is cached, and key order is unspecified because Properties is a hash
	 * table.
	 */
	public static void init(Connection conn){
		Properties prop = new Properties();
		File f = new File(FrameworkConstant.getAppContextPath()+FileUtil.pathChange("/WEB-INF/properties/cachedsql.properties"));
		try {
			prop.load(new FileInputStream(f));
			Iterator<Object> iter = prop.keySet().iterator();
			while(iter.hasNext()){
				Object key = iter.next();
				Object sql = prop.get(key);
				System.out.println("代码初始化的SQL语句是: "+sql.toString());
				// Each SQL must return TAB and CODETYPE columns; a null in either makes toString
				// throw, while a null CODE or NAME becomes an empty key part.
				DBDYPO[] pos = DBDYDao.selectBySQL(conn, sql.toString());
				Map<String,DBDYPO> map = new HashMap<String,DBDYPO>();
				for(DBDYPO po:pos){
					String tab = po.get("TAB").toString();
					String codetype = po.get("CODETYPE").toString();
					String code = po.get("CODE")==null?"":po.get("CODE").toString();
					String name = po.get("NAME")==null?"":po.get("NAME").toString();
					try {
						DBDYPO temppo1 = po.clone();
						temppo1.set("CACHED_TYPE", "CODE2NAME");
						// Example: TAB=SYSCODE, CODETYPE=SEX, CODE=1, NAME=Male gives keys
						// "SYSCODE.SEX.1" (CODE2NAME copy) and "SYSCODE.SEX.Male" (NAME2CODE
						// copy); separate clones let each copy carry its own CACHED_TYPE.
						map.put(tab+"."+codetype+"."+code,temppo1);
					} catch (CloneNotSupportedException e) {
						MessageService.errString("初始化缓存失败", e);
					}
					try {
						DBDYPO temppo2 = po.clone();
						temppo2.set("CACHED_TYPE", "NAME2CODE");
						// Codes and names share one key space, so a name equal to some code of the
						// same tab and type replaces that entry; the later put wins.
						map.put(tab+"."+codetype+"."+name,temppo2);
					} catch (CloneNotSupportedException e) {
						MessageService.errString("初始化缓存失败", e);
					}
				}
				if(!keyList.contains(key.toString()))keyList.add(key.toString());
				CachedFactory.getCached().add(key.toString(),map);
			}
		} catch (FileNotFoundException e) {
			MessageService.errString("初始化缓存失败", e);
		} catch (IOException e) {
			MessageService.errString("初始化缓存失败", e);
		}
	}
	
	/**
	 * Reloads every cached SQL, not just the missing tab. A failure is thrown to the caller.
	 */
	private static void loadCache(){
		Connection conn = null;
		try {
			// The connection is closed in finally even when init or getConnection throws.
			conn = DBHelper.getConnection();
			init(conn);
		} catch (Exception e) {
			throw new RuntimeException("初始化缓存失败", e);
		}finally{
			DBConn.closeConnection(conn);
		}
	}
	
	public static String getName(String tab,String codetype,String code){
		@SuppressWarnings("unchecked")
		Map<String,DBDYPO> map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		// A miss for tab reloads every configured SQL, then reads the cache once more; there is no
		// further retry.
		if(map==null){
			loadCache();
			map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		}
		DBDYPO po = null;
		// A null argument skips the lookup, so code comes back unchanged, as it does for a code
		// with no entry.
		if(null!=tab&&null!=codetype&&null!=code){
			po = map.get(tab+"."+codetype+"."+code);
		}
		if(po==null)return code;
		// Both copies of a row carry NAME, so the key resolves to the NAME of whichever row last
		// claimed it.
		return po.get("NAME").toString();
	}
	
	public static String getCode(String tab,String codetype,String name){
		@SuppressWarnings("unchecked")
		Map<String,DBDYPO> map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		if(map==null){
			loadCache();
			map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		}
		DBDYPO po = null;
		if(null!=tab&&null!=codetype&&null!=name){
			po = map.get(tab+"."+codetype+"."+name);
		}
		if(po==null)return name;
		return po.get("CODE").toString();
	}
	
	public static String getMultiName(String tab,String codetype,String codes){
		@SuppressWarnings("unchecked")
		Map<String,DBDYPO> map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		if(map==null||map.size()==0){
			loadCache();
			map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		}
		// Example: with 1→A and 2→B cached, "1,9,2" gives "A,B"; unmatched codes are dropped, and
		// only when none match is the original string returned.
		String[] cs = codes.split(",");
		StringBuffer sb = new StringBuffer("");
		for(String code:cs){
			DBDYPO po = null;
			if(null!=tab&&null!=codetype&&null!=code){
				po = map.get(tab+"."+codetype+"."+code);
			}
			if(po!=null)sb.append(",").append(po.get("NAME").toString());
		}
		if(!"".equals(sb.toString()))return sb.substring(1);
		return codes;
	}
	
	public static String getMultiCode(String tab,String codetype,String names){
		@SuppressWarnings("unchecked")
		Map<String,DBDYPO> map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		if(map==null){
			loadCache();
			map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		}
		String[] ns = names.split(",");
		StringBuffer sb = new StringBuffer("");
		for(String name:ns){
			DBDYPO po = map.get(tab+"."+codetype+"."+name);
			if(po!=null)sb.append(",").append(po.get("CODE").toString());
		}
		if(!"".equals(sb.toString()))return sb.substring(1);
		return names;
	}
	
	public static DBDYPO[] getCodeNamePOS(String tab,String codetype){
		@SuppressWarnings("unchecked")
		Map<String,DBDYPO> map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		if(map==null){
			loadCache();
			map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		}
		List<DBDYPO> list = new ArrayList<DBDYPO>();
		if(map!=null&&map.keySet()!=null){
			Iterator<String> iter = map.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				// A plain prefix test: codetype "SEX" also matches a type such as "SEXX", and both
				// copies of each row are returned, in HashMap order.
				if(key.indexOf(tab+"."+codetype)==0){
					list.add(map.get(key));
				}
			}
		}
		return list.toArray(new DBDYPO[0]);
	}
	
	public static DBDYPO getCachedData(String tab, String codetype) {
		DBDYPO po = new DBDYPO();
		po.set("KEY_PREFIX", tab+"."+codetype);
		@SuppressWarnings("unchecked")
		Map<String,DBDYPO> map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		if(map==null){
			loadCache();
			map = (Map<String,DBDYPO>)CachedFactory.getCached().get(tab);
		}
		// The whole map for tab is returned, not only codetype's entries; KEY_PREFIX tells the
		// caller which prefix belongs to codetype.
		po.set("CACHED_VALUE", map);
		return po;
	}
	
	public static void clearCache(String key){
		CachedFactory.getCached().delete(key);
	}
	
	/**
	 * 清空所有缓存
	 */
	public static void clearAllCache(){
		// Deletes a fixed set of keys, not those in keyList, so entries loaded under other keys
		// stay cached.
		CachedFactory.getCached().delete(Constants.SYSCODE);
		CachedFactory.getCached().delete("SYSCODECATEGORY");
		String appCode = FrameworkConstant.getAppCode();
		if("zkxj".equals(appCode)){
			CachedFactory.getCached().delete("PARAMGROUP");
			CachedFactory.getCached().delete("PARAM");
			CachedFactory.getCached().delete("USERCODECATEGORY");
			CachedFactory.getCached().delete("USERCODE");
			CachedFactory.getCached().delete("SCHOOL");
		}
	}
	
	public static List<DBDYPO> getCacheList(String tab,String codetype){
		List<DBDYPO> poList = new ArrayList<DBDYPO>();
		DBDYPO[] poArr = getCodeNamePOS(tab,codetype);
		if(poArr!=null&&poArr.length>0){
			for(DBDYPO dbdypo : poArr){
				Object tempType = dbdypo.get("CODETYPE");
				Object cachedType = dbdypo.get("CACHED_TYPE");
				// Keeping only NAME2CODE copies with an exact CODETYPE match gives one entry per
				// row and drops the extra types the prefix test let through.
				if("NAME2CODE".equals(cachedType)){
					if(tempType.toString().equals(codetype)){
						poList.add(dbdypo);
					}
				}
			}
		}
		return poList;
	}
    
	public static List<DBDYPO> getCacheListByOrder(String tab,String codetype, boolean isOrder){
		List<DBDYPO> poList = getCacheList(tab,codetype);
		if(!isOrder) return poList;
		List<DBDYPO> list = new ArrayList<DBDYPO>();
		// Insertion sort by ascending ORDIDX, which must be present and numeric: each row goes
		// before the first placed row with an equal or greater ORDIDX, so equal values end up in
		// reverse input order. Example: ORDIDX 3,1,2 builds [3], [1,3], then [1,2,3].
		for(DBDYPO dbdypo:poList){
			BigDecimal ordidx = new BigDecimal(dbdypo.get("ORDIDX").toString());
			int j = 0;
			boolean flag = true;
			for(DBDYPO tempPo:list){
				BigDecimal tempOrdidx = new BigDecimal(tempPo.get("ORDIDX").toString());
				if(ordidx.compareTo(tempOrdidx)<=0){
					list.add(j, dbdypo);
					flag = false;
					break;
				}
				j++;
			}
			if(flag) list.add(dbdypo);
		}
		return list;
	}

}
