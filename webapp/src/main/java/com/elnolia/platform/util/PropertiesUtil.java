/*
 * Looks a key up across two property files under the application context path and returns the
 * first trimmed value found. Every call reads the files from disk again, so edits take effect
 * without a restart.
 */
package com.elnolia.platform.util;

import com.xmzy.framework.core.FrameworkConstant;
import com.xmzy.framework.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * 读取WEB-INF/properties下的配置.<br>
 * 按顺序查找：
 * <ol>
 * <li>excelexport.properties：导出excel的设置，键为业务类的excelKey，值为
 * "模板文件名,下载文件名,开始行,开始列[,静态头结束行[,静态尾结束列]][,minline:最少行数]"（BusinessServices.commonExport）；</li>
 * <li>businesstype.properties：业务类型（BUSINESS_TYPE）对应的业务类全名（WebSiteInitAction）.</li>
 * </ol>
 * 文件按UTF-8读取，位于FrameworkConstant.getAppContextPath()下；每次调用都重新读取，修改后即时生效.
 */
public final class PropertiesUtil {

	/** 导出excel的配置文件 */
	public static final String EXCEL_EXPORT_FILE = "/WEB-INF/properties/excelexport.properties";

	/** 业务类型与业务类的配置文件 */
	public static final String BUSINESS_TYPE_FILE = "/WEB-INF/properties/businesstype.properties";

	/**
	 * The order of this array decides the winner: a key present in both files resolves to the
	 * excelexport.properties value.
	 */
	private static final String[] FILES = { EXCEL_EXPORT_FILE, BUSINESS_TYPE_FILE };

	private PropertiesUtil() {
	}

	/**
	 * 函数说明：取配置值.<br>
	 * 
	 * @param key 键
	 * @return 第一个含该键的文件中的值（去掉首尾空格），都没有时返回null
	 */
	public static String getValue(String key) {
		if (key == null) {
			return null;
		}
		// When the first file has the key, the second file is never read.
		for (String file : FILES) {
			String value = load(file).getProperty(key);
			if (value != null) {
				// trim() also removes trailing spaces, which Properties.load keeps as part of the
				// value.
				return value.trim();
			}
		}
		return null;
	}

	/**
	 * 读一个配置文件，文件不存在或读取失败时返回空的Properties.
	 */
	private static Properties load(String file) {
		Properties prop = new Properties();
		File f = new File(FrameworkConstant.getAppContextPath() + FileUtil.pathChange(file));
		// A missing file yields an empty Properties, so the lookup simply moves on to the next
		// file.
		if (!f.isFile()) {
			return prop;
		}
		Reader reader = null;
		try {
			// Reading through a UTF-8 Reader lets Chinese values load correctly; load(InputStream)
			// would assume ISO-8859-1.
			reader = new InputStreamReader(new FileInputStream(f), "UTF-8");
			prop.load(reader);
		} catch (IOException e) {
			// Clearing a partly read file means entries read before an I/O error are discarded
			// instead of being returned.
			prop.clear();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return prop;
	}
}
