/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.utils;

import com.xmzy.framework.core.FrameworkConstant;

/**
 * Splits a BUSINESS_TYPE value into service name and method. Service names hold dots
 * ("platform.help"), so: a value that is itself a registered service name is that service with no
 * method; otherwise the text after the last dot is the method ("platform.help.query" -> service
 * "platform.help", method "query"); a value without a dot is a service name with no method.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String getServiceName(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        int i = s.lastIndexOf('.');
        if (i < 0 || FrameworkConstant.getServiceMap().containsKey(s)) {
            return s;
        }
        return s.substring(0, i);
    }

    public static String getServiceMethod(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        int i = s.lastIndexOf('.');
        if (i < 0 || FrameworkConstant.getServiceMap().containsKey(s)) {
            return null;
        }
        return s.substring(i + 1);
    }
}
