/*
 * Renders a group of checkboxes, one for each row from getDataSource. Each box uses the row's CODE
 * as its value and NAME as its label, and all boxes share the item's name. Query info is the field
 * code tagged ",CHECKBOX".
 */
package com.elnolia.platform.form;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.List;

/**@注释：复选框类型
 */
public class CheckboxParser extends FormParser {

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
		List<DBDYPO> dataSourceList = getDataSource(itemBean);
		Object defaultValue = itemBean.getDefaultValue();
		int i = 0;
		// checkedStr is reset on every pass, so a box that matched earlier does not leave later
		// boxes checked.
		String checkedStr="";
		sb.append(getEditPageTd(itemBean));
		// The index i starts at 0 and grows per row, which keeps ids distinct. For table alias X
		// and field F the ids are X.F0, X.F1 and so on.
		for (DBDYPO po : dataSourceList) {
			// A box is pre-checked only when its CODE equals the single default value. Several
			// rows can match if they share a code.
			if(po.get("CODE").equals(defaultValue)){
				checkedStr = "checked=\"true\" ";
			}else{
				checkedStr="";
			}
			
			sb.append("<input type=\"checkbox\" ")
					.append("id=\"").append(DBDYPO.getTableAliasName(itemBean.getTblType())).append(".")
					.append(itemBean.getFieldCode()).append(i++).append("\" ")
					.append(genNameString(itemBean))
					.append(genClassString(itemBean))
					.append(genReadonlyString(itemBean))
					.append("value=\"").append(po.get("CODE")).append("\" ")
					.append(getOtherProperty(itemBean)).append(checkedStr).append("/>").append(po.get("NAME"));// 选项名称
		}
		sb.append("</td>\r\n");
		return sb;
	}

	@Override
	public StringBuilder getEditPageVarString(ItemBean itemBean) {
		return commonEditPageVarString(itemBean);
	}

	@Override
	public String genQueryInfo(ItemBean itemBean) {
		return new StringBuilder().append(itemBean.getFieldCode()).append(",CHECKBOX").toString();
	}

}
