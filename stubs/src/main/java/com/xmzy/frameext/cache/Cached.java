/*
 * Stand-in for the framework (com.xmzy.frameext), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.frameext.cache;

import com.xmzy.framework.core.FrameworkConstant;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory cache. add/get/replace/delete/isExists store every key as appCode + "." + key;
 * deleteAll(prefix) removes every stored (already namespaced) key that starts with the raw prefix,
 * so deleteAll(appCode) empties this application's cache. Null keys and values are ignored.
 */
public class Cached {
    private final ConcurrentHashMap<String, Object> store = new ConcurrentHashMap<String, Object>();

    private static String ns(String key) {
        return FrameworkConstant.getAppCode() + "." + key;
    }

    /** Stores the value under key, replacing any value there. */
    public boolean add(String key, Object value) {
        if (key == null || value == null) {
            return false;
        }
        store.put(ns(key), value);
        return true;
    }

    public Object get(String key) {
        return key == null ? null : store.get(ns(key));
    }

    /** Replaces the value of an existing key; false (and nothing stored) when the key is absent. */
    public boolean replace(String key, Object value) {
        if (key == null || value == null) {
            return false;
        }
        return store.replace(ns(key), value) != null;
    }

    public boolean delete(String key) {
        return key != null && store.remove(ns(key)) != null;
    }

    public boolean isExists(String key) {
        return key != null && store.containsKey(ns(key));
    }

    /** Removes every stored key that starts with prefix; returns how many were removed. */
    public int deleteAll(String prefix) {
        if (prefix == null) {
            return 0;
        }
        int n = 0;
        for (Iterator<String> it = store.keySet().iterator(); it.hasNext();) {
            if (it.next().startsWith(prefix)) {
                it.remove();
                n++;
            }
        }
        return n;
    }
}
