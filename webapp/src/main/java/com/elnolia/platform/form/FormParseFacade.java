/*
 * Builds HTML and bracketed column-list markup for template-driven forms. It reads a template row
 * from TB_TPL and its items from TB_TPLITEM, then hands each item to a FormParser subclass chosen
 * by the item's control type. Each render method opens its own connection, looks the template up
 * by name to get its table type, and fetches the item list for one action code through
 * getTplItemList. It then closes the connection in a finally block. getTplItemList caches item
 * lists, so later calls with the same template name and action code skip the database. In the
 * render methods, a failing parser is logged and its item skipped; other failures are logged and
 * whatever was built so far is returned.
 */
package com.elnolia.platform.form;

import com.elnolia.platform.common.StringUtil;
import com.elnolia.platform.common.services.BusinessServices;
import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.frameext.simpledb.DBConn;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.service.MessageService;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Holds only static methods, and the logger is its only field, so no state is shared between calls
 * apart from the item-list cache.
 */
public class FormParseFacade {

    public static Logger logger = LogManager.getLogger(BusinessServices.class);

    /**
     * Returns the TB_TPLITEM rows of one template and action code, ordered by row then column
     * index. They are cached under a key such as 'orderTpl.E', built from tplName and actType
     * only. On a miss it resolves the template id, and returns null after reporting through
     * MessageService when no id is found. When ifNeedAttrValue is true it adds field attributes,
     * looked up through FormParser for tblType, to each row before caching.
     */
    public static List<DBDYPO> getTplItemList(Connection conn, String tblType, String tplName, String actType, boolean ifNeedAttrValue) {
        String key = new StringBuilder().append(tplName).append(".").append(actType).toString();
        // A cache hit returns the stored list directly, so the database, tblType and
        // ifNeedAttrValue are not consulted on that path.
        List<DBDYPO> list = (java.util.List<DBDYPO>) CachedFactory.getCached().get(key);

        if(list==null){
            StringBuilder sql = new StringBuilder();
            // single quotes are doubled so the values stay inside the SQL string literal
            sql.append("SELECT * FROM TB_TPL WHERE TPLNAME='").append(StringUtils.replace(tplName, "'", "''")).append("'");
            // A blank actType drops the ACTTYPE filter, so the template is then matched by name
            // alone.
            if (StringUtils.isNotBlank(actType)) {
                sql.append(" AND ACTTYPE='").append(StringUtils.replace(actType, "'", "''")).append("'");
            }
            // The value fetched here becomes the TPLID filter of the item query below.
            Object tplID = DBDYDao.selectOneFieldValueBySQL(conn, sql.toString());

            // A null or empty id returns before anything is cached, so the next call queries
            // again. Callers that loop over the result then fail inside their outer try and only
            // log.
            if (StringUtil.isNullOrEmpty(tplID)) {
                MessageService.errString("未找到模板ID");
                return null;
            }

            StringBuilder sql2 = new StringBuilder();
            // The ROWIDX,COLIDX ordering is what lets the edit and search renderers open a new
            // table row whenever the row index changes.
            sql2.append("SELECT * FROM TB_TPLITEM WHERE TPLID='").append(tplID.toString()).append("' ORDER BY ROWIDX,COLIDX");
            list = DBDYDao.selectBySQL2List(conn, sql2.toString());

            // Each row is turned into an ItemBean only to look its attributes up; the results are
            // written back into the same row object, and TABLENAME is set to tblType directly. The
            // edit ('E') and search ('S') callers ask for this because they read CONNID,
            // TABLESCHEMA and KEYTYPE from the rows afterwards.
            if (ifNeedAttrValue) {
                for (DBDYPO po : list) {
                    ItemBean item = FormParser.po2Item(po);
                    item.setTblType(tblType);

                    po.set("DEFAULTVALUE", FormParser.getFieldAttribute(item, "DEFAULTVALUE", conn));
                    po.set("CHECKRULE", FormParser.getFieldAttribute(item, "CHECKRULE", conn));
                    po.set("DATASOURCE", FormParser.getFieldAttribute(item, "DATASOURCE", conn));
                    po.set("TABLENAME", tblType);
                    po.set("CONNID", FormParser.getFieldAttribute(item, "CONNID", conn));
                    po.set("TABLESCHEMA", FormParser.getFieldAttribute(item, "TABLESCHEMA", conn));
                    po.set("KEYTYPE", FormParser.getFieldAttribute(item, "KEYTYPE", conn));
                }
            }
            // The list is cached only after the attribute columns are filled in, so a cached list
            // carries them exactly when the first call for that key asked for them.
            CachedFactory.getCached().add(key, list);
        }
        return list;
    }


    /**
     * Renders the edit form for the 'E' action as table rows of controls, followed by hidden
     * inputs carrying the table alias, the primary key field names, the connection id and the
     * schema. The hidden inputs are appended after the finally block, so they appear even when
     * rendering failed partway.
     */
    public static String getEditPageFormString(String tplName) {
        String connId = "";
        String schema = "";
        StringBuilder tableKey = new StringBuilder();
        StringBuilder tableNameHiddenInput = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "E", true);
            int lastRow = -1;
            for (DBDYPO po : list) {
                // connId and schema are overwritten on every item, so the hidden inputs carry the
                // values of the last item; with no items they stay empty.
                connId = (String) po.get("CONNID");
                schema = (String) po.get("TABLESCHEMA");
                if ("P".equals(po.get("KEYTYPE"))) {
                    // Key names collect with a leading comma, e.g. ',ID,CODE', which substring(1)
                    // further down trims to 'ID,CODE'.
                    tableKey.append(",").append(po.get("FLDNAME"));
                }
                ItemBean item = FormParser.po2Item(po);

                // 隐藏域不区分坐标位置
                if ("hidden".equals(item.getCtlType())) {
                    item.setRowidx("0");
                    item.setColidx("0");
                }

                // A non-numeric row index throws here, outside the per-item try, so the outer
                // catch ends the whole loop rather than skipping one item.
                int row = Integer.parseInt(item.getRowidx());
                // Hidden items never start a row, so they land inside whatever row is open, or
                // before the first <tr> if they come first. Example: visible items a and b in row
                // 1 and c in row 2 give <tr>a b</tr><tr>c</tr>.
                if ((lastRow != row) && !"hidden".equals(item.getCtlType())) {
                    if (lastRow != -1) {
                        sb.append("</tr>");
                    }
                    sb.append("<tr>");
                    lastRow = row;
                }

                String type = item.getCtlType();
                // The control type is looked up as a message key whose value is the FormParser
                // subclass name. A new parser instance is created for every item.
                String formParseClassName = MessageService.getMessage(type);
                try {
                    FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                    sb.append(formParse.getEditPageString(item).toString());
                } catch (Exception e) {
                    logger.error(MessageService.getMessage("DB_EC_0001"), e);
                }
            }
            // Closes the last open row; with no visible item no row was opened, so nothing is
            // closed.
            if (lastRow != -1) {
                sb.append("</tr>");
            }
        } catch (Exception e) {
            logger.error(MessageService.getMessage("FORM_EC_0002"), e);
        } finally {
            DBConn.closeConnection(conn);
        }

        // The table name goes out as the alias from DBDYPO.getTableAliasName, while
        // getSearchConditionString writes the raw table type. With a failed template lookup
        // tblType is still empty here.
        tableNameHiddenInput.append("<input type=\"hidden\" name=\"TABLE_NAME\" value=\"").append(DBDYPO.getTableAliasName(tblType)).append("\" />");
        if (StringUtils.isNotBlank(tableKey.toString())) {
            tableNameHiddenInput.append("<input type=\"hidden\" name=\"TABLEKEY\" value=\"").append(tableKey.substring(1)).append("\" />");
        }
        tableNameHiddenInput.append("<input type=\"hidden\" name=\"CONN_ID\" value=\"").append(connId).append("\" />");
        tableNameHiddenInput.append("<input type=\"hidden\" name=\"TABLESCHEMA\" value=\"").append(schema).append("\" />");
        sb.append(tableNameHiddenInput);

        return sb.toString();
    }

    /**
     * Collects each item's edit-page variable string for the 'E' action, the same as the
     * two-argument overload below with modelType 'E'.
     */
    public static String getEditPageFormSettingString(String tplName) {
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "E", true);
            for (DBDYPO po : list) {
                ItemBean item = FormParser.po2Item(po);

                String type = item.getCtlType();
                String formParseClassName = MessageService.getMessage(type);
                // label, table and cell items are skipped before any parser class is loaded, so
                // they add nothing to the result.
                if (!"label".equals(type) && !"table".equals(type)  && !"cell".equals(type)) {
                    try {
                        FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                        sb.append(formParse.getEditPageVarString(item).toString());
                    } catch (Exception e) {
                        logger.error(MessageService.getMessage("FORM_EC_0001"), e);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(MessageService.getMessage("DB_EC_0001"), e);
        } finally {
            DBConn.closeConnection(conn);
        }
        return sb.toString();
    }

    /**
     * Like the one-argument form, except that the caller gives the action code, which also picks
     * the cache entry used by getTplItemList.
     */
    public static String getEditPageFormSettingString(String tplName, String modelType) {
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, modelType, true);
            for (DBDYPO po : list) {
                ItemBean item = FormParser.po2Item(po);

                String type = item.getCtlType();
                String formParseClassName = MessageService.getMessage(type);
                if (!"label".equals(type) && !"table".equals(type) && !"cell".equals(type)) {
                    try {
                        FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                        sb.append(formParse.getEditPageVarString(item).toString());
                    } catch (Exception e) {
                        logger.error(MessageService.getMessage("FORM_EC_0001"), e);
                    }
                }
            }
        } catch (Exception e) {
            logger.error(MessageService.getMessage("DB_EC_0001"), e);
        } finally {
            DBConn.closeConnection(conn);
        }
        return sb.toString();
    }

    /**
     * Builds a column list for the 'L' action from each parser's search-result string, without
     * requesting attributes. The first '{' of the first successful item becomes '[{', and
     * closeColumnArray turns the last '}, ' into '}]'. For example, '{a}, ' and '{b}, ' become
     * '[{a}, {b}]'.
     */
    public static String getSearchListString(String tplName) {
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "L", false);

            int i = 0;
            for (DBDYPO po : list) {
                ItemBean item = FormParser.po2Item(po);
                String type = item.getCtlType();
                String formParseClassName = MessageService.getMessage(type);
                try {
                    FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                    String ss = formParse.getSearchResultString(item).toString();
                    // i counts only successful items, so if the first parser throws, the next
                    // successful one opens the array instead.
                    if (i == 0){
                        sb.append(ss.replaceFirst("\\{", "[{"));
                    } else {
                        sb.append(ss);
                    }
                    i++;
                } catch (Exception e) {
                    logger.error(MessageService.getMessage("FORM_EC_0001"), e);
                }
            }
            // Runs even when no item produced output, and an empty builder stays empty.
            closeColumnArray(sb);
        } catch (Exception e) {
            logger.error(MessageService.getMessage("DB_EC_0001"), e);
        } finally {
            DBConn.closeConnection(conn);
        }
        return sb.toString();
    }

    /**
     * Same column-list build as getSearchListString, for the 'LT' action, which is cached
     * separately from 'L'.
     */
    public static String getSearchListTabString(String tplName) {
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "LT", false);

            int i = 0;
            for (DBDYPO po : list) {
                ItemBean item = FormParser.po2Item(po);
                String type = item.getCtlType();
                String formParseClassName = MessageService.getMessage(type);
                try {
                    FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                    String ss = formParse.getSearchResultString(item).toString();
                    if (i == 0){
                        sb.append(ss.replaceFirst("\\{", "[{"));
                    } else {
                        sb.append(ss);
                    }
                    i++;
                } catch (Exception e) {
                    logger.error(MessageService.getMessage("FORM_EC_0001"), e);
                }
            }
            closeColumnArray(sb);
        } catch (Exception e) {
            logger.error(MessageService.getMessage("DB_EC_0001"), e);
        } finally {
            DBConn.closeConnection(conn);
        }
        return sb.toString();
    }

    /**
     * Same column-list build as getSearchListString, for the 'LM' action.
     */
    public static String getSearchListMainTabString(String tplName) {
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "LM", false);

            int i = 0;
            for (DBDYPO po : list) {
                ItemBean item = FormParser.po2Item(po);
                String type = item.getCtlType();
                String formParseClassName = MessageService.getMessage(type);
                try {
                    FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                    String ss = formParse.getSearchResultString(item).toString();
                    if (i == 0){
                        sb.append(ss.replaceFirst("\\{", "[{"));
                    } else {
                        sb.append(ss);
                    }
                    i++;
                } catch (Exception e) {
                    logger.error(MessageService.getMessage("FORM_EC_0001"), e);
                }
            }
            closeColumnArray(sb);
        } catch (Exception e) {
            logger.error(MessageService.getMessage("DB_EC_0001"), e);
        } finally {
            DBConn.closeConnection(conn);
        }
        return sb.toString();
    }

    // 列数组在最后一列的 "}, " 处闭合（一列、或某项未生成列时也闭合）
    private static void closeColumnArray(StringBuilder sb) {
        // The three characters '}, ' become the two characters '}]', dropping the trailing space;
        // e.g. '[{a}, {b}, ' becomes '[{a}, {b}]'. With no '}, ' anywhere in the builder it is
        // left unchanged.
        int end = sb.lastIndexOf("}, ");
        if (end != -1) {
            sb.replace(end, end + 3, "}]");
        }
    }

    /**
     * Concatenates each item's tab string for the 'B' action without requesting attributes,
     * setting the template's table type on every item first.
     */
    public static String getEditPageTabString(String tplName, String parentId, String tabId) {
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "B", false);

            for (DBDYPO po : list) {
                ItemBean item = FormParser.po2Item(po);
                String type = item.getCtlType();
                item.setTblType(tblType);

                String formParseClassName = MessageService.getMessage(type);
                try {
                    FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                    sb.append(formParse.getTabString(item));
                } catch (Exception e) {
                    logger.error(MessageService.getMessage("FORM_EC_0001"), e);
                }
            }
        } catch (Exception e) {
            logger.error(MessageService.getMessage("DB_EC_0001"), e);
        } finally {
            DBConn.closeConnection(conn);
        }
        return sb.toString();
    }

    /**
     * Same as the three-argument form, but every item also gets a parameter string converted from
     * jsonParam by StringUtil.jsonParam2String. The conversion runs again for each item.
     */
    public static String getEditPageTabString(String tplName, String jsonParam) {
        StringBuilder sb = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "B", false);

            for (DBDYPO po : list) {
                ItemBean item = FormParser.po2Item(po);
                String type = item.getCtlType();
                item.setTblType(tblType);
                item.setParamStr(StringUtil.jsonParam2String(jsonParam));

                String formParseClassName = MessageService.getMessage(type);
                try {
                    FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                    sb.append(formParse.getTabString(item));
                } catch (Exception e) {
                    logger.error(MessageService.getMessage("FORM_EC_0001"), e);
                }
            }
        } catch (Exception e) {
            logger.error(MessageService.getMessage("DB_EC_0001"), e);
        } finally {
            DBConn.closeConnection(conn);
        }
        System.out.println(sb);
        return sb.toString();
    }

    /**
     * Renders the search form for the 'S' action with the same row grouping as the edit form. It
     * then appends hidden inputs for the raw table type, connection id, schema, query flags and
     * primary key names.
     */
    public static String getSearchConditionString(String tplName) {
        StringBuilder tableNameHiddenInput = new StringBuilder();
        String connId = "";
        String schema = "";
        StringBuilder tableKey = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        StringBuilder queryStr = new StringBuilder();
        Connection conn = null;
        DBDYPO tab = null;
        String tblType = "";
        try {
            conn = DBConn.getConnection();
            tab = getTplByTplName(conn, tplName);
            tblType = (String) tab.get("TBLTYPE");
            List<DBDYPO> list = getTplItemList(conn, tblType, tplName, "S", true);
            int lastRow = -1;
            for (DBDYPO po : list) {
                connId = (String) po.get("CONNID");
                schema = (String) po.get("TABLESCHEMA");
                if ("P".equals(po.get("KEYTYPE"))) {
                    tableKey.append(",").append(po.get("FLDNAME"));
                }
                ItemBean item = FormParser.po2Item(po);
                // 隐藏域不区分坐标位置
                if ("hidden".equals(item.getCtlType())) {
                    item.setRowidx("0");
                    item.setColidx("0");
                }

                int row = Integer.parseInt(item.getRowidx());
                if (lastRow != row && !"hidden".equals(item.getCtlType())) {
                    if (lastRow != -1) {
                        sb.append("</tr>");
                    }
                    sb.append("<tr>");
                    lastRow = row;
                }

                String type = item.getCtlType();
                String formParseClassName = MessageService.getMessage(type);
                try {
                    FormParser formParse = (FormParser) Class.forName(formParseClassName).newInstance();
                    sb.append(formParse.getSearchConditionString(item));
                    // Query info from each parser is joined with leading semicolons, e.g. ';a;b',
                    // which substring(1) turns into 'a;b'. A blank result adds nothing.
                    if (StringUtils.isNotBlank(formParse.genQueryInfo(item))) {
                        queryStr.append(";").append(formParse.genQueryInfo(item));
                    }
                } catch (Exception e) {
                    logger.error(MessageService.getMessage("FORM_EC_0002"), e);
                }
            }
            if (lastRow != -1) {
                sb.append("</tr>");
            }
        } catch (Exception e) {
            logger.error(MessageService.getMessage("FORM_EC_0002"), e);
        } finally {
            DBConn.closeConnection(conn);
        }

        // Written after the finally block, so these inputs appear even if the lookup failed, with
        // an empty table type in that case.
        tableNameHiddenInput.append("<input type=\"hidden\" name=\"TABLE_NAME\" value=\"").append(tblType)
                .append("\" />");
        tableNameHiddenInput.append("<input type=\"hidden\" name=\"CONN_ID\" value=\"").append(connId).append("\" />");
        tableNameHiddenInput.append("<input type=\"hidden\" name=\"TABLESCHEMA\" value=\"").append(schema)
                .append("\" />");
        if (StringUtils.isNotBlank(queryStr.toString())) {
            tableNameHiddenInput.append("<input type=\"hidden\" name=\"QUERY_FLAG\" value=\"")
                    .append(queryStr.substring(1)).append("\" />");
        }
        if (StringUtils.isNotBlank(tableKey.toString())) {
            tableNameHiddenInput.append("<input type=\"hidden\" name=\"TABLEKEY\" value=\"")
                    .append(tableKey.substring(1)).append("\" />");
        }
        sb.append(tableNameHiddenInput);

        return sb.toString();
    }
    
    /**
     * Loads the single TB_TPL row for a template name, throwing when none or more than one row
     * matches. It returns null only when the DAO itself returns null, and the render methods then
     * fail on reading TBLTYPE and only log.
     */
    public static DBDYPO getTplByTplName(Connection conn, String tplName) throws Exception {
		DBDYPO[] tab = DBDYDao.selectBySQL(conn, 
				new StringBuilder("SELECT * FROM TB_TPL WHERE TPLNAME='").append(StringUtils.replace(tplName, "'", "''")).append("'").toString());
		if (tab != null) {
			if (tab.length == 1) {
				return tab[0];
			} else if (tab.length == 0) {
				throw new Exception("没有找到模板");
			} else if (tab.length > 1) {
				throw new Exception(new StringBuilder("找到的模板数量大于1条：").append(tplName).toString());
			}
		} 
		return null;
	}
}
