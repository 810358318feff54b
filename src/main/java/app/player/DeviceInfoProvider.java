/*
 * Supplies device details to the media resolver: the app identifier and build number from the app
 * config, the buvid from BuvidProvider, and the screen size in pixels.
 */
package app.player;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.media.resolver.params.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoProvider implements DeviceInfo2.Provider {
    @Override
    public String getMobiApp() {
        return BiliConfig.getMobiApp();
    }

    @Override
    public String getBuild() {
        return String.valueOf(BiliConfig.getBuildNumber());
    }

    @Override
    public String getBuvid() {
        return BuvidProvider.getInstance().resolveBuvid();
    }

    @Override
    public JSONObject getResolution(Context context) {
        // w and h come from the display metrics of the context's resources. If a put fails, the
        // object is returned without the keys that follow it.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject resolution = new JSONObject();
        try {
            resolution.put("w", dm.widthPixels);
            resolution.put("h", dm.heightPixels);
        } catch (JSONException ignored) {
        }
        return resolution;
    }
}
