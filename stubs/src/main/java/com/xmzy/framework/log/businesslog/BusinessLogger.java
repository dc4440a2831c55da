/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.log.businesslog;

import com.xmzy.framework.core.FrameworkConstant;

import org.apache.log4j.Logger;

/**
 * Hands business log records to the handler class named by the setting businesslog.handler
 * (instantiated once per class name). Returns the handler's result; 0 when the handler fails or
 * cannot be made.
 */
public final class BusinessLogger {
    private static final Logger LOG = Logger.getLogger(BusinessLogger.class);
    private static volatile BusinessLogHandler handler;
    private static volatile String handlerClass;

    private BusinessLogger() {
    }

    public static int log(BusinessLogBean bean) {
        if (bean == null) {
            return 0;
        }
        String cls = FrameworkConstant.getProperty("businesslog.handler");
        try {
            return handler(cls).doLog(bean);
        } catch (Throwable t) {
            LOG.error("business log handler " + cls + " failed", t);
            return 0;
        }
    }

    private static synchronized BusinessLogHandler handler(String cls) throws Exception {
        if (handler == null || !cls.equals(handlerClass)) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = BusinessLogger.class.getClassLoader();
            }
            handler = (BusinessLogHandler) Class.forName(cls, true, loader).getDeclaredConstructor().newInstance();
            handlerClass = cls;
        }
        return handler;
    }
}
