/*
 * Turns a form item definition (ItemBean) into markup for a dropdown field. It produces an
 * edit-page cell holding a select element, a var declaration that binds the field to its bean
 * value and code source, and a query descriptor tagged SELECT. The search form reuses the
 * edit-page markup, and search results produce nothing.
 */
package com.elnolia.platform.form;

import com.xmzy.frameext.simpledb.DBDYPO;

import org.apache.commons.lang.StringUtils;

public class SelectParser extends FormParser{
	/**
	 * The search condition is the same select cell that the edit page shows.
	 */
	public StringBuilder getSearchConditionString(ItemBean bean) {
		return 	getEditPageString(bean);
	}

	public StringBuilder getSearchResultString(ItemBean bean) {
		return null;
	}

	public StringBuilder getEditPageVarString(ItemBean bean) {
		String dataSource = bean.getDataSource();
		StringBuilder dataSourceStr = new StringBuilder();
		// The empty option defaults to on. Only an explicit emptyoption false in the item's other
		// properties, in double or single quotes, turns it off, and the chosen flag rides on
		// whichever code source is emitted.
		String emptyOption = "emptyoption=\"true\"";
		if(StringUtils.isNotBlank(bean.getOtherProperty())){
			if(bean.getOtherProperty().indexOf("emptyoption=\"false\"")>-1 ||
				bean.getOtherProperty().indexOf("emptyoption='false'")>-1)	{
				emptyOption = "emptyoption=\"false\"";
			}
		}
		if(StringUtils.isNotBlank(dataSource)){
			dataSourceStr.append("cachedata=\"SYSCODE,")
									 .append(dataSource).append("\" ")
									 .append(emptyOption);
		}
		//如果定义了sqldatasource，覆盖datasource属性
		StringBuilder sqlDataSourceStr = new StringBuilder();
		// A SQL source replaces the cached one outright, so with both set only codesrcsql appears;
		// right single quotes in the SQL become plain apostrophes.
		if(StringUtils.isNotBlank(bean.getSqlDataSource())){
			sqlDataSourceStr.append("codesrcsql=\"")
																	 .append(bean.getSqlDataSource().replaceAll("’", "'"))
																	 .append("\" ")
																	 .append(emptyOption);
			dataSourceStr = sqlDataSourceStr;
		}
		StringBuilder sb = new StringBuilder();
		Object validate = bean.getCheckRule();
		StringBuilder validateStr = new StringBuilder();
		// Validation is emitted only for a non-blank rule when isValidate is not "0"; a null
		// isValidate still validates.
		if(validate != null 
			&& StringUtils.isNotBlank(validate.toString())
			&& !"0".equals(bean.getIsValidate())){
			validateStr.append("validate=\"").append(validate).append("\"");
		}
		sb.append("<var name=\"")
		    .append(DBDYPO.getTableAliasName(bean.getTblType()))
				.append(".").append(bean.getFieldCode());
		// The value expression uses the upper-cased table type with everything up to the first dot
		// dropped, so "app.ts_op" with field OPNO gives TS_OP_BEAN.get('OPNO').
		if (bean.getTblType().indexOf('.') > -1) {
			sb.append("\" value=\"")
					.append(bean.getTblType().toUpperCase().substring(bean.getTblType().indexOf('.') + 1))
					.append("_BEAN.get('").append(bean.getFieldCode());
		} else {
			sb.append("\" value=\"").append(bean.getTblType().toUpperCase()).append("_BEAN.get('")
					.append(bean.getFieldCode());
		}
		sb.append("')\" ")
		  .append(dataSourceStr)
		  .append(" ")
		  .append(validateStr)
		  .append(" codevisible=\"false\"")
		  .append("/><!-- ")
		  .append(bean.getFieldName())
		  .append(" -->\r\n");
		return sb;
	}

	public StringBuilder getEditPageString(ItemBean bean) {
		StringBuilder sb = new StringBuilder();
		sb.append(getEditPageTd(bean));
		sb.append("<select ")
			.append(genIdString(bean))
			.append(genNameString(bean))
			.append(genClassString(bean))
			.append(genReadonlyString(bean))
			.append(getOtherProperty(bean))
			.append(">");
		// No option elements are written here; the select is closed straight away.
		sb.append("</select>");
		sb.append("</td>\r\n");
		return sb;
	}
	@Override
	public String genQueryInfo(ItemBean bean) {
		// For example, field STATUS gives "STATUS,SELECT".
		return new StringBuilder().append(bean.getFieldCode())
															.append(",").append("SELECT").toString();
	}

}
