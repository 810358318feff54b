package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One resolve's report: which video of which device, the request, how long it took, and what the
 * server answered or what failed, handed to the resolver's log listener as an event with JSON.
 */
public class ResolveReporter {

    private static final String EVENT = "player_resolve";

    private final JSONObject report = new JSONObject();
    private long startTime;
    private long requestTime;

    public ResolveReporter(String buvid, String from, long cid) {
        put("buvid", buvid);
        put("from", from);
        put("cid", cid);
    }

    public void onStart() {
        startTime = System.currentTimeMillis();
    }

    public void onPrepare() {
        requestTime = System.currentTimeMillis();
    }

    public void onRequestUrl(String url) {
        put("f_url", url);
    }

    public void onResponse(int statusCode, byte[] body) {
        put("status", statusCode);
        put("request_time", System.currentTimeMillis() - requestTime);
        put("body_size", body == null ? 0 : body.length);
    }

    public void onSuccess(MediaResource resource) {
        put("quality", resource.getQuality());
        finish(0);
    }

    public void onError(ResolveException e, String body) {
        put("message", e.getMessage());
        put("body", body);
        finish(e.getCode());
    }

    private void finish(int code) {
        put("code", code);
        put("total_time", System.currentTimeMillis() - startTime);
        LogHelper.log(EVENT, report.toString());
    }

    private void put(String key, Object value) {
        try {
            report.put(key, value);
        } catch (JSONException ignored) {
            // only a null key fails
        }
    }
}
