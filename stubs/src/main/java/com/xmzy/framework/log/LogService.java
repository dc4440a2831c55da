/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.log;

/** Gives out the framework's loggers (over log4j 1.2). */
public final class LogService {
    private static final LogService INSTANCE = new LogService();

    private LogService() {
    }

    public static LogService newInstance() {
        return INSTANCE;
    }

    public Logger getLogger(String name) {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }
}
