/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.core;

import com.xmzy.frameext.business.service.ClassBean;
import com.xmzy.frameext.business.service.ServiceBean;
import com.xmzy.frameext.business.service.annotate.Service;
import com.xmzy.frameext.simpledb.ConnPo;
import com.xmzy.frameext.simpledb.DBDYPO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The framework's settings and global state. Settings come from framework.properties on the class
 * path (UTF-8), read on first use (also without a servlet); a Java system property of the same name
 * wins over the file, looked up at each call.
 */
public final class FrameworkConstant {

    public static final String SETTINGS_FILE = "framework.properties";

    private static final Logger LOG = Logger.getLogger(FrameworkConstant.class);

    private static volatile Properties settings;
    private static volatile String servletContextPath;
    private static final Date APP_START_DATE = new Date();
    /** login name -> DBDYPO (LOGIN_NAME, LOGIN_TIME, SESSION_ID, LOGIN_IP). Null keys allowed. */
    private static final Map<String, DBDYPO> HM_SESSION_ID = Collections.synchronizedMap(new LinkedHashMap<String, DBDYPO>());
    private static volatile Map<String, ServiceBean> serviceMap;

    private FrameworkConstant() {
    }

    private static Properties settings() {
        Properties p = settings;
        if (p == null) {
            synchronized (FrameworkConstant.class) {
                if (settings == null) {
                    settings = load(SETTINGS_FILE);
                }
                p = settings;
            }
        }
        return p;
    }

    /** Loads a UTF-8 properties file from the class path (context class loader first). */
    public static Properties load(String resource) {
        Properties p = new Properties();
        InputStream in = null;
        ClassLoader tccl = Thread.currentThread().getContextClassLoader();
        if (tccl != null) {
            in = tccl.getResourceAsStream(resource);
        }
        if (in == null) {
            in = FrameworkConstant.class.getClassLoader().getResourceAsStream(resource);
        }
        if (in == null) {
            LOG.warn(resource + " not found on the class path");
            return p;
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            LOG.error("cannot read " + resource, e);
        }
        return p;
    }

    /** A setting: the system property of that name if set, else the file's value, else null. */
    public static String getProperty(String key) {
        String v = System.getProperty(key);
        if (v != null) {
            return v;
        }
        v = settings().getProperty(key);
        return v == null ? null : v.trim();
    }

    public static String getProperty(String key, String defaultValue) {
        String v = getProperty(key);
        return v == null ? defaultValue : v;
    }

    /** A comma-separated setting as a list of trimmed, non-empty items. */
    public static List<String> getListProperty(String key) {
        List<String> list = new ArrayList<String>();
        String v = getProperty(key);
        if (v != null) {
            for (String s : v.split(",")) {
                if (s.trim().length() > 0) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    public static String getAppCode() {
        return getProperty("app.code", "");
    }

    /** normal | cas | localcas | MENUSWITCH */
    public static String getLoginMode() {
        return getProperty("login.mode", "normal");
    }

    /** Space-separated CAS login addresses; "" when unset. */
    public static String getCasServerLoginUrl() {
        return getProperty("cas.server.login.url", "");
    }

    /** Space-separated server names matching the CAS login addresses; "" when unset. */
    public static String getServerName() {
        return getProperty("server.name", "");
    }

    public static boolean isDevMode() {
        return "true".equalsIgnoreCase(getProperty("dev.mode", "false"));
    }

    /**
     * The web application's root folder, without a trailing separator: the system property
     * app.context.path, else what the servlet found (getRealPath("/")), else the setting made
     * absolute against the working folder.
     */
    public static String getAppContextPath() {
        String v = System.getProperty("app.context.path");
        if (v == null) {
            v = servletContextPath;
        }
        if (v == null) {
            v = new File(getProperty("app.context.path", ".")).getAbsoluteFile().toPath().normalize().toString();
        }
        while (v.length() > 1 && (v.endsWith("/") || v.endsWith("\\"))) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }

    /** Called by the servlet when it starts. */
    public static void setAppContextPath(String path) {
        servletContextPath = path;
    }

    public static Date getAppStartDate() {
        return APP_START_DATE;
    }

    public static Map<String, DBDYPO> getHmSessionId() {
        return HM_SESSION_ID;
    }

    /** The configured connections (conn.ids; conn.ID.type/url/user/password/driver), by id. */
    public static Map<String, ConnPo> getHmConn() {
        Map<String, ConnPo> map = new LinkedHashMap<String, ConnPo>();
        for (String id : getListProperty("conn.ids")) {
            String prefix = "conn." + id + ".";
            map.put(id, new ConnPo(id, getProperty(prefix + "type", "mysql"), getProperty(prefix + "url"),
                    getProperty(prefix + "user"), getProperty(prefix + "password"), getProperty(prefix + "driver")));
        }
        return map;
    }

    /** Whether the settings (service.disabled) switch the service off; read at each call. */
    public static boolean isServiceDisabled(String serviceName) {
        return getListProperty("service.disabled").contains(serviceName);
    }

    /**
     * Service name -> ServiceBean for every class annotated with @Service in the packages named by
     * service.packages (found in class folders). Filled on first use.
     */
    public static Map<String, ServiceBean> getServiceMap() {
        Map<String, ServiceBean> m = serviceMap;
        if (m == null) {
            synchronized (FrameworkConstant.class) {
                if (serviceMap == null) {
                    serviceMap = scanServices();
                }
                m = serviceMap;
            }
        }
        return m;
    }

    private static Map<String, ServiceBean> scanServices() {
        Map<String, ServiceBean> map = Collections.synchronizedMap(new LinkedHashMap<String, ServiceBean>());
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = FrameworkConstant.class.getClassLoader();
        }
        for (String pkg : getListProperty("service.packages")) {
            Set<String> classNames = new LinkedHashSet<String>();
            String path = pkg.replace('.', '/');
            try {
                Enumeration<URL> urls = loader.getResources(path);
                while (urls.hasMoreElements()) {
                    collectClassNames(urls.nextElement(), path, classNames);
                }
            } catch (IOException e) {
                LOG.error("cannot scan package " + pkg, e);
            }
            for (String className : classNames) {
                try {
                    Class<?> cls = Class.forName(className, false, loader);
                    Service s = cls.getAnnotation(Service.class);
                    if (s != null) {
                        map.put(s.name(), new ServiceBean(s.name(), s.description(), new ClassBean(cls)));
                        LOG.debug("service " + s.name() + " -> " + className);
                    }
                } catch (Throwable t) {
                    LOG.debug("skipping " + className + ": " + t);
                }
            }
        }
        LOG.info("services found: " + map.keySet());
        return map;
    }

    private static void collectClassNames(URL url, String path, Set<String> out) {
        if ("file".equals(url.getProtocol())) {
            File dir = new File(decode(url.getPath()));
            collectFromDir(dir, path.replace('/', '.'), out);
        }
    }

    private static void collectFromDir(File dir, String pkg, Set<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collectFromDir(f, pkg + "." + f.getName(), out);
            } else if (f.getName().endsWith(".class") && f.getName().indexOf('$') < 0) {
                out.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
