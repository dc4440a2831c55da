/*
 * Renders a field as a group of radio buttons in one table cell, one per CODE2NAME option from the
 * SYSCODE cache, checking the option whose code equals the default value. It also produces the
 * shared var binding and query info, but no search condition or grid column.
 */
package com.elnolia.platform.form;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.List;

public class RadioParser extends FormParser {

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
		String checkedStr = "";
		sb.append(getEditPageTd(itemBean));
		// No data source yields an empty cell, since getDataSource returns an empty list.
		for (DBDYPO po : dataSourceList) {
			// CODE must be non-null, and it is compared with equals against the String default, so
			// only a String code equal to it, e.g. "1" against "1", is checked.
			if((po.get("CODE").equals(defaultValue))){
				checkedStr = "checked=\"true\"";
			}else{
				checkedStr = "";
			}
			// Every button shares one id and name, so the browser treats them as a single group.
			sb.append("<input type=\"radio\" ").append(genIdString(itemBean))
			.append(genNameString(itemBean)).append(genClassString(itemBean)).append(genReadonlyString(itemBean))
			.append("value=\"").append(po.get("CODE")).append("\" ")
			.append(getOtherProperty(itemBean))
			.append(checkedStr).append("/>").append(po.get("NAME"));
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
		// Query info is the field code plus ",RADIO", e.g. "SEX,RADIO".
		return new StringBuilder(String.valueOf(itemBean.getFieldCode())).append(",RADIO").toString();
	}

}
