/*
 * Router action that runs a share from route extras. It reads "arg_media" and "arg_callback_url"
 * and hands the whole extras bundle to a new BiliShareInterceptor. Each success, failure or cancel
 * result is forwarded by opening the callback URL with the result's extras.
 */
package com.bilibili.lib.sharewrapper.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;

public final class ShareRouteHandler implements Action {

    @Override
    public Void act(RouteRequest2 req) {
        final Context context = req.context;
        Bundle extras = req.extras;
        // The request must carry extras, because they are read without a null check.
        final String media = extras.getString("arg_media");
        // With no context or an empty media name, the route does nothing and returns null.
        if (context != null && !TextUtils.isEmpty(media)) {
            final String callbackUrl = extras.getString("arg_callback_url");
            new BiliShareInterceptor(context).share(media, extras, new ShareCallbacks.ShareCallbackAdapter() {
                @Nullable
                @Override
                public Bundle getShareContent(String platform) {
                    // Provides no content, because the share content comes from the route extras
                    // instead.
                    return null;
                }

                @Override
                public void onSuccess(String platform, ShareResult result) {
                    super.onSuccess(platform, result);
                    forwardResult(context, callbackUrl, result);
                }

                @Override
                public void onFailure(String platform, ShareResult result) {
                    super.onFailure(platform, result);
                    forwardResult(context, callbackUrl, result);
                }

                @Override
                public void onCancel(String platform, ShareResult result) {
                    super.onCancel(platform, result);
                    forwardResult(context, callbackUrl, result);
                }
            });
        }
        return null;
    }

    /**
     * A null or empty callback URL drops the result. A null result, or one without extras, opens
     * the URL with an empty Bundle, so the receiver always gets a bundle.
     */
    private void forwardResult(Context context, String callbackUrl, ShareResult shareResult) {
        if (!TextUtils.isEmpty(callbackUrl)) {
            Bundle extras = shareResult == null ? null : shareResult.extras;
            if (extras == null) {
                extras = new Bundle();
            }
            Router.getGlobal()
                    .withContext(context)
                    .withExtras(extras)
                    .open(callbackUrl);
        }
    }

}
