/*
 * Plain holder for one form field's layout and behaviour, filled by FormParser.po2Item and read by
 * the parsers. Every value is kept as a String, including row and column positions and spans.
 * keyType and the two foreign-key properties are not set by po2Item, and paramStr is set
 * elsewhere.
 */
package com.elnolia.platform.form;

public class ItemBean {

	/**
	 * Table type from the TABLENAME column; a dotted value uses the part after the first dot when
	 * naming the edit-page bean.
	 */
	private String tblType;
	// 字段名称
	private String fieldName;
	// 字段代码
	private String fieldCode;
	// 位于第几行
	private String rowidx;
	// 合并行数
	private String rowSpan;
	//位于第几列
	private String colidx;
	// 合并列数
	private String colSpan;
	// 控件类型
	private String ctlType;
	//控件属性
	private String ctrlProp;
	//允许手动输入
	private String allowManual;
	// 样式
	private String cssStyle;
	//默认值
	private String defaultValue;
	//校验规则
	private String checkRule;
	//数据源
	private String dataSource;
	//数据源sql
	private String sqlDataSource;
	//其他属性
	private String otherProperty;
	//关键字类型
	private String keyType;
	//引用表
	private String foreignKeyTable;
	//引用字段
	private String foreignKeyTableFieldCode;
	//是否校验
	private String isValidate;
	
	/**
	 * When non-blank, appended to the tab link in place of the CONN_ID suffix.
	 */
	private String paramStr;
	
	
	
	public String getParamStr() {
		return paramStr;
	}
	public void setParamStr(String paramStr) {
		this.paramStr = paramStr;
	}
	/**
	 * "0" stops the validate attribute from being emitted; any other value, including null, keeps
	 * it.
	 */
	public String getIsValidate() {
		return isValidate;
	}
	public void setIsValidate(String isValidate) {
		this.isValidate = isValidate;
	}
	public String getKeyType() {
		return keyType;
	}
	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}
	public String getForeignKeyTable() {
		return foreignKeyTable;
	}
	public void setForeignKeyTable(String foreignKeyTable) {
		this.foreignKeyTable = foreignKeyTable;
	}
	public String getForeignKeyTableFieldCode() {
		return foreignKeyTableFieldCode;
	}
	public void setForeignKeyTableFieldCode(String foreignKeyTableFieldCode) {
		this.foreignKeyTableFieldCode = foreignKeyTableFieldCode;
	}
	/**
	 * "|and|" in this text is turned into "&" when it is written out.
	 */
	public String getOtherProperty() {
		return otherProperty;
	}
	public void setOtherProperty(String otherProperty) {
		this.otherProperty = otherProperty;
	}
	public String getSqlDataSource() {
		return sqlDataSource;
	}
	public void setSqlDataSource(String sqlDataSource) {
		this.sqlDataSource = sqlDataSource;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getCheckRule() {
		return checkRule;
	}
	public void setCheckRule(String checkRule) {
		this.checkRule = checkRule;
	}
	/**
	 * Code used to find coded options in the SYSCODE cache; blank means no options.
	 */
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public String getTblType() {
		return tblType;
	}
	public void setTblType(String tblType) {
		this.tblType = tblType;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldCode() {
		return fieldCode;
	}
	public void setFieldCode(String fieldCode) {
		this.fieldCode = fieldCode;
	}
	public String getRowidx() {
		return rowidx;
	}
	public void setRowidx(String rowidx) {
		this.rowidx = rowidx;
	}
	public String getRowSpan() {
		return rowSpan;
	}
	public void setRowSpan(String rowSpan) {
		this.rowSpan = rowSpan;
	}
	public String getColidx() {
		return colidx;
	}
	public void setColidx(String colidx) {
		this.colidx = colidx;
	}
	public String getColSpan() {
		return colSpan;
	}
	public void setColSpan(String colSpan) {
		this.colSpan = colSpan;
	}
	public String getCtlType() {
		return ctlType;
	}
	public void setCtlType(String ctlType) {
		this.ctlType = ctlType;
	}
	public String getCtrlProp() {
		return ctrlProp;
	}
	public void setCtrlProp(String ctrlProp) {
		this.ctrlProp = ctrlProp;
	}
	/**
	 * Only "0" makes genReadonlyString write readonly="true".
	 */
	public String getAllowManual() {
		return allowManual;
	}
	public void setAllowManual(String allowManual) {
		this.allowManual = allowManual;
	}
	/**
	 * Serves several roles: class attribute, tab link base and extra grid column properties.
	 */
	public String getCssStyle() {
		return cssStyle;
	}
	public void setCssStyle(String cssStyle) {
		this.cssStyle = cssStyle;
	}
}
