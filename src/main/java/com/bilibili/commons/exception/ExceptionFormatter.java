package com.bilibili.commons.exception;

/**
 * Reading through chains of exception causes.
 */
public final class ExceptionFormatter {
    private ExceptionFormatter() {
    }

    /** The innermost cause of the chain, the throwable itself when it has none. */
    public static Throwable getRootCause(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        Throwable root = throwable;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
