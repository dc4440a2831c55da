package com.elnolia.platform.common.dao;

import com.elnolia.platform.common.GenID;
import com.elnolia.platform.common.bean.UserBean;
import com.elnolia.platform.util.SsoUtil;
import com.xmzy.frameext.simpledb.DBDYPO;
import com.xmzy.framework.context.ActionContext;

import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Every condition helper returns either "" or a fragment that starts with " AND ", so the caller's
 * SQL must already end in a condition that can take AND.
 */
public abstract class BaseDao {
	
    public abstract String genQuerySql(ActionContext ac);

    /**
     * 拼装相等类型查询条件
     * <pre>
     * String sql = " SELECT * FROM TabName WHERE ";
     * sql += getEqCondition(ac, "id");
     * sql += getEqCondition(ac, "zzbm");
     * </pre>
     * @param fieldName 字段名，与{@link HttpServletRequest}中的{@link javax.servlet.ServletRequest#getParameter(String)}值一致
     * @return 相等类型条件sql语句
     */
    protected String getEqCondition(ActionContext ac,String fieldName){
        // Defaults to String, so the value is always quoted.
        return getEqCondition(ac,fieldName,String.class);
    }

    /**
     * 拼装相等类型查询条件
     * @param cls class对象，如{@link String},{@link Double},{@link java.util.Date}等
     * @see #getEqCondition(ActionContext, String)
     */
    protected String getEqCondition(ActionContext ac,String fieldName,Class cls){
        return getCollateSql(ac, fieldName, cls, "=");
    }
    
    
    /**
     * 拼装模糊匹配类型查询条件
     * @see #getEqCondition(ActionContext, String)
     */
    protected String getLikeCondition(ActionContext ac,String fieldName){
        String vl = ac.getHttpRequest().getParameter(fieldName);
        if (StringUtils.isNotBlank(vl)) {
            // Example: fieldName "name" with value "o'k" gives " AND NAME LIKE '%o''k%'". A blank
            // value adds nothing.
            return " AND " + fieldName.toUpperCase() + " LIKE '%" + vl.replace("'", "''") + "%'";
        }
        return "";
    }

    /**
     * 拼装大于类型查询条件
     * @param cls class对象，如{@link String},{@link Double},{@link java.util.Date}等
     * @see #getEqCondition(ActionContext, String)
     */
    protected String getGtCondition(ActionContext ac,String fieldName,Class cls){
        return getCollateSql(ac, fieldName, cls, ">");
    }

    /**
     * 拼装大于等于类型查询条件
     * @param cls class对象，如{@link String},{@link Double},{@link java.util.Date}等
     * @see #getEqCondition(ActionContext, String)
     */
    protected String getGeCondition(ActionContext ac,String fieldName,Class cls){
        return getCollateSql(ac, fieldName, cls, ">=");
    }

    /**
     * 拼装小于类型查询条件
     * @param cls class对象，如{@link String},{@link Double},{@link java.util.Date}等
     * @see #getEqCondition(ActionContext, String)
     */
    protected String getLtCondition(ActionContext ac,String fieldName,Class cls){
        return getCollateSql(ac, fieldName, cls, "<");
    }

    /**
     * 拼装小于等于类型查询条件
     * @param cls class对象，如{@link String},{@link Double},{@link java.util.Date}等
     * @see #getEqCondition(ActionContext, String)
     */
    protected String getLeCondition(ActionContext ac,String fieldName,Class cls){
        return getCollateSql(ac, fieldName, cls, "<=");
    }

    /**
     * 拼装查询条件
     */
    private String getCollateSql(ActionContext ac, String fieldName, Class cls, String operator) {
    	String vl = ac.getHttpRequest().getParameter(fieldName);
        if(StringUtils.isNotBlank(vl)){
            //时间类型
            if(cls.isInstance(new Date()) || cls.isInstance(new String())){
                return " AND "+fieldName.toUpperCase() + operator + "  '" + vl.replace("'", "''") +"'";
            }else {
                // 非数字的值按字符串常量处理，避免直接拼入sql
                String value = vl.matches("-?\\d+(\\.\\d+)?") ? vl : "'" + vl.replace("'", "''") + "'";
                return " AND "+fieldName.toUpperCase() + operator + value;
            }
        }
        return "";
    }
    
    /**
     * 生成字符串ID
     * @param prefix ID的前缀<br>
     * 			 如不填前缀,默认前缀"P"
     * @param len 需要生成的字符串ID的长度
     * @return 字符串ID
     */
    public String genIdString(String prefix, int len) {
    	if(prefix==null||"".equals(prefix)){
    		prefix = "P";
    	}
        
        // Example: prefix "AB" with len 10 asks GenID for 8 characters. A len at or below the
        // prefix length asks for zero or fewer.
        return prefix + GenID.gen(len - prefix.length());
    }
    
    /**
     * 设置新增记录的企业、创建人和创建时间
     * @return DBDYPO
     */
    public DBDYPO setAddInfo(ActionContext ac, DBDYPO po){
    	// Throws NullPointerException when the context holds no SESSION_USER_BEAN.
    	po.set("ENT_ID", getSessionUser(ac).getSysUserPO().getOrgCode());
    	po.set("CREATE_BY", getSessionUser(ac).getSysUserPO().getOpNo());
    	// Both CREATE_BY and CREATEBY, and both time columns, are set so tables using either
    	// column naming get values.
    	po.set("CREATEBY", getSessionUser(ac).getSysUserPO().getOpNo());
    	
    	po.set("CREATE_TIME", new Timestamp(System.currentTimeMillis()));
    	po.set("CREATEDATE", new Timestamp(System.currentTimeMillis()));
    	return po;
    }
    
    /**
     * 设置更新记录的企业、更新人和更新时间
     * @return DBDYPO
     */
    public DBDYPO setUpdateInfo(ActionContext ac, DBDYPO po){
    	// ENT_ID comes from the SSO attribute here, but from the session user's orgCode in
    	// setAddInfo.
    	po.set("ENT_ID", SsoUtil.getSsoAttribute(ac, "ORGCODE"));
    	po.set("UPDATE_BY", getSessionUser(ac).getSysUserPO().getOpNo());
    	po.set("UPDATE_TIME", new Timestamp(System.currentTimeMillis()));
    	return po;
    }
    
    /**
     * @param ac
     * @param field 排序字段
     * @param sorder 排序顺序
     * @return
     */
    public static String order(ActionContext ac, String field, String sorder) {
		HttpServletRequest request = ac.getHttpRequest();
		String orderColumn = request.getParameter("sidx");
		String sord = request.getParameter("sord");
		// 请求中的排序字段和方向直接拼入sql，只接受合法列名和ASC/DESC
		if(orderColumn != null && !orderColumn.matches("[A-Za-z0-9_.]+")){
			orderColumn = null;
		}
		if(!"ASC".equalsIgnoreCase(sord) && !"DESC".equalsIgnoreCase(sord)){
			// A missing or other direction becomes "", leaving the database's default direction.
			sord = "";
		}
		StringBuffer sql = new StringBuffer("");
		if(orderColumn != null && !"".equals(orderColumn)){
			sql.append(" ORDER BY ").append(orderColumn).append(" ").append(sord);
		}else if(field != null && !"".equals(field)){
			// field and sorder come from the calling code, not the request, and are appended as
			// given.
			sql.append(" ORDER BY ").append(field).append(" ").append(sorder);
		}
		return sql.toString();
	}
    
    /**
     * 得到登入用户
     * 
     * @param ac
     * @return UserBean
     */
    public static UserBean getSessionUser(ActionContext ac) {
    	// Returns null when no user bean is in the context. The cast fails if a different type is
    	// stored under this key.
    	return (UserBean) ac.getObjValue("SESSION_USER_BEAN");
    }
}
