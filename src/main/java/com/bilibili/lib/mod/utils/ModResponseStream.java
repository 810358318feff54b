/*
 * Holds an open response body together with the byte offset its data starts at, which is 0 for a
 * full download. Closing it closes the body quietly; the caller owns it and must close it once
 * reading ends.
 */
package com.bilibili.lib.mod.utils;

import java.io.Closeable;
import java.io.InputStream;

import com.bilibili.commons.io.IoUtils;

import okhttp3.ResponseBody;

public class ModResponseStream implements Closeable {

    private ResponseBody body;
    private long rangeStart;

    public ModResponseStream(ResponseBody body) {
        this.body = body;
        this.rangeStart = 0;
    }

    public ModResponseStream(ResponseBody body, long rangeStart) {
        this.body = body;
        this.rangeStart = rangeStart;
    }

    public InputStream getStream() {
        return body.byteStream();
    }

    public long getRangeStart() {
        return rangeStart;
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(body);
    }
}
