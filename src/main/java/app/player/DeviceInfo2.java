/*
 * Collects device, network, account and app configuration values for ad requests and URLs. Most
 * getters compute a value on first use and cache it in a static field. They check the cache with
 * TextUtils.isEmpty, so an empty result is stored but queried again on the next call. The caches
 * are plain static fields with no locking. The class also holds Base64 helpers, a card style
 * lookup, a page id to version mapping, and processAdUrl, which rewrites redirect and ad page
 * URLs.
 */
package app.player;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.bilibili.adcommon.basic.model.BaseInfoItem;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.AdThreads;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;

import java.net.NetworkInterface;
import java.net.URLEncoder;

public class DeviceInfo2 {
    /**
     * Each field below is the cache for the getter of the same topic; most are filled lazily and
     * kept for the process lifetime.
     */
    private static String buvid;
    private static long mid;
    private static String operatorName;
    private static String wifiSsid;
    private static String wifiBssid;
    private static String manufacturer;
    private static String osVersion;
    private static String model;
    private static String screenSize;
    private static String imei;
    private static String macAddress;
    private static String androidId;
    private static String userAgent;
    private static String encodedIesUa;
    private static String webUserAgent;
    private static String systemUserAgent;
    private static String defaultUserAgent;
    private static String mobiApp;
    private static Integer build;
    private static int cardStyle = -1;

    public static String getBuvid() {
        if (TextUtils.isEmpty(buvid)) {
            buvid = BuvidProvider.getInstance().resolveBuvid();
        }
        return buvid;
    }
    public static long getMid() {
        // A mid of 0 is not cached, so the account is asked again on every call until it reports a
        // non-zero mid.
        if (mid == 0) {
            mid = BiliAccount.getInstance(BiliContext.getApplication()).getMid();
        }
        return mid;
    }
    public static String getToken() {
        return BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
    }
    public static Location getLocation(Context context, boolean useNetwork) {
        return LocationHelper2.getInstance(context).getLocation(useNetwork);
    }
    /**
     * The runnable captures the given context and runs after delay ms on AdThreads. It requests a
     * fresh location only when remote config "cm_rt_loc", which defaults to true, is on and
     * AdReporter reports the stored location as stale.
     */
    public static void scheduleLocationRefresh(final Context context, long delay) {
        AdThreads.postDelayed(1, new Runnable(){
            @Override
            public void run() {
                if (RemoteConfig.getInstance().getBoolean("cm_rt_loc", true) && AdReporter.isLocationStale()) {
                    LocationHelper2.getInstance(context).requestLocation();
                }
            }
        }, delay);
    }
    @Nullable
    public static String getNetworkType() {
        // Network code 1 maps to "wifi", and codes 2, 22, 32 and 42 map to "mobile". Any other
        // code gives "", which BaseParamsBuilder leaves out.
        switch (NetworkMonitor.getInstance().getNetworkType()) {
            case 1:
                return "wifi";
            case 2:
            case 22:
            case 32:
            case 42:
                return "mobile";
            default:
                return "";
        }
    }
    public static String getOperatorType(Context context) {
        if (context == null) {
            return "";
        }
        String operatorName2 = null;
        try {
            if (!TextUtils.isEmpty(operatorName)) {
                return operatorName;
            }
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                operatorName2 = "";
                // A missing phone-state permission returns "" without caching, so the next call
                // checks again.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                String subscriberId = telManager.getSubscriberId();
                if (subscriberId != null) {
                    // The subscriber id prefix selects one of three fixed operator labels; an
                    // unmatched or null id gives "".
                    if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")) {
                        operatorName2 = "中国移动";
                    } else if (subscriberId.startsWith("46001")) {
                        operatorName2 = "中国联通";
                    } else if (subscriberId.startsWith("46003")) {
                        operatorName2 = "中国电信";
                    } else {
                        operatorName2 = "";
                    }
                } else {
                    operatorName2 = "";
                }
            } else {
                operatorName2 = "";
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        // Whatever the path, the cache ends up as a non-null string, but an empty one means the
        // lookup is repeated next time.
        if (TextUtils.isEmpty(operatorName2)) {
            operatorName2 = "";
        }
        String operatorName3 = operatorName2;
        operatorName = operatorName3;
        return operatorName3;
    }
    public static String getWifiSsid(Context context) {
        try {
            if (!TextUtils.isEmpty(wifiSsid)) {
                return wifiSsid;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifiSsid2 = null;
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    wifiSsid2 = wifiInfo.getSSID();
                } else {
                    wifiSsid2 = null;
                }
            } else {
                // A null WifiManager caches "". A null WifiInfo leaves the cache unchanged, so the
                // previous value, possibly null, is returned.
                wifiSsid2 = "";
            }
            if (wifiSsid2 != null) {
                // Surrounding quotes and the "<unknown ssid>" marker are removed; for example,
                // "\"HomeNet\"" becomes HomeNet.
                wifiSsid = wifiSsid2.replace("\"", "").replace("<unknown ssid>", "");
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return wifiSsid;
    }
    public static String getWifiBssid(Context context) {
        String wifiBssid2 = null;
        try {
            if (!TextUtils.isEmpty(wifiBssid)) {
                return wifiBssid;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null || wifiInfo.getBSSID() == null) {
                    wifiBssid2 = null;
                } else {
                    wifiBssid2 = wifiInfo.getBSSID();
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        // Failures and missing info all collapse to "", which is stored but triggers a fresh
        // lookup on the next call.
        if (TextUtils.isEmpty(wifiBssid2)) {
            wifiBssid2 = "";
        }
        String wifiBssid3 = wifiBssid2;
        wifiBssid = wifiBssid3;
        return wifiBssid3;
    }
    public static String getVendor() {
        try {
            if (!TextUtils.isEmpty(manufacturer)) {
                return manufacturer;
            } else if (Build.MANUFACTURER == null) {
                // A null Build field returns "" without caching. getOsVersion and getModel follow
                // the same pattern.
                return "";
            } else {
                manufacturer = Build.MANUFACTURER;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return manufacturer;
    }
    public static String getOsVersion() {
        try {
            if (!TextUtils.isEmpty(osVersion)) {
                return osVersion;
            } else if (Build.VERSION.RELEASE == null) {
                return "";
            } else {
                osVersion = Build.VERSION.RELEASE;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return osVersion;
    }
    public static String getModel() {
        try {
            if (!TextUtils.isEmpty(model)) {
                return model;
            } else if (Build.MODEL == null) {
                return "";
            } else {
                model = Build.MODEL;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return model;
    }
    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Without a WindowManager the metrics stay zero, and the size is later reported as "0*0".
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }
    private static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }
    private static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }
    public static String getScreenSize(Context context) {
        if (screenSize != null) {
            return screenSize;
        }
        // Height comes before width, for example "2340*1080". The null check caches the first
        // result for good, including the orientation at that moment.
        screenSize = getScreenHeight(context) + "*" + getScreenWidth(context);
        return screenSize;
    }
    public static String getImei(Context context) {
        String imei2 = null;
        try {
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Denied permission and the Throwable below both return "" without caching or
                    // reporting.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                    imei2 = telephonyManager.getDeviceId();
                }
            } catch (Throwable th) {
                return "";
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        if (TextUtils.isEmpty(imei2)) {
            imei2 = "";
        }
        imei = imei2;
        return imei2;
    }
    @Nullable
    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        String macSerial = null;
        StringBuffer res1 = new StringBuffer();
        try {
            // "eth1" is tried first and "wlan0" second. A placeholder is returned, and not cached,
            // when neither interface exists or any exception occurs.
            NetworkInterface nwi = NetworkInterface.getByName("eth1");
            if (nwi == null) {
                nwi = NetworkInterface.getByName("wlan0");
            }
            // Placeholder address when no interface can be read; it is not cached
            if (nwi == null) {
                return "02:00:00:00:00:02";
            }
            byte[] macByte = nwi.getHardwareAddress();
            for (byte b : macByte) {
                // Each byte is written as two uppercase hex digits followed by a colon, and the
                // trailing colon is then dropped. Bytes {0x0A, 0x1B} give "0A:1B".
                String str = String.format("%02X:", new Object[]{Byte.valueOf(b)});
                res1.append(str);
            }
            if (res1.length() > 0) {
                res1.deleteCharAt(res1.length() - 1);
            }
            macSerial = res1.toString();
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return "02:00:00:00:00:02";
        }
        if (TextUtils.isEmpty(macSerial)) {
            macSerial = "";
        }
        macAddress = macSerial;
        return macSerial;
    }
    public static String stripColons(String mac) {
        String noColons = null;
        // Null or empty input returns null, and "0A:1B" returns "0A1B".
        if (TextUtils.isEmpty(mac)) {
            return noColons;
        }
        noColons = mac.contains(":") ? mac.replace(":", "") : mac;
        return noColons;
    }
    public static String getAndroidId(Context context) {
        String androidId2 = null;
        try {
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            if (context == null) {
                // With no cached value and a null context, null is returned and nothing is cached.
                return androidId2;
            }
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                androidId2 = Settings.Secure.getString(contentResolver, "android_id");
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        if (TextUtils.isEmpty(androidId2)) {
            androidId2 = "";
        }
        androidId = androidId2;
        return androidId2;
    }
    public static String getUserAgent(Context context) {
        try {
            if (TextUtils.isEmpty(userAgent)) {
                // The value is DeviceIdUtil's device id with every whitespace character removed.
                // The \s* branch already matches tabs, carriage returns and newlines.
                userAgent = DeviceIdUtil.getDeviceId(context).replaceAll("\\s*|\t|\r|\n", "");
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return userAgent;
    }
    public static String getEncodedIesUa() {
        try {
            if (!TextUtils.isEmpty(encodedIesUa)) {
                return encodedIesUa;
            }
            // URL-encoding in UTF-8 turns spaces into "+" and reserved characters into %XX
            // escapes. A failure leaves the cache as it was and reports the exception.
            encodedIesUa = URLEncoder.encode(DefaultUserAgent.userAgent, "UTF-8");
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return encodedIesUa;
    }
    public static String getWebUserAgent(Context context) {
        if (context == null) {
            return null;
        }
        try {
            if (!TextUtils.isEmpty(defaultUserAgent)) {
                return defaultUserAgent;
            }
            // Below API 17 the user agent is read from a throwaway WebView; from API 17 on,
            // WebSettings.getDefaultUserAgent supplies it. Exceptions are ignored silently.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                defaultUserAgent = loadWebUserAgent(context);
            } else {
                defaultUserAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
        }
        return defaultUserAgent;
    }
    private static String loadWebUserAgent(Context context) {
        // The main thread is recognised by its thread name. There a WebView is created, read and
        // destroyed at once.
        if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
            WebView webView = new WebView(context);
            defaultUserAgent = webView.getSettings().getUserAgentString();
            webView.destroy();
        } else {
            // Off the main thread the value is filled in later; the current one is returned
            ((Activity) context).runOnUiThread(() -> {
                WebView webView = new WebView(context);
                defaultUserAgent = webView.getSettings().getUserAgentString();
                webView.destroy();
            });
        }
        return defaultUserAgent;
    }
    public static String getEncodedWebUserAgent(Context context) {
        if (context == null) {
            return null;
        }
        try {
            if (!TextUtils.isEmpty(webUserAgent)) {
                return webUserAgent;
            }
            // The raw user agent is cached separately in defaultUserAgent, so encoding is applied
            // only once. If the raw value is still empty, webUserAgent stays empty and the next
            // call tries again.
            webUserAgent = getWebUserAgent(context);
            if (!TextUtils.isEmpty(webUserAgent)) {
                webUserAgent = URLEncoder.encode(webUserAgent, "UTF-8");
            }
        } catch (Exception e) {
        }
        return webUserAgent;
    }
    public static String getEncodedSystemUa() {
        try {
            if (!TextUtils.isEmpty(systemUserAgent)) {
                return systemUserAgent;
            }
            // The source value is the same as getEncodedIesUa's, but it is cached in its own
            // field.
            systemUserAgent = DefaultUserAgent.userAgent;
            if (!TextUtils.isEmpty(systemUserAgent)) {
                systemUserAgent = URLEncoder.encode(systemUserAgent, "UTF-8");
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return systemUserAgent;
    }
    public static String getMobiApp() {
        if (!TextUtils.isEmpty(mobiApp)) {
            return mobiApp;
        }
        String mobi_app_str = BiliConfig.getMobiApp();
        // An empty config value is cached as "", which still counts as empty, so BiliConfig is
        // consulted on every call.
        if (TextUtils.isEmpty(mobi_app_str)) {
            mobi_app_str = "";
        }
        mobiApp = mobi_app_str;
        return mobiApp;
    }
    public static int getBuild() {
        // The null check on the boxed field means the first build number is cached for good, even
        // 0.
        if (build != null) {
            return build.intValue();
        }
        build = Integer.valueOf(BiliConfig.getBuildNumber());
        return build.intValue();
    }
    public static String base64Decode(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Flag 0 is Base64.DEFAULT. The string is converted to bytes with the platform
            // charset, and null or empty input gives "".
            return new String(Base64.decode(data.getBytes(), 0));
        }
        return "";
    }
    public static String base64Encode(String str) {
        if (!TextUtils.isEmpty(str)) {
            return new String(Base64.encode(str.getBytes(), 0));
        }
        return "";
    }
    public static int getCardStyle(Context context) {
        // Stored style 3 is folded to 1 and 4 to 2, and every other value, including the default
        // 0, is returned unchanged. For example, a stored 4 returns 2.
        cardStyle = BiliPreferences.getInstance(context).getInt("main.promo.index.card_style_new", 0);
        if (cardStyle == 3) {
            cardStyle = 1;
        } else if (cardStyle == 4) {
            cardStyle = 2;
        }
        return cardStyle;
    }

    public static int getCmVersion(String page_id) {
        // "cm_v1" maps to 1, "cm_v2" and "cm_v2_new" map to 2, and anything else, including null,
        // maps to 0.
        if (TextUtils.equals(page_id, "cm_v1")) {
            return 1;
        } else if (TextUtils.equals(page_id, "cm_v2") || TextUtils.equals(page_id, "cm_v2_new")) {
            return 2;
        } else {
            return 0;
        }
    }
    public static String processAdUrl(String validurl, BaseInfoItem adItem) {
        return processAdUrl(validurl, adItem, null);
    }
    public static String processAdUrl(String validurl, BaseInfoItem adItem, PlayerInfoProvider infoProvider) {
        String validurl2 = null;
        // A null or empty URL returns null.
        if (TextUtils.isEmpty(validurl)) {
            return validurl2;
        }
        try {
            if (!validurl.startsWith("http://cm.bilibili.com/app/redirect") && !validurl.startsWith("https://cm.bilibili.com/app/redirect")) {
                Uri uri = Uri.parse(validurl);
                String scheme = uri.getScheme();
                String auther = uri.getHost();
                String path = uri.getPath();
                // Only the fixed ad page scheme, host and path are rewritten. All other URLs are
                // returned unchanged.
                if ("bilibili".equals(scheme) && "ad".equals(auther) && "/page/imax".equals(path)) {
                    String page_id = uri.getQueryParameter("page_id");
                    Uri.Builder builder = uri.buildUpon();
                    // The original query is dropped except page_id. data holds the ad item as JSON
                    // encoded in Base64, and position and bizId are added only when a provider is
                    // given.
                    builder.clearQuery();
                    builder.appendQueryParameter("page_id", page_id);
                    builder.appendQueryParameter("data", base64Encode(JSON.toJSONString(adItem)));
                    if (infoProvider != null) {
                        builder.appendQueryParameter("position", String.valueOf(infoProvider.getPosition()));
                        builder.appendQueryParameter("bizId", String.valueOf(infoProvider.getBizId()));
                    }
                    validurl = builder.build().toString();
                }
            } else {
                // Redirect links carry the real target Base64-encoded in jump_url
                Uri uri2 = Uri.parse(validurl);
                if (uri2 != null) {
                    // A missing jump_url decodes to "", so the method then returns an empty string
                    // rather than the redirect link.
                    validurl = base64Decode(uri2.getQueryParameter("jump_url"));
                }
            }
        } catch (Exception e) {
            // On an exception, the URL is returned as far as it had been rewritten when the
            // exception occurred.
            ErrorReporter2.report(e);
        }
        return validurl;
    }
}
