/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.cache;

/** Hands out the one in-memory cache of this process. */
public final class CachedFactory {
    private static final Cached CACHED = new Cached();

    private CachedFactory() {
    }

    public static Cached getCached() {
        return CACHED;
    }
}
