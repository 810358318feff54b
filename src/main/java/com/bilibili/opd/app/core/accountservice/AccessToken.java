package com.bilibili.opd.app.core.accountservice;

/** The signed-in account's access key, as the module's API calls send it. */
public class AccessToken {
    public final String accessKey;

    public AccessToken(String accessKey) {
        this.accessKey = accessKey;
    }
}
