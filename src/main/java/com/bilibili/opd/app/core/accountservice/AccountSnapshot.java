package com.bilibili.opd.app.core.accountservice;

/**
 * The signed-in account at one moment: its mid, access key, the key's expiry time and the user's
 * name (null while the account's info isn't cached).
 */
public class AccountSnapshot {
    public final long mid;
    public final String accessKey;
    public final long expireTime;
    public final String name;

    public AccountSnapshot(long mid, String accessKey, long expireTime, String name) {
        this.mid = mid;
        this.accessKey = accessKey;
        this.expireTime = expireTime;
        this.name = name;
    }
}
