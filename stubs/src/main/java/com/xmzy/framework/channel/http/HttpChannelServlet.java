/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.channel.http;

import com.alibaba.fastjson.JSON;
import com.xmzy.framework.actions.ActionImp;
import com.xmzy.framework.context.ActionContext;
import com.xmzy.framework.context.SessionDataContext;
import com.xmzy.framework.core.FrameworkConstant;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;

/**
 * The host: HttpChannel?action=NAME&amp;... runs the action class that the setting action.NAME
 * names.
 * <ol>
 * <li>Requests are read as UTF-8 (unless they say otherwise) and answered in UTF-8. A multipart
 * body is buffered, so its fields are request parameters and it can still be read again
 * (FileRequestHandler).</li>
 * <li>The session key is the cookie memsessionid; a client without one gets a new random key, set
 * on the response as that cookie. The context holds it as "session_id".</li>
 * <li>A new instance of the action runs verifyParameters, then performExecute when that gave more
 * than 0; an exception goes to doException and the result is 0. The request's connection is
 * closed afterwards.</li>
 * <li>When the result is 88 (CONST_RESULT_AJAX), or the action (or doException) took the
 * response's writer or stream, or the response is committed, nothing more is written. Otherwise
 * the answer is one JSON object (application/json;charset=UTF-8): "result" (the result code),
 * "error" (the error context, "" when none), then every value of the context under its name
 * (values fastjson cannot write are left out; dates as yyyy-MM-dd HH:mm:ss).</li>
 * <li>An unknown action is answered 404 with {"result":0,"error":"unknown action: NAME"}.</li>
 * </ol>
 * It keeps request statistics and, when it starts, schedules the TimerTask classes named by
 * timer.tasks once a day (first run at timer.time, HH:mm, default 00:05) on a daemon timer.
 */
public class HttpChannelServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(HttpChannelServlet.class);

    public static final int CONST_RESULT_AJAX = ActionImp.CONST_RESULT_AJAX;
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Object STATS_LOCK = new Object();
    private static volatile int logExecuteTime = 5000;
    private static long totalExecuteNum;
    private static long totalExecuteTime;
    private static long maxExecuteTime;

    private transient Timer timer;

    // ------------------------------------------------------------------ statistics

    /** Requests taking longer than this many milliseconds are logged. */
    public static void setLogExecuteTime(int millis) {
        logExecuteTime = millis;
    }

    public static int getLogExecuteTime() {
        return logExecuteTime;
    }

    /** Mean time of a request in milliseconds (0 before the first). */
    public static long getPerExecuteTime() {
        synchronized (STATS_LOCK) {
            return totalExecuteNum == 0 ? 0 : totalExecuteTime / totalExecuteNum;
        }
    }

    /** Number of requests served. */
    public static long getTotalExecuteNum() {
        synchronized (STATS_LOCK) {
            return totalExecuteNum;
        }
    }

    /** Longest request in milliseconds. */
    public static long getMaxExecuteTime() {
        synchronized (STATS_LOCK) {
            return maxExecuteTime;
        }
    }

    private static void record(String action, long millis) {
        synchronized (STATS_LOCK) {
            totalExecuteNum++;
            totalExecuteTime += millis;
            if (millis > maxExecuteTime) {
                maxExecuteTime = millis;
            }
        }
        if (millis > logExecuteTime) {
            LOG.info("action " + action + " took " + millis + " ms");
        }
    }

    // ------------------------------------------------------------------ life cycle

    @Override
    public void init() throws ServletException {
        super.init();
        String root = getServletContext().getRealPath("/");
        if (root != null) {
            FrameworkConstant.setAppContextPath(root);
        }
        LOG.info("framework started: app " + FrameworkConstant.getAppCode() + ", login mode "
                + FrameworkConstant.getLoginMode() + ", root " + FrameworkConstant.getAppContextPath());
        scheduleTimerTasks();
    }

    private void scheduleTimerTasks() {
        java.util.List<String> tasks = FrameworkConstant.getListProperty("timer.tasks");
        if (tasks.isEmpty()) {
            return;
        }
        timer = new Timer("framework-timer", true);
        Calendar first = Calendar.getInstance();
        String[] hm = FrameworkConstant.getProperty("timer.time", "00:05").split(":");
        first.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
        first.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        if (first.getTimeInMillis() <= System.currentTimeMillis()) {
            first.add(Calendar.DATE, 1);
        }
        for (String cls : tasks) {
            try {
                TimerTask task = (TimerTask) loadClass(cls).getDeclaredConstructor().newInstance();
                timer.scheduleAtFixedRate(task, first.getTime(), 24L * 60 * 60 * 1000);
                LOG.info("timer task " + cls + " scheduled daily from " + first.getTime());
            } catch (Throwable t) {
                LOG.error("cannot schedule timer task " + cls, t);
            }
        }
    }

    @Override
    public void destroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.destroy();
    }

    private static Class<?> loadClass(String name) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = HttpChannelServlet.class.getClassLoader();
        }
        return Class.forName(name, true, loader);
    }

    // ------------------------------------------------------------------ requests

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        long start = System.currentTimeMillis();
        if (req.getCharacterEncoding() == null) {
            req.setCharacterEncoding("UTF-8");
        }
        resp.setCharacterEncoding("UTF-8");
        HttpServletRequest request = MultipartBufferedRequest.isMultipart(req) ? new MultipartBufferedRequest(req) : req;
        TrackingResponse response = new TrackingResponse(resp);

        String sessionKey = SessionDataContext.getSessionKeyInCookie(request);
        if (sessionKey == null) {
            sessionKey = SessionDataContext.newSessionKey();
            request.setAttribute(SessionDataContext.REQUEST_ATTRIBUTE, sessionKey);
            Cookie cookie = new Cookie(SessionDataContext.COOKIE_NAME, sessionKey);
            resp.addCookie(cookie);
        }

        String actionName = request.getParameter("action");
        String className = actionName == null ? null : FrameworkConstant.getProperty("action." + actionName);
        if (className == null || className.length() == 0) {
            LOG.error("unknown action: " + actionName);
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            writeJson(resp, "{\"result\":0,\"error\":" + JSON.toJSONString("unknown action: " + actionName) + "}");
            record(String.valueOf(actionName), System.currentTimeMillis() - start);
            return;
        }

        ActionContext ac = new ActionContext(request, response, sessionKey);
        ac.setStringValue("session_id", sessionKey);
        int result;
        try {
            ActionImp action = (ActionImp) loadClass(className).getDeclaredConstructor().newInstance();
            result = action.execute(ac);
        } catch (Throwable t) {
            LOG.error("action " + actionName + " (" + className + ") failed", t);
            if (ac.getErrorContext() == null || ac.getErrorContext().length() == 0) {
                ac.setErrorContext(t.toString());
            }
            result = ActionImp.CONST_RESULT_ERROR;
        } finally {
            ac.close();
        }

        if (result != CONST_RESULT_AJAX && !response.isUsed() && !resp.isCommitted()) {
            writeJson(resp, toJson(ac, result));
        } else if (!response.isUsed()) {
            resp.flushBuffer();
        }
        record(actionName, System.currentTimeMillis() - start);
    }

    /** The answer: result, error, then every context value fastjson can write. */
    static String toJson(ActionContext ac, int result) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"result\":").append(result);
        sb.append(",\"error\":").append(JSON.toJSONString(ac.getErrorContext() == null ? "" : ac.getErrorContext()));
        for (Map.Entry<String, Object> en : ac.getContextMap().entrySet()) {
            String name = en.getKey();
            Object value = en.getValue();
            if ("result".equals(name) || "error".equals(name) || value == ac.getContextMap()) {
                continue;
            }
            String json;
            try {
                json = JSON.toJSONStringWithDateFormat(value, DATE_FORMAT);
            } catch (Throwable t) {
                LOG.debug("context value " + name + " left out of the answer: " + t);
                continue;
            }
            sb.append(',').append(JSON.toJSONString(name)).append(':').append(json);
        }
        return sb.append('}').toString();
    }

    private static void writeJson(HttpServletResponse resp, String json) throws IOException {
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("application/json;charset=UTF-8");
        PrintWriter w = resp.getWriter();
        w.write(json);
        w.flush();
    }

    /** Notes whether the action took the writer or the stream (or redirected / sent an error). */
    static final class TrackingResponse extends HttpServletResponseWrapper {
        private volatile boolean used;

        TrackingResponse(HttpServletResponse response) {
            super(response);
        }

        boolean isUsed() {
            return used;
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            used = true;
            return super.getWriter();
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            used = true;
            return super.getOutputStream();
        }

        @Override
        public void sendRedirect(String location) throws IOException {
            used = true;
            super.sendRedirect(location);
        }

        @Override
        public void sendError(int sc) throws IOException {
            used = true;
            super.sendError(sc);
        }

        @Override
        public void sendError(int sc, String msg) throws IOException {
            used = true;
            super.sendError(sc, msg);
        }
    }
}
