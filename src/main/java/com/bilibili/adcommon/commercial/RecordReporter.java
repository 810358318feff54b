/*
 * Uploads Record events as JSON to wiseUrl. cacheRecord fills device, network, location and app
 * fields through fillRecord, send posts a single record, and clearExpired re-posts expired cached
 * records in batches. Every upload is wrapped as {"uploads":[...]} and posted on the calling
 * thread through postJson. The result is judged by the code field of the reply body: 0 deletes the
 * records and may trigger flush(1), and anything else goes to handleFailure with a reason. The
 * store, config and sending flag are inherited from RecordUploader.
 */
package com.bilibili.adcommon.commercial;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ApiErrorReporter;
import app.player.DeviceInfo2;
import app.player.HttpClientHolder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class RecordReporter extends RecordUploader {

    /**
     * Fixed endpoint for every upload from this reporter, also passed to ApiErrorReporter with
     * each result code.
     */
    private static String wiseUrl = "https://cm.example/cm/api/fees/wise";

    RecordReporter(RecordDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    @WorkerThread
    void send(BaseRecord record, boolean isFlush) {
        uploadRecord((Record) record, isFlush);
    }

    @Override
    void cacheRecord(BaseRecord value) {
        fillRecord((Record) value);
    }

    @Override
    RecordCache<Record> createStore() {
        return new RecordCache<>(config.getContext());
    }

    /**
     * ua and uaSys both get the encoded system user agent, while uaWeb gets the encoded web one. A
     * mid of -1 is stored as 0.
     */
    void fillRecord(Record record) {
        long now = System.currentTimeMillis();
        record.ts = String.valueOf(now);
        record.os = 0;
        record.term = DeviceInfo2.getVendor();
        record.imei = DeviceInfo2.getImei(config.getContext());
        long mid = DeviceInfo2.getMid();
        if (mid == -1) {
            mid = 0;//invalid mid
        }
        record.mid = mid;
        record.buvid = DeviceInfo2.getBuvid();
        record.androidId = DeviceInfo2.getAndroidId(config.getContext());
        record.ua = DeviceInfo2.getEncodedSystemUa();
        record.uaSys = DeviceInfo2.getEncodedSystemUa();
        record.uaWeb = DeviceInfo2.getEncodedWebUserAgent(config.getContext());
        record.clientVersion = String.valueOf(BiliConfig.getBuildNumber());
        record.network = DeviceInfo2.getNetworkType();
        record.gameId = DeviceInfo2.getUserAgent(config.getContext());
        Location location = DeviceInfo2.getLocation(config.getContext(), true);
        // A location whose time is 0 counts as absent, leaving lng, lat and lbsTs as Record
        // initialises them.
        if (location != null && location.getTime() != 0) {
            record.lng = String.valueOf(location.getLongitude());
            record.lat = String.valueOf(location.getLatitude());
            record.lbsTs = String.valueOf(location.getTime());
        }
        record.operatorType = DeviceInfo2.getOperatorType(config.getContext());
        record.apName = DeviceInfo2.getWifiSsid(config.getContext());
        // A null BSSID is sent as an empty string; the lookup runs twice.
        record.apMac = DeviceInfo2.getWifiBssid(config.getContext()) == null ? "" : DeviceInfo2.getWifiBssid(config.getContext());
        record.screenSize = DeviceInfo2.getScreenSize(config.getContext());
        record.mobiApp = DeviceInfo2.getMobiApp();
        record.build = DeviceInfo2.getBuild();
        record.mac = DeviceInfo2.getMacAddress();
        if (record.lineMode == 0) {//line mode unknown , use card style instead
            record.lineMode = DeviceInfo2.getCardStyle(config.getContext());
        }
    }

    /**
     * {
     "uploads":[{},{}]
     }
     */
    @WorkerThread
    void uploadRecord(Record record, boolean isFlush) {
        final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        final String jsonString = toJsonString(record);
        // If toJsonString returns null, nothing is posted and neither callback runs, so the record
        // is neither deleted nor failed here.
        if (jsonString != null) {
            postJson(mediaType, jsonString, isFlush, new ReportCallback() {
                @Override
                public void onSuccess() {
                    deleteRecord(record);
                }

                @Override
                public void onFailure(int reason, String msg) {
                    handleFailure(reason, msg, record);
                }
            });
        }
    }

    /**
     * The batch succeeds or fails as a whole: one reply either deletes every record in it or
     * passes the same reason to handleFailure for each.
     */
    @Override
    void sendBatch(final List list, boolean isFlush) {
        final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        // serializeRecords returns null for a null or empty list, which skips the post.
        final String jsonString = serializeRecords(list);
        if (jsonString != null) {
            postJson(mediaType, jsonString, isFlush, new ReportCallback() {
                @Override
                public void onSuccess() {
                    for (final Record r : (List<Record>) list) {
                        deleteRecord(r);
                    }
                }

                @Override
                public void onFailure(int reason, String msg) {
                    for (final Record r : (List<Record>) list) {
                        handleFailure(reason, msg, r);
                    }
                }
            });
        }
    }

    @Override
    void clearExpired() {
        // The same guard against overlapping sweeps as in MmaReporter; the flag is cleared once
        // every batch post has returned.
        if (sending.get()) return;
        sending.set(true);
        List<Record> records = store.readExpiredRecords(1);
        // Expired records are split by partition with limit 10, and each part is posted as one
        // request with isFlush false, so no flush follows a sweep.
        List<List<Record>> parts = partition(records, 10);
        for (List<Record> part : parts) {
            sendBatch(part, false);
        }
        sending.set(false);
    }

    private void postJson(MediaType mediaType, String content, boolean isFlush, @NonNull final ReportCallback callback) {
        // Empty content is dropped before any request is built, and no callback runs.
        if (TextUtils.isEmpty(content)) return;
        RequestBody requestBody = RequestBody.create(mediaType, content);
        final Request request = new Request.Builder()
                .url(wiseUrl)
                .post(requestBody)
                .build();
        // The same per-request client setup as in MmaReporter.requestUrl, with 6 s timeouts.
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
                    // string() reads the whole body. fastjson's getIntValue yields 0 when code is
                    // missing, so such a body counts as success. A body that can't be parsed
                    // throws into the catch and fails with reason 0.
                    final long code = JSON.parseObject(response.body().string()).getIntValue("code");
                    ApiErrorReporter.report(wiseUrl, code);
                    switch ((int) code) {
                        case 0:
                            callback.onSuccess();
                            // Only a success during a flush chains into flush(1), and it does so
                            // at once, unlike the delayed retryTask in MmaReporter.
                            if (isFlush) flush(1);
                            return;
                        case -1:
                            callback.onFailure(2, "response code = " + code);
                            return;
                        default:
                            callback.onFailure(4, "response code = " + code);
                            return;
                    }
                }
                // A 2xx reply with no body fails with reason 2, the same as code -1.
                callback.onFailure(2, "response code = -10086");
            } else {
                // For a non-2xx reply the HTTP status is passed to ApiErrorReporter, since there
                // is no body code.
                ApiErrorReporter.report(wiseUrl, response.code());
                callback.onFailure(4, "server error, code = " + response.code());
            }
        } catch (Exception e) {
            callback.onFailure(e instanceof SocketTimeoutException ? 3 : 0,
                    e.getLocalizedMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * @return JSON string
     */
    String toJsonString(final Record record) {
        // Wraps one record as {"uploads":[{...}]}, the envelope serializeRecords builds for many.
        // Returns null if the record is null or fastjson throws.
        String value = null;
        if (record != null) {
            final JSONObject object = toJsonObject(record);
            final JSONArray jsonArray = new JSONArray();
            jsonArray.add(object);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("uploads", jsonArray);
            try {
                value = JSON.toJSONString(jsonObject);
            } catch (Exception e) {
                //do nothing
            }
        }
        return value;
    }

    String serializeRecords(List<Record> records) {
        String value = null;
        if (records != null && records.size() > 0) {
            final JSONArray records2 = new JSONArray();
            for (Record r : records) {
                records2.add(toJsonObject(r));
            }
            final JSONObject object = new JSONObject();
            object.put("uploads", records2);
            try {
                value = JSON.toJSONString(object);
            } catch (Exception e) {
                //do nothing
            }
        }
        return value;
    }

    /**
     * Serializes the record with fastjson and parses it back to get a mutable JSONObject, then
     * copies every Bundle entry to the top level, so a key equal to a record field name overwrites
     * that field. Example: a bundle holding track_id=7 adds "track_id":7 beside the record's own
     * fields.
     */
    private JSONObject toJsonObject(Record record) {
        Bundle bundle = null;
        if (record.mExtraParams != null) {
            bundle = record.mExtraParams.getBundle();
        }
        final JSONObject obj = JSON.parseObject(JSON.toJSONString(record));
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                obj.put(key, bundle.get(key));
            }
        }
        return obj;
    }
}
