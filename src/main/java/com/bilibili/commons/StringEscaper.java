package com.bilibili.commons;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Escapes text to put it inside a quoted literal of a script: Java's rules (a stack trace), a
 * plain text's (the same rules) or JavaScript's. Hands the work on to commons-lang3.
 */
public final class StringEscaper {

    private StringEscaper() {
    }

    public static String escapeJava(String text) {
        return StringEscapeUtils.escapeJava(text);
    }

    public static String escapeText(String text) {
        return StringEscapeUtils.escapeJava(text);
    }

    public static String escapeJs(String text) {
        return StringEscapeUtils.escapeEcmaScript(text);
    }
}
