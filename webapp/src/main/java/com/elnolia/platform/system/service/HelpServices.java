/*
 * Serves the help tree over AJAX. init picks a browse or edit page, query turns TS_HELP rows into
 * tree-node JSON, goTo sends one record as flat JSON, and save routes to insert, update or move by
 * the CMD and moveType parameters. Children of one PARENTHELPID are ordered by ORDIDX: insert
 * appends after the current sibling count, and sort closes the gap at a node's old place and opens
 * one at its new place. The po, pid, isAdd and columnTitle fields hold state that one call writes
 * and later steps of the same call read.
 */
package com.elnolia.platform.system.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.CodeNameConvert;
import com.elnolia.platform.common.Constants;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.common.services.BusinessServices;
import com.elnolia.platform.system.help.HelpDao;
import com.xmzy.frameext.business.service.annotate.Service;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.frameext.simpledb.DBOperate;
import com.xmzy.framework.context.ActionContext;

import java.sql.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 服务类
 */
@Service(name = "platform.help", description = "帮助信息服务")
public class HelpServices extends BusinessServices {
    /**
     * Session user taken in save; its operator number is stamped into OPNO on every saved row.
     */
    private UserBean userpo = null;
    /**
     * Chooses the "insert" or "update" action label in the log calls; only insert sets it.
     */
    private boolean isAdd = false;
    /**
     * Each checkAuth call pairs this number with a level: 1 in init, 2 for adding, 4 for update
     * and move, 8 for delete.
     */
    private static final String AUTH_FUNC_NO = "sys.help";

    @Override
    public int init(ActionContext ac) throws Exception {
        // Set before the branch so both the browse and the edit page receive it.
        ac.setObjValue("tabLogo", AUTH_FUNC_NO);

        // CMD=B opens the browse page with no auth check; any other value needs level 1 before the
        // edit page is chosen.
        if ("B".equals(ac.getHttpRequest().getParameter("CMD"))) {
            ac.setStringValue("FORMNAME", "com/elnolia/platform/system/form/help_main_browse.html");
        } else {
            checkAuth(ac, AUTH_FUNC_NO, 1);
            ac.setStringValue("FORMNAME", "com/elnolia/platform/system/form/help_main.html");
        }

        return 1;
    }

    @Override
    public int save(ActionContext ac) throws Exception {
        userpo = (UserBean) ac.getObjValue("SESSION_USER_BEAN");
        HttpServletRequest request = ac.getHttpRequest();
        // The PO is filled from the request, so CMD, HELPID, PARENTHELPID and the
        // FILENAMES/TRUENAMES fields used below come from the submitted form.
        po = new DBDYPO("TS_HELP", "HELPID", request);
        po.set("OPNO", userpo.getSysUserPO().getOpNo());
        po.set("OPTIME", new Date(new java.util.Date().getTime()));
        int result = 0;
        // CMD A inserts and U updates; otherwise a non-empty moveType goes to move, which returns
        // before the logging below. With none of these, result stays 0 and the save is logged and
        // reported as failed.
        if ("A".equals(po.get("CMD"))) {
            result = insert(ac);
        } else if ("U".equals(po.get("CMD"))) {
            result = update(ac);
        } else if (request.getParameter("moveType") != null && !"".equals(request.getParameter("moveType"))) {
            return move(ac);
        }

        // For an add, insert has already put the generated HELPID on the PO, so both paths log the
        // real key.
        pid = po.get("HELPID").toString();
        if (result == 0) {
            setMessage(ac, "保存失败");
            super.log(ac, "W", Constants.SYS_SYSTEM_TYPE, po.getTableName(), pid, isAdd ? "insert" : "update", "保存信息失败!");
            return 0;
        } else {
            super.log(ac, "I", Constants.SYS_SYSTEM_TYPE, po.getTableName(), pid, isAdd ? "insert" : "update", "保存信息成功!");
            // On success the response body is the saved row as one tree-node JSON object.
            String jsonString = this.po2ZTreeString(po);// 转换成json 字符串
            ac.getHttpResponse().getWriter().write(jsonString);
            return CONST_RESULT_AJAX;
        }
    }

    private int insert(ActionContext ac) throws Exception {
        int result = 0;
        // Level 2 is checked before an ID is generated or any row is written.
        checkAuth(ac, AUTH_FUNC_NO, 2);
        isAdd = true;
        String helpId = super.genIdString(Constants.ID_PREFIX_SYS_HELP, Constants.KEY_LENGTH);
        po.set("HELPID", helpId);
        // The new node goes last among its siblings: a parent with three children gives COUNT 3,
        // so ORDIDX is 4.
        String ordidx = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), "SELECT COUNT(1) FROM TS_HELP WHERE PARENTHELPID='" + escapeSql(po.get("PARENTHELPID")) + "'").toString();
        po.set("ORDIDX", Integer.valueOf(ordidx) + 1);
        result = DBDYDao.insert(ac.getConnection(), po);
        // Attachments are linked to the new ID; a missing FILENAMES or TRUENAMES is passed as an
        // empty string.
        saveFile(ac, "TS_HELP", helpId, po.get("FILENAMES") == null ? "" : po.get("FILENAMES").toString(), po.get("TRUENAMES") == null ? "" : po.get("TRUENAMES").toString());
        return result;
    }

    private int update(ActionContext ac) throws Exception {
        checkAuth(ac, AUTH_FUNC_NO, 4);
        int result = DBDYDao.update(ac.getConnection(), po);
        saveFile(ac, "TS_HELP", po.get("HELPID").toString(), po.get("FILENAMES") == null ? "" : po.get("FILENAMES").toString(), po.get("TRUENAMES") == null ? "" : po.get("TRUENAMES").toString());
        return result;
    }

    private int move(ActionContext ac) throws Exception {
        checkAuth(ac, AUTH_FUNC_NO, 4);
        // sort returns 1 whenever it completes and reports errors by throwing, so a normal run
        // ends in the success branch.
        int result = this.sort(ac);
        pid = request.getParameter("selectedid");
        if (result == 0) {
            setMessage(ac, "保存失败");
            super.log(ac, "W", Constants.SYS_SYSTEM_TYPE, po.getTableName(), pid, isAdd ? "insert" : "update", "更新信息排序失败!");
            return 0;
        } else {
            setMessage(ac, "保存成功");
            super.log(ac, "I", Constants.SYS_SYSTEM_TYPE, po.getTableName(), pid, isAdd ? "insert" : "update", "更新信息排序成功!");
            return CONST_RESULT_AJAX;
        }
    }

    /**
     * Moves node selectedid relative to targetid by moveType: "inner" makes it the last child of
     * target, "next" puts it right after target, and "prev" puts it at target's position. Each
     * path shifts sibling ORDIDX values so every parent's children stay numbered without gaps; any
     * other moveType changes nothing and still returns 1.
     */
    public int sort(ActionContext ac) throws Exception {
        HttpServletRequest request = ac.getHttpRequest();
        String moveType = request.getParameter("moveType");
        String targetid = request.getParameter("targetid");
        String targetPid = request.getParameter("targetpid");
        String selectedid = request.getParameter("selectedid");
        String selectedPid = request.getParameter("selectedpid");
        DBDYPO spo = new DBDYPO("TS_HELP", "HELPID");
        // The selected row must exist, since element 0 is read; the PO from the line above is
        // replaced, so the key field is set again for the update.
        spo = DBDYDao.selectBySQL(ac.getConnection(), "SELECT * FROM TS_HELP WHERE HELPID='" + escapeSql(selectedid) + "'")[0];
        spo.setKeyField("HELPID");
        // The old position is kept before any change, because the gap-closing step needs it.
        String selectedOrdidx = spo.get("ORDIDX").toString();
        if ("inner".equals(moveType)) {
            String sql = "SELECT MAX(ORDIDX) FROM TS_HELP WHERE PARENTHELPID='" + escapeSql(targetid) + "'";
            Object obj = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql);
            // A target with no children gives a null MAX, treated as 0, so the moved node gets
            // ORDIDX 1.
            if (obj == null) {
                obj = "0";
            }
            spo.set("ORDIDX", Integer.valueOf(obj.toString()) + 1);
            spo.set("PARENTHELPID", targetid);

            DBDYDao.update(ac.getConnection(), spo);
            // The gap is closed after the update. If target is the old parent itself, this still
            // works: with children 1..4, moving 2 gives it 5, then 3, 4 and 5 drop to 2, 3 and 4.
            updateOldSiblingOrder(ac, selectedPid, selectedOrdidx);
        } else if ("next".equals(moveType)) {
            // The old gap is closed first, so the target's ORDIDX read next already reflects it.
            // Example with siblings A..E at 1..5, moving B after D: C, D and E drop to 2, 3 and 4,
            // D reads 3, rows at 4 and above move to 5, and B takes 4.
            updateOldSiblingOrder(ac, selectedPid, selectedOrdidx);
            String sql = "SELECT ORDIDX FROM TS_HELP WHERE HELPID='" + escapeSql(targetid) + "'";
            Object targetOrdidx = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql);
            updateNewSiblingOrder(ac, targetPid, Integer.valueOf(targetOrdidx.toString()) + 1 + "");
            spo.set("ORDIDX", Integer.valueOf(targetOrdidx.toString()) + 1);
            spo.set("PARENTHELPID", targetPid);

            DBDYDao.update(ac.getConnection(), spo);
        } else if ("prev".equals(moveType)) {
            updateOldSiblingOrder(ac, selectedPid, selectedOrdidx);
            String sql = "SELECT ORDIDX FROM TS_HELP WHERE HELPID='" + escapeSql(targetid) + "'";
            Object targetOrdidx = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql);
            // The node takes target's index, and target with all later siblings moves up by one;
            // the moved row may be shifted here too, but the update below overwrites its ORDIDX.
            updateNewSiblingOrder(ac, targetPid, targetOrdidx.toString());
            spo.set("ORDIDX", Integer.valueOf(targetOrdidx.toString()));
            spo.set("PARENTHELPID", targetPid);
            DBDYDao.update(ac.getConnection(), spo);
        }
        return 1;
    }

    /**
     * 更新老节点所在组内其他节点排序序号
     *
     * @param ac
     * @param oldParent
     *            老节点的父节点
     * @param oldOrdidx
     *            节点的序号
     * @return int int
     */
    private int updateOldSiblingOrder(ActionContext ac, String oldParent, String oldOrdidx) {
        // The ordinal is compared unquoted, so oldOrdidx must be a number string; every sibling
        // after the vacated slot moves down by one.
        String updateSql = "UPDATE TS_HELP SET ORDIDX=ORDIDX-1 WHERE PARENTHELPID='" + escapeSql(oldParent) + "' AND ORDIDX>" + oldOrdidx;
        int result = DBOperate.execute(ac.getConnection(), updateSql);
        return result;
    }

    /**
     * 更新新节点所在组内其他节点排序序号
     *
     * @param ac
     * @param newParent
     *            新节点的父节点
     * @param newOrdidx
     *            节点序号
     * @return int int
     */
    private int updateNewSiblingOrder(ActionContext ac, String newParent, String newOrdidx) {
        // Using >= shifts the row that holds newOrdidx as well, which frees that slot for the
        // moved node.
        String updateSql = "UPDATE TS_HELP SET ORDIDX=ORDIDX+1 WHERE PARENTHELPID='" + escapeSql(newParent) + "' AND ORDIDX>=" + newOrdidx;
        int result = DBOperate.execute(ac.getConnection(), updateSql);
        return result;
    }

    /**
     * 转义SQL字符串中的单引号
     *
     * @param value
     *            原值
     * @return String 转义后的值, 原值为null时返回null
     */
    private static String escapeSql(Object value) {
        // Doubling single quotes keeps the value inside a quoted SQL literal; null stays null,
        // which string concatenation in the callers turns into the text null.
        return value == null ? null : value.toString().replace("'", "''");
    }

    /**
     * Starts as the default title; goTo may replace it with a column name, while the tree root
     * only checks it for null.
     */
    private String columnTitle = "系统信息";

    public String getColumnTitle() {
        return columnTitle;
    }

    @Override
    public int query(ActionContext ac) throws Exception {
        String treeType = ac.getHttpRequest().getParameter("TREETYPE");
        // The list SQL comes from HelpDao, using COLUMNTYPE and PUB; TREETYPE=pop builds the
        // picker tree whose clicks call setHelpinfo, and any other value builds the main tree
        // calling getHelpinfo.
        List<DBDYPO> list = DBDYDao.selectBySQL2List(ac.getConnection(), HelpDao.getQuerySql(ac));
        String jsonString = "";
        if ("pop".equals(treeType)) {
            jsonString = this.list2ZTreeStringWithPopTree(list).toString();
        } else {
            jsonString = this.list2ZTreeString(list).toString();// 转换成json 字符串
        }
        ac.getHttpResponse().getWriter().write(jsonString);
        return CONST_RESULT_AJAX;
    }

    @Override
    public int delete(ActionContext ac) throws Exception {
        checkAuth(ac, AUTH_FUNC_NO, 8);
        String key = ac.getHttpRequest().getParameter("HELPID");
        String[] keys = null;
        if (key != null) {
            // HELPID may carry several comma-separated IDs; empty pieces, such as from a trailing
            // comma, are skipped.
            keys = key.split(",");
        }
        if (keys != null) {
            for (String k : keys) {
                if (!"".equals(k)) {
                    po = new DBDYPO("TS_HELP", "HELPID");
                    po.set("HELPID", k);
                    String sql = "SELECT COUNT(*) FROM TS_HELP WHERE PARENTHELPID='" + escapeSql(k) + "'";
                    Object obj = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), sql);
                    // A node with children ends the whole request; IDs earlier in the list are
                    // already deleted, and the message names the blocking title.
                    if (obj != null && Integer.valueOf(obj.toString()) > 0) {
                        DBDYPO p = DBDYDao.selectByID(ac.getConnection(), po)[0];
                        setMessage(ac, "信息<" + p.get("TITLE") + ">已经存在子信息，不能删除");

                        return CONST_RESULT_AJAX;
                    }
                    int result = DBDYDao.delete(ac.getConnection(), po);
                    // When zero rows are deleted, the message uses the title if the row can still
                    // be read, otherwise the raw ID.
                    if (result == 0) {
                        DBDYPO[] p = DBDYDao.selectByID(ac.getConnection(), po);
                        if (p != null && p.length > 0) {
                            setMessage(ac, "删除信息<" + p[0].get("TITLE") + ">出错，请稍候再试");
                        } else {
                            setMessage(ac, "删除信息<" + k + ">出错，请稍候再试");
                        }
                        super.log(ac, "W", Constants.SYS_SYSTEM_TYPE, po.getTableName(), k, "delete", "删除信息失败!");
                        return 0;
                    }
                    // Attachment records are removed only after the row delete succeeds.
                    delAttachInfo(ac, po.getTableName(), po.get("HELPID").toString());
                    super.log(ac, "I", Constants.SYS_SYSTEM_TYPE, po.getTableName(), k, "delete", "删除信息成功!");
                }

            }
        }
        setMessage(ac, "删除成功");
        return CONST_RESULT_AJAX;
    }

    @Override
    public int goTo(ActionContext ac) throws Exception {
        String key = ac.getHttpRequest().getParameter("HELPID");
        DBDYPO po = new DBDYPO("TS_HELP", "HELPID", ac.getHttpRequest());
        // A non-empty HELPID loads the record for editing with CMD U; otherwise a form built from
        // the request is returned with CMD A after a level-2 check.
        if (key != null && !"".equals(key)) {
            String authType = ac.getStringValue("RESOURCE_AUTH");
            if ("read".equals(authType)) {
            }
            po = DBDYDao.selectByID(ac.getConnection(), po)[0];
            // A top-level row has no parent row, so this lookup returns null and the column name,
            // or the current columnTitle, is shown as the parent instead.
            Object parentName = DBDYDao.selectOneFieldValueBySQL(ac.getConnection(), "SELECT TITLE FROM TS_HELP WHERE HELPID='" + escapeSql(po.get("PARENTHELPID")) + "'");
            if (parentName == null) {
                if(po.get("COLUMNTYPE")!=null){
                    columnTitle = CodeNameConvert.getName("USERCODE", "COLUMNTYPE", po.get("COLUMNTYPE").toString());
                }
                parentName = columnTitle;
            }
            po.set("PARENTTITLE", parentName);
            po.setCmd("U");
        } else {
            checkAuth(ac, AUTH_FUNC_NO, 2);
            po.setCmd("A");
        }
        ac.setObjValue("HELP_BEAN", po);
        String jsonString = this.po2JsonString(po);// 转换成json 字符串
        ac.getHttpResponse().getWriter().write(jsonString);
        return CONST_RESULT_AJAX;
    }

    @Override
    public int insertExportData(ActionContext ac) throws Exception {
        return 1;
    }

    /**
     * po 转换成json
     *
     * @param po
     *            DBDYPO
     * @return String json字符串
     */
    private String po2JsonString(DBDYPO po) {
        // Field names pass through a HashSet to drop duplicates, so the key order follows the set,
        // not the PO; null values become empty strings.
        Set<Object> fieldSet = new HashSet<Object>();
        for (Object fieldName : po.getFieldList()) {
            fieldSet.add(fieldName);
        }
        JSONObject jsonObject = new JSONObject();
        String value;
        for (Object fieldName : fieldSet) {
            value = po.get(fieldName.toString()) == null ? "" : po.get(fieldName.toString()).toString();
            jsonObject.put(fieldName.toString(), value);
        }
        jsonObject.put("result", "操作成功");
        return jsonObject.toString();
    }

    /**
     * po2ZTreeString(单个节点转换)
     *
     * @param po
     *            DBDYPO
     * @return String 树节点的json字符串
     */
    private String po2ZTreeString(DBDYPO po) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", po.get("HELPID"));
        jsonObject.put("pId", po.get("PARENTHELPID"));
        // The label adds the ID in parentheses: title Login with ID 12 shows as Login(12).
        jsonObject.put("name", po.get("TITLE")+"("+po.get("HELPID")+")");

        jsonObject.put("myurl", "HttpChannel?action=GOTO_ACTION&BUSINESS_TYPE=platform.help&HELPID=" + po.get("HELPID"));
        jsonObject.put("click", "getMenuObject('" + po.get("HELPID") + "')");
        // ISGROUP "1" marks a node that can hold children; ISGROUP must be non-null here.
        jsonObject.put("isParent", po.get("ISGROUP").equals("1"));
        jsonObject.put("result", "操作成功");
        return jsonObject.toString();
    }

    /**
     * 设置父节点
     *
     * @param pObj
     *            JsonObject
     */
    private void setParentObj(JSONObject pObj) {
        // Root node with id "0" and pId "-1"; its name is the fixed help-centre title whenever
        // columnTitle is not null, and empty otherwise.
        pObj.put("id", "0");
        pObj.put("pId", "-1");
        pObj.put("name", columnTitle == null ? "" : "帮助中心");
        pObj.put("isParent", "true");
    }

    /**
     * 设置子节点
     *
     * @param jsonObject
     *            Json Object
     * @param po
     *            DBDYPO
     */
    private void setClildObj(JSONObject jsonObject, DBDYPO po) {
        // Unlike po2ZTreeString, the label is the bare title and no click or result is set; each
        // list builder adds its own click.
        jsonObject.put("id", po.get("HELPID"));
        jsonObject.put("pId", po.get("PARENTHELPID"));
        jsonObject.put("name", po.get("TITLE"));
        jsonObject.put("myurl", "HttpChannel?action=GOTO_ACTION&BUSINESS_TYPE=platform.help&HELPID=" + po.get("HELPID"));
        jsonObject.put("isParent", po.get("ISGROUP").equals("1"));
    }

    /**
     * 根据获得树的json字符串
     *
     * @param list
     *            所有节点的列表
     * @return String 需要的json字符串
     */
    private String list2ZTreeString(List<DBDYPO> list) {
        JSONArray jsonArray = new JSONArray();
        JSONObject pObj = new JSONObject();
        this.setParentObj(pObj);
        jsonArray.add(pObj);
        // A null list still yields the root node alone.
        if (list == null) {
            return jsonArray.toString();
        }
        for (DBDYPO po : list) {
            JSONObject jsonObject = new JSONObject();
            this.setClildObj(jsonObject, po);
            jsonObject.put("click", "getHelpinfo('" + po.get("HELPID") + "')");
            jsonArray.add(jsonObject);
        }

        return jsonArray.toString();
    }

    /**
     * 根据获得树的json字符串
     *
     * @param list
     *            所有节点的列表
     * @return String 需要的json字符串
     */
    private String list2ZTreeStringWithPopTree(List<DBDYPO> list) {
        JSONArray jsonArray = new JSONArray();
        JSONObject pObj = new JSONObject();
        this.setParentObj(pObj);
        pObj.put("click", "setHelpinfo('0','" + (columnTitle == null ? "" : "帮助中心") + "')");
        jsonArray.add(pObj);
        if (list == null) {
            return jsonArray.toString();
        }
        for (DBDYPO po : list) {
            JSONObject jsonObject = new JSONObject();
            this.setClildObj(jsonObject, po);
            // The title is JavaScript-escaped and then HTML-escaped before it goes into the quoted
            // second argument; the ID goes in as is.
            jsonObject.put("click", "setHelpinfo('" + po.get("HELPID") + "','" + StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript((String) po.get("TITLE"))) + "')");
            jsonArray.add(jsonObject);
        }

        return jsonArray.toString();
    }

    /**
     * 根据表名和主健获取附件
     *
     * @param ac
     *            ActionContext
     * @return int int
     * @throws Exception
     */
    public int getAttached(ActionContext ac) throws Exception {
        String tableName = ac.getHttpRequest().getParameter("TABLENAME");
        String fid = ac.getHttpRequest().getParameter("FID");
        // Attachment rows are joined on ATTANO to the TS_ATTACH entries for the given table name
        // and record ID.
        List<DBDYPO> list = DBDYDao.selectBySQL2List(ac.getConnection(), "SELECT TD.* FROM TS_ATTACH TA,TS_ATTACHED TD WHERE TA.ATTANO=TD.ATTANO AND TA.FTABLENAME='" + escapeSql(tableName) + "' AND TA.FID='" + escapeSql(fid) + "'");
        String jsonString = this.list2ZTreeStringWithAttached(list);// 转换成json 字符串
        ac.getHttpResponse().getWriter().print(jsonString);
        return CONST_RESULT_AJAX;
    }

    /**
     * 附件列表转换成树的json字符串
     *
     * @param list
     *            附件列表
     * @return String 需要的json字符串
     */
    private String list2ZTreeStringWithAttached(List<DBDYPO> list) {
        JSONArray jsonArray = new JSONArray();
        if (list == null) {
            return jsonArray.toString();
        }
        for (DBDYPO po : list) {
            JSONObject jsonObject = new JSONObject();
            // Each attachment becomes a leaf under pId "0" with PATH as its id; a click calls
            // downloadFile with its ATTANO.
            jsonObject.put("id", po.get("PATH"));
            jsonObject.put("pId", "0");
            jsonObject.put("name", po.get("ATTANAME"));
            jsonObject.put("click", "downloadFile('" + po.get("ATTANO") + "')");
            jsonObject.put("isParent", false);
            jsonObject.put("icon", "/e9common/jquery/ztree/css/zTreeStyle/img/diy/cog.png");
            jsonArray.add(jsonObject);
        }

        return jsonArray.toString();

    }

}
