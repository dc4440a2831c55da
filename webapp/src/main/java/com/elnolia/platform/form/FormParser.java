/*
 * Builds HTML and script fragments for form fields described by an ItemBean, which po2Item fills
 * from a field-layout row. Subclasses supply five outputs per control type: a search condition, a
 * search-result grid column, an edit-page control, an edit-page var binding and a query-info
 * string. The shared helpers give them id, name, class, readonly, value and extra attributes, all
 * keyed as tableAlias.fieldCode. Static helpers look up a field's TB_FIELD attributes over a
 * caller-owned Connection and read coded option lists from the SYSCODE cache.
 */
package com.elnolia.platform.form;

import com.elnolia.platform.common.CodeNameConvert;
import com.xmzy.frameext.simpledb.DBDYDao;
import com.xmzy.frameext.simpledb.DBDYPO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public abstract class FormParser {
	
	/**
	 * Full-width colon placed after caption text in label cells.
	 */
	public static final String COLON = "：";
	
	public static final String TD_START = "<td>";
	
	public static final String TD_ALIGN_RIGHT_START = "<td align=\"right\" >";
	
	public static final String TD_ALIGN_LEFT_START = "<td align=\"left\" >";
	
	/**
	 * Ends with CRLF so each emitted cell sits on its own line.
	 */
	public static final String TD_END ="</td>\r\n";
	
	public static final String EDIT_BUTTON_CLASS = "innerselect";

	/**
	 * A parser may return null for an output its control does not produce, as HiddenParser,
	 * LabelParser and RadioParser do.
	 */
	public abstract StringBuilder getSearchConditionString(ItemBean itemBean);

	public abstract StringBuilder getSearchResultString(ItemBean itemBean);

	public abstract StringBuilder getEditPageString(ItemBean itemBean);
	
	public abstract StringBuilder getEditPageVarString(ItemBean itemBean);
	
	public abstract String genQueryInfo(ItemBean itemBean);
	
	/**
	 * The field caption is both the label attribute and the link text; only the href changes
	 * between the two branches below.
	 */
	public String getTabString(ItemBean itemBean) {
		StringBuilder str = new StringBuilder();
		str.append("<li ")
		.append("label=\"").append(itemBean.getFieldName()).append("\"")
		.append(">")
		.append("<a ");
		// With no paramStr, "|and|" in cssStyle becomes "&" and a CONN_ID placeholder is appended:
		// "a.do?x=1|and|y=2" gives "a.do?x=1&y=2&CONN_ID=#{CONN_ID}". A blank cssStyle gives an
		// empty href.
		if(StringUtils.isBlank(itemBean.getParamStr())){
			str.append("href='")
			.append(StringUtils.isBlank(itemBean.getCssStyle())?"":(itemBean.getCssStyle().replaceAll("\\|and\\|", "&")+"&CONN_ID=#{CONN_ID}"))
			.append("'");
		}else{
			// With paramStr set, it is appended in place of the CONN_ID suffix; a blank cssStyle
			// leaves the href as paramStr alone.
			str.append("href='")
			.append(StringUtils.isBlank(itemBean.getCssStyle())?"":(itemBean.getCssStyle().replaceAll("\\|and\\|", "&")))
			.append(itemBean.getParamStr())
			.append("'");
		}
		str.append(">")
		.append("")
		.append(itemBean.getFieldName())
		.append("")
		.append("</a></li>\r\n");
		return str.toString();
	}
	
	
	public static ItemBean po2Item(DBDYPO po){
		ItemBean item = new ItemBean();
		item.setFieldCode((String)po.get("FLDNAME"));
		item.setFieldName((String)po.get("FLDCAPTION"));
		// ROWIDX, ROWSPAN, COLIDX, COLSPAN and ALLOWMANUAL are read with toString(), so the row
		// must hold non-null values for them; the other columns may be null.
		item.setRowidx(po.get("ROWIDX").toString());
		item.setRowSpan(po.get("ROWSPAN").toString());
		item.setColidx(po.get("COLIDX").toString());
		item.setColSpan(po.get("COLSPAN").toString());
		item.setCtlType((String)po.get("CTLTYPE"));
		item.setCtrlProp((String)po.get("CTLPROP"));
		item.setAllowManual(po.get("ALLOWMANUAL").toString());
		item.setCssStyle((String)po.get("CSSSTYLE"));
		item.setTblType((String)po.get("TABLENAME"));
		item.setDefaultValue((String)po.get("DEFAULTVALUE"));
		item.setDataSource((String)po.get("DATASOURCE"));
		item.setCheckRule((String)po.get("CHECKRULE"));
		item.setSqlDataSource((String)po.get("SQLDATASOURCE"));
		item.setOtherProperty((String)po.get("OTHERPROPERTY"));
		item.setIsValidate((String)po.get("ISVALIDATE"));
		return item;
	}
	
	
	/**
	 * Opens the cell only; the caller appends the control and the closing tag, as RadioParser
	 * does.
	 */
	public static StringBuilder getEditPageTd(ItemBean itemBean){
		StringBuilder sb = new StringBuilder();
		return sb.append("<td align=\"left\" colspan=\"").append(itemBean.getColSpan()).append("\" rowspan=\"").append(itemBean.getRowSpan()).append("\">");
	}
	
	/**
	 * 获取字段的DATASOURCE
	 */
	public static Object getDataSourceName(ItemBean itemBean, Connection conn){
		// Single quotes in the table type and field code are doubled by escapeSql before they go
		// into the literals.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DATASOURCE FROM TB_FIELD WHERE TBLTYPE='")
		.append(escapeSql(itemBean.getTblType()))
		.append("' AND FLDNAME='")
		.append(escapeSql(itemBean.getFieldCode()))
		.append("'");
		return DBDYDao.selectOneFieldValueBySQL(conn, sql.toString());
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	
	/**
	 * attrName is placed as the selected column name; a null result becomes "" so callers can
	 * print it directly.
	 */
	public static Object getFieldAttribute(ItemBean itemBean, String attrName, Connection conn){
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(attrName)
		.append(" FROM TB_FIELD WHERE TBLTYPE='")
		.append(escapeSql(itemBean.getTblType()))
		.append("' AND FLDNAME='")
		.append(escapeSql(itemBean.getFieldCode()))
		.append("'");
		Object obj = DBDYDao.selectOneFieldValueBySQL(conn, sql.toString());
		return obj==null?"":obj;
	}
	
	@SuppressWarnings("unchecked")
	public static List<DBDYPO> getDataSource(ItemBean item) {
		List<DBDYPO> poList = new ArrayList<DBDYPO>();
		Object dataSourceName = item.getDataSource();
		// No data-source code means no options: an empty list is returned without touching the
		// cache.
		if (dataSourceName == null || StringUtils.isBlank(dataSourceName.toString())){
			return poList;
		}
		
		// The cache entry for SYSCODE plus the data-source code must hold a map under
		// CACHED_VALUE.
		Map<String, DBDYPO> map = (Map<String, DBDYPO>) CodeNameConvert.getCachedData(
				"SYSCODE", dataSourceName.toString()).get("CACHED_VALUE");
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Keeps keys that start with "SYSCODE." plus the code, e.g. "SYSCODE.SEX…" for code
			// SEX, and then only CODE2NAME entries; output order follows the map's key order.
			if (key.indexOf(new StringBuilder("SYSCODE.")
					.append(dataSourceName.toString()).toString()) != 0){
				continue;
			}
			DBDYPO po = map.get(key);
			if (!"CODE2NAME".equals(po.get("CACHED_TYPE"))){
				continue;
			}
			poList.add(po);
		}
		return poList;
	}
	
	/**
	 * Emits a var element such as name="alias.FIELD" value="TB_USER_BEAN.get('FIELD')", with the
	 * caption echoed in a trailing HTML comment.
	 */
	public StringBuilder  commonEditPageVarString(ItemBean itemBean) {
		StringBuilder sb = new StringBuilder();
		Object validate =itemBean.getCheckRule();
		StringBuilder validateStr =new StringBuilder();
		// The validate attribute appears only when checkRule is non-blank and isValidate is not
		// "0"; a null isValidate still validates.
		if (validate != null && StringUtils.isNotBlank(validate.toString()) && !"0".equals(itemBean.getIsValidate())) {
			validateStr.append("validate=\"").append(validate).append("\"");
		}
		
		sb.append("<var name=\"").append(DBDYPO.getTableAliasName(itemBean.getTblType())).append(".")
		.append(itemBean.getFieldCode());
		// For a dotted table type only the part after the first dot names the bean: "sys.tb_user"
		// gives "TB_USER_BEAN". tblType must be non-null.
		if (itemBean.getTblType().indexOf('.') > -1) {
			sb.append("\" value=\"")
					.append(itemBean.getTblType().toUpperCase().substring(itemBean.getTblType().indexOf('.') + 1))
					.append("_BEAN.get('").append(itemBean.getFieldCode());
		} else {
			sb.append("\" value=\"").append(itemBean.getTblType().toUpperCase())
					.append("_BEAN.get('").append(itemBean.getFieldCode());
		}
		sb.append("')\" ").append(validateStr).append("/><!-- ")
		.append(itemBean.getFieldName()).append(" -->\r\n");
		return sb;
	}
	
	public StringBuilder genIdString(ItemBean itemBean){
		StringBuilder str = new StringBuilder();
		str.append("id=\"").append(DBDYPO.getTableAliasName(itemBean.getTblType())).append(".").append(itemBean.getFieldCode()).append("\" ");
		return str;
	}
	
	public StringBuilder genNameString(ItemBean itemBean){
		StringBuilder str = new StringBuilder();
		str.append("name=\"").append(DBDYPO.getTableAliasName(itemBean.getTblType())).append(".").append(itemBean.getFieldCode()).append("\" ");
		return str;
	}
	
	public StringBuilder getStartDateNameString(ItemBean itemBean) {
		StringBuilder str = new StringBuilder();
		str.append("name=\"").append(DBDYPO.getTableAliasName(itemBean.getTblType())).append(".").append(itemBean.getFieldCode()).append("_START\" ");
		return str;
	}
	
	public StringBuilder getEndDateNameString(ItemBean itemBean) {
		StringBuilder str = new StringBuilder();
		str.append("name=\"").append(DBDYPO.getTableAliasName(itemBean.getTblType())).append(".").append(itemBean.getFieldCode()).append("_END\" ");
		return str;
	}
	
	public StringBuilder genClassString(ItemBean itemBean){
		StringBuilder str = new StringBuilder();
		if (StringUtils.isNotBlank(itemBean.getCssStyle())){
			str.append("class=\"").append(itemBean.getCssStyle()).append("\" ");
		}
		return str;
	}
	
	public StringBuilder genReadonlyString(ItemBean itemBean){
		StringBuilder str = new StringBuilder();
		// Only an allowManual of exactly "0" gives readonly="true"; null or any other value gives
		// "false".
		str.append("readonly=\"").append("0".equals(itemBean.getAllowManual())?"true":"false").append("").append("\" ");
		return str;
	}
	
	/**
	 * A null default value yields an empty value attribute rather than the text "null".
	 */
	public StringBuilder genValueString(ItemBean itemBean){
		StringBuilder str = new StringBuilder();
		str.append("value=\"").append((itemBean.getDefaultValue()==null)?"":itemBean.getDefaultValue()).append("\" ");
        return str;
	}
	
	public StringBuilder getOtherProperty(ItemBean itemBean) {
		StringBuilder str = new StringBuilder();
		if (StringUtils.isNotBlank(itemBean.getOtherProperty())) {
			// "|and|" becomes "&" (the escaped replacement is a literal ampersand), and the text
			// is space-padded so it fits between other attributes.
			str.append(" ").append(itemBean.getOtherProperty()==null?"":(itemBean.getOtherProperty().replaceAll("\\|and\\|", "\\&"))).append(" ");
		}
		return str;
	}
	
	/**
	 * Produces one grid column literal; cssStyle is added raw as extra properties, e.g. "width:80"
	 * gives {name:"X",index:"X",label:"Y",width:80}, followed by a comma so entries can be joined
	 * into an array.
	 */
	public StringBuilder commonGridString(ItemBean item){
		StringBuilder str = new StringBuilder();
		str.append("{").append("name:\"").append(item.getFieldCode()).append("\",")
		                .append("index:\"").append(item.getFieldCode()).append("\",")
		                .append("label:\"").append(item.getFieldName()).append("\"");
		if (StringUtils.isNotBlank(item.getCssStyle())){
			str.append(",").append(item.getCssStyle());
		}	
		str.append("}, \r\n");
		return str;
	}
	
	public static void main(String[] args) {
		 Pattern p=Pattern.compile("maxlength=\"[0-9]{1,}\"");    
		 String s="aaa  bbb=\"13\""; 
		 if(s.indexOf("maxlength")>-1){
			 Matcher matcher=p.matcher(s);    
			 while(matcher.find()){   
				 String str = matcher.group();
				 Pattern p2=Pattern.compile("[0-9]{1,}");
				 Matcher m2 = p2.matcher(str);
				 if(m2.find()){
					 System.out.println(m2.group());
				 }
			 } 
			 
		 }
	}
	
	public int getMaxlength(String string) {
		 Pattern p=Pattern.compile("maxlength=\"[0-9]{1,}\"");    
		 String s="aaa maxlength=\"12\" bbb=\"13\""; 
		 if(s.indexOf("maxlength")>-1){
			 Matcher matcher=p.matcher(s);    
			 while(matcher.find()){   
				 String str = matcher.group();
				 Pattern p2=Pattern.compile("[0-9]{1,}");
				 Matcher m2 = p2.matcher(str);
				 if(m2.find()){
					 return Integer.valueOf(m2.group());
				 }
			 } 
			 
		 }
		return -1;
	}
}
