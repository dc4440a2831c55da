/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.form;

/** Holds the framework's switch for caching loaded form files (shown and set by Show_Sys_Action). */
public final class FormLoader {
    private static volatile boolean bUseCache = true;

    private FormLoader() {
    }

    public static boolean isbUseCache() {
        return bUseCache;
    }

    public static void setbUseCache(boolean useCache) {
        bUseCache = useCache;
    }
}
