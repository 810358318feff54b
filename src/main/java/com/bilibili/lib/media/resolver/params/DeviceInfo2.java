/*
 * Builds a process-wide snapshot of device details once, from a Provider that must be registered
 * with setDelegate before the first getInstance call, plus OS level and model read from
 * android.os.Build. Later getInstance calls return the cached object whatever Context they pass,
 * and later setDelegate calls do not change it. toJson serializes the snapshot and logs it when
 * ResolveApi settings have debug on; fromJson overwrites the fields of an existing object.
 */
package com.bilibili.lib.media.resolver.params;

import android.content.Context;
import android.os.Build;

import com.bilibili.lib.media.MediaLog;
import com.bilibili.lib.media.resolver.resolve.ResolveApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information, serializable to and from JSON
 * (keys: buvid, build, mobi_app, device, os, resolution, model).
 */
public class DeviceInfo2 {

    public interface Provider {
        String getBuvid();

        String getBuild();

        String getMobiApp();

        JSONObject getResolution(Context context);
    }

    private static DeviceInfo2 instance;
    private static Provider delegate;

    private String buvid;
    private String build;
    private String mobiApp;
    private String device;
    private JSONObject resolution;
    private int os;
    private String model;

    public static void setDelegate(Provider p) {
        delegate = p;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; throws
     * IllegalStateException while no delegate has been set.
     */
    public static synchronized DeviceInfo2 getInstance(Context context) {
        if (instance == null) {
            if (delegate == null) {
                throw new IllegalStateException("null delegate");
            }
            instance = new DeviceInfo2();
            instance.buvid = delegate.getBuvid();
            instance.build = delegate.getBuild();
            instance.mobiApp = delegate.getMobiApp();
            instance.resolution = delegate.getResolution(context);
            instance.os = Build.VERSION.SDK_INT;
            instance.model = Build.MODEL;
            // The device value is fixed here instead of coming from the provider.
            instance.device = "android";
        }
        return instance;
    }

    public String getBuild() {
        return build;
    }

    public String getBuvid() {
        return buvid;
    }

    public String getDevice() {
        return device;
    }

    public String getMobiApp() {
        return mobiApp;
    }

    public String getModel() {
        return model;
    }

    public String getResolutionText() {
        // Height comes first: h 1920 and w 1080 give "1920x1080".
        return resolution.optString("h") + "x" + resolution.optString("w");
    }

    public String toJson() throws Exception {
        JSONObject device = new JSONObject();
        device.put("buvid", buvid);
        device.put("build", build);
        device.put("mobi_app", mobiApp);
        device.put("device", this.device);
        device.put("os", os);
        device.put("resolution", resolution);
        device.put("model", model);
        if (ResolveApi.getSettings().debug) {
            MediaLog.info("DeviceInfo", device.toString());
        }
        return device.toString();
    }

    /**
     * Missing keys become empty strings, os becomes 0 and resolution becomes null.
     */
    public void fromJson(JSONObject json) throws JSONException {
        buvid = json.optString("buvid");
        build = json.optString("build");
        mobiApp = json.optString("mobi_app");
        device = json.optString("device");
        os = json.optInt("os");
        resolution = json.optJSONObject("resolution");
        model = json.optString("model");
    }

}
