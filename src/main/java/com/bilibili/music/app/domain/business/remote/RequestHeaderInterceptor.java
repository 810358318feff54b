/*
 * Header interceptor for order creation that adds headers to the request after the base
 * interceptor has run.
 */
package com.bilibili.music.app.domain.business.remote;

import app.player.BaseHeaderInterceptor;

import okhttp3.Request;

public class RequestHeaderInterceptor extends BaseHeaderInterceptor {

    @Override
    public final Request intercept(Request request) {
        // The base result is copied into a builder, and both addHeaders overloads add to it, the
        // second keyed by the request URL.
        Request ori = super.intercept(request);
        Request.Builder b = ori.newBuilder();

        addHeaders(b);
        addHeaders(ori.url(), b);
        return b.build();
    }
}
