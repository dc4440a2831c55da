/*
 * Every method returns null, so special cells add no search markup, edit markup, page variables or
 * query info.
 */
package com.elnolia.platform.form;

/**@注释：特殊单元格类型
 */
public class CellParser extends FormParser {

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
		return null;
	}

}
