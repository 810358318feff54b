/*
 * Collects report key/value pairs in a fastjson JSONObject. Factories start it with one pair, and
 * put chains further pairs. toJsonString turns an empty set into "".
 */
package com.bilibili.biligame.report;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class ReportParams {
    private JSONObject params;

    private ReportParams(int size) {
        params = new JSONObject(size);
    }

    public static ReportParams of(String key, String value) {
        ReportParams reportParams = new ReportParams(1);
        reportParams.put(key, (Object) value);
        return reportParams;
    }

    public static ReportParams ofTitle(String title) {
        ReportParams reportParams = new ReportParams(1);
        reportParams.setTitle(title);
        return reportParams;
    }

    public void setTitle(String title) {
        put("title", (Object) title);
    }

    /**
     * Drops pairs whose key is null or empty, and returns this for chaining.
     */
    public ReportParams put(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Package-private. Returns "" when nothing was added.
     */
    String toJsonString() {
        return params == null || params.isEmpty() ? "" : params.toJSONString();
    }
}
