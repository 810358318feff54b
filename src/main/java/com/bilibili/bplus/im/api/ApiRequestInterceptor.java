/*
 * Adds the shared query parameters for these network calls: the app key, an app version string, a
 * time-based trace id, the login access key when there is one, device markers and, for signed-out
 * users, an account rank. intercept records the request's url and host and then hands off to the
 * base interceptor, which in turn uses addHeaders and addCommonParams. The version string is built
 * once and cached, and the date formatter is a single shared instance, so both are guarded for use
 * from several threads.
 */
package com.bilibili.bplus.im.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.player.BaseHeaderInterceptor;
import app.player.DeviceIds;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiRequestInterceptor extends BaseHeaderInterceptor {

    public static final int DEFAULT_VERSION_CODE = 1;
    public static final String UNKNOWN_VERSION = "Unknown";

    protected String host;
    protected String url;

    /**
     * Volatile so that the double-checked lazy build in getVersionInfo shows the finished string
     * to other threads without each of them taking the lock.
     */
    private volatile String versionInfo;
    private SimpleDateFormat traceIdFormat = new SimpleDateFormat("yyyyMMddHHmmsssss", Locale.getDefault());

    @Override
    public final Request intercept(Request chain) {
        // These fields are overwritten on every request, so they only ever hold the most recently
        // intercepted request.
        url = chain.url().toString();
        host = chain.url().host();
        return super.intercept(chain);
    }

    @Override
    protected void addHeaders(HttpUrl url, RequestBody body, Request.Builder builder) {
        // Bodyless requests go to the overload without a body, so no body is consulted for them.
        if (body == null) {
            super.addHeaders(url, builder);
        } else {
            super.addHeaders(url, body, builder);
        }
    }

    @Override
    protected void addCommonParams(Map<String, String> params) {
        super.addCommonParams(params);
        params.put("src", com.bilibili.api.BiliConfig.getAppKey());
        params.put("version", getVersionInfo());
        // SimpleDateFormat is not thread-safe, so the one shared instance is locked while it
        // formats the current time.
        synchronized (traceIdFormat) {
            params.put("trace_id", traceIdFormat.format(System.currentTimeMillis()));
        }

        String accessKey = BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey();
        AccountInfo accountInfo = BiliAccount.getInstance(AppHolder.getApplication()).getAccountInfo2();
        if (!TextUtils.isEmpty(accessKey)) {
            //login
            params.put("access_key", accessKey);
        }

        params.put("_device", "android");
        // The device id lookup runs only when an application object is available, and an empty id
        // leaves _hwid out of the map.
        if (AppHolder.getApplication() != null) {
            final String hwid = DeviceIds.getDeviceId(AppHolder.getApplication());
            if (!TextUtils.isEmpty(hwid)) {
                params.put("_hwid", hwid);
            }
        }

        // The rank is sent only when there is no access key and the rank is nonzero. In every
        // other case any _ulv already in the map is removed. For example, a logged-in user has
        // access_key set, so _ulv is dropped.
        if (!((params.containsKey("access_key"))) && accountInfo != null && accountInfo.getRank() != 0) {
            // 游客
            params.put("_ulv", accountInfo.getRank() + "");
        } else {
            params.remove("_ulv");
        }

    }

    private String getVersionInfo() {
        if (versionInfo == null) {
            synchronized (this) {
                if (versionInfo == null) {
                    // For versionName 5.1 and versionCode 510 this builds 5.1.510. If both package
                    // lookups fail, the fallbacks give Unknown.1.
                    versionInfo = getVersionName(AppHolder.getApplication()) + "." + getVersionCode(AppHolder.getApplication());
                }

            }
        }
        return versionInfo;
    }

    public static String getVersionName(Context context) {
        String versionName = UNKNOWN_VERSION;
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //no op
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = DEFAULT_VERSION_CODE;
        PackageManager pm = context.getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //no op
        }
        return versionCode;
    }
}
