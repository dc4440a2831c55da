/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.service;

import com.xmzy.framework.core.FrameworkConstant;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Messages from messages.properties on the class path (UTF-8), with {0}, {1}... filled from the
 * arguments. Also the framework's developer printing and error reporting.
 */
public final class MessageService {
    public static final String MESSAGES_FILE = "messages.properties";

    private static final Logger LOG = Logger.getLogger(MessageService.class);
    private static volatile Properties messages;

    private MessageService() {
    }

    private static Properties messages() {
        Properties p = messages;
        if (p == null) {
            synchronized (MessageService.class) {
                if (messages == null) {
                    messages = FrameworkConstant.load(MESSAGES_FILE);
                }
                p = messages;
            }
        }
        return p;
    }

    /** The message for key, or null when there is none. */
    public static String getMessage(String key) {
        if (key == null) {
            return null;
        }
        String v = messages().getProperty(key);
        return v == null ? null : v.trim();
    }

    /** The message for key with {i} replaced by args[i]; null when there is no such message. */
    public static String getMessage(String key, String... args) {
        String v = getMessage(key);
        if (v == null || args == null) {
            return v;
        }
        for (int i = 0; i < args.length; i++) {
            v = v.replace("{" + i + "}", args[i] == null ? "" : args[i]);
        }
        return v;
    }

    /** Prints the text on standard output when the setting dev.mode is true. */
    public static void printStrInDevMode(Object s) {
        if (FrameworkConstant.isDevMode()) {
            System.out.println(s);
        }
    }

    /** Reports an error to the log. */
    public static void errString(String s) {
        LOG.error(s);
    }

    /** Reports an error and its cause to the log. */
    public static void errString(String s, Throwable e) {
        LOG.error(s, e);
    }
}
