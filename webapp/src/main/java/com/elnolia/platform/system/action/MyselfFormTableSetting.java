/*
 * Saves or removes the current operator's rows-per-page setting for the table named by the logo
 * parameter. The setting lives in TS_FORMTABLESETTING, and a cache entry keyed "opNo.logo" is kept
 * in step with it. CMD=D deletes the setting. Any other CMD replaces it: the existing row is
 * deleted, then a new one is inserted, or the setting is just cleared when rows is empty.
 */
package com.elnolia.platform.system.action;

import com.elnolia.platform.common.GenID;
import com.elnolia.platform.common.bean.SysUserPO;
import com.elnolia.platform.common.bean.UserBean;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.DBOperate;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;

/**
 * *每页展示条数
 * 继承Action，并实现Action的方法
 * 目的：保存每页展示条数
 * 实现业务逻辑,从session中取出当前用户
 * 执行数据库添加，
 * 存入缓存中
 *
 */
public class MyselfFormTableSetting extends ActionImp
{

	public MyselfFormTableSetting()
	{
	}

	protected void doException(ActionContext arg0, Exception arg1)
	{

	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		// A null value stays null. Concatenated into the SQL, it becomes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	protected int performExecute(ActionContext ac) throws Exception
	{
        SysUserPO myPo = ((UserBean)ac.getObjValue("SESSION_USER_BEAN")).getSysUserPO();
        
		String logo=ac.getHttpRequest().getParameter("logo");
		String rows=ac.getHttpRequest().getParameter("rows");
		//判断是保存还是删除，通过参数CMD来确定，删除参数为D
		ac.setIntValue("result",0);
		String option=ac.getHttpRequest().getParameter("CMD");
		if("D".equals(option))
		{
			int result=DBOperate.execute(ac.getConnection(), "delete from TS_FORMTABLESETTING where TABLELOGO='"+escapeSql(logo)+"' and OPNO='"+myPo.getOpNo()+"'");
			// When no row was deleted, 0 is returned and the cache entry is left untouched.
			if(result==0)
			{
				return 0;
			}else{
				CachedFactory.getCached().delete(myPo.getOpNo()+"."+logo);
				return 1;
			}
		}else{
			if(logo!=null&&rows!=null)
			{
				int result=DBOperate.execute(ac.getConnection(), "delete from TS_FORMTABLESETTING where TABLELOGO='"+escapeSql(logo)+"' and OPNO='"+myPo.getOpNo()+"'");
				// A save goes on only if the delete removed at least one row. Otherwise it returns
				// 0 and nothing is inserted.
				if(0==result)
				{
					return 0;
				}
				// An empty rows value means "clear": the row is already gone, so only the cache
				// entry is removed and the method returns 1.
				if("".equals(rows))
				{
					CachedFactory.getCached().delete(myPo.getOpNo()+"."+logo);
					return 1;
				}
				DBDYPO bean = new DBDYPO( "TS_FORMTABLESETTING", "FID");
				// FID is the next increasing key that GenID computes for TS_FORMTABLESETTING.FID.
				bean.set("FID", GenID.getIncreaseKey(ac, "TS_FORMTABLESETTING", "FID"));
				bean.set("OPNO", myPo.getOpNo());
				bean.set("TABLELOGO", logo);
				bean.set("SHOWROWS", rows);
				System.out.println(rows);
				result=DBDYDao.insert(this.operateLog, ac.getConnection(), bean);
				// The cache is filled only after a successful single-row insert, so it never holds
				// a value that failed to save.
				if(result==1)
				{
					CachedFactory.getCached().add(myPo.getOpNo()+"."+logo, rows);
					ac.setStringValue("MESSAGE", "保存成功.");
				}
				ac.setIntValue("result", result);
				return result;
			}else{
				return 0;
			}
		}
	}

}
