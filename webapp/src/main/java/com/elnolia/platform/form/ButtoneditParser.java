/*
 * Renders a text box paired with a button on edit pages only. The search methods and genQueryInfo
 * return null, and the page-variable string comes from the shared commonEditPageVarString.
 */
package com.elnolia.platform.form;

/**
 * @注释：文本框与按钮类型
 */
public class ButtoneditParser extends FormParser {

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
		// The class attribute is the fixed EDIT_BUTTON_CLASS instead of genClassString, so
		// item-specific class settings do not reach this input.
		sb.append(getEditPageTd(itemBean)).append("<input type=\"text\"")
				.append(genIdString(itemBean))
				.append(genNameString(itemBean)).append("class=\"")
				.append(EDIT_BUTTON_CLASS).append("\" ")
				.append(getOtherProperty(itemBean))
				.append(genValueString(itemBean)).append(genReadonlyString(itemBean)).append(getOtherProperty(itemBean))
				.append("</td>\r\n");
		return sb;
	}

	@Override
	public StringBuilder getEditPageVarString(ItemBean itemBean) {
		return commonEditPageVarString(itemBean);
	}

	@Override
	public String genQueryInfo(ItemBean itemBean) {
		return null;
	}

}
