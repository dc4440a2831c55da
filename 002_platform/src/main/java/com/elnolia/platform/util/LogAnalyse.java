package com.elnolia.platform.util;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LogAnalyse {

	public static void main(String[] args) {
		analyse("d:/log.txt");
	}

	@SuppressWarnings({ "unchecked" })
	public static void analyse(String filename) {
		try {
			File file = new File(filename);
			FileUtils.readFileToString(file);
			List<String> lineList = FileUtils.readLines(file);

			String pkeystr = "打开了一个数据库连接...";
			String ckeystr = "关闭了一个数据库连接...";

			List<DBDYPO> polist = new LinkedList<DBDYPO>();

			// Each close pairs with the most recent open; what remains are unclosed connections
			for (int i = 0; i < lineList.size(); i++) {
				String line = lineList.get(i);
				if (line.indexOf(pkeystr) > -1) {
					DBDYPO po = new DBDYPO();
					// The index is zero-based, so an open on the file's first line prints 0, one
					// less than an editor shows.
					po.set("LINE_NUM", i);
					polist.add(po);
				}
				// A close with no pending open is ignored. A line holding both markers pushes and
				// then pops its own entry.
				if (line.indexOf(ckeystr) > -1 && !polist.isEmpty()) {
					polist.remove(polist.size() - 1);
				}
			}

			// Prints nothing when every open was matched.
			if (polist.size() > 0) {
				for (DBDYPO po : polist) {
					System.out.println(po.get("LINE_NUM"));
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
