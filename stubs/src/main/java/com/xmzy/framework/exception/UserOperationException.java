/*
 * Stand-in for the framework (com.xmzy.framework), written from the platform's calls to it.
 * Not the framework's own code.
 */
package com.xmzy.framework.exception;

/** An error in a user's operation, with a message key (e.g. USER_EC_0102). */
public class UserOperationException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String key;

    public UserOperationException(String key) {
        super(key);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
