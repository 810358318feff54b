package com.bilibili.commons;

import java.nio.charset.Charset;

/**
 * Charsets every platform has.
 */
public final class Charsets2 {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private Charsets2() {
    }
}
