package com.bilibili.lib.sharewrapper;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.sharewrapper.basic.BiliShareInterceptor;
import com.bilibili.lib.sharewrapper.basic.OrdinaryShareInterceptor;
import com.bilibili.lib.sharewrapper.basic.ShareInterceptor;
import com.bilibili.lib.sharewrapper.selector.DialogShareSelector;
import com.bilibili.lib.sharewrapper.selector.ISharePlatformSelector;
import com.bilibili.lib.sharewrapper.selector.SharePlatform;

/**
 * Shares from a screen: {@link #shareTo} asks the {@link ShareCallback} for the content to share on
 * the chosen platform and hands it to the interceptor of that platform, the app's own channels
 * (biliDynamic, biliIm) or the outside platforms; the share paths report the outcome back to the
 * callback. A caller extends {@link ShareCallbackAdapter} to hear only the outcomes it wants.
 */
public final class ShareCallbacks {
    private final Activity activity;
    private final ShareCallback callback;

    public ShareCallbacks(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Lets the user pick a platform (the default ones, in the share dialog) and shares there.
     */
    public void share() {
        final DialogShareSelector[] selector = new DialogShareSelector[1];
        selector[0] = new DialogShareSelector(activity, new ISharePlatformSelector.OnPlatformSelectedListener() {
            @Override
            public void onPlatformSelected(SharePlatform platform) {
                selector[0].hide();
                shareTo(platform.name);
            }
        }, null);
        selector[0].show(null, ISharePlatformSelector.Style.BOTTOM, null);
    }

    /**
     * A null content shares nothing. A platform that no interceptor takes fails (share_result 2).
     */
    public void shareTo(String platform) {
        Bundle content = callback.getShareContent(platform);
        if (content == null) {
            return;
        }
        ShareInterceptor[] interceptors = {new BiliShareInterceptor(activity), new OrdinaryShareInterceptor(activity)};
        for (ShareInterceptor interceptor : interceptors) {
            if (interceptor.canHandle(platform)) {
                interceptor.share(platform, content, callback);
                return;
            }
        }
        Bundle result = new Bundle();
        result.putInt("share_result", 2);
        callback.onFailure(platform, new ShareResult(result));
    }

    public interface ShareCallback {
        /** The content (title, text, url, image...) to share on the platform; null shares nothing. */
        @Nullable
        Bundle getShareContent(String platform);

        void onSuccess(String platform, ShareResult result);

        void onFailure(String platform, ShareResult result);

        void onCancel(String platform, ShareResult result);
    }

    /**
     * Each outcome does nothing unless overridden.
     */
    public abstract static class ShareCallbackAdapter implements ShareCallback {

        @Override
        public void onSuccess(String platform, ShareResult result) {
        }

        @Override
        public void onFailure(String platform, ShareResult result) {
        }

        @Override
        public void onCancel(String platform, ShareResult result) {
        }
    }
}
