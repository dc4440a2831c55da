/*
 * Servlet that saves uploaded files into the web app's "tmpfiles" directory under generated names.
 * It answers with JSON holding the outcome, the INPUT_CODE parameter, the stored name and the
 * client's file name. Before each upload it deletes files in that directory that were last
 * modified more than a day ago. GET and POST are handled the same way.
 */
package com.elnolia.platform.common.fileupload;

import com.alibaba.fastjson.JSONObject;
import com.elnolia.platform.common.action.FileUpload;

import java.io.File;
import java.io.IOException;
import java.util.Date;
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

/**
 * 上传文件servlet请求-FLASH UPLOAD
 */
public class SwfFileUpload extends HttpServlet {
	private static final long serialVersionUID = -6092063986562152829L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getSession().getServletContext().getRealPath("tmpfiles");
        if(!new File(path).exists()){
            new File(path).mkdirs();
        }
        String inputCode = request.getParameter("INPUT_CODE");
        File tmpDir = new File(path);
        File[] files = tmpDir.listFiles();  // 会删除一天前的文件
        for (File f : files) {
            Date date = new Date();
            // 24*60*60*1000 = 86,400,000 ms, one day, and it fits in an int.
            if (date.getTime() - f.lastModified() > 24 * 60 * 60 * 1000) {
                // The result of delete is not checked, so a file that cannot be removed stays.
                f.delete();
            }
        }
        /**
         * 基于 jakarta commons-fileupload 实现上传文件代码
         */
        FileItemFactory  factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);

        String tmpName = "";
        String trueName = "";
        String result = "上传成功!";
        int index = 0;
        try {
            List items = upload.parseRequest(request); // 调用 parseRequest（HttpServletRequest)方法,获得所有上传域的列表
            if (items != null) {
                for (Iterator itr = items.iterator(); itr.hasNext();) {
                    FileItem item = (FileItem) itr.next(); // 对所有的上传域进行处理
                    if(item.isFormField()){
                        continue; // 如果是普通表单域，直接跳过
                    }
                    // r ranges from 0 to 1000.
                    long r = Math.round(Math.random() * 1000);
                    String type = FileUpload.storedType(item.getName());
                    trueName = item.getName();
                    // Millis, random number and index are joined with no separator, e.g. 5000, 42
                    // and 0 give "5000420." followed by the extension from FileUpload.storedType.
                    tmpName = System.currentTimeMillis() + "" + r + (index ++) + "." +
                            type;
                    File savedFile = new File(path, tmpName);
                    item.write(savedFile); // 利用io流写入指定目录和返回名
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or write failure sets this message, and files already written stay on
            // disk.
            result = "上传失败!";
        }

        JSONObject obj = new JSONObject();
        obj.put("result", result);
        obj.put("inputcode", inputCode);
        // When several files are sent, only the last file's names are reported; they are empty
        // strings if no file was sent.
        obj.put("path", tmpName);
        obj.put("name", trueName);
        // Set before getWriter, so the JSON is written as UTF-8.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().print(obj.toString());
    }

    /**
     * 调用doGet方法
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doGet(req, resp);
    }
}
