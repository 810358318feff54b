/*
 * Resolves hosts into DnsRecord objects; its account id selects the partition of the cache that
 * HttpDns reads and writes.
 */
package com.bilibili.lib.httpdns;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * DNS 解析器
 */
public interface DnsResolver {
    @NonNull
    DnsRecord resolve(String host) throws LookupException;

    @NonNull
    List<DnsRecord> resolveAll(String[] hosts) throws LookupException;

    @NonNull
    String getAccountId();
}
