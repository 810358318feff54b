/*
 * Shared helpers for the push channels: toggling manifest components, checking connectivity, and
 * building a key-sorted, percent-encoded query, optionally signed with the MD5 of the query plus a
 * secret. The encoder keeps ASCII letters, digits and -_.~ as they are, and writes every other
 * character as %XX of its UTF-8 bytes in uppercase hex.
 */
package com.bilibili.lib.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.HashUtils;

import com.bilibili.commons.Charsets2;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class PushUtils {

    //启用/禁用 component
    static void setComponentsEnabled(@NonNull Context context, boolean enableDisable, @NonNull Class<?>[] components) {
        if (components.length == 0) {
            return;
        }
        // Exceptions from the package manager are swallowed, so a failure part way through leaves
        // the earlier components already changed.
        try {
            PackageManager pm = context.getPackageManager();
            if (enableDisable) {
                for (Class<?> clazz : components) {
                    pm.setComponentEnabledSetting(new ComponentName(context, clazz), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } else {
                for (Class<?> clazz : components) {
                    pm.setComponentEnabledSetting(new ComponentName(context, clazz), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        } catch (Exception ignore) {
        }
    }


    static boolean isNetworkConnected(@NonNull Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // Returns false when the service is missing, when there is no active network, or when
            // the lookup throws.
            return info != null && info.isConnected();
        } catch (Exception ignored) {
            return false;
        }
    }

    static String buildSignedQuery(@NonNull Map<String, String> params,
                                   @Nullable String appSecret) {
        Map<String, String> sortedParams;
        if (params instanceof SortedMap<?, ?>) {
            sortedParams = params;
        } else {
            // A TreeMap orders keys naturally, so the signed string does not depend on the
            // caller's map order.
            sortedParams = new TreeMap<>(params);
        }
        StringBuilder query = new StringBuilder(256);
        Set<Map.Entry<String, String>> entrySet = sortedParams.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String k = entry.getKey();
            // Empty keys are dropped and a null value becomes empty; for example, {b=null, a=x}
            // yields a=x&b=.
            if (!TextUtils.isEmpty(k)) {
                query.append(encode(k)).append("=");
                String v = entry.getValue();
                query.append(v == null ? "" : encode(v)).append("&");
            }
        }

        // remove the trailing '&'
        int length = query.length();
        if (length > 0) {
            query.deleteCharAt(length - 1);
        }

        String queryString;
        // length is the size before the trailing '&' was removed, so zero means no entry was
        // written, and the result is empty even when a secret is given.
        if (length == 0) {
            queryString = "";
        } else if (TextUtils.isEmpty(appSecret)) {
            queryString = query.toString();
        } else {
            String seed = query.toString();
            // The hash input is the query immediately followed by the secret; for example, query
            // a=1 with secret s hashes a=1s and appends &sign= with that hash.
            queryString = seed + "&sign=" + HashUtils.md5(seed + appSecret);
        }

        return queryString;
    }

    @Nullable
    private static String encode(String value) {
        return percentEncode(value, null);
    }

    /**
     * Copies each run of unreserved characters and encodes each following run of other characters
     * as one UTF-8 byte sequence, which keeps surrogate pairs together. Returns null for null, and
     * s itself when nothing needs encoding. Example: "a b" gives a%20b.
     */
    private static String percentEncode(String s, @Nullable String allows) {
        if (s == null) {
            return null;
        }
        int firstIndex = 0;
        final int length = s.length();
        StringBuilder encoded = null;
        while (firstIndex < length) {
            int index = firstIndex;
            while (index < length && isUnreserved(s.charAt(index), allows)) {
                index++;
            }
            if (index == length) {
                if (firstIndex == 0) {
                    return s;
                }
                return encoded.append(s, firstIndex, length).toString();
            }
            if (encoded == null) {
                encoded = new StringBuilder();
            }
            if (index > firstIndex) {
                encoded.append(s, firstIndex, index);
            }
            firstIndex = index + 1;
            while (firstIndex < length && !isUnreserved(s.charAt(firstIndex), allows)) {
                firstIndex++;
            }
            String utf8Hex = s.substring(index, firstIndex);
            try {
                byte[] bytes = utf8Hex.getBytes(Charsets2.UTF_8);
                for (byte b : bytes) {
                    encoded.append('%');
                    // The masks undo sign extension of negative bytes; for example, byte 0xE4
                    // yields E and 4.
                    encoded.append(hexDigits[(b & 0xf0) >> 4]);
                    encoded.append(hexDigits[b & 0xf]);
                }
            } catch (Exception e) {
                // UTF-8 encoding is not expected to fail, so a failure surfaces as an
                // AssertionError.
                throw new AssertionError(e);
            }
        }
        return encoded == null ? s : encoded.toString();
    }

    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private static boolean isUnreserved(char c, @Nullable String allows) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' ||
                "-_.~".indexOf(c) != -1 ||
                allows != null && allows.indexOf(c) != -1;
    }
}
