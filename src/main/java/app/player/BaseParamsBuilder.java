/*
 * Builds the encrypted device-context payload attached to ad requests. buildParams reads location,
 * network, carrier, Wi-Fi, hardware, identifier, user agent and app build values through
 * DeviceInfo2. It puts each non-empty value into a JSON object and returns the AES hex of its
 * text. The first call that gets past the channel check also schedules one delayed location
 * refresh. Setting AdSwitches.isExtraEnabled() to false reduces the payload to an unencrypted
 * empty object.
 */
package app.player;

import android.app.Application;
import android.location.Location;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;

public class BaseParamsBuilder {
    /**
     * Counts the calls made past the channel check, so that the location refresh is scheduled only
     * once per process.
     */
    private static int requestCount = 0;

    public static String buildParams() {
        JSONObject params = new JSONObject();
        Application context = BiliContext.getApplication();
        // For this channel the method returns "" before touching the counter, so no location
        // refresh is ever scheduled.
        if (ChannelUtil.isAndroidChannel()) {
            return "";
        }
        String paramsStr = null;
        try {
            requestCount++;
            // Only the first counted call schedules a refresh, 7000 ms later. Because the counter
            // is checked before the switch below, the refresh is scheduled even when extras are
            // disabled.
            if (requestCount == 1) {
                DeviceInfo2.scheduleLocationRefresh(context, 7000L);
            }
            if (!AdSwitches.isExtraEnabled()) {
                // With extras disabled, the empty object's text is returned without encryption.
                return params.toString();
            }
            Location location = DeviceInfo2.getLocation(context, false);
            // A location with time 0 is treated as never fixed, so lng, lat and lbs_ts are either
            // all present or all absent.
            if (location != null && location.getTime() != 0) {
                params.put("lng", String.valueOf(location.getLongitude()));
                params.put("lat", String.valueOf(location.getLatitude()));
                params.put("lbs_ts", String.valueOf(location.getTime()));
            }
            String network = DeviceInfo2.getNetworkType();
            if (!TextUtils.isEmpty(network)) {
                params.put("network", network);
            }
            String operator_type = DeviceInfo2.getOperatorType(context);
            if (!TextUtils.isEmpty(operator_type)) {
                params.put("operator_type", operator_type);
            }
            String ap_name = DeviceInfo2.getWifiSsid(context);
            if (!TextUtils.isEmpty(ap_name)) {
                params.put("ap_name", ap_name);
            }
            String ap_mac = DeviceInfo2.getWifiBssid(context);
            if (!TextUtils.isEmpty(ap_mac)) {
                params.put("ap_mac", ap_mac);
            }
            String vendor = DeviceInfo2.getVendor();
            if (!TextUtils.isEmpty(vendor)) {
                params.put("vendor", vendor);
            }
            String model = DeviceInfo2.getModel();
            if (!TextUtils.isEmpty(model)) {
                params.put("model", model);
            }
            String screen_size = DeviceInfo2.getScreenSize(context);
            if (!TextUtils.isEmpty(screen_size)) {
                params.put("screen_size", screen_size);
            }
            String imei = DeviceInfo2.getImei(context);
            if (!TextUtils.isEmpty(imei)) {
                params.put("imei", imei);
            }
            String mac = DeviceInfo2.getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                params.put("mac", mac);
            }
            String androidid = DeviceInfo2.getAndroidId(context);
            if (!TextUtils.isEmpty(androidid)) {
                params.put("androidid", androidid);
            }
            String ua = DeviceInfo2.getEncodedIesUa();
            if (!TextUtils.isEmpty(ua)) {
                params.put("ua", ua);
            }
            String ua_sys = DeviceInfo2.getEncodedSystemUa();
            if (!TextUtils.isEmpty(ua_sys)) {
                params.put("ua_sys", ua_sys);
            }
            String ua_web = DeviceInfo2.getEncodedWebUserAgent(context);
            if (!TextUtils.isEmpty(ua_web)) {
                params.put("ua_web", ua_web);
            }
            String mobiApp = DeviceInfo2.getMobiApp();
            if (!TextUtils.isEmpty(mobiApp)) {
                params.put("mobi_app", mobiApp);
            }
            String os_v = DeviceInfo2.getOsVersion();
            if (!TextUtils.isEmpty(os_v)) {
                params.put("os_v", os_v);
            }
            int build = DeviceInfo2.getBuild();
            // A build number of 0 or below is left out, and the only numeric value is stored as an
            // Integer rather than a string.
            if (build > 0) {
                params.put("build", Integer.valueOf(build));
            }
            paramsStr = params.toString();
            // The text of a JSON object is never empty (at least "{}"), so encryption is always
            // attempted here.
            if (!TextUtils.isEmpty(paramsStr)) {
                return AesEncryptor.encrypt(AesEncryptor.defaultKey, paramsStr);
            }
            return paramsStr;
        } catch (Exception e) {
            // If an exception is thrown while the fields are being collected, paramsStr is still
            // null and null is returned.
            ErrorReporter2.report(e);
            // If encryption failed, the unencrypted JSON is returned
            return paramsStr;
        }
    }
}
