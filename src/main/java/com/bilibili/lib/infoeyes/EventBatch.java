/*
 * Base for one upload request, holding the destination URL, the events it carries and a text body
 * that subclasses fill. getPayload turns the body into UTF-8 bytes, gzips them when the compressed
 * flag is set, and logs a debug event when the result is large. A sender reads getUrl, getPayload,
 * isCompressed and getEvents for each batch.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public abstract class EventBatch {
    protected final String url;
    protected boolean compressed;
    @NonNull
    protected StringBuilder content;
    @NonNull
    protected final List<InfoEyesEvent> events;

    public EventBatch(String url) {
        this.url = url;
        this.content = new StringBuilder();
        this.events = new ArrayList<>();
    }

    public String getUrl() {
        return url;
    }

    @NonNull
    public List<InfoEyesEvent> getEvents() {
        return events;
    }

    // 返回拼接后的 content 字节
    @Nullable
    public byte[] getPayload() {
        // Returns null when there are no events or the body has at most 2 characters, and the
        // sender reports such a batch as having nothing to send.
        if (!events.isEmpty() && content.length() > 2) {
            byte[] bytes = null;
            String c = content.toString();
            try {
                bytes = c.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform default charset only if UTF-8 is reported as
                // unsupported.
                bytes = c.getBytes();
            }
            if (isCompressed()) {
                // compress returns null when gzip fails, so the payload can be null even when
                // there are events.
                bytes = compress(bytes);
            }

            // 请求体达到 60KB 时记录
            if (bytes != null && bytes.length >= 61440) {
                String msg = events.get(0).getAction()
                        + ", " + events.size()
                        + ", " + (bytes.length >> 10);
                InfoEyesCore.getInstance().logDebug(3004, msg);
            }
            return bytes;
        }
        return null;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * 将事件字节压缩为GZIP格式
     *
     * @param input 待压缩的字节
     */
    @Nullable
    public byte[] compress(@Nullable byte[] input) {
        if (input != null) {
            byte[] bytes = null;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                OutputStream gzip = new GZIPOutputStream(baos);
                gzip.write(input);
                // Closing the gzip stream writes its trailer, so the buffer is read only after
                // close. If an IOException occurs, null is returned.
                gzip.close();
            } catch (IOException e) {
                return bytes;
            }
            bytes = baos.toByteArray();

            return bytes;
        }
        return null;
    }
}
