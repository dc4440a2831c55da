/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.business.service.annotate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a business service class; FrameworkConstant.getServiceMap() registers it under name. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
    String name();

    String description() default "";
}
