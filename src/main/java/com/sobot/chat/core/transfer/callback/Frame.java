/*
 * Mutable transfer frame holding a payload plus metadata, with chainable setters except for offset
 * and length. decrypt replaces the payload with its decrypted form and reads offset and length
 * from its first two bytes. verify compares the payload with expected bytes.
 */
package com.sobot.chat.core.transfer.callback;

import app.player.CryptoUtil;

import java.util.Arrays;

public class Frame {
    final Frame self = this;
    private byte[] payload;
    private String name;
    private byte[] signature;
    private byte[] nonce;
    private byte[] checksum;
    private boolean finished;
    private int offset;
    private int length;

    /**
     * Compares the current payload byte for byte with the argument, not with the checksum field;
     * two nulls count as equal.
     */
    public boolean verify(byte[] checksumContext) {
        return Arrays.equals(getPayload(), checksumContext);
    }

    public void decrypt(String key) {
        if (getPayload() != null) {
            // Overwrites the encrypted bytes, so a second decrypt would run on data that is
            // already decrypted.
            setPayload(CryptoUtil.decrypt(getPayload(), key));
            // Needs at least two decrypted bytes or the reads below throw; bytes are signed, so
            // 0xC8 gives -56.
            byte[] payload = getPayload();
            // the first two decoded bytes carry offset and length
            setOffset(payload[0]);
            setLength(payload[1]);
        }
    }

    public Frame setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Frame setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public Frame setSignature(byte[] signature) {
        this.signature = signature;
        return this;
    }

    public Frame setNonce(byte[] nonce) {
        this.nonce = nonce;
        return this;
    }

    public Frame setChecksum(byte[] checksum) {
        this.checksum = checksum;
        return this;
    }

    public Frame setFinished(boolean finished) {
        this.finished = finished;
        return this;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
