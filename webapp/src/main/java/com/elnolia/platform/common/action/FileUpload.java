/*
 * Servlet that accepts a multipart upload and writes each file part under the web app's tmpfiles
 * directory with a generated name. It replies with JSON naming the stored file. GET and POST run
 * the same code. INPUT_CODE and INPUT_NAME are echoed back so the caller can match the reply to
 * its input field. Only the last file part's names end up in the reply.
 */
package com.elnolia.platform.common.action;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUpload extends HttpServlet {

	private static final long serialVersionUID = -6092063986562152829L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String path = request.getSession().getServletContext().getRealPath("tmpfiles"); // 获取文件路径（先不创建）
		String inputCode = request.getParameter("INPUT_CODE");
		String inputName = request.getParameter("INPUT_NAME");
		
		// Default DiskFileItemFactory settings decide whether parts are held in memory or spilled
		// to temporary files before item.write copies them out.
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		String tmpName = "";
		String trueName = "";
		String result = "上传成功!";
		try {
			List items = upload.parseRequest(request);
			if (items != null) {
				Iterator itr = items.iterator();
				while (itr.hasNext()) {
					FileItem item = (FileItem) itr.next();
					if (item.isFormField()) {
						// 普通表单元素不处理
					}
					else{
						// 文件域：以时间戳加随机数重命名后保存，返回最后一个文件的信息
						long r = Math.round(Math.random()*100);
						String type = storedType(item.getName());
						// The client's file name is kept only for the reply and is never used to
						// build the stored path.
						trueName = item.getName();
						// Stored name is the current milliseconds, then r (0 to 100 from
						// Math.round), then the cleaned extension, e.g. "<millis>42.pdf".
						tmpName = System.currentTimeMillis() + "" + r + "." + type;
						File savedFile = new File(path, tmpName);
						item.write(savedFile);
					}
				}
			}
		} catch (Exception e) {
			// On a parse or write failure, only result changes; path and name still hold whatever
			// an earlier file part set, or stay empty.
			e.printStackTrace();
			result = "上传失败!";
		}
		JSONObject obj = new JSONObject();
		obj.put("result", result);
		obj.put("inputcode", inputCode);
		obj.put("inputname", inputName);
		obj.put("path", tmpName);
		obj.put("name", trueName);
		
		// Encoding is set before getWriter so the Chinese result text is sent as UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj.toString());
	}

	// 保存用的扩展名：只留字母数字，文件不出tmpfiles；服务器可执行的脚本扩展名后加.txt
	public static String storedType(String fileName) {
		// Takes the text after the last dot and removes every non-word character, using Unicode
		// classes: "a.tar.gz" gives "gz", "x.p-h p" gives "php", and a name with no dot keeps the
		// whole name, because lastIndexOf is -1 and the substring starts at 0.
		String type = fileName.substring(fileName.lastIndexOf('.')+1).replaceAll("(?U)\\W", "");
		// The check ignores case and must match the whole extension, so "JSPX" becomes "JSPX.txt"
		// while "jspz" is kept as it is.
		if (type.toLowerCase().matches("jsp[xf]?|php|aspx?")) {
			type += ".txt";
		}
		return type;
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	}

}
