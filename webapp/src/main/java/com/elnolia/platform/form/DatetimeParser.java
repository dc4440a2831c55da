/*
 * Implements only query info for date-time fields and returns the field code tagged ",DATETIME".
 * Every markup and page-variable method returns null.
 */
package com.elnolia.platform.form;

/**@注释：日期时间类型
 */
public class DatetimeParser extends FormParser {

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
		return null;
	}

	@Override
	public StringBuilder getEditPageVarString(ItemBean itemBean) {
		return null;
	}

	@Override
	public String genQueryInfo(ItemBean itemBean) {
		// For field code "CREATED" this returns "CREATED,DATETIME".
		return new StringBuilder().append(itemBean.getFieldCode()).append(",DATETIME").toString();
	}

}
