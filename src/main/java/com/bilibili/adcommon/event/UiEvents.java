/*
 * Entry points that turn UI events into JSON payloads and hand them to EventReporter inside a task
 * posted through AdThreads.post. Most methods build a fresh JSONObject with event, ad_cb and url,
 * writing "" for an empty ad_cb or url. The reportInfo variants instead serialize a ReportInfo
 * with fastjson and send it only when all three keys are present. reportH5Callback reports a URL
 * only when it matches a fixed host and query shape.
 */
package com.bilibili.adcommon.event;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import app.player.ErrorLogger2;

import com.bilibili.adcommon.commercial.AdThreads;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method builds its JSON inside the task posted through AdThreads.post, because
 * EventReporter blocks on the network. Failures inside the task are logged or dropped and never
 * reach the caller.
 */
public class UiEvents {

    /**
     * Sends only event and ad_cb, with no url key; a JSONException here is swallowed without being
     * logged.
     */
    public static void reportEvent(String event, String adCb) {
        AdThreads.post(1, () -> {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", event);
                    jsonObject.put("ad_cb", TextUtils.isEmpty(adCb) ? "" : adCb);
                    EventReporter.report(jsonObject);
                } catch (JSONException ignored) {
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        });
    }

    /**
     * Bundle entries go in first, so the fixed keys win on a clash: a Bundle holding "url" = "a"
     * with url "b" sends "b". A null params or null Bundle simply skips the copy.
     */
    public static void reportEventWithParams(@NonNull String event, String adCb, String url, EventParams params) {
        AdThreads.post(1, () -> {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (params != null) {
                        Bundle bundle = params.getBundle();
                        if (bundle != null) {
                            for (String key : bundle.keySet()) {
                                // Each value is put as stored; for example, showTime(1500) yields
                                // "show_time": 1500.
                                jsonObject.put(key, bundle.get(key));
                            }
                        }
                    }
                    jsonObject.put("event", event);
                    jsonObject.put("ad_cb", TextUtils.isEmpty(adCb) ? "" : adCb);
                    jsonObject.put("url", TextUtils.isEmpty(url) ? "" : url);
                    EventReporter.report(jsonObject);
                } catch (JSONException e) {
                    ErrorLogger2.log(e);
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        });
    }

    /**
     * Like reportEventWithParams without the extra fields.
     */
    public static void reportEventWithUrl(@NonNull String event, String adCb, String url) {
        AdThreads.post(1, () -> {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", event);
                    jsonObject.put("ad_cb", TextUtils.isEmpty(adCb) ? "" : adCb);
                    jsonObject.put("url", TextUtils.isEmpty(url) ? "" : url);
                    EventReporter.report(jsonObject);
                } catch (JSONException e) {
                    ErrorLogger2.log(e);
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        });
    }

    /**
     * Uses the caller's time for ts instead of now. url is put unchanged, so a null url removes
     * the key rather than sending "".
     */
    public static void reportEventWithUrlAndTime(@NonNull String event, String adCb, String url, long time) {
        AdThreads.post(1, () -> {
            try {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("event", event);
                    jsonObject.put("ad_cb", TextUtils.isEmpty(adCb) ? "" : adCb);
                    jsonObject.put("url", url);
                    EventReporter.reportWithTime(jsonObject, time);
                } catch (JSONException e) {
                    ErrorLogger2.log(e);
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        });
    }


    public static void reportInfo(@Nullable ReportInfo info) {
        AdThreads.post(1, () -> {
            if (info != null) {
                try {
                    // fastjson builds the keys from the getters; for example,
                    // DefaultUIEventReportInfo yields event, ad_cb and url. Null fields are left
                    // out by default.
                    String jsonString = com.alibaba.fastjson.JSONObject.toJSONString(info);//使用fast json转成字符串
                    JSONObject jsonObject = new JSONObject(jsonString);//确保key的包含关系
                    // All three keys are required, so a ReportInfo lacking one, such as one with a
                    // null url, is dropped without any log.
                    if (jsonObject.has("ad_cb") && jsonObject.has("event") && jsonObject.has("url")) {
                        EventReporter.report(jsonObject);
                    }
                } catch (Exception e) {
                    ErrorLogger2.log(e);
                }
            }
        });
    }

    /**
     * Same as reportInfo, but ts comes from the caller's time.
     */
    public static void reportInfoWithTime(@Nullable ReportInfo info, long time) {
        AdThreads.post(1, () -> {
            if (info != null) {
                try {
                    String jsonString = com.alibaba.fastjson.JSONObject.toJSONString(info);//使用fast json转成字符串
                    JSONObject jsonObject = new JSONObject(jsonString);//确保key的包含关系
                    if (jsonObject.has("ad_cb") && jsonObject.has("event") && jsonObject.has("url")) {
                        EventReporter.reportWithTime(jsonObject, time);
                    }
                } catch (Exception e) {
                    ErrorLogger2.log(e);
                }
            }
        });
    }

    /**
     * Reports only URLs whose host is "blank" in any letter case and which carry a non-empty
     * cm_mark query value.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void reportH5Callback(String url) {
        AdThreads.post(1, () -> {
            try {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    String from = uri.getQueryParameter("cm_mark");
                    if (!TextUtils.isEmpty(host) && host.toLowerCase(Locale.getDefault()).equals("blank") && !TextUtils.isEmpty(from)) {
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("event", "H5_callback");
                        jsonObject.put("ad_cb", "");
                        // The full original URL is sent, with ad_cb fixed to "".
                        jsonObject.put("url", url);
                        jsonObject.put("from", from);
                        EventReporter.report(jsonObject);
                    }
                }
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
        });
    }
}
