/*
 * Callback that receives one Event describing an HTTPDNS API call: status code, time taken,
 * records returned, server IP and any error.
 */
package com.bilibili.lib.httpdns;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface HttpDNSApiQualityReporter {
    void onEvent(@NonNull Event event);

    @Keep
    class Event {
        public int httpCode;
        public long timeCost;
        @NonNull
        public List<DnsRecord> records = new ArrayList<>();
        @Nullable
        public String httpDnsIp;
        @Nullable
        public Throwable throwable;
    }
}
