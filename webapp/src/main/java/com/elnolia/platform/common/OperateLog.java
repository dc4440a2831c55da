package com.elnolia.platform.common;

import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

import java.util.HashMap;

/**
 * 重要文件修改的日志记录
 * @ClassName: 日志记录功能类
 * @FilePath: com.elnolia.platform.common
 */
public class OperateLog extends ActionImp
{
 /**
  * 重要文件修改的日志记录
  * @Title: 记录日志内容
  * @param tableName 表名
  * @param opeType 操作类型
  * @param code 数据编号
  * @param operate 操作内容
  * @param foreignid 数据关键编号，例如实例编号等
  * @return 以表名+操作类型为键的日志集合
  */
@SuppressWarnings({ "unchecked", "rawtypes" })
 public static HashMap log(ActionContext ac, String tableName, String opeType, String code, String operate,String foreignid){
	 	// Entries are added to the context's "LOG" map when it exists. Otherwise a new map is
	 	// returned and not stored in the context, so the caller must keep it.
	 	HashMap temp = (HashMap)ac.getObjValue("LOG");
		HashMap<String, String> hm = new HashMap<String, String>();
		HashMap<String, HashMap> hmOut = null;
		if(temp==null)
			hmOut = new HashMap<String, HashMap>();			
		else
			hmOut=temp;
		hm.put("TLOG_OPETYPE",opeType);
		hm.put("TLOG_CODE",code);
		hm.put("TLOG_OPERATE",operate);
		hm.put("TLOG_FOREIGNID",foreignid);
		// The key joins table name and operation type with no separator, e.g. "T_USER"+"ADD" gives
		// "T_USERADD". A repeat call with the same pair replaces the earlier entry.
		hmOut.put(tableName+opeType,hm);
		return hmOut;
 }
 /**
  * 预留的日志入库方法，目前直接返回0
  */
@SuppressWarnings("unchecked")
public static int log(){
	int success=0;
	
	
	
	return success;
    
    
 }

@Override
protected void doException(ActionContext ac, Exception e) {
	
}

@Override
protected int performExecute(ActionContext ac) throws Exception {
	return 1;
}

}
