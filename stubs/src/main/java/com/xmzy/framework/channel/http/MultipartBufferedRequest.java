/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.channel.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * A multipart request whose body is held in memory: its fields (and the file names of its file
 * fields) join the query string's parameters, and getInputStream() gives the whole body again on
 * every call, so FileRequestHandler can still parse it.
 */
class MultipartBufferedRequest extends HttpServletRequestWrapper {
    private static final Logger LOG = Logger.getLogger(MultipartBufferedRequest.class);

    private final byte[] body;
    private final Map<String, String[]> params = new LinkedHashMap<String, String[]>();

    static boolean isMultipart(HttpServletRequest req) {
        String ct = req.getContentType();
        return ct != null && ct.toLowerCase().startsWith("multipart/");
    }

    MultipartBufferedRequest(HttpServletRequest request) throws IOException {
        super(request);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = request.getInputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        body = out.toByteArray();
        params.putAll(request.getParameterMap());
        Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
        final String enc = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
        try {
            List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(new UploadContext() {
                @Override
                public String getCharacterEncoding() {
                    return enc;
                }

                @Override
                public String getContentType() {
                    return MultipartBufferedRequest.this.getContentType();
                }

                @Override
                @Deprecated
                public int getContentLength() {
                    return body.length;
                }

                @Override
                public long contentLength() {
                    return body.length;
                }

                @Override
                public InputStream getInputStream() {
                    return new ByteArrayInputStream(body);
                }
            });
            for (FileItem item : items) {
                String v = item.isFormField() ? item.getString(enc) : item.getName();
                List<String> l = fields.get(item.getFieldName());
                if (l == null) {
                    l = new ArrayList<String>();
                    fields.put(item.getFieldName(), l);
                }
                l.add(v);
                item.delete();
            }
        } catch (FileUploadException e) {
            LOG.error("cannot read the multipart body", e);
        }
        for (Map.Entry<String, List<String>> en : fields.entrySet()) {
            String[] old = params.get(en.getKey());
            List<String> all = new ArrayList<String>();
            if (old != null) {
                Collections.addAll(all, old);
            }
            all.addAll(en.getValue());
            params.put(en.getKey(), all.toArray(new String[0]));
        }
    }

    @Override
    public String getParameter(String name) {
        String[] v = params.get(name);
        return v == null || v.length == 0 ? null : v[0];
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] v = params.get(name);
        return v == null ? null : v.clone();
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.unmodifiableMap(params);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(params.keySet());
    }

    @Override
    public int getContentLength() {
        return body.length;
    }

    @Override
    public long getContentLengthLong() {
        return body.length;
    }

    @Override
    public ServletInputStream getInputStream() {
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                return in.read(b, off, len);
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener listener) {
                throw new IllegalStateException("not asynchronous");
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        String enc = getCharacterEncoding() == null ? "UTF-8" : getCharacterEncoding();
        return new BufferedReader(new InputStreamReader(getInputStream(), enc));
    }
}
