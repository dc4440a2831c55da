package com.elnolia.platform.util;

import com.xmzy.frameext.simpledb.DBDYPO;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LogAnalyse {

	public static void main(String[] args) {
		analyse("d:/catalina.out");
	}

	/**
	 * 输出打开后未被关闭的数据库连接所在的行号
	 */
	public static void analyse(String path){
		try {
			File file = new File(path);
			// The whole file is read into memory here and then read again line by line. Only the
			// line list is used.
			FileUtils.readFileToString(file);
			List list = FileUtils.readLines(file);
			String open = "打开了一个数据库连接...";
			String close = "关闭了一个数据库连接...";
			List<DBDYPO> polist = new LinkedList<DBDYPO>();
			// Each open pushes its zero-based line index. Each close pops the most recent one, as
			// a stack. A close with no open before it is ignored.
			for(int i=0;i<list.size();i++){
				String s = (String)list.get(i);
				if(s.indexOf(open)>-1){
					DBDYPO p = new DBDYPO();
					p.set("LINE_NUM", Integer.valueOf(i));
					polist.add(p);
				}
				if(s.indexOf(close)>-1 && !polist.isEmpty()){
					polist.remove(polist.size()-1);
				}
			}
			if(polist.size()>0){
				for (DBDYPO p : polist) {
					System.out.println(p.get("LINE_NUM"));
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
