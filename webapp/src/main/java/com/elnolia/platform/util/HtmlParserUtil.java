/*
 * Parses an HTML page file as UTF-8 with jsoup and turns its form fields and buttons into DBDYPO
 * records holding KEY and VALUE, where each field's name is paired with its label text.
 * getFormElement gathers the pairs in a HashMap before building the records. Duplicate keys
 * therefore collapse to the last element seen, and record order follows hash order rather than
 * page order. main prints the same selection for one fixed page.
 */
package com.elnolia.platform.util;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HtmlParserUtil {

	public static void main(String[] args) throws IOException {
		File f = new File("D:/hkworkspace/e9common/src/page/com/elnolia/platform/system/form/metadata_edit.html");
		Document doc = Jsoup.parse(f, "UTF-8");
		for (Object o : doc.select("#infoForm input:not([style~=display:\\s*none]),#infoForm select,#infoForm textarea,button").toArray()) {
			Element e = (Element) o;
			System.out.print(e.attr("name") + ":");
			System.out.println(e.tagName());
			if (!"button".equals(e.tagName())) {
				e.parent().previousElementSibling().text();
			}
			System.out.println(e.parent().previousElementSibling().text());
		}
	}

	public static List<DBDYPO> getFormElement(String pagePath) throws IOException {
		File f = new File(pagePath);
		Document doc = Jsoup.parse(f, "UTF-8");
		Map<String, String> map = new HashMap<String, String>();
		List<DBDYPO> poList = new ArrayList<DBDYPO>();
		// Inputs whose style attribute matches the regex display:\s*none are excluded. The button
		// part of the selector is not limited to #infoForm, so buttons anywhere in the page are
		// picked up.
		for (Object o : doc.select("#infoForm input:not([style~=display:\\s*none]),#infoForm select,#infoForm textarea,button").toArray()) {
			Element e = (Element) o;
			// 表单元素以其所在单元格前一个单元格的文本为标签，按钮以 id 为键
			if (!"button".equals(e.tagName())) {
				map.put(e.attr("name"), e.parent().previousElementSibling().text());
			} else {
				map.put(e.attr("id"), "");
			}
		}
		// Each map entry becomes one record, so the list length equals the number of distinct
		// keys, not the number of selected elements.
		for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			DBDYPO po = new DBDYPO();
			po.set("KEY", key);
			po.set("VALUE", map.get(key));
			poList.add(po);
		}
		return poList;
	}

}
