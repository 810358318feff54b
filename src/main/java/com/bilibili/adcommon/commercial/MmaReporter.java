/*
 * Sends third-party tracking pings: each MMARecord holds a URL whose placeholders fillMacros fills
 * in through the cacheRecord override, and send then issues a blocking GET for that URL. The
 * config, store and sending flag, and the deleteRecord, handleFailure, flush and checkNetwork
 * helpers, are inherited from RecordUploader. A 2xx reply deletes the record, and anything else
 * goes to handleFailure with a reason code. Records are posted one at a time and never batched,
 * and clearExpired re-posts expired cached ones. A success during a flush schedules retryTask,
 * which flushes again ten seconds later.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.DefaultUserAgent;
import app.player.DeviceInfo2;
import app.player.ErrorReporter2;
import app.player.HashUtils;
import app.player.HttpClientHolder;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

class MmaReporter extends RecordUploader {
    /**
     * Kept as one shared instance so removeCallbacks in requestUrl can find and cancel the pending
     * run before reposting it. Each run flushes with 2, the same number RecordDispatcher uses for
     * this reporter's queue.
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            flush(2);
        }
    };

    MmaReporter(RecordDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    void send(BaseRecord record, boolean isFlush) {
        postRecord((MMARecord) record, isFlush);
    }

    @Override
    void cacheRecord(BaseRecord value) {
        fillMacros((MMARecord) value);
    }

    @Override
    RecordCache<MMARecord> createStore() {
        return new RecordCache<>(config.getContext());
    }

    void fillMacros(MMARecord record) {
        long now = System.currentTimeMillis();
        record.ts = String.valueOf(now);
        if (!StringUtils.isEmpty(record.requestId)) {
            record.url = record.url.replaceAll("__REQUESTID__", record.requestId);
        }
        if (!StringUtils.isEmpty(record.ip)) {
            record.url = record.url.replaceAll("__IP__", record.ip);
        }
        record.url = record.url.replaceAll("__WIDTH__", String.valueOf(record.__width__));
        record.url = record.url.replaceAll("__HEIGHT__", String.valueOf(record.__height__));
        record.url = record.url.replaceAll("__DOWN_X__", String.valueOf(record.__downx__));
        record.url = record.url.replaceAll("__DOWN_Y__", String.valueOf(record.__downy__));
        record.url = record.url.replaceAll("__UP_X__", String.valueOf(record.__upx__));
        record.url = record.url.replaceAll("__UP_Y__", String.valueOf(record.__upy__));
        record.url = UrlMacros.replaceMacros(record.url);
    }

    /**
     * Left empty because MMA records are posted one by one through send and clearExpired, so a
     * list handed here is neither sent nor deleted.
     */
    @Override
    void sendBatch(List records, boolean isFlush) {
        //no op
    }

    /**
     * Request.Builder.url throws IllegalArgumentException for a malformed URL. Both catches
     * swallow that and anything else without calling either callback method, so the record is
     * neither deleted nor marked as failed on that path.
     */
    void postRecord(final MMARecord record, final boolean isFlush) {
        try {
            requestUrl(record.url, isFlush, new ReportCallback() {
                @Override
                public void onSuccess() {
                    deleteRecord(record);
                }

                @Override
                public void onFailure(int reason, String msg) {
                    handleFailure(reason, msg, record);
                }
            });
        } catch (IllegalArgumentException e) {
            //do nothing
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    void clearExpired() {
        // The sending flag stops a second sweep from starting while one runs. It is cleared only
        // after every post below has returned, because each post blocks.
        if (sending.get()) return;
        sending.set(true);
        List<MMARecord> records = store.readExpiredRecords(2);
        for (MMARecord record : records) {
            // Null entries and records whose network check fails are not posted on this sweep. The
            // rest go out with isFlush false, so a sweep never schedules retryTask.
            if (record != null && checkNetwork(record)) {
                postRecord(record, false);
            }
        }
        sending.set(false);
    }

    private void requestUrl(String url, boolean isFlush, @NonNull final ReportCallback callback) {
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // A new client is built for each request from HttpClientHolder's builder, with the
        // User-Agent interceptor and 6 s connect, read and write timeouts.
        Call call = HttpClientHolder.newBuilder()
                .addInterceptor(new UserAgentInterceptor(config.getContext()))
                .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                .readTimeout(6000L, TimeUnit.MILLISECONDS)
                .writeTimeout(6000L, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request);

        Response response = null;
        try {
            // execute blocks the calling thread, so the callback below runs before requestUrl
            // returns.
            response = call.execute();
            if (response.isSuccessful()) {
                callback.onSuccess();
                if (isFlush) {
                    // Cancelling and then reposting keeps a single pending retry, set ten seconds
                    // after the latest successful flush send. Three quick successes leave one
                    // retry, due 10 s after the third.
                    AdThreads.removeCallbacks(2, retryTask);
                    AdThreads.postDelayed(2, retryTask, 10000L);
                }
            } else {
                callback.onFailure(4, "server error, code = " + response.code());
            }
        } catch (Exception e) {
            // Reason 3 marks a socket timeout and 0 any other exception; a non-2xx status used 4
            // above.
            callback.onFailure(e instanceof SocketTimeoutException ? 3 : 0,
                    e.getLocalizedMessage());
        } finally {
            if (response != null) {
                // Closing releases the connection on the success path and on both failure paths.
                response.close();
            }
        }
    }

    public static class UrlMacros {

        /**
         * LinkedHashSet keeps insertion order, so replaceMacros substitutes names in the order
         * listed. No name is a substring of another, so __MAC__ never matches inside __MAC1__.
         */
        static Set<String> macros = new LinkedHashSet<String>(18);

        static {
            macros.add("__OS__");
            macros.add("__IMEI__");
            macros.add("__MAC__");
            macros.add("__MAC1__");
            macros.add("__IDFA__");
            macros.add("__AAID__");
            macros.add("__ANDROIDID__");
            macros.add("__DUID__");
            macros.add("__UA__");
            macros.add("__TS__");
            macros.add("__MID__");
            macros.add("__BUVID__");
        }

        /**
         * replaceAll treats each name as a regex, and since the names hold no metacharacters they
         * match literally. Every occurrence is replaced. macroValue runs once per name even when
         * the URL lacks that macro, so the device lookups and hashing still happen.
         */
        public static String replaceMacros(String url) {
            for (String macro : macros) {
                url = url.replaceAll(macro, macroValue(macro));
            }
            return url;
        }

        static String macroValue(String macro) {
            // unknown or unavailable macros keep their own name
            String value = macro;
            switch (macro) {
                case "__OS__":
                    value = "0";
                    break;
                case "__IMEI__":
                    // Device identifiers are sent as MD5 hashes; an empty lookup leaves the value
                    // as the macro name.
                    String imei = DeviceInfo2.getImei(BiliContext.getApplication());
                    if (!TextUtils.isEmpty(imei)) {
                        value = HashUtils.md5(imei);
                    }
                    break;
                // __MAC__ passes the address through stripColons before uppercasing and hashing,
                // while __MAC1__ hashes the uppercased address as returned. Both uppercase with
                // the default locale.
                case "__MAC__":
                    String mac = DeviceInfo2.getMacAddress();
                    if (!TextUtils.isEmpty(mac)) {
                        mac = DeviceInfo2.stripColons(mac);
                        if (!TextUtils.isEmpty(mac)) {
                            value = HashUtils.md5(mac.toUpperCase(Locale.getDefault()));
                        }
                    }
                    break;
                case "__MAC1__":
                    mac = DeviceInfo2.getMacAddress();
                    if (!TextUtils.isEmpty(mac)) {
                        value = HashUtils.md5(mac.toUpperCase(Locale.getDefault()));
                    }
                    break;
                case "__ANDROIDID__":
                    String androidId = DeviceInfo2.getAndroidId(BiliContext.getApplication());
                    if (!TextUtils.isEmpty(androidId)) {
                        value = HashUtils.md5(androidId);
                    }
                    break;
                case "__UA__":
                    String ua = DefaultUserAgent.userAgent;
                    if (!TextUtils.isEmpty(ua)) {
                        value = ua;
                    }
                    break;
                case "__TS__":
                    value = String.valueOf(System.currentTimeMillis());
                    break;
                case "__MID__":
                    long mid = DeviceInfo2.getMid();
                    // A -1 lookup is sent as 0.
                    if (mid == -1) {//invalid mid
                        mid = 0;
                    }
                    value = String.valueOf(mid);
                    break;
                case "__BUVID__":
                    String buvid = DeviceInfo2.getBuvid();
                    if (!TextUtils.isEmpty(buvid)) {
                        value = buvid;
                    }
                    break;
                default:
                    break;
            }
            try {
                // Every value, including a kept macro name, is form-encoded. A user agent such as
                // Mozilla/5.0 (Linux) becomes Mozilla%2F5.0+%28Linux%29, while letters, digits and
                // underscores pass through, so kept names stay unchanged in the URL.
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ErrorReporter2.report(e);
                // An empty string removes the macro from the URL entirely.
                return "";
            }
        }

    }

}
