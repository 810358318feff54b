/*
 * Uploads content playback records as JSON to a fixed HTTP endpoint on top of RecordUploader.
 * cacheRecord stamps each record with the current time and device, user, network and location
 * fields. send and sendBatch wrap one or several records under an "uploads" key and post them
 * synchronously, deleting the records on success and passing each one to handleFailure otherwise.
 * clearExpired re-sends stored content records at least an hour old, sliced by partition with size
 * 10.
 */
package com.bilibili.adcommon.commercial;

import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.HttpClientHolder;
import app.player.DeviceInfo2;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliConfig;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class ContentReporter extends RecordUploader<ContentRecord> {

    ContentReporter(RecordDispatcher requestManager) {
        super(requestManager);
    }

    @Override
    RecordCache<ContentRecord> createStore() {
        return new RecordCache<>(config.getContext());
    }

    /**
     * Overwrites ts, so the record's age for RecordCache's one-hour expiry and 24-hour freshness
     * checks starts here. A mid of -1 is stored as 0.
     */
    @Override
    void cacheRecord(ContentRecord record) {
        record.ts = String.valueOf(System.currentTimeMillis());
        record.os = 0L;
        record.term = DeviceInfo2.getVendor();
        record.imei = DeviceInfo2.getImei(config.getContext());
        long mid = DeviceInfo2.getMid();
        record.mid = (mid == -1 ? 0 : mid);
        record.buvid = DeviceInfo2.getBuvid();
        record.androiDid = DeviceInfo2.getAndroidId(config.getContext());
        record.ua = DeviceInfo2.getEncodedSystemUa();
        record.uaSys = DeviceInfo2.getEncodedSystemUa();
        record.uaWeb = DeviceInfo2.getEncodedWebUserAgent(config.getContext());
        record.clientVersion = String.valueOf(BiliConfig.getBuildNumber());
        record.network = DeviceInfo2.getNetworkType();
        record.gameId = DeviceInfo2.getUserAgent(config.getContext());

        // fill location
        Location location = DeviceInfo2.getLocation(config.getContext(), true);
        // Location fields stay unset when no location is returned or its time is 0.
        if (location != null && location.getTime() != 0) {
            record.lng = String.valueOf(location.getLongitude());
            record.lat = String.valueOf(location.getLatitude());
            record.lbsTs = String.valueOf(location.getTime());
        }
    }

    @Override
    void send(final ContentRecord record, boolean sendAll) {
        postRecords(MediaType.parse("application/json; charset=UTF-8"), toJson(record), sendAll, new ReportCallback() {
            @Override
            public void onSuccess() {
                deleteRecord(record);
            }

            @Override
            public void onFailure(int failReason, String message) {
                handleFailure(failReason, message, record);
            }
        });
    }

    @Override
    void sendBatch(final List<ContentRecord> records, boolean sendAll) {
        postRecords(MediaType.parse("application/json; charset=UTF-8"), toJsonList(records), sendAll, new ReportCallback() {
            @Override
            public void onSuccess() {
                for (ContentRecord record : records) {
                    deleteRecord(record);
                }
            }

            @Override
            public void onFailure(int failReason, String message) {
                for (ContentRecord record : records) {
                    handleFailure(failReason, message, record);
                }
            }
        });
    }

    /**
     * Runs the request on the calling thread via execute(), so it must not be called from
     * Android's main thread. A null or empty json sends nothing and calls neither callback.
     */
    private void postRecords(final MediaType contentType, final String json, final boolean sendAll,
                             @NonNull ReportCallback callback) {
        if (!TextUtils.isEmpty(json)) {
            RequestBody requestBody = RequestBody.create(contentType, json);
            Request request = new Request.Builder().url("https://cm.example/cm/api/receive/content/wise").post(requestBody).build();
            // A new client is built for each call from HttpClientHolder's builder, with a
            // UserAgentInterceptor and 6-second connect, read and write timeouts.
            Call call = HttpClientHolder.newBuilder()
                    .addInterceptor(new UserAgentInterceptor(config.getContext()))
                    .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                    .readTimeout(6000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(6000L, TimeUnit.MILLISECONDS)
                    .build()
                    .newCall(request);
            Response response = null;
            try {
                response = call.execute();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only the body's integer "code" field decides the outcome: 0 succeeds and
                        // -1 fails with reason 2. A body that is not a JSON object throws into the
                        // catch below.
                        long code = JSON.parseObject(response.body().string()).getIntValue("code");
                        if (code == 0) {
                            callback.onSuccess();
                            if (sendAll) {
                                // 3 is the same type number RecordCache.readRecords uses for
                                // content record files.
                                flush(3);
                            }
                            return; //success
                        } else if (code == -1) {
                            callback.onFailure(2, "response code = " + code);
                            return;
                        } else {
                            // Any other code is reported once as reason 4.
                            callback.onFailure(4, "response code = " + code);
                            return;
                        }
                    }
                    // Reached only when a successful HTTP response has no body.
                    callback.onFailure(2, "response code = -10086");
                } else {
                    callback.onFailure(4, "server error, code = " + response.code());
                }
            } catch (Exception e) {
                // Timeouts map to reason 3 and any other exception to reason 0, including an
                // exception thrown from inside onSuccess or onFailure.
                int reason = 0;
                if (e instanceof SocketTimeoutException) {
                    reason = 3;
                }
                callback.onFailure(reason, e.getLocalizedMessage());
            } finally {
                // The response is closed on every path once execute() has returned.
                if (response != null) {
                    response.close();
                }
            }
        }
    }

    @Override
    void clearExpired() {
        // The sending flag keeps a nested or repeated call from starting a second pass while one
        // is running.
        if (!sending.get()) {
            sending.set(true);
            List<ContentRecord> records = store.readExpiredRecords(3);
            List<List<ContentRecord>> slices = partition(records, 10);
            for (List<ContentRecord> batch : slices) {
                // sendAll is false here, so a successful batch does not trigger flush(3).
                sendBatch(batch, false);
            }
            sending.set(false);
        }
    }

    /**
     * Wraps the single record in a one-element list, so the body has the same {"uploads": [...]}
     * shape as a batch. A serialization error yields null, which postRecords treats as nothing to
     * send.
     */
    String toJson(ContentRecord record) {
        String json = null;
        if (record != null) {
            List<ContentRecord> list = new ArrayList<>();
            list.add(record);
            Map<String, Object> map = new HashMap<>();
            map.put("uploads", list);
            try {
                json = JSON.toJSONString(map);
            } catch (Exception ignore) {
            }
        }
        return json;
    }

    String toJsonList(List<ContentRecord> records) {
        String json = null;
        if (records != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("uploads", records);
            try {
                json = JSON.toJSONString(map);
            } catch (Exception ignore) {
            }
        }
        return json;
    }
}
