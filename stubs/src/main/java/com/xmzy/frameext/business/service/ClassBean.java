/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.business.service;

/** The class behind a registered service. */
public class ClassBean {
    private final Class<?> cls;

    public ClassBean(Class<?> cls) {
        this.cls = cls;
    }

    public Class<?> getCls() {
        return cls;
    }
}
