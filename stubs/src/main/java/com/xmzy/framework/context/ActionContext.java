/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.context;

import com.xmzy.frameext.simpledb.DBConn;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * What one request's action works with: the request, response and container session, a database
 * connection opened on first use (closed by close(), which the servlet calls), the context values
 * and the error context.
 * <p>
 * Values whose names the setting session.keys lists are also written into the client's session
 * data (SessionDataContext) and, when this request did not set them, read from there; setting
 * such a value to null removes it from the session data.
 */
public class ActionContext {
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final String sessionKey;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private Connection connection;
    private String errorContext;

    public ActionContext(HttpServletRequest request, HttpServletResponse response, String sessionKey) {
        this.request = request;
        this.response = response;
        this.sessionKey = sessionKey;
    }

    public HttpServletRequest getHttpRequest() {
        return request;
    }

    public HttpServletResponse getHttpResponse() {
        return response;
    }

    /** The container's session of this request (made when there is none). */
    public HttpSession getHttpSession() {
        return request == null ? null : request.getSession(true);
    }

    /**
     * The request's connection to the default database, opened on first use; null when it cannot
     * be opened (asked again on the next call).
     */
    public Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DBConn.getConnection();
            }
        } catch (java.sql.SQLException e) {
            connection = DBConn.getConnection();
        }
        return connection;
    }

    /** Closes the connection if one was opened. */
    public void close() {
        DBConn.closeConnection(connection);
        connection = null;
    }

    public void setStringValue(String name, String value) {
        setObjValue(name, value);
    }

    /** The value as text (toString), or null. */
    public String getStringValue(String name) {
        Object v = getObjValue(name);
        return v == null ? null : v.toString();
    }

    public void setIntValue(String name, int value) {
        setObjValue(name, Integer.valueOf(value));
    }

    public void setObjValue(String name, Object value) {
        if (name == null) {
            return;
        }
        values.put(name, value);
        if (sessionKey != null && SessionDataContext.isSessionKey(name)) {
            if (value == null) {
                Map<String, Object> data = SessionDataContext.getSessionData(sessionKey);
                if (data != null) {
                    data.remove(name);
                }
            } else {
                SessionDataContext.getOrCreateSessionData(sessionKey).put(name, value);
            }
        }
    }

    /** The value set in this request, else (for a session value) the session data's, else null. */
    public Object getObjValue(String name) {
        if (name == null) {
            return null;
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (sessionKey != null && SessionDataContext.isSessionKey(name)) {
            Map<String, Object> data = SessionDataContext.getSessionData(sessionKey);
            return data == null ? null : data.get(name);
        }
        return null;
    }

    /** The values set in this request (live map). */
    public Map<String, Object> getContextMap() {
        return values;
    }

    public void setErrorContext(String message) {
        this.errorContext = message;
    }

    public void setErrorContext(String key, String message, Exception e) {
        this.errorContext = message;
    }

    /** The error message set by the action, or null. */
    public String getErrorContext() {
        return errorContext;
    }
}
