/*
 * Reads retry, interval and delay settings from remote string config. Each value is range-checked,
 * and a fixed default is used when it is missing, unparsable or out of range. Api and download
 * retry values share a "count;interval" format; download values come from a JSON config with a
 * default entry plus per-pool or per-mod overrides. The parsed JSON is cached in static state
 * keyed on the raw string and rebuilt only when that string changes.
 */
package com.bilibili.lib.mod.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.mod.ModUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModRetryConfig {

    /**
     * Raw config text that retryConfigs was last built from.
     */
    @Nullable
    private static String cachedConfig;
    /**
     * Maps mod URIs and "retry_config_default" to "count;interval" strings.
     */
    private static Map<String, String> retryConfigs = new HashMap<>();

    public static long getMonitorRetryInterval() {
        try {
            String config = (String) BLConfig.requireValueConfig().get("modmanager.mod_network_monitor_retry_interval", null);
            if (!TextUtils.isEmpty(config)) {
                long result = Long.valueOf(config);
                // Values under 15 seconds are ignored; for example "10000" yields the 5 minute
                // default of 300000 ms.
                if (result >= 15000L) {
                    return result;
                }
            }
        } catch (Exception ignore) {
        }
        return 5 * 60 * 1000L;
    }

    public static int getApiRetryCount() {
        try {
            String config = (String) BLConfig.requireValueConfig().get("modmanager.mod_api_retry_config", null);
            if (!TextUtils.isEmpty(config)) {
                // Example: "3;800" gives count 3 here and interval 800 in getApiRetryInterval.
                // "0;800" or "11;800" falls back to 4.
                String[] values = config.split(";");
                int count = Integer.valueOf(values[0]);
                if (count > 0 && count <= 10) {
                    return count;
                }
            }
        } catch (Exception ignore) {
        }
        return 4;
    }

    public static long getApiRetryInterval() {
        try {
            String config = (String) BLConfig.requireValueConfig().get("modmanager.mod_api_retry_config", null);
            if (!TextUtils.isEmpty(config)) {
                String[] values = config.split(";");
                // A string without ";" throws on values[1] and lands on the 600 ms default.
                long interval = Long.valueOf(values[1]);
                if (interval >= 0 && interval <= 5000) {
                    return interval;
                }
            }
        } catch (Exception ignore) {
        }
        return 600;
    }

    public static int getDownloadRetryCount(String pool, String mod) {
        try {
            String config = loadRetryConfig(pool, mod);
            if (!TextUtils.isEmpty(config)) {
                String[] values = config.split(";");
                // Any exception from loading or parsing, including a null config, yields the
                // default count of 2.
                int count = Integer.valueOf(values[0]);
                if (count > 0 && count <= 10) {
                    return count;
                }
            }
        } catch (Exception ignore) {
        }
        return 2;
    }

    public static long getDownloadRetryInterval(String pool, String mod) {
        try {
            String config = loadRetryConfig(pool, mod);
            if (!TextUtils.isEmpty(config)) {
                String[] values = config.split(";");
                long interval = Long.valueOf(values[1]);
                if (interval >= 0 && interval <= 5000) {
                    return interval;
                }
            }
        } catch (Exception ignore) {
        }
        return 2000;
    }

    public static long getDownloadDelay() {
        try {
            String config = (String) BLConfig.requireValueConfig().get("modmanager.mod_download_delay_config", null);
            if (!TextUtils.isEmpty(config)) {
                long delay = Long.valueOf(config);
                if (delay >= 0 && delay <= 2000) {
                    return delay;
                }
            }
        } catch (Exception ignore) {
        }
        return 1000;
    }

    private static String loadRetryConfig(String pool, String mod) throws JSONException {
        String config = (String) BLConfig.requireValueConfig().get("modmanager.mod_download_retry_config", null);
        // Parsing is skipped when the raw string matches the cached one.
        if (cachedConfig == null || !cachedConfig.equals(config)) {
            Map<String, String> cache = new HashMap<>();
            JSONObject root = new JSONObject(config);
            // A missing key gives "". For example, a root without "count" but with interval 2000
            // stores ";2000": the empty count fails Integer.valueOf and the count falls back to
            // its default, while the interval still parses as 2000.
            cache.put("retry_config_default", root.optString("count") + ";" + root.optString("interval"));
            JSONArray special = root.optJSONArray("special");
            if (special != null) {
                for (int i = 0; i < special.length(); i++) {
                    JSONObject entry = special.getJSONObject(i);
                    cache.put(ModUtils.buildModUri(entry.optString("pool"), entry.optString("mod")),
                            entry.optString("count") + ";" + entry.optString("interval"));
                }
            }
            // The cache is replaced only after the whole JSON has parsed, so a malformed config
            // throws and leaves the previous entries in place.
            cachedConfig = config;
            retryConfigs.clear();
            retryConfigs.putAll(cache);
        }
        // Tries the exact pool and mod first, then the pool with an empty mod name, then the
        // general default entry.
        String result = retryConfigs.get(ModUtils.buildModUri(pool, mod));
        if (TextUtils.isEmpty(result)) {
            result = retryConfigs.get(ModUtils.buildModUri(pool, ""));
        }
        if (TextUtils.isEmpty(result)) {
            result = retryConfigs.get("retry_config_default");
        }
        return result;
    }
}
