/*
 * Holds a private copy of outgoing bytes under a process-wide sequential id, with chainable
 * setters for header, footer and tag and an encrypt step that replaces the data.
 */
package com.sobot.chat.core.transfer.callback;

import app.player.CryptoUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Payload {
    /**
     * Atomic so ids stay unique across threads; the first Payload gets 0.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();
    private final int id;
    private final Payload self = this;
    private byte[] data;
    private boolean enabled;
    private String key;
    private byte[] header;
    private byte[] footer;
    private byte[] tag;

    public Payload(byte[] data, boolean enabled) {
        this.id = idCounter.getAndIncrement();
        // Copied so later changes to the caller's array do not reach this object; a null array
        // throws here.
        this.data = Arrays.copyOf(data, data.length);
        this.enabled = enabled;
    }

    public Payload(byte[] data) {
        this(data, false);
    }

    public void encrypt(String key) {
        // Runs only when a key is stored; otherwise data is left as it is.
        if (getKey() != null) {
            data = CryptoUtil.encrypt(getKey(), key);
        }
    }

    public byte[] getData() {
        return data;
    }

    public String getKey() {
        return key;
    }

    public Payload setHeader(byte[] header) {
        this.header = header;
        return this;
    }

    public Payload setFooter(byte[] footer) {
        this.footer = footer;
        return this;
    }

    public Payload setTag(byte[] tag) {
        this.tag = tag;
        return this;
    }
}
