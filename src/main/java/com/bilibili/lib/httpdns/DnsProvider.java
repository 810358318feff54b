package com.bilibili.lib.httpdns;

/** A DNS resolver as the app's provider list names it; see {@link DnsResolver}. */
public interface DnsProvider extends DnsResolver {
}
