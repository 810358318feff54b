package com.bilibili.commons.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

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

    /** The throwable's stack trace as printed, with its causes'. */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    /** The throwable and each of its causes, one a line, without their frames. */
    public static String format(Throwable throwable) {
        StringBuilder text = new StringBuilder();
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (text.length() > 0) {
                text.append("\nCaused by: ");
            }
            text.append(t);
        }
        return text.toString();
    }
}
