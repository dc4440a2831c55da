package com.elnolia.platform.common.fileupload;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

/**
 * 可获取上传文件项的请求
 * @see FileRequestHandler
 */
public interface FileHttpServletRequest extends HttpServletRequest {
	/**
	 * 获取指定的上传文件项
	 * @param name
	 * @return
	 */
	public FileItem getFileParameter(String name);
    
	/**
	 * 获取指定名称的所有上传文件项
	 * @param name
	 * @return
	 */
	public FileItem[] getFileParameterValues(String name);
}
