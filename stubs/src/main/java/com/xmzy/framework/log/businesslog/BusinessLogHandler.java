/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.log.businesslog;

/** Writes business log records; the setting businesslog.handler names the class in use. */
public abstract class BusinessLogHandler {
    /** Writes the record; the result is handed back by BusinessLogger.log. */
    public abstract int doLog(BusinessLogBean bean);
}
