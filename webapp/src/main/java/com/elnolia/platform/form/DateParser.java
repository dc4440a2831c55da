/*
 * Renders date fields. In search conditions it emits a start and an end input, each in its own
 * cell; edit pages get a single input. Every input is marked datepiker="DATE", and genQueryInfo
 * tags the field code with ",DATE".
 */
package com.elnolia.platform.form;

/**
 * @注释：日期类型
 */
public class DateParser extends FormParser {

	@Override
	public StringBuilder getSearchConditionString(ItemBean itemBean) {
		StringBuilder sb = new StringBuilder();
		sb.append(getEditPageTd(itemBean));
		// The start input gets its name from getStartDateNameString, and the " - " separator after
		// it sits inside the first cell.
		sb.append("<input type=\"text\" ").append(getStartDateNameString(itemBean)).append(genClassString(itemBean))
				.append(genReadonlyString(itemBean)).append(genValueString(itemBean))
				.append(getOtherProperty(itemBean)).append(" datepiker=\"DATE\" ").append("/> - ").append("</td>\r\n");

		// The end input opens a second cell and uses the same genValueString as the start, so both
		// bounds are prefilled with the same value.
		sb.append(getEditPageTd(itemBean));
		sb.append("<input type=\"text\" ").append(getEndDateNameString(itemBean)).append(genClassString(itemBean))
				.append(genReadonlyString(itemBean)).append(genValueString(itemBean))
				.append(getOtherProperty(itemBean)).append(" datepiker=\"DATE\" ").append("/>").append("</td>\r\n");
		return sb;
	}

	@Override
	public StringBuilder getSearchResultString(ItemBean itemBean) {
		return null;
	}

	@Override
	public StringBuilder getEditPageString(ItemBean itemBean) {
		StringBuilder sb = new StringBuilder();
		sb.append(getEditPageTd(itemBean)).append("<input type=\"text\" ").append(genIdString(itemBean))
				.append(genNameString(itemBean))
				.append(genClassString(itemBean)).append(genReadonlyString(itemBean)).append(genValueString(itemBean))
				.append(getOtherProperty(itemBean))
				.append(" datepiker=\"DATE\" ").append("/>").append("</td>\r\n");
		return sb;
	}

	@Override
	public StringBuilder getEditPageVarString(ItemBean itemBean) {
		return commonEditPageVarString(itemBean);
	}

	@Override
	public String genQueryInfo(ItemBean itemBean) {
		// For field code "BIRTHDAY" this returns "BIRTHDAY,DATE".
		return new StringBuilder().append(itemBean.getFieldCode()).append(",DATE").toString();
	}

}
