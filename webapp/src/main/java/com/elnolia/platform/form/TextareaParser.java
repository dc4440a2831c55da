/*
 * Builds multi-line text field markup: an edit-page cell with a textarea prefilled from the item's
 * default value, and the shared var declaration from FormParser. Search condition and result
 * markup are null, and the query descriptor is tagged TEXTAREA.
 */
package com.elnolia.platform.form;

public class TextareaParser extends FormParser{

	public StringBuilder getSearchConditionString(ItemBean bean) {
		return null;
	}

	public StringBuilder getSearchResultString(ItemBean bean) {
		return null;
	}

	public StringBuilder getEditPageString(ItemBean bean) {
		StringBuilder sb = new StringBuilder();
		sb.append(getEditPageTd(bean))
			.append("<textarea ")
			.append(genIdString(bean))
		  .append(genNameString(bean))
		  .append(genClassString(bean))
		  .append(genReadonlyString(bean))
		  .append(getOtherProperty(bean))
		  .append(">").append(bean.getDefaultValue() == null ? "" : bean.getDefaultValue()).append("</textarea>")
		  .append("</td>\r\n");
		return sb;
	}

	public StringBuilder getEditPageVarString(ItemBean bean) {
		return commonEditPageVarString(bean);
	}
	@Override
	public String genQueryInfo(ItemBean bean) {
		// For example, field REMARK gives "REMARK,TEXTAREA".
		return new StringBuilder().append(bean.getFieldCode())
															.append(",").append("TEXTAREA").toString();
	}

}
