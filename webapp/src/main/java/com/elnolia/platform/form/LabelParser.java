/*
 * Renders a field's caption as a right-aligned table cell ending in a full-width colon, the same
 * cell for search and edit pages. In the result grid it becomes a plain column; it produces no var
 * binding and no query info (both null).
 */
package com.elnolia.platform.form;

public class LabelParser extends FormParser {

	@Override
	public StringBuilder getSearchConditionString(ItemBean itemBean) {
		StringBuilder sb = new StringBuilder();
		sb.append(TD_ALIGN_RIGHT_START)
				.append(itemBean.getFieldName())
				.append(COLON)
				.append(TD_END);
		
		return sb;
	}

	@Override
	public StringBuilder getSearchResultString(ItemBean itemBean) {
		return commonGridString(itemBean);
	}

	@Override
	public StringBuilder getEditPageString(ItemBean itemBean) {
		StringBuilder sb = new StringBuilder();
		sb.append(TD_ALIGN_RIGHT_START)
				.append(itemBean.getFieldName())
			 	.append(COLON)
			 	.append(TD_END);
		return sb;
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
