/*
 * Renders attachment fields. Only the edit page produces markup: the search methods and
 * genQueryInfo return null, and the variable string is empty. The caller gets a cell whose body is
 * a template expression calling SwfUploadUtil.file.
 */
package com.elnolia.platform.form;

import org.apache.commons.lang.StringUtils;

/**@注释：附件类型
 */
public class AttachmentParser extends FormParser {

	@Override
	public StringBuilder getSearchConditionString(ItemBean itemBean) {
		return null;
	}

	@Override
	public StringBuilder getSearchResultString(ItemBean itemBean) {
		return null;
	}

	@Override
	public StringBuilder getEditPageString(ItemBean itemBean) {
		StringBuilder sb = new StringBuilder();
		// Argument order is: upper-cased table type, field code twice, the value read from the
		// <TBLTYPE>_BEAN object by the other-property key, false, the CSS style, then the file
		// filter. For tblType "emp" and field "PHOTO" this gives
		// file('EMP','PHOTO','PHOTO',EMP_BEAN.get('...'),false,...). The CSS style is inserted
		// unquoted, and a blank SQL data source turns into the filter "*.*".
		sb.append(getEditPageTd(itemBean))
				.append("#{com.elnolia.platform.util.SwfUploadUtil.file('")
				.append(itemBean.getTblType().toUpperCase()).append("','")
				.append(itemBean.getFieldCode()).append("','")
				.append(itemBean.getFieldCode()).append("',")
				.append(itemBean.getTblType().toUpperCase())
				.append("_BEAN.get('").append(itemBean.getOtherProperty())
				.append("'")
				.append(")").append(",false,")
				.append(itemBean.getCssStyle()).append(",'")
				.append(StringUtils.isBlank(itemBean.getSqlDataSource())? "*.*" :itemBean.getSqlDataSource())
				.append("')}")
				.append("</td>\r\n");
		return sb;
	}

	@Override
	public StringBuilder getEditPageVarString(ItemBean itemBean) {
		StringBuilder sb=new StringBuilder();
		return sb;
	}

	@Override
	public String genQueryInfo(ItemBean itemBean) {
		return null;
	}

}
