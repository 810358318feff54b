/*
 * Sends one ad event as a JSON POST and passes the outcome to ApiErrorReporter. reportWithTime
 * stamps the caller's JSON with a timestamp and device fields, posts it through EventApi
 * synchronously, then reports either the "code" from the response JSON or the HTTP status.
 * IOException and BiliApiParseException are logged rather than thrown. Because the call blocks on
 * the network, callers run it off the main thread, as UiEvents does.
 */
package com.bilibili.adcommon.event;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.ApiErrorReporter;
import app.player.ChannelUtil;
import app.player.DeviceInfo2;
import app.player.ErrorLogger2;

import com.alibaba.fastjson.JSON;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventReporter {
    @WorkerThread
    public static void report(JSONObject jsonObject) {
        // Same as reportWithTime, with the current wall-clock time in milliseconds as "ts".
        reportWithTime(jsonObject, System.currentTimeMillis());
    }

    @WorkerThread
    public static void reportWithTime(JSONObject jsonObject, long time) {
        // When ChannelUtil.isAndroidChannel() returns true, nothing is filled in or sent.
        if (!ChannelUtil.isAndroidChannel()) {
            try {
                // A failure here is logged, and the request is still sent with whatever fields
                // were already put.
                fillCommonFields(jsonObject, time);
            } catch (Exception e) {
                ErrorLogger2.log(e);
            }
            // The caller's JSONObject is changed in place, so the common fields stay on it after
            // the call.
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonObject.toString());
            final ApiCall<ResponseBody> reportCall = ServiceFactory.create(EventApi.class).reportEvent(requestBody);
            try {
                // execute() blocks until the response arrives, which is why this method is marked
                // @WorkerThread.
                retrofit2.Response<ResponseBody> response = reportCall.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // The body's JSON code is reported even on success; for example, HTTP
                            // 200 with {"code":0} reports 0 for this URL.
                            long code = JSON.parseObject(response.body().string()).getIntValue("code");
                            ApiErrorReporter.report(reportCall.request().url().toString(), code);
                        } catch (IOException e) {
                            ErrorLogger2.log(e);
                        }
                    }
                } else {
                    // A non-2xx response reports the HTTP status itself, such as 500, instead of a
                    // code from the body.
                    ApiErrorReporter.report(reportCall.request().url().toString(), response.code());
                }

            } catch (IOException e) {
                ErrorLogger2.log(e);
            } catch (BiliApiParseException e) {
                ErrorLogger2.log(e);
            }
        }
    }

    /**
     * Each string key is written even when the device value is empty or null, with "" in its
     * place, so the payload always has the same keys; mid is put as returned and build_id as a
     * string.
     */
    private static void fillCommonFields(JSONObject jsonObject, long time) throws JSONException {
        jsonObject.put("ts", time);
        final String buvid = DeviceInfo2.getBuvid();
        if(!TextUtils.isEmpty(buvid)){
            jsonObject.put("buvid", buvid);
        } else {
            jsonObject.put("buvid", "");
        }
        jsonObject.put("mid", DeviceInfo2.getMid());

        jsonObject.put("build_id", String.valueOf(DeviceInfo2.getBuild()));

        // android_id
        final String androidId = DeviceInfo2.getAndroidId(AdReporter.getContext());
        if(!TextUtils.isEmpty(androidId)){
            jsonObject.put("android_id", androidId);
        } else {
            jsonObject.put("android_id", "");
        }
        //imei
        final String imei = DeviceInfo2.getImei(AdReporter.getContext());
        if(!TextUtils.isEmpty(imei)){
            jsonObject.put("imei", imei);
        } else {
            jsonObject.put("imei", "");
        }
        //vendor
        final String vendor = DeviceInfo2.getVendor();
        if(!TextUtils.isEmpty(vendor)){
            jsonObject.put("vendor", vendor);
        } else {
            jsonObject.put("vendor", "");
        }
        //model
        final String model = DeviceInfo2.getModel();
        if(!TextUtils.isEmpty(model)){
            jsonObject.put("model", model);
        } else {
            jsonObject.put("model", "");
        }

        final String network = DeviceInfo2.getNetworkType();
        if(!TextUtils.isEmpty(network)){
            jsonObject.put("network", network);
        } else {
            jsonObject.put("network", "");
        }
        final String operatorType = DeviceInfo2.getOperatorType(AdReporter.getContext());
        if(!TextUtils.isEmpty(operatorType)){
            jsonObject.put("operator_type", operatorType);
        } else {
            jsonObject.put("operator_type", "");
        }
    }

}
