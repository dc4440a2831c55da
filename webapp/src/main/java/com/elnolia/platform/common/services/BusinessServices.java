/*
 * Base class for request-handling business services: a subclass implements the six abstract hooks,
 * and each execute wrapper runs its hook and stores the returned code in the ActionContext under
 * "result". The common steps read state that the hooks leave in protected fields, so the hook has
 * to run first. executeQuery lets query set querySql, isPage and the code/name conversions before
 * commonQuery pages the SQL by database type, rewrites the JSON and writes it to the response.
 * executeExport lets insertExportData fill exportDataList and excelKey before commonExport fills
 * an Excel template, streams it through downLoadFile and deletes the temporary file. The other
 * helpers cover deletion through a stored procedure or DBDYDao, audit logging, permission bits,
 * ORDER BY building, attachment tables and files, and small ID and string utilities.
 */
package com.elnolia.platform.common.services;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.BaseConstants;
import com.elnolia.platform.common.BusinessLog;
import com.elnolia.platform.common.Constants;
import com.elnolia.platform.common.GenID;
import com.elnolia.platform.common.OperateIP;
import com.elnolia.platform.common.SequenceUtil;
import com.elnolia.platform.common.bean.SysUserPO;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.util.ExcelUtil;
import com.elnolia.platform.util.JsonUtil;
import com.elnolia.platform.util.PropertiesUtil;
import com.elnolia.platform.util.SessionUtil;
import com.elnolia.platform.util.SsoUtil;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.DBOperate;
import com.xmzy.frameext.simpledb.page.JdbcPage;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.core.FrameworkConstant;
import com.xmzy.framework.log.businesslog.BusinessLogBean;
import com.xmzy.framework.log.businesslog.BusinessLogger;
import com.xmzy.framework.service.MessageService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Instances carry per-call state in fields (querySql, the conversion lists, userpo,
 * exportDataList), so the values set by one hook are what the following common step works on.
 */
public abstract class BusinessServices {

	/**
	 * 权限值常量
	 */
	public final static int RIGHT_ONE = 1;
	/**
	 * Each right value is a single bit, so several can be combined; checkAuth tests (granted &
	 * required) == required, meaning RIGHT_ONE | RIGHT_FOUR = 5 demands both bits.
	 */
	public final static int RIGHT_TWO = 2;
	public final static int RIGHT_FOUR = 4;
	public final static int RIGHT_EIGHT = 8;
	public final static int RIGHT_SIXTEEN = 16;

	/**
	 * 系统生成主键的长度
	 */
	public final static int KEY_LENGTH_TWENTY = 20;

	public static final String LOGLEVEL_W = "W";
	public static final String LOGLEVEL_I = "I";

	/**
	 * Operation-type strings passed as operType to log; commonDel passes DELETE.
	 */
	public static final String INSERT = "insert";
	public static final String UPDATE = "update";
	public static final String DELETE = "delete";

	/**
	 * 用户在session中属性名
	 */
	public static final String SESSION_USER_BEAN = "SESSION_USER_BEAN";

	/**
	 * 业务类名,所在的包名
	 */
	protected String packageName = "";

	/**
	 * 权限的唯一标识
	 */
	protected String resourceLogo = "";

	protected Logger logger = LogManager.getLogger(BusinessServices.class);

	/**
	 * Set through setRequest; saveWithKeyUpdate reads the OLD<key> parameters from this field
	 * rather than from the ActionContext, so it must be set before that call.
	 */
	protected HttpServletRequest request;

	/**
	 * @return the request
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/*
	 * 这个是业务方法执行之前需要给出的变量，以占位符#开始
	 * 在业务方法中，不需要使用这些变量
	 * #tableName 表名  
	 * #po 对应表名对象
	 * #pid 主键值
	 * #forwardPath 跳转路径
	 * #userpo 操作人对象
	 * 
	 */

	protected String tableName = "";
	/**
	 * commonDel passes this to DBDYDao.delete when no delete procedure is configured, and returns
	 * 1 without deleting when it is null.
	 */
	protected DBDYPO po = null;
	/**
	 * Written into every log entry made by commonDel as the record key.
	 */
	protected String pid = "";
	/**
	 * setForwardPath(ActionContext) returns 0 with an error when this is still empty.
	 */
	protected String forwardPath = "";
	protected UserBean userpo = null;
	/**
	 * When empty, commonQuery returns 1 at once and writes nothing to the response, leaving the
	 * output to the subclass.
	 */
	protected String querySql = "";
	protected String listName = "";//自定义查询list的名字

	/**
	 * 如果想分页，则为true,默认为true
	 */
	protected boolean isPage = true;

	/******************************* 锁表配置信息 ************************************/
	///如果要使用锁表修改数据，则设置这两个参数
	protected String lockTableName = null;

	protected String lockTableDataId = null;

	/******************************* 执行删除存储过程的配置信息 ************************************/
	///如果要执行删除存储过程，则设置这两个参数

	//执行的删除存储过程名称
	protected String delProcName = "";

	//存储过程的参数值
	protected String[] delParamValues = null;

	/** 日志的业务类型*/
	protected String logBusinessType = "";

	/***************************** 日志配置信息 ****************************************/
	////该参数用来记录修改信息的旧值和新值
	private HashMap<String, String> operateLog = null;

	/**
	 * @return the operateLog
	 */
	public HashMap<String, String> getOperateLog() {
		return operateLog;
	}

	/**
	 * @param operateLog the operateLog to set
	 */
	public void setOperateLog(HashMap<String, String> operateLog) {
		this.operateLog = operateLog;
	}

	/****************************系统生成excel文件配置信息**************************************/
	/** 导出的key*/
	protected String excelKey = "";

	private static final String EXPORT_EXCEL_PROPERTIES_FILE = "/WEB-INF/properties/excelexport.properties";

	/**
	 * The first comma-separated value under excelKey is appended to this folder and resolved with
	 * getRealPath to locate the template.
	 */
	private static final String EXCEL_MODEL_PATH = "/WEB-INF/excelModels/";

	/**
	 * Generated workbooks are written here under the web root; commonExport creates the folder if
	 * it is missing and deletes the file after sending it.
	 */
	private static final String EXCEL_FILE_PATH = "/excelfile/";

	/**************************************************************************************/
	/**************************************************************************************/
	/**
	 * 在核心处理程序中定义的相关常量
	 */
	public final static String CONST_PARA_BUSINESSTYPE = "BUSINESS_TYPE"; //用于执行哪个BusinessServices
	/*
	 * 以下两个常量已废弃
	 */
	@Deprecated
	public final static String CONST_PARA_CLASSNAME = "BIZCLASSNAME"; //用于指定BusinessServices所在的javaclass路径
	@Deprecated
	public final static String CONST_PARA_METHOD = "BIZMETHODNAME";     //用于指定执行BusinessServices的方法名

	/**
	 * Key under which both setForwardPath overloads store the page path.
	 */
	public final static String CONST_FORMNAME = "FORMNAME"; //用于引入在业务中指定的jsp文件

	public final static String CONST_RESOURCEAUTH = "RESOURCE_AUTH"; //用于将权限值赋到jsp页面来

	public final static String CONST_RESOURCELOGO = "RESOURCE_ITEMNO";//用于从jsp页面得到itemno的值

	/**
	 * getActionRetValue stores the int result under this key; setErrorMessage stores the string
	 * "0" here only if nothing is set yet.
	 */
	public final static String CONST_BIZRESULT = "result";	//bizesult 前台提示语

	/**
	 * Holds the message shown for the last operation; commonDel always writes it.
	 */
	public final static String CONST_BIZMESSAGE = "MESSAGE";	//bizmessage 核心处理程序提示语

	public final static String CONST_RETFUNC = "RETFUNC";	//RETFUNC
	public final static int CONST_RESULT_ERROR = 0;	//失败
	public final static int CONST_RESULT_SUCCESS = 1;	//成功
	public final static int CONST_RESULT_AJAX = 88;

	/**
	 * Entries built by the SQL overload of addNameCodeConvert; commonQuery runs each entry's SQL
	 * and then replaces this list with an empty one, so the conversions are not applied again on
	 * the next call.
	 */
	private List<DBDYPO> poConvertList = new ArrayList<DBDYPO>();
	/**
	 * Entries carrying parallel CODE and NAME arrays, from the array overload of
	 * addNameCodeConvert; emptied by commonQuery after use.
	 */
	private List<DBDYPO> simpleConvertList = new ArrayList<DBDYPO>();

	/**
	 * Rows added one by one by the deprecated array overload; each row carries its own FIELDNAME
	 * and command.
	 */
	private final List<DBDYPO> cachedConvertList = new ArrayList<DBDYPO>();

	/**
	 * Single lookup objects added by the last addNameCodeConvert overload; each one is handed to
	 * JsonUtil as the lookup for its own field.
	 */
	private final List<DBDYPO> convertList = new ArrayList<DBDYPO>();

	/**
	 * Command values for the conversions: ADD takes the addNameWithCode branch, and any other
	 * command, REPLACE included, takes the replaceCodeWithName branch.
	 */
	public final static String REPLACE = "U"; //替换
	public final static String ADD = "A"; //增加

	/**
	 * 后台存放功能代码的变量名
	 */
	protected String funcNo = "";

	/**
	 * 主键的字段名
	 */
	protected String primaryKey = "";

	/*
	 * 用来存放核心处理程序中传过来的action方法名
	 */
	private String methName = "";

	public String getMethName() {
		return methName;
	}

	/**
	 * 
	 * @param methName the methName to set
	 */
	public void setMethName(String methName) {
		this.methName = methName;
	}

	/***************************重载BusinessService的方法***************************/
	/**
	 * 初始化方法
	 * @param ac
	 * @return
	 */
	public abstract int init(ActionContext ac) throws Exception;

	/**
	 * 查询方法
	 * @return
	 * @param ac
	 */
	public abstract int query(ActionContext ac) throws Exception;

	/**
	 * 执行保存方法
	 * @param ac
	 * @return
	 */
	public abstract int save(ActionContext ac) throws Exception;

	/**
	 * 执行删除方法
	 * @param ac
	 * @return
	 */
	public abstract int delete(ActionContext ac) throws Exception;

	/**
	 * 弹出页面时候执行的方法
	 * @param ac
	 * @return
	 */
	public abstract int goTo(ActionContext ac) throws Exception;

	/**
	 * 导出excel执行方法
	 */
	public abstract int insertExportData(ActionContext ac) throws Exception;

	/**
	 * 在JSON数据返回之前最后调用一次的方法名，
	 * 子类实现该方法，参数为json字符串，返回处理后的json字符串。
	 */
	protected String handleJsonStringMethod = "";

	/***************************************************************************/
	/**
	 * 把业务结果放入ActionContext并返回
	 *
	 * @param ac the action context
	 * @param result 业务结果
	 * @return result
	 */
	public int getActionRetValue(ActionContext ac, int result) {
		// Every execute wrapper ends here, so the page finds the hook's result code under
		// "result".
		ac.setIntValue(CONST_BIZRESULT, result);
		return result;
	}

	/**
	 * 调用init方法执行
	 */
	public int executeInit(ActionContext ac) throws Exception {
		int result = 0;
		// Whatever init returns becomes the stored result; exceptions pass straight to the caller.
		result = init(ac);

		return getActionRetValue(ac, result);
	}

	/**
	 * 调用query相关方法执行
	 */
	public int executeQuery(ActionContext ac) throws Exception {
		int result = 0;
		// query runs before commonQuery so that it can set querySql, isPage and the conversions
		// that commonQuery consumes.
		result = query(ac);
		int commResult = commonQuery(ac, true);
		// commonQuery returns 1 both when it wrote JSON and when there was no querySql; only then
		// is query's own result stored.
		if (commResult == 1) {
			return getActionRetValue(ac, result);
		} else {
			return commResult;
		}
	}

	/**
	 * 通用查询
	 */
	public int commonQuery(ActionContext ac, boolean bUseSpecPageMethod) throws Exception {
		if (StringIsNullOrEmpty(querySql)) {
			return 1;
		}
		userpo = (UserBean) ac.getObjValue(SESSION_USER_BEAN);
		JdbcPage jp;
		String jsonString = "";
		if (isPage == true) {
			// Page number and size come from the request through BaseConstants.
			int pageNumber = BaseConstants.getQueryPageNumber(ac);
			int pageSize = BaseConstants.getQueryPageSize(ac);
			// With dialect-specific paging requested, the connection type chooses the DBDYDao
			// method; mssql and unknown types use the generic select2JdbcPage, as does the case
			// where paging by dialect is switched off.
			if (bUseSpecPageMethod) {
				String dbtype = DBConn.getConnectionType();
				if ("oracle".equalsIgnoreCase(dbtype)) {
					jp = DBDYDao.oracleSelect2JdbcPage(ac.getConnection(), querySql, pageNumber, pageSize);
				} else if ("sybase".equalsIgnoreCase(dbtype)) {
					jp = DBDYDao.sybaseSelect2JdbcPage(ac.getConnection(), querySql, pageNumber, pageSize);
				} else if ("mssql".equalsIgnoreCase(dbtype)) {
					jp = DBDYDao.select2JdbcPage(ac.getConnection(), querySql, pageNumber, pageSize);
				} else if ("mysql".equalsIgnoreCase(dbtype)) {
					jp = DBDYDao.mysqlSelect2JdbcPage(ac.getConnection(), querySql, pageNumber, pageSize);
				} else {
					jp = DBDYDao.select2JdbcPage(ac.getConnection(), querySql, pageNumber, pageSize);
				}
			} else {
				jp = DBDYDao.select2JdbcPage(ac.getConnection(), querySql, pageNumber, pageSize);
			}

			List<DBDYPO> jsonList = new ArrayList<DBDYPO>();

			// If the paging call returns null, jsonString stays "" and the conversions below work
			// on an empty string.
			if (jp != null) {
				jsonString = JsonUtil.DBDYPOList2JsonString(jp.getThisPageElements(), jp.getTotalNumberOfElements());
			}
		} else {
			// Without paging every row is loaded and the JSON is built without a total count.
			List<DBDYPO> list = DBDYDao.selectBySQL2List(ac.getConnection(), querySql);
			jsonString = JsonUtil.DBDYPOList2JsonString(list);
		}

		DBDYPO p;
		//把contextvalues放进actioncontext里面
		ac.setObjValue("ActionContextValuesMap", ac.getContextMap());

		// The four conversion lists are applied in turn (SQL lookups, code/name arrays, cached
		// rows, single lookup objects), and each rewrites jsonString, so a later one sees the
		// output of the earlier ones.
		if (poConvertList.size() > 0) {
			for (Iterator<DBDYPO> iterator = poConvertList.iterator(); iterator.hasNext(); ) {
				p = iterator.next();
				//po
				Object fieldName = p.get("FIELDNAME");
				// The lookup SQL runs on the request connection for every entry, and each returned
				// row is tagged with the field name before it is used as a code/name source.
				String sql = p.get("SQL").toString();
				String cmd = p.getCmd();
				DBDYPO[] pos = DBDYDao.selectBySQL(ac.getConnection(), sql);
				for (DBDYPO tmp : pos) {
					tmp.set("FIELDNAME", fieldName);
				}
				if (ADD.equals(cmd)) {
					jsonString = JsonUtil.addNameWithCode(jsonString, fieldName.toString(), pos);
				} else {
					jsonString = JsonUtil.replaceCodeWithName(jsonString, fieldName.toString(), pos);
				}
			}
			// Replacing the list means conversions registered during one request are not
			// re-applied when the same instance serves another query.
			poConvertList = new ArrayList<DBDYPO>();
		}

		if (simpleConvertList.size() > 0) {
			for (Iterator<DBDYPO> iterator = simpleConvertList.iterator(); iterator.hasNext(); ) {
				p = iterator.next();
				//String[]
				String fieldName = p.get("FIELDNAME").toString();
				String cmd = p.getCmd();
				// The arrays are stored as Objects by addNameCodeConvert and cast back here;
				// CODE[i] pairs with NAME[i].
				String[] code = (String[]) p.get("CODE");
				String[] name = (String[]) p.get("NAME");
				if (ADD.equals(cmd)) {
					jsonString = JsonUtil.addNameWithCode(jsonString, fieldName, code, name);
				} else {
					jsonString = JsonUtil.replaceCodeWithName(jsonString, fieldName, code, name);
				}
			}
			simpleConvertList = new ArrayList<DBDYPO>();
		}
		if (cachedConvertList.size() > 0) {
			for (Iterator<DBDYPO> iterator = cachedConvertList.iterator(); iterator.hasNext(); ) {
				p = iterator.next();
				//cached
				Object fieldName = p.get("FIELDNAME");
				String cmd = p.getCmd();

				if (ADD.equals(cmd)) {
					// The whole cachedConvertList is passed as the lookup table, once for each
					// entry in it.
					jsonString = JsonUtil.addNameWithCode(jsonString, fieldName.toString(), cachedConvertList.toArray(new DBDYPO[0]));
				} else {
					jsonString = JsonUtil.replaceCodeWithName(jsonString, fieldName.toString(), cachedConvertList.toArray(new DBDYPO[0]));
				}
			}
			poConvertList = new ArrayList<DBDYPO>();
		}

		if (convertList.size() > 0) {
			for (Iterator<DBDYPO> iterator = convertList.iterator(); iterator.hasNext(); ) {
				p = iterator.next();
				//pos
				Object fieldName = p.get("FIELDNAME");
				Object keyPrefix = p.get("KEY_PREFIX");
				String cmd = p.getCmd();

				if (ADD.equals(cmd)) {
					// For this list the registered object itself is the lookup passed to JsonUtil.
					jsonString = JsonUtil.addNameWithCode(jsonString, fieldName.toString(), p);
				} else {
					jsonString = JsonUtil.replaceCodeWithName(jsonString, fieldName.toString(), p);
				}
			}
			poConvertList = new ArrayList<DBDYPO>();
		}

		ac.getHttpResponse().setContentType("text/x-json;");

		// The post-processing method is looked up by name on the runtime class and called on a new
		// instance made with the no-arg constructor, so it sees none of this instance's fields; it
		// must be public, take one String and return non-null, otherwise toString throws.
		if (!StringIsNullOrEmpty(handleJsonStringMethod)) {
			String className = getClass().getName();
			Class cls = Class.forName(className);
			BusinessServices businessServices = (BusinessServices) cls.newInstance();
			Method method = cls.getMethod(handleJsonStringMethod, String.class);
			jsonString = method.invoke(businessServices, jsonString).toString();
		}

		// The JSON goes straight to the response writer, and 1 is returned whether or not any rows
		// were found.
		ac.getHttpResponse().getWriter().write(jsonString);
		return 1;
	}

	/**
	 * 调用save相关方法执行
	 */
	public int executeSave(ActionContext ac) throws Exception {
		int result = 0;
		// save's return value is stored as the result unchanged.
		result = save(ac);

		return getActionRetValue(ac, result);
	}

	/**
	 * 调用del相关方法执行
	 */
	public int executeDel(ActionContext ac) throws Exception {
		int result = 0;

		result = delete(ac);
		return getActionRetValue(ac, result);
	}

	/**
	 * 通用的删除
	 */
	public int commonDel(ActionContext ac) throws Exception {

		// 如果有执行删除存储过程的配置信息，那么就执行存储过程。否则执行默认删除
		if (!"".equals(delProcName)) {
			// result starts at 0, so a call that throws before the out parameter is read counts as
			// a failure and is logged with level W.
			int result = 0;
			CallableStatement cstmt = null;

			// A missing session user makes this throw before the procedure runs.
			UserBean userpo = (UserBean) ac.getObjValue(SESSION_USER_BEAN);
			String opno = userpo.getSysUserPO().getOpNo();

			String notes = null;

			try {
				// 设置调用的存储过程
				cstmt = ac.getConnection().prepareCall("{call " + delProcName + "}");
				String[] param = delProcName.split(",");

				// 设置返回值格式
				cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
				cstmt.registerOutParameter(2, java.sql.Types.VARCHAR);

				for (int i = 2; i < param.length; i++) {
					// 设置存储过程的参数
					cstmt.setString(i + 1, delParamValues[i - 2]);
				}

				// 执行存储过程
				cstmt.execute();
				// 取存储过程的执行情况
				result = cstmt.getInt(1);
				// 取提示信息
				notes = cstmt.getString(2);
			} catch (Exception e) {
				// On failure the exception message becomes the message shown to the user and
				// logged.
				logger.error(e.getMessage(), e);
				notes = e.getMessage();
			} finally {
				try {
					if (cstmt != null) {
						cstmt.close();
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}

			// The procedure's message is set for the page in both outcomes, before logging.
			ac.setStringValue(CONST_BIZMESSAGE, notes);
			if (result == 0) {
				log(ac, LOGLEVEL_W, logBusinessType, tableName, pid, DELETE, notes);
			} else {
				log(ac, LOGLEVEL_I, logBusinessType, tableName, pid, DELETE, notes);
			}

			return result;
		} else if (po == null) {
			return 1;
		} else {
			// A result of 0 from DBDYDao.delete is treated as failure; the level passed to log and
			// the message shown follow from it.
			int result = DBDYDao.delete(ac.getConnection(), po);
			String notes = null;
			if (result == 0) {
				notes = "删除失败!";
			} else {
				notes = "删除成功!";
			}
			log(ac, result == 0 ? LOGLEVEL_W : LOGLEVEL_I, logBusinessType, tableName, pid, DELETE, notes);
			ac.setStringValue(CONST_BIZMESSAGE, notes);
			return result;
		}
	}

	/**
	 * 调用goTo相关方法执行
	 */
	public int executeGoto(ActionContext ac) throws Exception {
		int result = 0;
		result = goTo(ac);

		return getActionRetValue(ac, result);
	}

	/**
	 * 通用的跳转   
	 */
	public void commonGoto(ActionContext ac) throws Exception {
		// Only loads the session user into userpo; subclasses do the rest in goTo.
		userpo = (UserBean) ac.getObjValue(SESSION_USER_BEAN);
	}

	/**
	 * 调用导出excel相关方法执行
	 */
	public int executeExport(ActionContext ac) throws Exception {
		int result = 0;
		// insertExportData's return value is overwritten by commonExport's, so the hook serves
		// only to fill exportDataList and excelKey.
		result = insertExportData(ac);

		result = commonExport(ac);

		return getActionRetValue(ac, result);
	}

	/**
	 * 执行通用导出 
	 */
	public int commonExport(ActionContext ac) throws Exception {
		int result = 0;
		userpo = (UserBean) ac.getObjValue(SESSION_USER_BEAN);

		// Both missing inputs put the message into the error context and then throw, so no file is
		// produced.
		if (exportDataList == null) {
			ac.setErrorContext("未设置数据项");
			throw new Exception("未设置数据项");
		}

		List<DBDYPO> list = exportDataList;

		/**
		 * excel模板文件
		 */
		File modelFile = null;

		// 读取配置文件
		if ("".equals(excelKey)) {
			ac.setErrorContext("未设置excelKey值");
			throw new Exception("未设置excelKey值");
		}
		// The property value is a comma list: template name, download name, start row, start
		// column, then an optional static head end row, an optional static tail end column and a
		// "minline:N" item at any position. For example, "t.xls,Report,2,0,minline:10" gives
		// startRow 2, startCol 0, startRow2 0, startCol2 0 and minLine 10.
		String[] values = PropertiesUtil.getValue(excelKey).split(",");

		// 获取文件模板名称
		String modelName = values[0];

		// 获取实际路径
		String modelPath = ac.getHttpSession().getServletContext().getRealPath(EXCEL_MODEL_PATH + modelName);
		// The template is resolved under WEB-INF/excelModels through the servlet context's real
		// path.
		modelFile = new File(modelPath);

		/**
		 * excel文件名
		 */
		// 获取前台将要显示的文件名称,一般为中文名称
		String fileName = values[1];

		/**
		 * 生成excel文件名称
		 */
		String tmpName = System.currentTimeMillis() + userpo.getSysUserPO().getOpNo().trim() + ".xls";

		/**
		 * excel文件路径
		 */
		File targetFile = null;

		/**
		 * 获取实际路径
		 */
		String filePath = ac.getHttpSession().getServletContext().getRealPath(EXCEL_FILE_PATH + tmpName);

		// The temporary name is current milliseconds plus the trimmed operator number plus ".xls",
		// for example "1700000000000OP01.xls".
		File dir = new File(ac.getHttpSession().getServletContext().getRealPath(EXCEL_FILE_PATH));

		if (!dir.exists()) {
			dir.mkdirs();
		}

		targetFile = new File(filePath);

		/**
		 * 开始行
		 */
		int startRow = Integer.parseInt(values[2]);

		/**
		 * 开始列
		 */
		int startCol = Integer.parseInt(values[3]);

		/***
		 * 静态头结束行
		 */
		int startRow2 = 0;
		// The fifth value is read as a row number only when it exists and is not the minline item.
		if (values.length > 4 && values[4].indexOf("minline") < 0) {
			startRow2 = Integer.parseInt(values[4]);
		}

		/**
		 * 静态尾结束列
		 */
		int startCol2 = 0;
		// The sixth value follows the same rule as the fifth.
		if (values.length > 5 && values[5].indexOf("minline") < 0) {
			startCol2 = Integer.parseInt(values[5]);
		}

		int minLine = 0;
		// Scans every value for "minline"; if several are present, the last one wins, and the
		// number after the colon is used.
		for (int i = 0; i < values.length; i++) {
			if (values[i].indexOf("minline") >= 0) {
				minLine = Integer.parseInt(values[i].split(":")[1]);
			}
		}

		// 调用export2Excel方法
		result = ExcelUtil.export2Excel(modelFile, targetFile, startRow, startCol, startRow2, startCol2, list, minLine);

		// A failed export only records an error; the download below is still attempted.
		if (result == 0) {
			ac.setErrorContext("导出文件出错");
		}

		result = downLoadFile(filePath, fileName, ac);

		if (result == 0) {
			ac.setErrorContext("下载文件出错");
		}

		// 删除临时excel文件
		if (targetFile.exists()) {
			targetFile.delete();
		}

		// Returns 1 whatever happened in the export and download steps; failures are reported only
		// through the error context.
		return 1;
	}

	/**
	 * 设置跳转
	 */
	public int setForwardPath(ActionContext ac) throws Exception {
		// Uses the field set by the subclass; the overload below sets the field and stores it in
		// one step.
		if ("".equals(forwardPath)) {
			ac.setErrorContext("跳转路径没有设置");
			return 0;
		} else {
			ac.setStringValue(CONST_FORMNAME, forwardPath);
			return 1;
		}
	}

	/**
	 * 设置跳转 
	 */
	public int setForwardPath(ActionContext ac, String forwardPath) throws Exception {
		this.forwardPath = forwardPath;
		ac.setStringValue(CONST_FORMNAME, forwardPath);
		return 1;
	}

	/***************************常用的方法**************************************/

	/**
	 * 得到一个有前缀的sequence号
	 */
	public String genIdString(String prefix, int len) {
		// An empty prefix becomes "P". GenID is asked for len minus the prefix length, so prefix
		// "TA" with len 22 requests 20 generated characters.
		if ("".equals(prefix)) {
			prefix = "P";
		}
		return prefix + GenID.gen(len - prefix.length());
	}

	/**
	 * 获取sequence的方法
	 */
	public String getSequence(Connection conn, String seqName) {
		return SequenceUtil.getSequence(conn, seqName);
	}

	/**
	 * 判断字符串是否为空
	 */
	public boolean StringIsNullOrEmpty(Object s) {
		// Uses toString without trimming, so "  " counts as non-empty here, unlike isNotEmpty,
		// which uses isBlank.
		if (s == null || "".equals(s.toString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取操作人号
	 */
	public String getEmployeeCode(ActionContext ac) {
		// Throws NullPointerException when the session holds no user bean.
		return ((UserBean) ac.getObjValue(SESSION_USER_BEAN)).getSysUserPO().getEmployeeCode();
	}

	/**
	 * 获取操作人对象
	 */
	public SysUserPO getSysUserPO(ActionContext ac) {
		return ((UserBean) ac.getObjValue(SESSION_USER_BEAN)).getSysUserPO();
	}

	/*
	 * 得到业务类名所在的包名 
	 */
	public String getPackageName() {
		return packageName;
	}

	/*
	 * 得到form.jsp所在的包名
	 */
	public String getFormPackageName() {
		// Turns the dotted package into a path, e.g. "a.b.c" becomes "a/b/c".
		return this.packageName.replaceAll("\\.", "/");
	}

	/**
	 * 
	 * @param ac
	 * @param logType       日志类型
	 * @param buisnessType  业务类型
	 * @param tableName     表名
	 * @param pid           记录主键
	 * @param operType      操作类型
	 * @param logMessage    日志内容
	 * @return
	 * @throws Exception
	 */
	public int log(ActionContext ac, String logType, String buisnessType, String tableName, String pid, String operType, String logMessage) throws Exception {
		// Operator number and name come from the session, the time is formatted as yyyy-MM-dd
		// HH:mm:ss, and the IP is taken from the request; the remark gets the key appended in 【】
		// brackets, empty when pid is blank.
		String opno = SessionUtil.getOpno(ac);
		String menuName = SessionUtil.getOpName(ac);
		return BusinessLogger.log(new BusinessLogBean(
				logType, // 日志类型
				buisnessType,// 业务类型
				tableName, // 表名
				pid, // 记录主键，多个用逗号分开，例如1，2，3...
				operType, // 操作类型
				null, // 功能编号
				opno, // 用户工号
				menuName, // 用户名称
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				OperateIP.getIpAddress(ac.getHttpRequest()), // IP地址
				logMessage + "，主键：【" + (StringUtils.isBlank(pid) ? "" : pid) + "】", // 备注
				null, // 用户角色
				null, // 客户工号
				null, // 客户名称
				"default")); // 日志库名称，默认是default
	}

	/**
	 * 
	 * @param ac
	 * @param logType       日志类型
	 * @param buisnessType  业务类型
	 * @param tableName     表名
	 * @param pid           记录主键
	 * @param operType      操作类型
	 * @param logMessage    日志内容
	 * @param extTable
	 * @param extId
	 * @return
	 * @throws Exception
	 */
	public int log(ActionContext ac, String logType, String buisnessType, String tableName, String pid, String operType, String logMessage, String extTable, String extId) throws Exception {
		// extTable and extId are not passed on; this overload delegates to BusinessLog.log with
		// the first seven arguments.
		return BusinessLog.log(ac, logType, buisnessType, tableName, pid, operType, logMessage);
	}

	/**
	 * 记录日志并设置错误信息
	 * @param ac
	 * @param logType       日志类型
	 * @param tableName     表名
	 * @param pid           记录主键
	 * @param operateType   操作类型
	 * @param msg           错误信息
	 * @throws Exception
	 */
	public void setErrorMessage(ActionContext ac, String logType, String tableName, String pid, String operateType, String msg) throws Exception {
		// The log is written first; the message and result are filled only when they are still
		// absent, so an earlier message set in the same request is kept.
		log(ac, logType, LOGLEVEL_W, tableName, pid, operateType, msg, null, null);
		if (ac.getStringValue(CONST_BIZMESSAGE) == null) {
			ac.setStringValue(CONST_BIZMESSAGE, msg);
		}
		if (ac.getStringValue(CONST_BIZRESULT) == null) {
			ac.setStringValue(CONST_BIZRESULT, "0");
		}
	}

	/*
	 * 该方法是由jsp页面调用的,用以得到权限值
	 * */
	public static String getRightVal(ActionContext ac, String bizResourceLogo) throws Exception {
		// Resolves the caller's right bits as a decimal string: the super user gets every bit,
		// otherwise the function number is found and looked up in the session's SESSION_AUTH_MAP.
		// It returns "0" when nothing matches and "" when any exception occurs.
		try {
			UserBean userpo = (UserBean) ac.getObjValue(SESSION_USER_BEAN);
			Map<String, Integer> map = (Map<String, Integer>) ac.getHttpSession().getAttribute("SESSION_AUTH_MAP");
			String opno = SessionUtil.getOpno(ac);
			if (Constants.SUPER_USER_NAME.equals(opno)) {
				int sum = 0;
				// Sums 2^0 through 2^15, giving 65535, so every right bit up to 32768 is set for
				// the super user.
				for (int i = 0; i <= 15; i++) {
					sum += Math.pow(2, i);
				}
				return sum + "";
			}
			// When the page sends RESOURCE_ITEMNO, the function number is taken from the menu row
			// with that ITEMNO; otherwise the bizResourceLogo argument is used directly.
			String itemNo = ac.getHttpRequest().getParameter(CONST_RESOURCELOGO);

			List menulist = null;
			// The menu table is cached under Constants.MENU_CACHED; it is reloaded and re-cached
			// when it is missing, null or empty.
			if (CachedFactory.getCached().isExists(Constants.MENU_CACHED)) {
				menulist = (List) CachedFactory.getCached().get(Constants.MENU_CACHED);
			} else {
				menulist = DBDYDao.selectBySQL2List(ac.getConnection(), "select * from sso.TS_MENUOBJECT");
				CachedFactory.getCached().add(Constants.MENU_CACHED, menulist);
			}
			if (menulist == null || menulist.size() == 0) {
				menulist = DBDYDao.selectBySQL2List(ac.getConnection(), "select * from sso.TS_MENUOBJECT");
				CachedFactory.getCached().add(Constants.MENU_CACHED, menulist);
			}
			String funcno = "";
			//用来过滤出当前页面点击菜单对应的功能号
			if (itemNo != null) {
				// No break, so if several menu rows share the ITEMNO, the last match supplies
				// FUNCNO.
				for (Object menuObj : menulist) {
					DBDYPO menupo = (DBDYPO) menuObj;
					if (itemNo.equals(menupo.get("ITEMNO"))) {
						funcno = menupo.get("FUNCNO").toString();
					}
				}
			} else {
				funcno = bizResourceLogo;
			}
			// 获得当前具有的权限集
			Integer right = null;
			// An empty function number skips the lookup and yields "0".
			if (funcno != null && !"".equals(funcno)) {
				Iterator<String> iter = map.keySet().iterator();
				String ciphercode = null;
				while (iter.hasNext()) {
					ciphercode = iter.next();
					right = map.get(ciphercode);
					if (funcno.equals(ciphercode)) {
						return right + "";
					}
				}
			}
			return "0";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; checkAuth's Integer.valueOf throws
		// NumberFormatException on this "".
		return "";
	}

	/**
	 * 
	 * @param path
	 * @param fileName
	 * @param ac
	 * @return
	 * @throws Exception
	 */
	public static int downLoadFile(String path, String fileName, ActionContext ac) throws Exception {
		// The whole file is read into memory with a buffer sized from available() before the
		// response is reset, so headers set earlier are discarded.
		HttpServletResponse response = ac.getHttpResponse();
		InputStream fis = new BufferedInputStream(new FileInputStream(path));
		byte[] buffer = new byte[fis.available()];
		fis.read(buffer);
		fis.close();
		// 清空response
		response.reset();

		// 设置response的Header
		response.addHeader("Content-Disposition", "attachment;filename=" + encodingFileName(ac, fileName));
		// Content-Length is taken from the file's length on disk.
		response.addHeader("Content-Length", "" + new File(path).length());
		OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
		response.setContentType("application/octet-stream");
		toClient.write(buffer);
		toClient.flush();
		toClient.close();
		return 1;
	}

	//根据不同的浏览器对文件名进行编码
	private static String encodingFileName(ActionContext ac, String fileName) {
		// A request without a User-Agent header throws here. Agents containing "msie" get UTF-8
		// URL encoding with "+" turned into "%20"; all others get the UTF-8 bytes reinterpreted as
		// ISO8859-1.
		String agent = ac.getHttpRequest().getHeader("USER-AGENT").toLowerCase();
		if (agent.indexOf("msie") > -1) {
			String returnFileName = "";
			try {
				returnFileName = URLEncoder.encode(fileName, "UTF-8");
				returnFileName = returnFileName.replaceAll("\\+", "%20");
				// When the URL-encoded name exceeds 150 characters, it is replaced by the GB2312
				// bytes read as ISO8859-1 with spaces as "%20"; a 60-character Chinese name
				// encodes to about 540 characters and takes this path.
				if (returnFileName.length() > 150) {
					returnFileName = new String(fileName.getBytes("GB2312"), "ISO8859-1");
					returnFileName = returnFileName.replaceAll(" ", "%20");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return returnFileName;
		} else {
			try {
				fileName = new String(fileName.getBytes("UTF-8"), "ISO8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return fileName;
		}
	}

	public static void setMessage(ActionContext ac, String msg) throws Exception {
		// Writes {"result": msg} to the response with fastjson; no content type is set here.
		JSONObject obj = new JSONObject();
		obj.put("result", msg);
		ac.getHttpResponse().getWriter().write(obj.toString());
	}

	/***************************分页、排序的通用方法
	 * @param ac 
	 * @param field 默认排序字段，例如 A,B
	 * @param sorder 默认排序方向
	 * @return **************************/
	public static String order(ActionContext ac, String field, String sorder) {
		// The grid's sidx and sord parameters win when sidx passes isOrderColumn: sidx "NAME" with
		// sord " desc " gives " ORDER BY NAME desc". Otherwise the default field and direction are
		// used, and an empty default yields "".
		HttpServletRequest request = ac.getHttpRequest();
		String orderColumn = request.getParameter("sidx");
		String sord = request.getParameter("sord");
		StringBuffer sql = new StringBuffer("");
		if (orderColumn != null && !"".equals(orderColumn) && isOrderColumn(orderColumn)) {
			sql.append(" ORDER BY ").append(orderColumn);
			// The direction is appended only if it is asc or desc in any case; anything else
			// leaves the database default order.
			if (sord != null && ("asc".equalsIgnoreCase(sord.trim()) || "desc".equalsIgnoreCase(sord.trim()))) {
				sql.append(" ").append(sord.trim());
			}
		} else {
			if (field != null && !"".equals(field)) {
				sql.append(" ORDER BY ").append(field).append(" ").append(sorder);
			}
		}
		return sql.toString();
	}

	//排序字段只允许列名（可带表别名及排序方向），多个用逗号分开
	private static boolean isOrderColumn(String orderColumn) {
		// Each comma-separated item must be an identifier, optionally with an alias and a
		// direction: "t.NAME desc, ID" passes, while "1", "NAME;" or "NAME)" return false and send
		// order to the defaults.
		for (String item : orderColumn.split(",")) {
			if (!item.trim().matches("(?i)[A-Za-z_][A-Za-z0-9_$#.]*(\\s+(asc|desc))?")) {
				return false;
			}
		}
		return true;
	}

	/***************************下拉列表静态显示方法***************************/

	/**
	 * 为下拉列表静态显示提供的方法
	 */
	public void addNameCodeConvert(String fieldName, String sql, String type) {
		// Registers a lookup whose SQL commonQuery runs later; the SQL's result rows supply the
		// codes and names for fieldName.
		DBDYPO p = new DBDYPO();
		p.setCmd(type);
		p.set("FIELDNAME", fieldName);
		p.set("SQL", sql);

		poConvertList.add(p);
	}

	/**
	 * code and name are parallel arrays; commonQuery passes them to JsonUtil as they are.
	 */
	public void addNameCodeConvert(String fieldName, String[] code, String[] name, String type) {
		DBDYPO p = new DBDYPO();
		p.setCmd(type);
		p.set("FIELDNAME", fieldName);
		p.set("CODE", code);
		p.set("NAME", name);

		simpleConvertList.add(p);

	}

	@Deprecated
	public void addNameCodeConvert(String fieldName, DBDYPO[] pos, String type) {

		// Tags the caller's own objects with FIELDNAME and the command, so the array elements are
		// changed as well as added.
		for (DBDYPO po : pos) {
			po.set("FIELDNAME", fieldName);
			po.setCmd(type);
			cachedConvertList.add(po);
		}
	}

	/**
	 * Changes the passed object in place; the same instance is kept until commonQuery consumes it.
	 */
	public void addNameCodeConvert(String fieldName, DBDYPO po, String type) {
		po.set("FIELDNAME", fieldName);
		po.setCmd(type);
		convertList.add(po);
	}

	/**
	 * 检查主键是否被修改，修改过则返回false
	 */
	public boolean checkKeyUpdate(HttpServletRequest request, DBDYPO po) {
		// The key field string is a comma list; for each key, the request's OLD<key> value is
		// compared with the current value, and a missing OLD parameter counts as unchanged.
		String keys = po.getKeyField();
		for (String key : keys.split(",")) {
			Object newValue = po.get(key);
			Object oldValue = request.getParameter("OLD" + key);
			if (oldValue != null && !newValue.equals(oldValue)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 更新了主键时保存：先插入新记录，再执行更新语句，最后删除旧主键的记录
	 */
	public int saveWithKeyUpdate(ActionContext ac, String[] updateSql, DBDYPO po) {
		// The order is insert new record, run the extra update statements, then delete the old
		// one; the first step that returns 0 stops the method with CONST_RESULT_ERROR.
		int result = DBDYDao.insert(ac.getConnection(), po);
		if (result == 0) {
			return CONST_RESULT_ERROR;
		}
		if (updateSql != null) {
			for (String sql : updateSql) {
				result = DBOperate.execute(ac.getConnection(), sql);
				if (result == 0) {
					return CONST_RESULT_ERROR;
				}
			}
		}

		// The key fields are set back to the OLD<key> values from the request field so that the
		// delete hits the old record; afterwards po holds the old keys.
		String keys = po.getKeyField();
		for (String key : keys.split(",")) {
			Object newValue = po.get(key);
			Object oldValue = request.getParameter("OLD" + key);
			if (oldValue != null) {
				po.set(key, oldValue);
			}
		}
		result = DBDYDao.delete(ac.getConnection(), po);
		return result;
	}

	/**
	 * 检测是否有对应权限
	 */
	public boolean checkAuth(ActionContext ac, String funcNo, int rightVal) throws Exception {
		// Example: granted "5" and rightVal 4 give 5 & 4 = 4, so it passes; rightVal 2 gives 0 and
		// throws after setting the error context.
		String auth = getRightVal(ac, funcNo);
		int allRightVal = Integer.valueOf(auth);
		if ((allRightVal & rightVal) == rightVal) {
			return true;
		}
		ac.setErrorContext("操作失败，您没有权限操作该模块!");
		throw new Exception("操作失败，您没有权限操作该模块!");
	}

	/**
	 * 保存附件，如果有删除了的附件，表记录和源文件都会删除
	 *
	 * @param ac
	 * @param tableName
	 * @param fid
	 * @param fileNameStr
	 * @param trueNameStr
	 * @return
	 */
	public int saveFile(ActionContext ac, String tableName, String fid, String fileNameStr, String trueNameStr) {
		// fileNameStr and trueNameStr are parallel comma lists. Names not yet in TS_ATTACHED are
		// moved from tmpfiles into the configured folder and recorded in TS_ATTACHED and
		// TS_ATTACH. Links of this table and fid that are not in the list are then deleted,
		// together with their files.
		String tmppath = ac.getHttpSession().getServletContext().getRealPath("tmpfiles");
		String path = "";
		String confValue = "";
		confValue = "6";
		// The storage folder comes from BaseConstants.getGlobalValue, gets a trailing "/" added
		// and is created if missing.
		path = BaseConstants.getGlobalValue(confValue);
		if (!path.endsWith("/")) {
			path += "/";
		}

		if (!new File(path).exists()) {
			new File(path).mkdirs();
		}

		StringBuffer newAttaNo = new StringBuffer("");
		String attaNoIds = "";
		List<Object> delAttaNos;
		if (fileNameStr != null && !fileNameStr.equals("")) {
			int index = -1;
			String[] trueNames = trueNameStr.split(",");
			for (String fileName : fileNameStr.split(",")) {
				Object attaNoObj = "";
				index++;
				// Only the last path segment is kept, so the name matches the PATH column and
				// stays inside the folders it is joined to.
				fileName = new File(fileName).getName();
				List<Object> attaNos = sqlColumn(ac.getConnection(), "SELECT ATTANO FROM TS_ATTACHED WHERE PATH=?", fileName);
				attaNoObj = attaNos == null || attaNos.isEmpty() ? null : attaNos.get(0);
				// No ATTANO for this PATH means a newly uploaded file that must be moved and
				// registered.
				if (StringIsNullOrEmpty(attaNoObj)) { //新附件
					File tmpfile = new File(tmppath + "/" + fileName);
					File file = new File(path + "/" + fileName);
					tmpfile.renameTo(file);
					DBDYPO po = new DBDYPO("TS_ATTACHED", "ATTANO");
					attaNoObj = genIdString(com.elnolia.platform.common.Constants.ID_PREFIX_SYS_ATTACHED, KEY_LENGTH_TWENTY);
					po.set("ATTANO", attaNoObj);
					po.set("ATTANAME", trueNames[index]);
					po.set("PATH", fileName);
					po.set("SIZE", file.length());
					DBDYDao.insert(ac.getConnection(), po);

					DBDYPO po2 = new DBDYPO("TS_ATTACH", "ATTANO");
					po2.set("ATTANO", attaNoObj);
					po2.set("FTABLENAME", tableName);
					po2.set("FID", fid);
					DBDYDao.insert(ac.getConnection(), po2);
				}
				if (!StringIsNullOrEmpty(attaNoObj)) {
					// Builds ",'id1','id2'"; substring(1) below drops the leading comma to form
					// the NOT IN list.
					newAttaNo.append(",'" + attaNoObj + "'");
				}
			}

		}

		delAttaNos = null;
		if (newAttaNo != null && !"".equals(newAttaNo.toString())) {
			attaNoIds = newAttaNo.substring(1);
			// With an empty list, every attachment linked to this table and fid is selected for
			// removal.
			delAttaNos = sqlColumn(ac.getConnection(), "SELECT ATTANO FROM TS_ATTACH WHERE FTABLENAME=? AND FID=? AND ATTANO NOT IN(" + attaNoIds + ")", tableName, fid);
		} else {
			delAttaNos = sqlColumn(ac.getConnection(), "SELECT ATTANO FROM TS_ATTACH WHERE FTABLENAME=? AND FID=?", tableName, fid);
		}
		for (Object attaNo : delAttaNos) {
			sqlColumn(ac.getConnection(), "DELETE FROM TS_ATTACH WHERE FTABLENAME=? AND FID=? AND ATTANO=?", tableName, fid, attaNo);
			List<Object> delPaths = sqlColumn(ac.getConnection(), "SELECT PATH FROM TS_ATTACHED WHERE ATTANO=?", attaNo);
			Object delPath = delPaths == null || delPaths.isEmpty() ? null : delPaths.get(0);
			sqlColumn(ac.getConnection(), "DELETE FROM TS_ATTACHED WHERE ATTANO=?", attaNo);

			// The stored PATH is joined to the storage folder to find the file to delete.
			File delFile = new File(path + "/" + delPath);
			delFile.delete();
		}
		return CONST_RESULT_SUCCESS;
	}

	/**
	 * 删除附件信息
	 * @param ac
	 * @param tableName
	 * @param recId
	 * @return
	 */
	public int delAttachInfo(ActionContext ac, String tableName, String recId) {
		// Deletes the TB_ATTACHFILE rows first, then the files, whose ATTACHPATH values are
		// relative to the configured base folder, as handleAttachFile stores them.
		String path = "";
		String confValue = "";
		confValue = "4";
		path = BaseConstants.getGlobalValue(confValue);
		if (!path.endsWith("/")) {
			path += "/";
		}
		List<Object> delPaths = sqlColumn(ac.getConnection(), "SELECT ATTACHPATH FROM TB_ATTACHFILE WHERE TABLENAME=? AND REC_ID=?", tableName, recId);
		sqlColumn(ac.getConnection(), "DELETE FROM TB_ATTACHFILE WHERE TABLENAME=? AND REC_ID=?", tableName, recId);

		if (delPaths == null || delPaths.isEmpty()) {
			return CONST_RESULT_SUCCESS;
		}

		for (Object delPath : delPaths) {
			File delFile = new File(path + delPath);
			delFile.delete();
		}
		return CONST_RESULT_SUCCESS;
	}

	//执行以?传入参数值的SQL，返回各行第一列的值（不是查询时为空，出错时为null）
	private List<Object> sqlColumn(Connection conn, String sql, Object... params) {
		// Returns the first column of each row for a query, an empty list for a statement without
		// a result set, and null after a logged SQLException; closing the statement also closes
		// its result set.
		List<Object> values = new ArrayList<Object>();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				while (rs.next()) {
					values.add(rs.getObject(1));
				}
			}
		} catch (SQLException e) {
			logger.error(sql, e);
			values = null;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
		}
		return values;
	}

	//为新增数据补全记录属性
	public DBDYPO setAddInfo(ActionContext ac, DBDYPO po) {
		// ENT_ID comes from the SSO attribute ORGCODE; creator and creation time are written under
		// both column-name styles; the same object is returned.
		Object orgcode = SsoUtil.getSsoAttribute(ac, "ORGCODE");
		po.set("ENT_ID", orgcode);
		po.set("CREATE_BY", getSessionUser(ac).getSysUserPO().getOpNo());
		po.set("CREATEBY", getSessionUser(ac).getSysUserPO().getOpNo());
		po.set("CREATE_TIME", new Timestamp(System.currentTimeMillis()));
		po.set("CREATEDATE", new Timestamp(System.currentTimeMillis()));

		return po;
	}

	/**
	 * Returns null when no user bean is in the session; the callers above then throw on
	 * getSysUserPO.
	 */
	public static UserBean getSessionUser(ActionContext ac) {
		return (UserBean) ac.getObjValue(SESSION_USER_BEAN);
	}

	//为修改数据补全记录属性
	public DBDYPO setUpdateInfo(ActionContext ac, DBDYPO po) {
		// Only the updater and time columns are set; creation columns are left as they are.
		po.set("UPDATE_BY", getSessionUser(ac).getSysUserPO().getOpNo());
		po.set("UPDATE_TIME", new Timestamp(System.currentTimeMillis()));
		return po;
	}

	/**
	 * 打包附件相关信息生成Map<String,DBDYPO>，"XXXS"、"XXXS_TRUENAME"和"XXXS_TYPE"与前台input中 name值相对应
	 * @param ac
	 * @param fileNameInput
	 * @param fileMap
	 * @param tableName
	 * @return
	 */
	private Map<String, DBDYPO> packageAttachFile(ActionContext ac, String fileNameInput, Map<String, DBDYPO> fileMap, String tableName) {
		// Reads <name>S, <name>S_TRUENAME and <name>S_TYPE. Each item has the form
		// "storedName--FLAG", so "abc.pdf--new" points to tmpfiles/abc.pdf with FLAG "new". A
		// blank <name>S returns null and leaves the map unchanged.
		String fileNameStr = ac.getHttpRequest().getParameter(fileNameInput + "S");
		String trueNameStr = ac.getHttpRequest().getParameter(fileNameInput + "S_TRUENAME");
		String fileType = ac.getHttpRequest().getParameter(fileNameInput + "S_TYPE");
		String path = ac.getHttpRequest().getSession().getServletContext().getRealPath("tmpfiles");
		if (StringUtils.isBlank(fileNameStr)) {
			return null;
		}
		String[] fileNames = fileNameStr.split(",");
		String[] trueNames = trueNameStr.split(",");
		for (int i = 0; i < fileNames.length; i++) {
			if ("".equals(fileNames[i])) {
				continue;
			}
			// The directory part is stripped so the file is always looked up directly inside
			// tmpfiles.
			File file = new File(path, new File(fileNames[i].split("--")[0]).getName());
			DBDYPO attachfile = new DBDYPO();
			attachfile.set("TABLENAME", tableName);
			attachfile.set("ATTACHTYPE", fileType);
			String fileName = new File(fileNames[i].split("--")[0]).getName();
			attachfile.set("FLAG", fileNames[i].split("--")[1]);
			attachfile.set("ATTACHPATH", path + "/" + fileName);
			attachfile.set("TMP_FILE_NAME", fileName);
			attachfile.set("ATTACHNAME", trueNames[i]);
			// The order is the item's position in the raw list, so skipped empty items still use
			// up an index.
			attachfile.set("ATTACHORDER", i);
			attachfile.set("ATTACHSIZE", file.length());
			attachfile.set("UPLOADDATE", new java.sql.Date(System.currentTimeMillis()));
			attachfile.set("CREATEBY", SessionUtil.getOpno(ac));
			attachfile.set("CREATEDATE", new java.sql.Date(System.currentTimeMillis()));
			attachfile.set("NANOTIME", System.nanoTime());
			// Keyed by the raw item, so duplicate items collapse into one entry.
			fileMap.put(fileNames[i], attachfile);
		}
		return fileMap;
	}

	/**
	 * 附件标记：new：前台新上传，暂时保存在tmpFiles中
	 * 		 newdel：前台新上传，在上传后删除
	 * 		old:前台未修改
	 * 		olddel：原有附件，在前台删除
	 * @param ac
	 * @param recId
	 * @param fileMap
	 * @return
	 * @throws Exception
	 */
	private int handleAttachFile(ActionContext ac, String recId, Map<String, DBDYPO> fileMap) throws Exception {
		// An empty map returns success at once; a blank base folder throws before any file is
		// touched.
		if (fileMap == null || fileMap.size() == 0) {
			return CONST_RESULT_SUCCESS;
		}
		int result = 0;
		String confValue = "";
		String basePath = "";
		confValue = "4";
		basePath = BaseConstants.getGlobalValue(confValue);
		if (StringUtils.isBlank(basePath)) {
			throw new Exception("没有配置附件路径");
		}
		String path = basePath;
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		// On a "/" separator a leading "/" is added, then the app code and a yyyyMM folder: base
		// "data/att" becomes "/data/att/<app>/<yyyyMM>/".
		if (File.separator.equals("/")) {
			path = "/" + path;
		}
		if (!path.endsWith("/")) {
			path += ("/" + FrameworkConstant.getAppCode() + "/" + month + "/");
		} else {
			path += (FrameworkConstant.getAppCode() + "/" + month + "/");
		}
		for (Iterator<DBDYPO> iterator = fileMap.values().iterator(); iterator.hasNext(); ) {
			DBDYPO attachfile = iterator.next();
			attachfile.setTableName("TB_ATTACHFILE");
			// A new ATTACH_ID with prefix "TA" and length 22 is set on every entry, but rows are
			// inserted only for "new".
			attachfile.set("ATTACH_ID", genIdString("TA", 22));
			if (!new File(path).exists()) {
				new File(path).mkdirs();
			}
			String flag = attachfile.get("FLAG").toString();
			// "new" files are copied from tmpfiles into the month folder and the temporary copy is
			// deleted; ATTACHPATH is then cut to the part after basePath, e.g.
			// "/<app>/<yyyyMM>/a.pdf".
			if ("new".equals(flag)) {
				attachfile.set("REC_ID", recId);
				File file = new File(attachfile.get("ATTACHPATH").toString());
				String tmpName = path + file.getName();
				File newFile = new File(tmpName);
				attachfile.set("TMP_FILE_NAME", newFile.getName());
				try {
					FileUtils.copyFile(file, newFile);
					file.delete();
				} catch (IOException e) {
					// A copy failure is reported through MessageService and rethrown, stopping the
					// remaining entries.
					MessageService.errString("把文件从临时目录拷贝到正式目录出错", e);
					throw e;
				}
				attachfile.set("ATTACHPATH", tmpName.substring(tmpName.indexOf(basePath) + basePath.length()));
				result = DBDYDao.insert(ac.getConnection(), attachfile);
			}

			// "newdel" uploads were never kept, so only the temporary file is removed; "old" needs
			// nothing.
			if ("newdel".equals(flag)) {
				File file = new File(attachfile.get("ATTACHPATH").toString());
				file.delete();
			} else if ("old".equals(flag)) {
			} else if ("olddel".equals(flag)) {
				// For "olddel" the row is deleted by TMP_FILE_NAME, which packageAttachFile set to
				// the bare file name, and a file of that name in the current month folder is
				// removed if present.
				File file = new File(attachfile.get("ATTACHPATH").toString());
				String tmpName = path + file.getName();
				File newFile = new File(tmpName);
				Object tmpFileNameObj = attachfile.get("TMP_FILE_NAME");
				String tmpFileName = tmpFileNameObj == null ? null : tmpFileNameObj.toString();
				if (StringUtils.isNotBlank(tmpFileName)) {
					result = sqlColumn(ac.getConnection(), "DELETE FROM TB_ATTACHFILE WHERE TMP_FILE_NAME = ?", tmpFileName) == null ? CONST_RESULT_ERROR : CONST_RESULT_SUCCESS;
				}
				if (newFile.exists()) {
					newFile.delete();
				}
			}
		}
		// Returns the status of the last insert or delete done; when only "old" or "newdel"
		// entries are present it stays 0.
		return result;
	}

	/**
	 * 保存附件
	 *
	 * @param ac
	 * @param fileName
	 * @param recId
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public int saveAttachFile(ActionContext ac, String fileName, String recId, String tableName) throws Exception {
		Map<String, DBDYPO> fileMap = new HashMap<String, DBDYPO>();
		// The map is filled in place, so the null return for a blank input still leaves an empty
		// map, and handleAttachFile reports success.
		packageAttachFile(ac, fileName, fileMap, tableName);
		return handleAttachFile(ac, recId, fileMap);
	}

	/***************************图片转base64方法***************************/

	public String convertToBase64(String imgFilePath) throws IOException {
		// The buffer is sized from available(), then encoded as MIME Base64 in lines of 76
		// characters separated by "\n".
		byte[] data = null;
		InputStream in = new FileInputStream(imgFilePath);
		try {
			data = new byte[in.available()];
			in.read(data);
		} finally {
			in.close();
		}
		//进行base64编码.
		Base64.Encoder encoder = Base64.getMimeEncoder(76, "\n".getBytes());
		return encoder.encodeToString(data);
	}

	/**
	 * 参数是否有值
	 */
	public boolean isNotEmpty(Object obj) {
		// Whitespace-only values count as empty here, unlike StringIsNullOrEmpty.
		if (obj == null || StringUtils.isBlank(obj.toString())) {
			return false;
		}
		return true;
	}

	/**
	 * 将request里的所有参数放入ActionContext
	 * @param ac
	 */
	protected void setRequestToActionContext(ActionContext ac) {
		// A parameter with one value is stored as a String; one with several values is stored as
		// the String[] itself.
		Enumeration e = ac.getHttpRequest().getParameterNames();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();

			String[] sarry_paramValues = ac.getHttpRequest().getParameterValues(name);
			if (sarry_paramValues != null) {
				if (1 == sarry_paramValues.length) {
					ac.setStringValue(name, sarry_paramValues[0]);
				} else {
					//多值情况
					ac.setObjValue(name, sarry_paramValues);
				}
			}

		}
	}

	/**
	 * 导出数据项对象
	 */
	protected List<DBDYPO> exportDataList;

}
