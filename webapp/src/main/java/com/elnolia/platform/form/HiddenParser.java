/*
 * Renders a field as a hidden input, used both as the edit control and as the search condition,
 * and binds it with the shared var element; it adds no grid column.
 */
package com.elnolia.platform.form;

public class HiddenParser extends FormParser {

	@Override
	public StringBuilder getSearchConditionString(ItemBean itemBean) {
		return getEditPageString(itemBean);
	}

	@Override
	public StringBuilder getSearchResultString(ItemBean itemBean) {
		return null;
	}

	@Override
	public StringBuilder getEditPageString(ItemBean itemBean) {
		StringBuilder sb = new StringBuilder();
		sb.append("<input type=\"hidden\" ").append(genIdString(itemBean))
		.append(genNameString(itemBean))
		.append(genValueString(itemBean)).append(getOtherProperty(itemBean))	
		.append("/>");
		return sb;
	}

	@Override
	public StringBuilder getEditPageVarString(ItemBean itemBean) {
		return commonEditPageVarString(itemBean);
	}
	
	@Override
	public String genQueryInfo(ItemBean itemBean){
		// Query info is the field code plus ",HIDDEN", e.g. "USERID,HIDDEN".
		return new StringBuilder(String.valueOf(itemBean.getFieldCode())).append(",HIDDEN").toString();
	}

}
