/*
 * Handles share requests whose extras carry a "share_content_type". It first rejects them under
 * the "share" restriction, then rewrites the content type through ShareTypeResolver and adds share
 * params. Next it registers a one-shot router action at a timestamped callback URL and starts
 * BiliSharePlatformTransferActivity with that URL. The result comes back as a route to that URL;
 * its "share_result" code picks onSuccess, onFailure or onCancel, after which the action
 * unregisters itself.
 */
package com.bilibili.lib.sharewrapper.basic;

import android.content.Context;
import android.os.Bundle;

import app.player.ShareUrlHelper;
import app.player.TeenagerModeManager;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.BiliSharePlatformTransferActivity;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.SharePlatformResources;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;

import tv.danmaku.android.log.BLog;

/**
 * 处理提供了 content type 的分享请求。
 */
public class BiliShareInterceptor implements ShareInterceptor {

    /**
     * Used for the restriction message string and to start the transfer activity.
     */
    private Context context;

    public BiliShareInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Takes a media name only when ShareSupportChecker.isSupported accepts it.
     */
    @Override
    public boolean canHandle(final String media) {
        return ShareSupportChecker.isSupported(media);
    }

    @Override
    public void share(final String media, Bundle extras, final ShareCallbacks.ShareCallback callback) {
        // Under the restriction no activity is started and no result action is registered. The
        // failure carries code 2, the same code the result route uses for failure.
        if (TeenagerModeManager.getInstance().isRestricted("share")) {
            if (callback != null) {
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("share_result", 2);
                resultBundle.putString("share_message", context.getString(SharePlatformResources.string.bili_socialize_share_failed_in_teenagers_mode));
                callback.onFailure(media, new ShareResult(resultBundle));
            }
        } else {
            try {
                // Runs before addShareParams and registration, so an unsupported type returns
                // early without leaving a registered action behind.
                resolveContentType(media, extras);
            } catch (UnSupportTypeException e) {
                if (callback != null) {
                    Bundle resultBundle = new Bundle();
                    resultBundle.putInt("share_result", 2);
                    resultBundle.putString("share_message", e.getMessage());
                    callback.onFailure(media, new ShareResult(resultBundle));
                }
                return;
            }
            ShareUrlHelper.addShareParams(media, extras);
            // Each share gets its own URL by appending the current time in milliseconds to the
            // prefix.
            String callbackUrl = buildCallbackUrl("action://share/result/");
            BLog.dfmt("share.interceptor.bili", "register share callback: %s", callbackUrl);
            Router.getGlobal().register(callbackUrl, new Action() {
                @Override
                public Void act(RouteRequest2 req) {
                    BLog.d("share.interceptor.bili", "receive share result!");
                    Bundle resultBundle = req.extras;
                    if (resultBundle != null) {
                        // 1 means success and 2 means failure. Any other value, including a
                        // missing key read as 0, is treated as a cancel.
                        int result = resultBundle.getInt("share_result", 0);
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
                    // Release runs even when the request carries no extras, so the URL is
                    // unregistered after the first result arrives.
                    Router.getGlobal().release(callbackUrl);
                    return null;
                }
            });
            BiliSharePlatformTransferActivity.start(context, media, extras, callbackUrl);
        }
    }

    private static String buildCallbackUrl(String callback) {
        return callback + System.currentTimeMillis();
    }

    /**
     * Null extras are passed through without any check. A missing "share_content_type" reads as 0
     * and is still sent to the resolver. A resolved -1 throws UnSupportTypeException naming the
     * media and requested type, which share turns into a failure callback; otherwise the resolved
     * type overwrites the requested one in the same bundle.
     */
    private void resolveContentType(String media, Bundle extras) {
        if (extras != null) {
            int contentType = extras.getInt("share_content_type");
            int actualType = ShareTypeResolver.resolve(media, contentType);
            if (actualType != -1) {
                extras.putInt("share_content_type", actualType);
            } else {
                throw new UnSupportTypeException(String.format("Not support the share type [%s, %s]", media, contentType));
            }
        }
    }

}
