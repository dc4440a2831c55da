/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.business.service;

import com.xmzy.framework.core.FrameworkConstant;

/**
 * One registered service (a class annotated with @Service). A service named in the setting
 * service.disabled stays registered but is not enabled.
 */
public class ServiceBean {
    private final String name;
    private final String descript;
    private final ClassBean classBean;
    private volatile long visitTime;

    public ServiceBean(String name, String descript, ClassBean classBean) {
        this.name = name;
        this.descript = descript;
        this.classBean = classBean;
    }

    public String getDescript() {
        return descript;
    }

    public ClassBean getClassBean() {
        return classBean;
    }

    /** False when the setting service.disabled names this service (read at each call). */
    public boolean isEnabled() {
        return !FrameworkConstant.isServiceDisabled(name);
    }

    /** How many times the service was called. */
    public long getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }
}
