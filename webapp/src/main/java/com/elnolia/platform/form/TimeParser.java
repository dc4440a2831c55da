/*
 * Time items produce no edit, search or var markup (all null); only the query descriptor is built,
 * as the field code followed by ",TIME".
 */
package com.elnolia.platform.form;

public class TimeParser extends FormParser{

	public StringBuilder getSearchConditionString(ItemBean bean) {
		return null;
	}

	public StringBuilder getSearchResultString(ItemBean bean) {
		return null;
	}

	public StringBuilder getEditPageString(ItemBean bean) {
		return null;
	}

	public StringBuilder getEditPageVarString(ItemBean bean) {
		return null;
	}

	@Override
	public String genQueryInfo(ItemBean bean) {
		return new StringBuilder().append(bean.getFieldCode())
															.append(",").append("TIME").toString();
	}

}
