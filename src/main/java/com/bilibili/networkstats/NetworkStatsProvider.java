/*
 * Gives read access to the stored daily traffic records. A lazily created, process-wide instance
 * wraps NetworkFlowStatsStorage and returns either all rows or a text dump with a header and one
 * record's toString per line.
 */
package com.bilibili.networkstats;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

public class NetworkStatsProvider {
    @Nullable
    private static volatile NetworkStatsProvider instance;
    private NetworkFlowStatsStorage store;

    private NetworkStatsProvider(Context context) {
        store = new NetworkFlowStatsStorage(context);
    }

    /**
     * Double-checked locking on the volatile field; only the application context is kept.
     */
    public static NetworkStatsProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkStatsProvider.class) {
                if (instance == null) {
                    instance = new NetworkStatsProvider(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Nullable
    public List<NetworkFlowStats> getStats() {
        return store.queryAll();
    }

    public String dumpStats() {
        List<NetworkFlowStats> result = getStats();
        // A null or empty result gives an empty string, with no header.
        if (result == null || result.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // The header names date, wifi bytes, mobile bytes, total bytes and accumulated bytes, the
        // field order of NetworkFlowStats.toString, which also prints type.
        sb.append("日期/wifi用量(字节)/流量用量(字节)/总用量(字节)/累计用量(字节)\n");
        for (NetworkFlowStats item : result) {
            sb.append(item.toString());
            sb.append('\n');
        }
        return sb.toString();
    }
}
