/*
 * Adds mall-specific headers and parameters to outgoing OkHttp requests, on top of what
 * BaseHeaderInterceptor adds. The account access key is read once, when the object is built, from
 * the router's "account" service. Each instance therefore carries the login state of the moment it
 * was created, and MallRequest builds a fresh one for every send. intercept runs the base
 * interception first, then rebuilds the request through both addHeaders overloads.
 */
package com.mall.base.net;

import android.text.TextUtils;

import app.player.AccountServiceImpl;
import app.player.BaseHeaderInterceptor;
import app.player.FormatUtils;
import common.TraceIdGenerator;

import com.bilibili.lib.biliid.internal.fingerprint.BuvidFingerprint;
import com.bilibili.opd.app.core.accountservice.AccountSnapshot;
import com.mall.base.context.MallContext;

import java.util.Map;

import okhttp3.Request;

public class CommonParamsInterceptor  extends BaseHeaderInterceptor {


    /**
     * Stays null when the account service or its snapshot is missing; addParams still puts that
     * value under access_key.
     */
    private String accessKey;

    public CommonParamsInterceptor() {
        AccountServiceImpl service = (AccountServiceImpl) MallContext.getInstance().createRouter()
            .getService("account");
        if (service != null) {
            AccountSnapshot snapshot = service.getSnapshot();
            if (snapshot != null) {
                accessKey = snapshot.accessKey;
            }
        }
    }

    @Override
    public final Request intercept(Request request) {
        request = super.intercept(request);
        Request.Builder builder = request.newBuilder();
        addHeaders(builder);
        addHeaders(request.url(), builder);
        return builder.build();
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        // TraceIdGenerator is asked for a value on every call, so each request gets its own trace
        // header.
        builder.header("TraceID_END", TraceIdGenerator.generate());
        String deviceFingerprint = BuvidFingerprint.getFingerprint();
        // The fingerprint header is left out entirely when the fingerprint is null or empty.
        if (!TextUtils.isEmpty(deviceFingerprint)) {
            builder.header("deviceFingerprint", deviceFingerprint);
        }
        // Called after this class sets its own headers; because header() replaces an existing
        // name, the base class wins on any clash.
        super.addHeaders(builder);
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("access_key", accessKey);
        // The business version is sent as a string.
        params.put("mVersion", FormatUtils.intToString(MallContext.getInstance().getBizVersion()));
        super.addParams(params);
    }



}
