/*
 * Builds single-line text input markup: an edit-page cell with an input element that also carries
 * the value attribute. The search condition reuses that cell, and the var declaration comes from
 * the shared FormParser helper. The query descriptor is tagged TEXT.
 */
package com.elnolia.platform.form;

public class TextboxParser extends FormParser{

	public StringBuilder getSearchConditionString(ItemBean bean) {
		// The search form shows the same input cell as the edit page.
		return getEditPageString(bean);
	}

	public StringBuilder getSearchResultString(ItemBean bean) {
		return null;
	}

	public StringBuilder getEditPageString(ItemBean bean) {
		StringBuilder sb = new StringBuilder();
		sb.append(getEditPageTd(bean))
			.append("<input type=\"text\" ")
			.append(genIdString(bean))
		  .append(genNameString(bean))
		  .append(genClassString(bean))
		  .append(genReadonlyString(bean))
		  .append(genValueString(bean))
		  .append(getOtherProperty(bean))
		  .append("/>")
		  .append("</td>\r\n");
		return sb;
	}

	public StringBuilder getEditPageVarString(ItemBean bean) {
		return commonEditPageVarString(bean);
	}
	
	@Override
	public String genQueryInfo(ItemBean bean) {
		// For example, field OPNAME gives "OPNAME,TEXT".
		return new StringBuilder().append(bean.getFieldCode())
															.append(",").append("TEXT").toString();
	}

}
