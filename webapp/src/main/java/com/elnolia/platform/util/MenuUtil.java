/*
 * Builds menu HTML from module and menu-item records linked through PARENTITEMNO and ITEMNO. Each
 * module whose parent is "all" becomes an h3 header followed by a div with its own items and its
 * nested groups. A top-level module is emitted only if some menu item exists anywhere beneath it,
 * which is tracked in the static funcFlag.
 */
package com.elnolia.platform.util;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.util.List;

public class MenuUtil {
	
	// 标记当前顶级模块下是否存在功能菜单，无功能的模块不输出
	private static boolean funcFlag = false;

	/**
	 * Synchronized because funcFlag is static state shared by every call. The flag is cleared for
	 * each top-level module and read only after both helpers have run.
	 */
	public static synchronized String genMenu(List<DBDYPO> moduleList, List<DBDYPO> menuList) {
		StringBuffer sb = new StringBuffer();
		for (DBDYPO po : moduleList) {
			Object parentNo = po.get("PARENTITEMNO");
			Object cNo = po.get("ITEMNO");
			if ("all".equals(parentNo)) {
				funcFlag = false;
				StringBuffer sub = new StringBuffer();
				sub.append("<h3><a >").append(po.get("CAPTION")).append("</a></h3>\r\n");
				sub.append("<div style='padding: 0;'>\r\n");
				sub.append("<div class='mymenu'>\r\n");
				sub.append(getFunctionStr(cNo.toString(), menuList));
				sub.append(getSubGroupStr(cNo.toString(), moduleList, menuList));
				sub.append("</div>\r\n");
				sub.append("</div>\r\n");
				if (funcFlag) {
					sb.append(sub);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Recurses through moduleList by parent number; each matched group writes its nested groups
	 * before its own items.
	 */
	private static String getSubGroupStr(String parentNo, List<DBDYPO> moduleList, List<DBDYPO> menuList) {
		StringBuffer sb = new StringBuffer();
		for (DBDYPO gpo : moduleList) {
			Object pNo = gpo.get("PARENTITEMNO");
			Object cNo = gpo.get("ITEMNO");
			// parentNo is a String, so PARENTITEMNO must hold equal String text to match.
			if (parentNo.equals(pNo)) {
				sb.append("<ul>\r\n");
				sb.append("<li link='' title='' class='menufolder'><a>").append(gpo.get("CAPTION")).append("</a></li>\r\n");
				sb.append(getSubGroupStr(cNo.toString(), moduleList, menuList));
				sb.append(getFunctionStr(cNo.toString(), menuList));
				sb.append("</ul>\r\n");
			}
		}
		return sb.toString();
	}

	private static String getFunctionStr(String parentNo, List<DBDYPO> menuList) {
		StringBuffer sb = new StringBuffer();
		// The ul pair is written even when no item matches, so empty lists appear in the markup.
		sb.append("<ul >\r\n");
		for (DBDYPO gpo : menuList) {
			Object pNo = gpo.get("PARENTITEMNO");
			if (parentNo.equals(pNo)) {
				// A match at any depth marks the current top-level module for output. Example:
				// OBJECTNAME a.do?x=1, ITEMNO 7 and no RELATEITEMNO give
				// link='a.do?x=1&RESOURCE_ITEMNO=7&RESOURCE_RELATEITEMNO='.
				funcFlag = true;
				// Links are inserted without escaping; an apostrophe in the caption's title is
				// written as &#39; so it does not end the attribute early.
				sb.append("<li class='menuitem' link='").append(gpo.get("OBJECTNAME")).append("&RESOURCE_ITEMNO=").append(gpo.get("ITEMNO"))
						.append("&RESOURCE_RELATEITEMNO=").append(gpo.get("RELATEITEMNO")==null?"":gpo.get("RELATEITEMNO")).append("' title='").append(String.valueOf(gpo.get("CAPTION")).replace("'", "&#39;"))
						.append("'><a href='#'>").append(gpo.get("CAPTION")).append("</a></li>\r\n");
			}
		}
		sb.append("</ul>\r\n");
		return sb.toString();
	}

}
