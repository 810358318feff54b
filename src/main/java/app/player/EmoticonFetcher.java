/*
 * Downloads the emoticon catalogue over HTTP on a Bolts background thread and turns the JSON reply
 * into EmoticonData whose vip and free lists hold only valid packages. fetchEmoticons returns a
 * Task that either succeeds with that data or faults, and EmoticonManager.load falls back to its
 * cached copy when it faults.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.emoticon.model.EmoticonData;
import com.bilibili.app.comm.emoticon.model.EmoticonPkg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bolts.Task;

@Deprecated
class EmoticonFetcher {
    /**
     * Builds a fresh client with 6-second connect and read timeouts for each call. The task faults
     * on an IOException from execute, on any status other than 200, on a body whose code field is
     * not 0, on a missing data object, or on malformed JSON, which is rethrown as
     * IllegalStateException.
     */
    static Task<EmoticonData> fetchEmoticons() {
        return Task.callInBackground(() -> {
            okhttp3.Call call = HttpClientHolder.newBuilder().connectTimeout(6L, TimeUnit.SECONDS)
                    .readTimeout(6L, TimeUnit.SECONDS)
                    .build()
                    .newCall(new okhttp3.Request.Builder()
                            .url("https://api.bilibili.com/x/v2/reply/v2/emojis")
                            .header("User-Agent", BiliConfig.getChannel())
                            .build());
            // try-with-resources closes the response, and with it the body, on every path,
            // including the throws.
            try (okhttp3.Response response = call.execute()) {
                if (response.code() == 200) {
                    JSONObject json = JSON.parseObject(response.body().string());
                    if (json.getIntValue("code") == 0) {
                        EmoticonData data = json.getObject("data", EmoticonData.class);
                        if (data != null) {
                            data.vip = filterValid(data.vip);
                            data.free = filterValid(data.free);
                            return data;
                        }
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException("JSON error!");
            }
            throw new IllegalStateException("No data.");
        });
    }

    /**
     * Returns a new list and never null, so a null input gives an empty list. Order is kept: [a
     * valid, b invalid, c valid] yields [a, c].
     */
    private static List<EmoticonPkg> filterValid(List<EmoticonPkg> packages) {
        List<EmoticonPkg> ret = new ArrayList<>();
        if (packages != null) {
            int len = packages.size();
            for (int i = 0; i < len; i++) {
                EmoticonPkg pkg = packages.get(i);
                if (pkg.valid()) {
                    ret.add(pkg);
                }
            }
        }

        return ret;
    }
}
