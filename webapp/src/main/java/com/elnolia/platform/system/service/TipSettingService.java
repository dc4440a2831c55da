/*
 * Manages help-tip settings: TB_TIPSETTING rows, which tie a page URL and FORMNAME to a tip
 * setting, and TB_TIPSETTING_DETAIL rows, which hold tip content for single form elements of that
 * setting. Each action reads parameters from the context's HTTP request and turns them into DBDYPO
 * records or hand-built SQL. That SQL runs on the context's connection. The list queries put their
 * SQL in the inherited querySql field, and only the detail queries also pass it to commonQuery.
 * Navigation actions put a FORMNAME page path and a TB_TIPSETTING_BEAN record into the context,
 * and loadFormElement lists the form elements of a page file under the classpath root.
 */
package com.elnolia.platform.system.service;

import com.elnolia.platform.common.Constants;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.common.services.BusinessServices;
import com.elnolia.platform.util.HtmlParserUtil;
import com.elnolia.platform.util.JsonUtil;
import com.xmzy.frameext.business.service.annotate.Service;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.DBOperate;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.service.MessageService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Registered under the same name as AUTH_FUNC_NO, which init and goTo also publish as tabLogo.
 */
@Service(name="platform.tipsetting",description="TbTipsettingService")
public class TipSettingService extends BusinessServices
{
	//是否新增
	private boolean isAdd = false;
	private static final String AUTH_FUNC_NO = "platform.tipsetting";
	private static final String TABLE_NAME = "TB_TIPSETTING";
	private static final String TABLE_KEY = "TIPSETTING_ID";
	/**
	 * Passed as the argument of the save and delete messages and log entries.
	 */
	private static final String FUNC_NAME = "帮助信息";
	
	@Override
	public int init(ActionContext ac) throws Exception
	{
		 ac.setObjValue("tabLogo", AUTH_FUNC_NO );   
		 //设置查询画面路径
		 ac.setStringValue("FORMNAME", "com/elnolia/platform/system/form/tipsetting_main.html");
		return 1;
	}

	@Override
	public int save(ActionContext ac) throws Exception
	{
		int iReturn = 0;
		
		userpo = (UserBean) ac.getObjValue( "SESSION_USER_BEAN" );	
		HttpServletRequest request = ac.getHttpRequest();
		// The record is built from the request, so the CMD checked below and the key read
		// afterwards come from the submitted form.
		DBDYPO po = new DBDYPO(TABLE_NAME, TABLE_KEY, request);	
		
		// Any CMD other than A or U leaves iReturn at 0, so the request ends in the failure
		// branch.
		if( "A".equals(po.get("CMD")) )	// 新增操作
		{
			iReturn = insert(ac, po);
		}
		else if( "U".equals(po.get("CMD")) ) // 修改操作
		{
			iReturn = update(ac, po);
		}
		
		// After an insert this is the key generated in insert, so the message and log name the new
		// row.
		pid = po.get(TABLE_KEY).toString();
		//保存失败返回离开
		if(iReturn == 0 )
		{
			setMessage(ac, MessageService.getMessage("MSG_SAVE_FAILURE", FUNC_NAME ));
			// isAdd is set by insert and is read here only to label the log entry as insert or
			// update.
			log(ac, "W", Constants.SYS_SYSTEM_TYPE, po.getTableName(), this.pid, isAdd ? "insert" : "update", MessageService.getMessage("MSG_SAVE_FAILURE", FUNC_NAME ));
			return 0;
		}
		else
		{
			setMessage(ac, MessageService.getMessage("MSG_SAVE_SUCCESS", FUNC_NAME ));
			log(ac, "I", Constants.SYS_SYSTEM_TYPE, po.getTableName(), this.pid, isAdd ? "insert" : "update", MessageService.getMessage("MSG_SAVE_SUCCESS", FUNC_NAME ));
		}
		
		return CONST_RESULT_AJAX;
		
	}

	/**
	 * Sets isAdd, fills the add info, then overwrites any submitted TIPSETTING_ID with a generated
	 * key before inserting.
	 */
	private int insert(ActionContext ac, DBDYPO po) throws Exception
	{	
		isAdd = true;
		//设置新增基础信息
		po = setAddInfo(ac, po);
		//生成主键
		po.set(TABLE_KEY, this.genIdString("P", Constants.KEY_LENGTH));

		return DBDYDao.insert(ac.getConnection(), po);
	}
	
	private int update(ActionContext ac, DBDYPO po) throws Exception
	{
		//设置修改基础信息
		po = setUpdateInfo(ac, po);

		//判断是否带有该主键
		if( !checkKeyUpdate(ac.getHttpRequest(),po))
			return saveWithKeyUpdate(ac, null, po);
		
		return DBDYDao.update(ac.getConnection(), po);
	}

	@Override
	public int query(ActionContext ac) throws Exception
	{
		userpo = (UserBean) ac.getObjValue( "SESSION_USER_BEAN" );
		StringBuffer sql = new StringBuffer();
		
		// The filters come from the inherited request field rather than from ac.getHttpRequest().
		String url = this.request.getParameter("URL");
		String formname = this.request.getParameter("FORMNAME");
		
		// WHERE 1=1 lets each optional filter begin with AND. For example, URL=abc with no
		// FORMNAME gives SELECT * FROM TB_TIPSETTING WHERE 1=1 AND URL LIKE '%abc%', followed by
		// the ordering clause.
		sql.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE 1=1");
		
		if(StringUtils.isNotEmpty(url))
		{
			sql.append(" AND URL LIKE '%").append(escapeSql(url)).append("%'");
		}
		
		if(StringUtils.isNotEmpty(formname))
		{
			sql.append(" AND FORMNAME LIKE '%").append(escapeSql(formname)).append("%'");
		}
		
		sql.append(order(ac, "", ""));
		 
		querySql = sql.toString();

		return CONST_RESULT_AJAX;
	
	}

	@Override
	public int delete(ActionContext ac) throws Exception
	{
		userpo = (UserBean) ac.getObjValue( "SESSION_USER_BEAN" );
		
		// Several keys may arrive comma-separated. For example, "P1,,P2" splits into P1, an empty
		// string and P2, and the empty one is skipped below.
		String arPk = ac.getHttpRequest().getParameter(TABLE_KEY);
		
		String arPks[] = null;

		if (arPk != null)
			arPks = arPk.split(",");
		if (arPks != null)
		{
			for (String k : arPks)
			{
				if (!"".equals(k))
				{
					po = new DBDYPO(TABLE_NAME, TABLE_KEY );
					po.set(TABLE_KEY, k);
					int result = DBDYDao.delete(ac.getConnection(), po);
					if (result == 0)
					{
						setMessage(ac, MessageService.getMessage("MSG_SAVE_FAILURE", new String[] { FUNC_NAME }));
						log(ac, "W", Constants.SYS_SYSTEM_TYPE, po.getTableName(), k, "delete", MessageService.getMessage("MSG_DEL_FAILURE", FUNC_NAME ));
						// Stops at the first key whose delete affects no row. Rows deleted earlier
						// in this loop are not restored here.
						return result;
					}
					
					log(ac, "I", Constants.SYS_SYSTEM_TYPE, po.getTableName(), k, "delete", MessageService.getMessage("MSG_DEL_FAILURE", FUNC_NAME ));
				}
			}
		}
		setMessage(ac, "删除成功");
		return CONST_RESULT_AJAX;
	}

	@Override
	public int goTo(ActionContext ac) throws Exception
	{
		userpo = (UserBean) ac.getObjValue( "SESSION_USER_BEAN" );

        String cmd = ac.getHttpRequest().getParameter("CMD");
		DBDYPO po = new DBDYPO(TABLE_NAME, TABLE_KEY, ac.getHttpRequest());
		
		// The TAB command only picks the tab page and passes the request record through, without
		// loading data.
		if("TAB".equals(cmd))//第一次进入标签画面时
		{
			String tabid = ac.getHttpRequest().getParameter("TABID");
			po.set("TABID", tabid);
			if(!StringIsNullOrEmpty(tabid))
			{
				// For example, TABID=2 selects tb_tipsetting_main_tab2.html. A null or empty TABID
				// keeps whatever FORMNAME was already in the context.
				ac.setStringValue("FORMNAME", "com/elnolia/e9common/tb_tipsetting/tb_tipsetting_main_tab"+tabid+".html");
			}
			ac.setObjValue("TB_TIPSETTING_BEAN" , po);
			return 1;
		}
		
		ac.setObjValue("tabLogo", AUTH_FUNC_NO );   

		String key = ac.getHttpRequest().getParameter(TABLE_KEY);

		//设置画面路径
		ac.setStringValue("FORMNAME", "com/elnolia/platform/system/form/tipsetting_edit.html");
		//查询详细数据
		if( key != null && !"".equals(key) )	// 详细
		{
			if("read".equals(ac.getStringValue("RESOURCE_AUTH")))	// 只读
			{
				
			}
			
			// The key copied from the request selects the row, and only the first result is used.
			po = DBDYDao.selectByID(ac.getConnection(), po)[0];	// 查询对应数据表
			po.setCmd("U"); // 设置图查询详细画面为修改状态
		}
		else	// 新增
		{
			po.setCmd("A"); // 设置图查询详细画面为新增状态
		}
		
		ac.setObjValue("TB_TIPSETTING_BEAN" , po);
		
		return 1;
	}
	
	public int goToTipSettingDetail(ActionContext ac) throws Exception
	{
		ac.setObjValue("tabLogo", "tipsetting_detail" );
		ac.setStringValue("URL", ac.getHttpRequest().getParameter("URL"));
		// The caller's FORMNAME is republished as TIPFORMNAME because the FORMNAME context value
		// is overwritten just below with this screen's own page path.
		ac.setStringValue("TIPFORMNAME", ac.getHttpRequest().getParameter("FORMNAME"));
		ac.setStringValue("TIPSETTING_ID", ac.getHttpRequest().getParameter("TIPSETTING_ID"));
		
		 //设置查询画面路径
		 ac.setStringValue("FORMNAME", "com/elnolia/platform/system/form/tipsetting_detail_edit.html");
		return 1;
	}
	
	public int queryTipSettingDetail(ActionContext ac) throws Exception
	{
        String tipSettingId = ac.getHttpRequest().getParameter("TIPSETTING_ID");
        StringBuilder sql = new StringBuilder();
        // escapeSql doubles any single quote, so the id stays inside the quoted literal.
        sql.append("SELECT * FROM TB_TIPSETTING_DETAIL WHERE TIPSETTING_ID='").append(escapeSql(tipSettingId)).append("'");
		 
	   querySql = sql.toString();
	   super.commonQuery(ac, true);
		
		return CONST_RESULT_AJAX;
	}
	
	/**
	 *************************************************************************
	 *     函数功能 : 根据URL查询提示信息
	 ************************************************************************* 
	 *     参数     : ac  
	 *     返回值   : int 
	 ************************************************************************* 
	 */
	public int queryTipSettingDetailByUrl(ActionContext ac) throws Exception
	{
        String url = ac.getHttpRequest().getParameter("URL");
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM TB_TIPSETTING WHERE URL='").append(escapeSql(url)).append("'");
		// Two steps: the single field value found for an exact URL match is taken as the
		// TIPSETTING_ID, and the second query then loads that setting's detail rows.
		Object obj = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql.toString());
		// If no setting matches the URL, the method returns without running a detail query.
		if(obj == null || StringUtils.isBlank(obj.toString()))
			return CONST_RESULT_AJAX;
		String tipSettingId = obj.toString();
		
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM TB_TIPSETTING_DETAIL WHERE TIPSETTING_ID='").append(tipSettingId).append("'");
		 
	   querySql = sb.toString();
	   super.commonQuery(ac, true);
		
		return CONST_RESULT_AJAX;
	}
	
	
	
	/**
	 *************************************************************************
	 *     函数功能 : 加载画面元素
	 ************************************************************************* 
	 *     参数     : ac  
	 *     返回值   : int 
	 ************************************************************************* 
	 */
	public int loadFormElement(ActionContext ac) throws Exception
	{
        String url = ac.getHttpRequest().getParameter("URL");
        
        // The root of the class loader's resources serves as the base folder that URL is resolved
        // against.
        String classPath = this.getClass().getClassLoader().getResource("").getPath();
        
        String path = classPath + url;
        // Paths that resolve outside the classpath root, for example a URL starting with ../,
        // return without writing anything to the response.
        if(!isInsideFolder(classPath, path))
        {
        	return CONST_RESULT_AJAX;
        }
        List<DBDYPO> poList = HtmlParserUtil.getFormElement(path);
        
        String jsonString = JsonUtil.DBDYPOList2JsonString(poList);
        
        // The JSON is written straight to the response rather than through a query result.
        ac.getHttpResponse().getWriter().print(jsonString);
		
		return CONST_RESULT_AJAX;
	}
	
	public int saveTipSettingDetail(ActionContext ac) throws Exception
	{
		DBDYPO po = new DBDYPO("TB_TIPSETTING_DETAIL", "TIPSETTING_DETAIL_ID", ac.getHttpRequest());
		// A blank or missing TIPCONTENT returns without saving and without setting a message.
		if(po.get("TIPCONTENT") == null || StringUtils.isBlank(po.get("TIPCONTENT").toString()))
		{
			return CONST_RESULT_AJAX;
		}

		
		// Upsert keyed on the TIPSETTING_ID and ELEMENTNAME pair. A blank key from getPrimaryKey
		// means no detail row exists yet, so one is inserted with a generated id; otherwise that
		// row is updated.
		String key = getPrimaryKey(ac, po.get("TIPSETTING_ID").toString(), po.get("ELEMENTNAME").toString());
		int result = 0;
		if(StringUtils.isBlank(key))
		{
			po.set("TIPSETTING_DETAIL_ID", this.genIdString("P", Constants.KEY_LENGTH));
			setAddInfo(ac, po);
			result = DBDYDao.insert(ac.getConnection(), po);
			if (result == 0)
			{
				setMessage(ac, MessageService.getMessage("MSG_SAVE_FAILURE", "帮助信息"));
			}
			else
			{
				setMessage(ac, MessageService.getMessage("MSG_SAVE_SUCCESS", "帮助信息"));
			}
		}
		else
		{
			po.set("TIPSETTING_DETAIL_ID", key);
			// Unlike the insert branch, the update branch sets no message.
			result = DBDYDao.update(ac.getConnection(), po);
		}
		
		return CONST_RESULT_AJAX;
	}
	
	/**
	 *************************************************************************
	 *     函数功能 : 根据帮助信息形式编号和画面标签ID得到主键
	 ************************************************************************* 
	 *     参数     : ac  
	 *          tipsettingId: 帮助信息编号
	 *          formName：元素标签
	 *     返回值   : String 帮助信息主键
	 ************************************************************************* 
	 */

	public String getPrimaryKey(ActionContext ac, String tipsettingId, String formName)
	{
		 // Returns an empty string when no row matches, which saveTipSettingDetail treats as the
		 // insert case.
		 StringBuilder sb = new StringBuilder();
         sb.append("SELECT TIPSETTING_DETAIL_ID FROM TB_TIPSETTING_DETAIL WHERE TIPSETTING_ID='").append(escapeSql(tipsettingId)).append("' AND ELEMENTNAME='").append(escapeSql(formName)).append("'");
		 Object obj = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sb.toString());
		 return obj == null ? "" : obj.toString();

	}
	

	/********************************************************************************
	 * 功能描述：表格数据删除操作(与前台表格功能对应，删除表格中选中部分数据)
	 * 参数：
	 *       ac
	 ********************************************************************************/
	public int delTipSettingDetail(ActionContext ac) throws Exception
	{	
		userpo = (UserBean) ac.getObjValue( "SESSION_USER_BEAN" );
		
		// TIPSETTING_ID and ELEMENTNAME are parallel comma lists, so ELEMENTNAME must hold one
		// name for each non-empty id, in the same order.
		String arPk = ac.getHttpRequest().getParameter("TIPSETTING_ID");
		String arField = ac.getHttpRequest().getParameter("ELEMENTNAME");
		
		String arPks[] = null, arFields[] = null;

		if (arPk != null)
			arPks = arPk.split(",");
		if(StringUtils.isNotBlank(arField))
			arFields = arField.split(",");
		int index = 0;
		if (arPks != null)
		{
			for (String k : arPks)
			{
				if (!"".equals(k))
				{
					StringBuilder sb = new StringBuilder();
					// index only advances for non-empty ids. For example, ids "T1,T2" with names
					// "a,b" delete the pairs (T1,a) and (T2,b).
					sb.append("DELETE TB_TIPSETTING_DETAIL WHERE TIPSETTING_ID='").append(escapeSql(k)).append("' AND ELEMENTNAME='").append(escapeSql(arFields[index++])).append("'");
					int result = DBOperate.execute(ac.getConnection(), sb.toString());
					if (result == 0)
					{
						setMessage(ac, MessageService.getMessage("MSG_SAVE_FAILURE", new String[] { FUNC_NAME }));
						log(ac, "W", Constants.SYS_SYSTEM_TYPE, "TB_TIPSETTING_DETAIL", k, "delete", MessageService.getMessage("MSG_DEL_FAILURE", FUNC_NAME ));
						return result;
					}
					
					log(ac, "I", Constants.SYS_SYSTEM_TYPE, "TB_TIPSETTING_DETAIL", k, "delete", MessageService.getMessage("MSG_DEL_FAILURE", FUNC_NAME ));
				}
			}
		}
		setMessage(ac, "删除成功");
		return CONST_RESULT_AJAX;
	}
	
	@Override
	public int insertExportData(ActionContext ac) throws Exception
	{
		// Export inserts nothing here and just returns 1.
		return 1;
	}
	
	//判断文件路径是否位于指定目录之内
	private static boolean isInsideFolder(String folder, String path) throws IOException
	{
		// Canonical paths resolve "." and ".." segments, so the prefix test compares the real
		// locations.
		String base = new File(folder).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The trailing separator keeps a sibling folder from passing. For example, base
		// /app/classes does not accept /app/classes2/x.html.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value)
	{
		// For example, O'Brien becomes O''Brien. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
