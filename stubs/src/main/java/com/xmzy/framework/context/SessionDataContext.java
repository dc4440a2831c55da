/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.context;

import com.xmzy.frameext.cache.CachedFactory;
import com.xmzy.framework.core.FrameworkConstant;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The client's session data: one Map kept in the cache (CachedFactory) under the session key U,
 * the value of the cookie "memsessionid" (the servlet makes one when the request has none). The
 * setting session.keys names the ActionContext values that live in that map.
 */
public final class SessionDataContext {
    /** Name of the cookie holding the session key. */
    public static final String COOKIE_NAME = "memsessionid";
    /** Request attribute where the servlet keeps the session key it gave a client this request. */
    public static final String REQUEST_ATTRIBUTE = SessionDataContext.class.getName() + ".key";

    private SessionDataContext() {
    }

    /**
     * The session key: the one the servlet made for this request when the client sent none, else
     * the cookie's value; null when there is neither (or the cookie is empty).
     */
    public static String getSessionKeyInCookie(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        Object a = request.getAttribute(REQUEST_ATTRIBUTE);
        if (a != null) {
            return a.toString();
        }
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie c : cookies) {
                if (COOKIE_NAME.equals(c.getName()) && c.getValue() != null && c.getValue().trim().length() > 0) {
                    return c.getValue().trim();
                }
            }
        }
        return null;
    }

    /** A new random session key. */
    public static String newSessionKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isSessionKey(String name) {
        return name != null && FrameworkConstant.getListProperty("session.keys").contains(name);
    }

    /** The session map stored under key, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getSessionData(String key) {
        if (key == null) {
            return null;
        }
        Object o = CachedFactory.getCached().get(key);
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /** The session map stored under key, made and stored when absent. */
    public static synchronized Map<String, Object> getOrCreateSessionData(String key) {
        Map<String, Object> m = getSessionData(key);
        if (m == null) {
            m = new ConcurrentHashMap<String, Object>();
            CachedFactory.getCached().add(key, m);
        }
        return m;
    }
}
