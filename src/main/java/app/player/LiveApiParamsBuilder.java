/*
 * Interceptor that adds shared headers and query parameters to live API requests. addHeaders picks
 * one of two parent header routines, depending on whether LiveApiUrlChecker matches the URL.
 * addCommonParams extends the parent's parameters with a fixed action key, the account key when
 * logged in, the device, an optional app version and a one-shot captcha code. The app version is
 * read once and cached.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.net.LiveApiUrlChecker;
import com.bilibili.bililive.videoliveplayer.ui.utils.LogConfigProvider;
import com.bilibili.lib.account.BiliAccount;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Live API http 公共参数
 */

public class LiveApiParamsBuilder extends BaseHeaderInterceptor {

    private static final String UNKNOWN_VERSION = "Unknown";
    /**
     * Read once at class load; when true, every request built here carries the version parameter.
     */
    private static final boolean isDebugBuild = LogConfigProvider.isTakeVersionEnabled();

    private volatile String cachedVersion;

    @Override
    public final Request interceptRequest(Request request) {
        return super.interceptRequest(request);
    }

    @Override
    protected void addHeaders(HttpUrl url, RequestBody request, Request.Builder requestBuilder) {
        // Matching URLs use the parent overload that takes no request body.
        if (LiveApiUrlChecker.matches(url)) {
            super.addHeaders(url, requestBuilder);
        } else {
            super.addHeaders(url, request, requestBuilder);
        }
    }

    @Override
    protected void addCommonParams(Map<String, String> params) {
        super.addCommonParams(params);

        params.put("actionKey", "appkey");

        BiliAccount account = BiliAccount.getInstance(AppHolder.getApplication());
        if (account != null && account.isLoggedIn()) {
            params.put("access_key", account.getAccessKey());
        }
        params.put("device", "android");

        if (isDebugBuild) {
            params.put("version", getCachedVersion());
        }

        // The stored code is cleared before it is added, so it goes out on the next request that
        // builds parameters and not on later ones. An empty code adds nothing.
        String captchaCode = CaptchaDialogManager.INSTANCE.getCode();
        if (!TextUtils.isEmpty(captchaCode)) {
            CaptchaDialogManager.INSTANCE.setCode("");
            params.put("_anti", captchaCode);
        }
    }

    private String getCachedVersion() {
        // Double-checked locking on the volatile field reads the package info at most once per
        // instance.
        if (cachedVersion == null) {
            synchronized (this) {
                if (cachedVersion == null) {
                    cachedVersion = getAppVersionName(AppHolder.getApplication());
                }
            }
        }
        return cachedVersion;
    }

    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        String version = UNKNOWN_VERSION;
        // If the package lookup throws NameNotFoundException, the version stays "Unknown".
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }
}
