/*
 * Form parser whose every method, including the query descriptor, returns null, so table items
 * yield no markup, var string or query information.
 */
package com.elnolia.platform.form;

public class TableParser extends FormParser{

	@Override
	public StringBuilder getEditPageString(ItemBean bean) {
		return null;
	}

	@Override
	public StringBuilder getEditPageVarString(ItemBean bean) {
		return null;
	}

	@Override
	public StringBuilder getSearchConditionString(ItemBean bean) {
		return null;
	}

	@Override
	public StringBuilder getSearchResultString(ItemBean bean) {
		return null;
	}

	@Override
	public String genQueryInfo(ItemBean bean) {
		return null;
	}

}
