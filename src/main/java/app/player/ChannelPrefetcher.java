/*
 * Refreshes the cached list of all pay channels in preferences unless the cached copy is still
 * fresh. The stored JSON holds the server's "exp" lifetime in seconds plus a "cacheTime"
 * elapsedRealtime stamp added on success. A cached entry younger than exp seconds skips the
 * request. A failed fetch empties the cache, so the next call fetches again.
 */
package app.player;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.bilipay.domain.api.PaymentApi;
import com.bilibili.lib.bilipay.domain.api.PaymentCallback;
import com.bilibili.lib.bilipay.domain.api.RequestBodyFactory;

import java.util.UUID;

import okhttp3.MediaType;

public class ChannelPrefetcher {

    public static void prefetchChannels(Context context) {
        if (context == null) {
            return;
        }
        final PaymentApi api = ServiceFactory.create(PaymentApi.class, PaymentReporter.getInstance().getReporter());
        final PreferenceStore store = new PreferenceStore(context, "bilibili.bilipay.preference");
        String cachedChannelData = store.getString2("allChannels", null);
        if (!TextUtils.isEmpty(cachedChannelData)) {
            try {
                JSONObject data = JSON.parseObject(cachedChannelData);
                if (data != null) {
                    // getLongValue yields 0 for missing keys, so an entry without exp is treated
                    // as expired at once.
                    long expire = data.getLongValue("cacheTime");
                    long expiration = data.getLongValue("exp");
                    // Example: an exp of 300 allows 300000 ms. With cacheTime 1000000 and a
                    // current time of 1200000, elapsed is 200000, so the request is skipped.
                    long elapsed = SystemClock.elapsedRealtime() - expire;
                    // elapsedRealtime restarts at boot, so a cache time from before a reboot counts as stale
                    if (elapsed >= 0 && elapsed < expiration * 1000L) {
                        return;
                    }
                }
            } catch (Exception e) {
                // A corrupt cache entry is logged, and the fetch proceeds as if nothing were
                // cached.
                ErrorLogger2.log(e);
            }
        }
        JSONObject requestObject = new JSONObject();
        requestObject.put("traceId", UUID.randomUUID().toString());
        requestObject.put("timestamp", System.currentTimeMillis());
        requestObject.put("deviceType", 3);
        requestObject.put("version", "1.0");
        String json = JSON.toJSONString(requestObject);
        api.getPayChannelAll(RequestBodyFactory.buildBody(MediaType.parse("application/json"), json))
                .enqueue(new PaymentCallback<JSONObject>() {
                    @Override
                    public void onData(@NonNull JSONObject data) {
                        onSuccess(data);
                    }

                    public void onSuccess(@NonNull JSONObject data) {
                        try {
                            // The stamp is added to the server's data before storing; any failure
                            // here leaves the old cache value untouched.
                            data.put("cacheTime", SystemClock.elapsedRealtime());
                            String toStore = JSON.toJSONString(data);
                            store.putString2("allChannels", toStore);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        store.putString2("allChannels", "");
                    }
                });
    }
}
