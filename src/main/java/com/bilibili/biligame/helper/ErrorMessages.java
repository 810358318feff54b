/*
 * Resolves the user-facing text for a failed request from a business key and an error code.
 * getMessage tries, in order, the remote table for the business key, the built-in local table for
 * it, then the same two for the "default" business key, and finally a generic network-error
 * string. Within a table, a missing code falls back to that table's "default" entry. Remote tables
 * come from setRemoteMessages, which ConfigLoader feeds; until that runs they are read lazily from
 * the preferences ConfigLoader writes.
 */
package com.bilibili.biligame.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import app.player.AppResources6;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.base.BiliContext;
import com.bilibili.biligame.api.call.NoNetWorkException;
import com.bilibili.okretro.BiliApiParseException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.HttpException;

/**
 * 错误码相关信息的利用工具类。
 * 内置的错误码信息为各种业务中常见的文案，后台通过业务类型对应每种类型的信息，
 * 请求失败时进行相关文案的展示。
 */
public class ErrorMessages {

    private volatile static ErrorMessages instance;
    private Map<String, Map<String, String>> localMessages;
    /**
     * Set only by setRemoteMessages; once it is set, lookups no longer consult preferences.
     */
    private volatile Map<String, Map<String, String>> remoteMessages;
    private boolean remoteLoaded;
    private Context context;

    private ErrorMessages(Context context) {
        this.context = context == null
                ? BiliContext.getApplication()
                : context.getApplicationContext();
        // Built-in tables are used when neither the remote map nor the preferences have an entry;
        // string resources that fail to load become empty strings.
        localMessages = new HashMap<>();
        localMessages.put("book_captcha", new HashMap<String, String>(3) {{
            put(String.valueOf(-905), getStringRes(AppResources6.StringIds.biligame_book_again));
            // An empty string is a real result: lookupInMap returns it instead of null, so this
            // code yields an empty message rather than falling through to the defaults.
            put(String.valueOf(-105), "");
            put("default", getStringRes(AppResources6.StringIds.biligame_default_net_error2));
        }});
        localMessages.put("book_captcha_title", new HashMap<String, String>(3) {{
            put("default", getStringRes(AppResources6.StringIds.biligame_default_net_error1));
            put(String.valueOf(-105), getStringRes(AppResources6.StringIds.biligame_image_captcha_error));
        }});
        localMessages.put("b_index_tips", new HashMap<String, String>(1) {{
            put("default", getStringRes(AppResources6.StringIds.biligame_dialog_content_b_index));
        }});
    }

    public static ErrorMessages getInstance(Context context) {
        if (instance == null) {
            synchronized (ErrorMessages.class) {
                if (instance == null) {
                    instance = new ErrorMessages(context);
                }
            }
        }
        return instance;
    }

    /**
     * An empty key returns null without touching the map. Otherwise it returns the code's entry,
     * or else the table's "default" entry, or else null; for example, code "404" in
     * {"default":"A"} gives "A".
     */
    private String lookupInMap(String key, Map<String, String> map) {
        if (!TextUtils.isEmpty(key)) {
            String message = map.get(key);
            if (message == null) {
                message = map.get("default");
            }
            return message;
        }
        return null;
    }

    public String getMessage(String bizKey, String code) {
        // Without remote messages, a fresh map for each call serves as the cache, so preferences
        // are read again on every call until setRemoteMessages runs.
        Map<String, Map<String, String>> map = remoteMessages;
        if (map == null) {
            map = new HashMap<>(16);
        }
        String key = null;
        // A bizKey of "default" skips this first pass, because the second pass looks it up anyway.
        if (!TextUtils.isEmpty(bizKey) && !TextUtils.equals("default", bizKey)) {
            // 优先读取该业务类型对应的文案
            key = lookupRemote(bizKey, code, map);
            if (key != null) {
                return key;
            }
        }
        // 读取default对应的文案信息
        key = lookupRemote("default", code, map);
        if (key == null) {
            // This last resort means getMessage returns a non-null string.
            key = context.getString(AppResources6.StringIds.biligame_default_net_error2);
        }
        return key;
    }

    /**
     * Only the business key's own "default" entry is consulted, remote first and then local, never
     * the global "default" tables. With an empty bizKey or "default", fallbackMessage is returned
     * unchanged.
     */
    public String getMessageOrFallback(String bizKey, String fallbackMessage) {
        Map<String, Map<String, String>> map = remoteMessages;
        if (map == null) {
            map = new HashMap<>(16);
        }
        String key = fallbackMessage;
        if (!TextUtils.isEmpty(bizKey) && !TextUtils.equals("default", bizKey)) {
            // 优先读取该业务类型对应的文案
            String msg = lookupRemote(bizKey, "default", map);
            if (msg != null) {
                key = msg;
            }
        }
        return key;
    }

    private String getStringRes(@StringRes int resId) {
        String ret = "";
        try {
            ret = context.getString(resId);
        } catch (Throwable e) {
        }
        return ret;
    }

    private String lookupRemote(String bizKey, String code, Map<String, Map<String, String>> map) {
        // Any parse or lookup failure ends in null, which lets the caller fall back.
        try {
            Map<String, String> store = null;
            String key = null;
            // Once remote messages are set, a business key missing from them is not looked up in
            // preferences.
            if (remoteLoaded) {
                store = map.get(bizKey);
            } else {
                store = map.get(bizKey);
                if (store == null) {
                    // 从SharedPreference中读取相关内容
                    SharedPreferences pref =
                            context.getSharedPreferences("pref_name_game_center_error_config", Context.MODE_PRIVATE);
                    // Preference values are JSON objects written by ConfigLoader, one per business
                    // key; entries with empty keys or empty values are dropped while parsing.
                    String data = pref.getString(bizKey, "");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject object = JSONObject.parseObject(data);
                        store = new HashMap<>(object.size());
                        for (Map.Entry entry : object.entrySet()) {
                            String kk = (String) entry.getKey();
                            Object vv = entry.getValue();
                            if (TextUtils.isEmpty(kk) || vv == null || TextUtils.isEmpty(vv.toString())) {
                                continue;
                            }
                            store.put((String) entry.getKey(), vv.toString());
                        }
                    }
                    // 这样可以方便判断后台有无当前业务类型的错误信息
                    map.put(bizKey, store == null ? Collections.<String, String>emptyMap() : store);
                }
            }
            // The remote entry, including its "default", is tried first; the built-in table is
            // tried only when that yields null.
            if (store != null) {
                key = lookupInMap(code, store);
                if (key != null) {
                    return key;
                }
            }
            store = localMessages.get(bizKey);
            if (store != null) {
                key = lookupInMap(code, store);
                if (key != null) {
                    return key;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Replaces the whole remote table; the return value is always true.
     */
    boolean setRemoteMessages(Map<String, Map<String, String>> map) {
        remoteMessages = map;
        remoteLoaded = true;
        return true;
    }

    /**
     * Maps the failure type to a code key: an API exception's code, "no_net", the HTTP status,
     * "parse", or "default" for anything else, including null. For example, an HttpException with
     * status 404 looks up "404".
     */
    public String getErrorMessage(String bizKey, Throwable t) {
        // 获取错误码的key
        String errKey = "default";
        if (t instanceof BiliApiException) {
            errKey = String.valueOf(((BiliApiException) t).mCode);
        } else if (t instanceof NoNetWorkException) {
            errKey = "no_net";
        } else if (t instanceof HttpException) {
            errKey = String.valueOf(((HttpException) t).code());
        } else if (t instanceof BiliApiParseException) {
            errKey = "parse";
        }
        return getMessage(bizKey, errKey);
    }
}
