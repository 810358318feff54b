package com.bilibili.lib.httpdns;

import android.support.annotation.NonNull;

/**
 * HTTPDNS策略
 */
public interface DnsPolicy {
    /**
     * @return 是否使用HTTPDNS
     */
    boolean isEnabled();

    /**
     * @return 使用的DNS解析器
     */
    @NonNull
    DnsResolver getResolver();

    /**
     * HTTPDNS查询失败时的回调
     */
    void onResolveFailed();
}
