/*
 * When the "mod_list_add_ts" switch is on, rewrites outgoing requests. Form and query parameters
 * are gathered, common parameters are added and the set is signed. The signed string is then
 * posted as a form body to the url with a "modts" timestamp added. With the switch off, the base
 * class adds headers as usual.
 */
package com.bilibili.lib.mod.utils;

import app.player.BaseHeaderInterceptor;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.nativelibrary.LibBili;
import com.bilibili.nativelibrary.SignedQuery;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Interceptor that, when enabled, adds a "modts" timestamp to the url and sends the parameters as a signed form body.
 */
public class TimestampSigningInterceptor extends BaseHeaderInterceptor {

    @Override
    protected void addHeaders(final HttpUrl originalHttpUrl, final RequestBody originalBody, final Request.Builder newRequestBuilder) {
        Boolean addTs = (Boolean) BLConfig.requireEnabledConfig().get("mod_list_add_ts", false);
        // Compares with Boolean.TRUE so that a null or false value takes the base path.
        if (Boolean.TRUE == addTs) {
            signAndStamp(originalHttpUrl, originalBody, newRequestBuilder);
        } else {
            super.addHeaders(originalHttpUrl, originalBody, newRequestBuilder);
        }
    }

    private void signAndStamp(final HttpUrl originalHttpUrl, final RequestBody originalBody, final Request.Builder newRequestBuilder) {
        // Multipart requests are left untouched, without the base class headers either.
        if (!(originalBody instanceof MultipartBody)) {
            try {
                if (!(originalBody instanceof FormBody) && originalBody.contentLength() > 0) { // 不是FormBody且非空
                    return;
                }
            } catch (IOException e) {
                // A body whose length cannot be read is also left as it is.
                return;
            }

            Map<String, String> params = new HashMap<>();
            if (originalBody instanceof FormBody) {
                FormBody body = (FormBody) originalBody;
                int size = body.size();
                for (int i = 0; i < size; i++) {
                    appendParam(body.name(i), body.value(i), params);
                }
            }

            // Query parameters are merged after form ones, so a name found in both gets
            // "form,query" values; a=1 in the body and a=2 in the url give "1,2".
            int size = originalHttpUrl.querySize();
            for (int i = 0; i < size; i++) {
                appendParam(originalHttpUrl.queryParameterName(i), originalHttpUrl.queryParameterValue(i), params);
            }

            addCommonParams(params);

            // The timestamp goes only into the url. It is added after the parameters were
            // collected, so it is not part of the signed body.
            HttpUrl resultHttpUrl = originalHttpUrl.newBuilder()
                    .addQueryParameter("modts", String.valueOf(System.currentTimeMillis()))
                    .build();

            SignedQuery result = LibBili.signQuery(params);
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), result.toString());
            // The request becomes a POST whatever its original method.
            newRequestBuilder.url(resultHttpUrl).post(body);
        }
    }

    private static void appendParam(String name, String value, Map<String, String> target) {
        if (target.containsKey(name)) {
            String exist = target.get(name);
            // A later null value for an existing name is dropped, while a first null value is
            // stored as null.
            if (value != null) {
                target.put(name, exist + "," + value);
            }
        } else {
            target.put(name, value);
        }
    }
}
