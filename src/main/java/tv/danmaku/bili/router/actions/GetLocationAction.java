package tv.danmaku.bili.router.actions;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.player.LocationHelper;
import app.player.LocationInfo3;

/**
 * action://main/get-location/ (the web pages' location calls, from a worker thread): "type" 0 asks
 * the last known location, 1 a fresh fix. The answer: "code" 0 with
 * {"location": {"coordinate": {"coor": "latitude,longitude"}}}, else the location service's code,
 * and the "type" asked.
 */
public class GetLocationAction implements Action<JSONObject> {
    /** How long a fresh fix is waited for, as the web bridge waits for the answer. */
    private static final long FIX_TIMEOUT_SECONDS = 30;

    @Override
    public JSONObject act(RouteRequest2 request) {
        Context context = request.context != null ? request.context : BiliContext.getApplication();
        int type = request.extras == null ? 1 : request.extras.getInt("type", 1);
        LocationHelper locations = LocationHelper.getInstance(context);
        JSONObject result = new JSONObject();
        result.put("type", type);
        if (type == 0) {
            answer(result, locations.getLastLocation(), -1);
            return result;
        }
        CountDownLatch fixed = new CountDownLatch(1);
        // no fix within the time: the service's "no result" code
        answer(result, null, -1);
        JSONObject fix = new JSONObject();
        locations.requestLocationOnce((info, code, msg) -> {
            answer(fix, info, code);
            fixed.countDown();
        });
        try {
            if (fixed.await(FIX_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                result.putAll(fix);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    private static synchronized void answer(JSONObject result, LocationInfo3 info, int code) {
        result.put("code", info == null ? code : 0);
        if (info != null) {
            JSONObject coordinate = new JSONObject();
            coordinate.put("coor", info.getLatitude() + "," + info.getLongitude());
            JSONObject location = new JSONObject();
            location.put("coordinate", coordinate);
            result.put("location", location);
        }
    }
}
