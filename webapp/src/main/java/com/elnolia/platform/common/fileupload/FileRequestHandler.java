/*
 * Parses a multipart request once with Commons FileUpload. Form values and file items are grouped
 * by field name. fileParse is the only entry point: it sets the limits, calls parseRequest and
 * returns a dynamic proxy implementing FileHttpServletRequest. For multipart requests the proxy
 * answers the parameter and file methods from those maps and sends every other call to the wrapped
 * request. For other requests, parameter calls reach the original request and the file methods
 * return null.
 */
package com.elnolia.platform.common.fileupload;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 上传文件请求的代理类
 * 由于上传的请求的内容已完全不同于请求类,所以使用该类对实体类进行部分方法的些许改造,但不更改其他原方法的任何特性,便于管理
 */
public class FileRequestHandler implements Serializable, InvocationHandler {
	
	private static final long serialVersionUID = -2633528184124692029L;
	private HttpServletRequest req;
	//是否包含多部分内容
	private boolean isMultipart; 
	/**
	 * A value of zero or less, as the one-argument fileParse passes (-1), keeps the library
	 * default; the same holds for maxFileSize.
	 */
	private int maxMemorySize; //上传时最大的内存值
	private String tempDirectory; //上传时临时目录
	private long maxFileSize; //最大上传大小
	/**
	 * Field name to FileItem[]; paraMap maps field name to String[].
	 */
	private Map fileMap =  new HashMap();
	private Map paraMap = new HashMap();
	/**
	 * Stays null unless a multipart body was parsed.
	 */
	private Map readOnlyParaMap; //除文件外所有的参数信息,key为参数名,value其值数组,单参数列表的只是一个元素的值,取出0位置的值即可
	private FileRequestHandler(HttpServletRequest req) throws FileUploadException {
		this.req = req;
	}
	
	private void parseRequest() throws FileUploadException{
		if(req != null){
			// With a null req, isMultipart stays false and nothing is parsed.
			isMultipart = ServletFileUpload.isMultipartContent(req);
		}
		if(isMultipart){
			DiskFileItemFactory  factory = new DiskFileItemFactory();
			if(maxMemorySize >0){
				factory.setSizeThreshold(maxMemorySize);
			}
			if(tempDirectory != null){
				File tmpDir = new File(tempDirectory);
				// A missing, non-directory or read-only path is ignored without error, and the
				// default repository is used.
				if(tmpDir.exists() && tmpDir.isDirectory() && tmpDir.canWrite()){
					factory.setRepository(tmpDir);
				}
			}
			  ServletFileUpload upload = new ServletFileUpload(factory);
			  if(maxFileSize >0L){
				  upload.setSizeMax(maxFileSize);
			  }
			  // Reads the whole body here; going over sizeMax throws a FileUploadException out of
			  // fileParse.
			  List items = upload.parseRequest(req); 
			  Map tmpParaMap = new HashMap();
			  Map tmpFileMap = new HashMap();
			  for (Iterator it = items.iterator(); it.hasNext();) {
			   FileItem item = (FileItem) it.next();
			   // Every item, whether form field or file, gets an entry in both maps, so form
			   // fields also appear as FileItems.
			   List list1 = (List) tmpParaMap.get(item.getFieldName());
			  if(list1 == null){
				  list1 = new ArrayList();
				  tmpParaMap.put(item.getFieldName(), list1);
			  }
			  String vl = null;
			  if (item.isFormField()) {
				  try {
						// Decodes with the request's character encoding when one is set, otherwise
						// with FileItem's default.
						vl = (req.getCharacterEncoding() == null)? item.getString() : item.getString(req.getCharacterEncoding());
				   } catch (UnsupportedEncodingException e) {
					   throw new FileUploadException(e.getMessage(), e);
				   }
			   } else {
				   // For a file part, the parameter value is the file name sent by the client.
				   vl = item.getName();
			   }
			  list1.add(vl);
			  List list2 = (List) tmpFileMap.get(item.getFieldName());
			  if(list2 == null){
				  list2 = new ArrayList();
				  tmpFileMap.put(item.getFieldName(), list2);
			  }
			  list2.add(item);
			  }
			  if(tmpParaMap.size()>0){
				  for (Iterator it = tmpParaMap.entrySet().iterator(); it.hasNext();) {
					  Map.Entry en = (Map.Entry)it.next();
					  List vl = (List) en.getValue();
					  // For example, field "a" sent twice with 1 and 2 gives ["1","2"], and
					  // getParameter("a") returns "1".
					  paraMap.put(en.getKey(), (String[])vl.toArray(new String[vl.size()]));
				  }
			  }
			  if(tmpFileMap.size()>0){
				  for (Iterator it = tmpFileMap.entrySet().iterator(); it.hasNext();) {
					  Map.Entry en = (Map.Entry)it.next();
					  List vl = (List) en.getValue();
					  fileMap.put(en.getKey(), (FileItem[])vl.toArray(new FileItem[vl.size()]));
				  }
			  }
			  // Read-only view over paraMap, returned as-is by getParameterMap, with String[]
			  // values.
			  readOnlyParaMap = Collections.unmodifiableMap(paraMap);
			 
		}
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// With no wrapped request, every proxied call returns null.
		if(this.req == null){
			return null;
		}
		if(isMultipart){
			String mName = method.getName();
			if(mName.equals("getParameter")){
				String para = (String) args[0];
				return this.getParameter(para);
			}else if(mName.equals("getParameterValues")){
				String para = (String) args[0];
				return this.getParameterValues(para);
			}else if(mName.equals("getParameterMap")){
				return readOnlyParaMap;
			}else if(mName.equals("getParameterNames")){
				return this.getParameterNames();
			}else if(mName.equals("getFileParameter")){
				String para = (String) args[0];
				return this.getFileParameter(para);
			}else if(mName.equals("getFileParameterValues")){
				String para = (String) args[0];
				return fileMap.get(para);
			}
		}
		// Only reached for non-multipart requests here; the wrapped request does not have these
		// methods, so they yield null.
		if(method.getDeclaringClass() == FileHttpServletRequest.class){
			return null; // 非多部分请求没有文件参数
		}
		// Exceptions thrown by the real request come back wrapped by Method.invoke.
		return method.invoke(this.req, args);
	}

	/**
	 *  参数名信息
	 * @return
	 */
	public Enumeration getParameterNames() {
		
		// Walks the keys of paraMap, one per distinct field name.
		Enumeration names = new Enumeration() {
			private Iterator it = paraMap.keySet().iterator();
			@Override
			public boolean hasMoreElements() {
				return it.hasNext();
			}

			@Override
			public Object nextElement() {
				return it.next();
			}
		};
		return names;
	}
	
	/**
	 * 获取文件参数对象
	 * @param key
	 * @return
	 */
	public FileItem getFileParameter(String key){
		// First item for the field, or null if it has none.
		FileItem[] fs = (FileItem[])fileMap.get(key);
		if(fs != null && fs.length>0){
			return fs[0];
		}
		return null;
	}
	
	/**
	 * 获取参数信息
	 * @param key
	 * @return
	 */
	public String getParameter(String key) {
		String[] vs = (String[])paraMap.get(key);
		if(vs != null && vs.length>0){
			return vs[0];
		}
		return null;
	}

	/**
	 * 获取参数信息的值数组
	 * @param key
	 * @return
	 */
	public String[] getParameterValues(String key) {
		String[] vs = (String[])paraMap.get(key);
		return vs;
	}
	
	/**
	 * 解析 请求
	 * @param req
	 * @return
	 * @throws FileUploadException
	 */
	public static FileHttpServletRequest fileParse(HttpServletRequest req) throws FileUploadException{
		// The -1 values keep the library defaults for the memory threshold, the temp directory and
		// the size limit.
		return fileParse(req, -1,null,-1);
	}
	
	/**
	 * 按指定的内存阈值、临时目录和最大上传大小解析请求
	 * @param req
	 * @param maxMemorySize
	 * @param tempDirectory
	 * @param maxFileSize
	 * @return
	 * @throws FileUploadException
	 */
	public static FileHttpServletRequest fileParse(HttpServletRequest req, int maxMemorySize, String tempDirectory, int maxFileSize) throws FileUploadException{
		// The limits must be set before parseRequest, which reads them.
		FileRequestHandler handler = new FileRequestHandler(req);
		handler.maxFileSize = maxFileSize;
		handler.maxMemorySize = maxMemorySize;
		handler.tempDirectory = tempDirectory;
		handler.parseRequest();
		// The proxy implements only FileHttpServletRequest, and through it HttpServletRequest.
		FileHttpServletRequest req1 = (FileHttpServletRequest) Proxy.newProxyInstance(FileRequestHandler.class.getClassLoader(), 
				new Class[]{FileHttpServletRequest.class}, handler);
		return req1;
	}
}
