/*
 * Sets the User-Agent header of every outgoing request to the web user agent, which is looked up
 * once and cached in a static field shared by all instances. If the lookup gives null, requests
 * pass through unchanged and the next constructor tries the lookup again.
 */
package com.bilibili.adcommon.commercial;

import android.content.Context;

import app.player.DeviceInfo2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class UserAgentInterceptor implements Interceptor {

    private Context context;
    private static String userAgent;

    public UserAgentInterceptor(Context context) {
        this.context = context;
        if (userAgent == null) {
            userAgent = DeviceInfo2.getWebUserAgent(context);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        final Request request;
        if (userAgent != null) {
            request = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
        } else {
            request = originalRequest;
        }
        return chain.proceed(request);
    }

}
