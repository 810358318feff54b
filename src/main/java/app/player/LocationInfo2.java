/*
 * Returns location JSON to the caller synchronously, even though the lookup runs as a posted task.
 * The caller posts a task through HandlerFactory, then waits on the LocationInfo2 class monitor.
 * It wakes once the task, or the location callback, fills the one-element array and calls
 * notifyAll. buildLocationJson turns the location and error code into a JSON object holding a code
 * and the requested type.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.log.BLog;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LocationInfo2 {

    public static JSONObject getLocationInfo(Context context, int getLocationType, boolean forbid) {
        // A one-element array lets the lambdas write their result back into this frame.
        final JSONObject[] data = {null};
        if (forbid) {
            // When forbidden, no lookup runs; error 1 maps to code 2.
            data[0] = buildLocationJson(null, getLocationType, 1, "");
        } else {
            synchronized (LocationInfo2.class) {
                final AtomicBoolean done = new AtomicBoolean(false);
                HandlerFactory.post(0, () -> {
                    LocationHelper helper = LocationHelper.getInstance(context.getApplicationContext());
                    // Type 0 reads the last known location at once; any other type starts a fresh
                    // request, and its callback supplies the result.
                    if (getLocationType == 0) {
                        LocationInfo3 location = helper.getLastLocation();
                        data[0] = buildLocationJson(location, getLocationType, 0, null);
                        done.set(true);
                        synchronized (LocationInfo2.class) {
                            LocationInfo2.class.notifyAll();
                        }
                    } else {
                        helper.requestLocation((location, error, message) -> {
                            data[0] = buildLocationJson(location, getLocationType, error, message);
                            done.set(true);
                            synchronized (LocationInfo2.class) {
                                LocationInfo2.class.notifyAll();
                            }
                        });
                    }
                });
                // block until the posted task has delivered a result
                try {
                    // wait releases the monitor, and every task notifies the same class object, so
                    // done makes each caller keep waiting through spurious wakeups and through
                    // notifications meant for other callers.
                    while (!done.get()) {
                        LocationInfo2.class.wait();
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }
        BLog.d("Get location info: " + data[0]);
        // If the wait was interrupted before a result arrived, data[0] is still null and null is
        // returned.
        return data[0];
    }

    private static JSONObject buildLocationJson(
            @Nullable LocationInfo3 location,
            int getLocationType,
            int error,
            @Nullable String message
    ) {
        JSONObject jsonObject = new JSONObject();
        // Error 0 gives code 0, error 1 gives code 2 and errors 2 to 4 give code 1; any other
        // value yields an empty object with neither code nor type.
        switch (error) {
            case 0:
                jsonObject.put("code", 0);
                jsonObject.put("type", getLocationType);
                if (location != null) {
                    JSONObject locationJson = new JSONObject();
                    JSONObject coordinateJson = new JSONObject();
                    // For example, latitude 31.2 and longitude 121.5 become "31.2,121.5".
                    String coordinateStr = location.getLatitude() + "," + location.getLongitude();
                    locationJson.put("cityId", location.getCityCode());
                    locationJson.put("cityName", location.getCity());
                    coordinateJson.put("type", location.getSource());
                    coordinateJson.put("coor", coordinateStr);
                    locationJson.put("coordinate", coordinateJson);
                    jsonObject.put("location", locationJson);
                }
                break;
            case 1:
                jsonObject.put("code", 2);
                jsonObject.put("type", getLocationType);
                break;
            case 2:
            case 3:
            case 4:
                jsonObject.put("code", 1);
                jsonObject.put("type", getLocationType);
                break;
        }
        return jsonObject;
    }
}
