/*
 * Plain mutable holder for one host's resolved IPv4 strings, the account it belongs to and its
 * lifetime. toString prints only host, ips and ttl, showing a null ips list as [].
 */
package com.bilibili.lib.httpdns;

import android.support.annotation.NonNull;

import com.bilibili.commons.StringUtils;

import java.util.List;

public class DnsRecord {

    @NonNull
    public String accountId;

    public String host;

    public List<String> ips;

    public int fetchTime;

    /**
     * 有效期(秒)
     */
    public int ttl;

    @Override
    public String toString() {
        return "DNSRecord{" +
                "host='" + host + '\'' +
                ", ips=" + (ips == null ? "[]" : StringUtils.join(ips, ",")) +
                ", ttl=" + ttl +
                '}';
    }

}
