/*
 * Sits between the menu panel and the share library. A click dismisses the panel and offers the
 * item to an optional delegate listener. If the delegate does not handle it and the item is
 * shareable, a share starts through a ShareCallbacks instance created on the first attach. Share
 * results and content requests from that instance pass through an inner callback that forwards
 * them to the callback from the latest attach, and it reports a tracking event when content is
 * supplied for a known channel. pageId and source are read when events are reported, so they take
 * effect only for clicks after they are set.
 */
package com.bilibili.app.comm.supermenu.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.OnMenuItemClickListener;
import app.player.ShareTracker;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;

/**
 * Wraps {@link ShareCallbacks.ShareCallback} and {@link OnMenuItemClickListener}
 */
class ShareMenuDelegate implements OnMenuItemClickListener {

    @Nullable
    private OnMenuItemClickListener delegate;
    @Nullable
    private ShareCallbacks shareWrapper;
    @Nullable
    private ShareCallbacks.ShareCallback shareCallback;
    @Nullable
    private String pageId;
    @Nullable
    private String source;

    private MenuPanel popup;

    public ShareMenuDelegate(@NonNull MenuPanel popup) {
        this.popup = popup;
    }

    @Override
    public boolean onMenuItemClick(MenuItem2 item) {
        // The panel is dismissed first, whatever the item is and whether or not the delegate
        // handles it.
        popup.dismiss();

        boolean handled = false;

        if (delegate != null) {
            handled = delegate.onMenuItemClick(item);
        }

        // A non-shareable click reports a tracking event with an empty channel, even when the
        // delegate handled it.
        boolean shareable = ShareMenuBuilder.isShareable(item);

        if (!shareable) {
            // 点击了非分享的类型
            ShareTracker.ShareEventV2.ofSimple(source, pageId, "").report();
        }

        // A share starts only when the delegate did not handle the click and attach has already
        // created shareWrapper; before attach, a shareable click does no more than dismiss the
        // panel and call the delegate.
        if (!handled && shareable && shareWrapper != null) {
            String id = item.getId();
            if (!TextUtils.isEmpty(id)) {
                shareWrapper.shareTo(id);
            }
        }

        return handled;
    }

    /**
     * A null activity is ignored. The wrapper is created only once, so a later attach replaces
     * only the forwarded callback, not the activity that ShareCallbacks was built with.
     */
    public void attach(Activity activity, ShareCallbacks.ShareCallback callback) {
        if (activity != null) {
            shareCallback = callback;

            if (shareWrapper == null) {
                shareWrapper = new ShareCallbacks(activity, wrapperCallback);
            }
        }
    }


    /**
     * Forwards each event to the current shareCallback and drops it when none is set.
     */
    private ShareCallbacks.ShareCallback wrapperCallback = new ShareCallbacks.ShareCallback() {
        @Override
        @Nullable
        public Bundle getShareContent(String channel) {
            Bundle bundle = null;
            if (shareCallback != null) {
                bundle = shareCallback.getShareContent(channel);
                // An event is reported only when content is returned, with the bundle's
                // params_type value passed as the scene.
                if (bundle != null) {
                    if (ShareSupportChecker.isThirdPartyChannel(channel) || ShareSupportChecker.isSupported(channel)) {
                        String paramsType = bundle.getString("params_type");
                        ShareTracker.ShareEventV2.ofWithScene(source, pageId, channel, paramsType).report();
                    }
                }
            }
            return bundle;
        }

        @Override
        public void onSuccess(String channel, ShareResult result) {
            if (shareCallback != null) {
                shareCallback.onSuccess(channel, result);
            }
        }

        @Override
        public void onFailure(String channel, ShareResult result) {
            if (shareCallback != null) {
                shareCallback.onFailure(channel, result);
            }
        }

        @Override
        public void onCancel(String channel, ShareResult result) {
            if (shareCallback != null) {
                shareCallback.onCancel(channel, result);
            }
        }
    };




    public void setDelegate(@Nullable OnMenuItemClickListener delegate) {
        this.delegate = delegate;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
