package com.bilibili.httpdns.bean;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP DNS answer, as the lookup asks for it (ttl=1): the host's addresses split by ';', then
 * ',' and the time to live in seconds, such as "1.2.3.4;5.6.7.8,300".
 */
public class HttpDnsResult {
    public List<String> ips;
    public int ttl;

    /** Null for an empty or malformed answer, or one with no address. */
    @Nullable
    public static HttpDnsResult parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] parts = text.trim().split(",");
        HttpDnsResult result = new HttpDnsResult();
        result.ips = new ArrayList<>();
        for (String ip : parts[0].split(";")) {
            if (!ip.trim().isEmpty()) {
                result.ips.add(ip.trim());
            }
        }
        if (result.ips.isEmpty()) {
            return null;
        }
        if (parts.length > 1) {
            try {
                result.ttl = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return result;
    }
}
