package com.bilibili.opd.app.core.accountservice;

/**
 * The signed-in account at one moment: its mid, access key and the key's expiry time.
 */
public class AccountSnapshot {
    public final long mid;
    public final String accessKey;
    public final long expireTime;

    public AccountSnapshot(long mid, String accessKey, long expireTime) {
        this.mid = mid;
        this.accessKey = accessKey;
        this.expireTime = expireTime;
    }
}
