package com.bilibili.lib.sharewrapper.basic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.ShareUrlHelper;
import app.player.TeenagerModeManager;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.SharePlatformResources;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;

import tv.danmaku.android.log.BLog;

/**
 * 处理没有指定 content type 的分享。
 */
public class OrdinaryShareInterceptor implements ShareInterceptor {

    private Context context;

    public OrdinaryShareInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Only media that ShareSupportChecker reports as a third-party channel.
     */
    @Override
    public boolean canHandle(String media) {
        return ShareSupportChecker.isThirdPartyChannel(media);
    }

    @Override
    public void share(final String media, Bundle extras, final ShareCallbacks.ShareCallback callback) {
        // Reports failure code 2 with a localized message, and nothing is routed.
        if (TeenagerModeManager.getInstance().isRestricted("share")) {
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("share_result", 2);
            resultBundle.putString("share_message", context.getString(SharePlatformResources.string.bili_socialize_share_failed_in_teenagers_mode));
            if (callback != null) {
                callback.onFailure(media, new ShareResult(resultBundle));
            }
        } else {
            ShareUrlHelper.addShareParams(media, extras);
            // COPY and GENERIC register no result callback
            boolean skipCallback = TextUtils.equals(media, "COPY") || TextUtils.equals(media, "GENERIC");
            if (!skipCallback) {
                // Unlike the timestamped URL in BiliShareInterceptor, every share registers at
                // this same fixed URL.
                String callbackUrl = "action://share/result";
                BLog.dfmt("share.interceptor.ordinary", "register share callback: %s", callbackUrl);
                Router.getGlobal().register(callbackUrl, new Action() {
                    @Override
                    public Bundle act(RouteRequest2 req) {
                        BLog.d("share.interceptor.ordinary", "receive share result!");
                        Bundle resultBundle = req.extras;
                        if (resultBundle != null) {
                            // Reads the "result" key rather than "share_result". 1 means success
                            // and 2 means failure; anything else, including a missing key, means
                            // cancel.
                            int result = resultBundle.getInt("result", 0);
                            if (result == 1) {
                                if (callback != null) {
                                    callback.onSuccess(media, new ShareResult(resultBundle));
                                }
                            } else if (result == 2) {
                                if (callback != null) {
                                    callback.onFailure(media, new ShareResult(resultBundle));
                                }
                            } else {
                                if (callback != null) {
                                    callback.onCancel(media, new ShareResult(resultBundle));
                                }
                            }
                        }
                        Router.getGlobal().release(callbackUrl);
                        return null;
                    }
                });
            }
            // The caller's extras are changed in place and passed on. The callback URL is set even
            // for COPY and GENERIC, where no action was registered.
            extras.putString("platform", media);
            extras.putString("callback_url", "action://share/result");
            // Called after registration, so the result route can find the action.
            Router.getGlobal().withContext(context).withExtras(extras).call("action://share/shareto");
        }
    }
}
