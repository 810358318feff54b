/*
 * Opens a share menu for a read list and builds the payload for whichever channel the user picks.
 * share() stores the content and shows a menu listing every channel from ShareMenuBuilder. When a
 * channel is chosen, shareListener asks buildShareBundle for a Bundle. That method reads the
 * stored article, posts a tracking event and reports the channel to the optional
 * ColumnShareCallback. On success a toast is shown and the callback is asked to refresh; on
 * failure the result's message or a default text is shown. The activity is held weakly, so each UI
 * step first checks that it still exists.
 */
package com.bilibili.column.ui.articlelist;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.ColumnResources;
import app.player.OnMenuItemClickListener;
import app.player.ToastHelper;

import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder;
import common.SuperMenu;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ShareContent;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.column.ui.detail.share.ColumnShareDelegate;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import java.io.File;
import java.lang.ref.WeakReference;

import tv.danmaku.android.log.BLog;

public class ColumnDetailShareDelegate {

    /**
     * Set by share() before the menu opens and read later by buildShareBundle, so the bundle
     * always reflects the most recent share() call.
     */
    private ShareContent article;

    /**
     * Weak, so this delegate never keeps the activity alive; isActivityAvailable is checked before
     * each use.
     */
    private WeakReference<FragmentActivity> activityRef;
    private ColumnShareDelegate.ColumnShareCallback callback;
    /**
     * Set by buildShareBundle for each named channel; "COPY" sets it to null, which skips
     * onChannelSelected.
     */
    private String shareChannel;

    public ColumnDetailShareDelegate(FragmentActivity context, ColumnShareDelegate.ColumnShareCallback callback) {
        this.activityRef = new WeakReference<>(context);
        this.callback = callback;
    }

    /**
     * The article is stored before any check, so it is kept even when the method returns early. A
     * null article or an empty title gives a retry toast instead of a menu.
     */
    public void share(ShareContent article, OnMenuItemClickListener listener) {
        this.article = article;

        if (!isActivityAvailable()) {
            return;
        }

        if (null == this.article || TextUtils.isEmpty(this.article.title)) {
            ToastHelper.showShort(activityRef.get(), ColumnResources.string.bili_share_sdk_share_retry);
            return;
        }

        SuperMenu builder = SuperMenu.create(activityRef.get());
        ShareMenuBuilder builder1 = new ShareMenuBuilder(activityRef.get());
        // Every channel ShareMenuBuilder knows is offered; the bundle for the chosen one is built
        // only later, on request.
        builder1.addItems(ShareMenuBuilder.getAllChannels());
        builder.setMenuView(builder1.getGroups());

        // shareListener supplies content and handles results; the caller's listener is registered
        // as well and sees the item clicks.
        builder.setMenuItemClickListenerDeprecated(shareListener)
                .setOnMenuItemClickListener(listener)
                .show();
    }

    private ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallbackAdapter() {

        @Override
        public Bundle getShareContent(String channel) {
            // Content is built lazily, at the moment the share library asks for this channel.
            return buildShareBundle(channel);
        }

        @Override
        public void onSuccess(String channel, ShareResult result) {
            super.onSuccess(channel, result);

            // The toast needs a live activity, but the refresh callback runs even if the activity
            // is gone.
            if (isActivityAvailable()) {
                ToastHelper.showLong(activityRef.get(), ColumnResources.string.bili_share_sdk_share_success);
            }

            if (callback != null) {
                callback.onRefresh();
            }
        }

        @Override
        public void onCancel(String channel, ShareResult result) {
            super.onCancel(channel, result);
        }

        @Override
        public void onFailure(String channel, ShareResult result) {
            super.onFailure(channel, result);
            if (isActivityAvailable()) {
                String message = null;
                // Extras may be null; a message under "share_message" is preferred, and an empty
                // or missing one falls back to the generic failure string.
                if (null != result.extras) {
                    message = result.extras.getString("share_message");
                }
                if (TextUtils.isEmpty(message)) {
                    message = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_failed);
                }
                ToastHelper.showLong(activityRef.get(), message);
            }
        }
    };

    /**
     * "GENERIC" gets a plain text bundle. Every other channel gets a per-channel subtitle, a
     * tracking event, a channel report and a bundle from one of two builders. The builder depends
     * on whether ShareSupportChecker supports the channel.
     */
    private Bundle buildShareBundle(String channel) {
        Bundle bundle;

        String pic = null;
        String subtitle = null;
        String title = article.title;

        String name = article.authorName;

        // The link is a fixed read-list prefix plus the content id; for contentId 123 it ends in
        // "rl123".
        String url = "https://www.column-site.example/read/readlist/rl" + article.contentId;

        // Example: title "Notes" and link U give the text "Notes U" with type_text. There is no
        // image, no tracking event and no callback on this path.
        if (TextUtils.equals("GENERIC", channel)) {
            bundle = new ShareContentBuilder().setTitle(title)
                    .setContent(title + " " + url)
                    .setContentType("type_text")
                    .build();
        } else {
            pic = article.imageUrl;
            File file = null;
            try {
                // The image lookup may throw; the error is only logged, file stays null and the
                // bundle then carries no local image path.
                file = ImageLoader.getInstance().getFileForUrl(pic);
            } catch (Exception e) {
                BLog.e("ColumnDetailShareDelegate", e.getMessage());
            }
            // The link is put into the subtitle text and then url is cleared. The target URL is
            // therefore empty, and this channel later gets type_text.
            if (TextUtils.equals(channel, "SINA")) {
                if (isActivityAvailable()) {
                    // The subtitle is formatted from author name, title and link; if the activity
                    // is gone it stays null.
                    subtitle = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_bili_article_list_content, name, title, url);
                }
                shareChannel = "SINA";
                url = "";
            } else if (TextUtils.equals(channel, "QQ")) {
                if (isActivityAvailable()) {
                    subtitle = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_bili_article_list_content, name, title, url);
                }
                shareChannel = "QQ";
            } else if (TextUtils.equals(channel, "WEIXIN")) {
                if (isActivityAvailable()) {
                    subtitle = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_bili_article_list_content, name, title, url);
                }
                shareChannel = "WEIXIN";
            } else if (TextUtils.equals(channel, "WEIXIN_MONMENT")) {
                if (isActivityAvailable()) {
                    title = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_bili_wx_monment_title, title);
                }
                shareChannel = "WEIXIN_MONMENT";
                subtitle = " ";
            } else if (TextUtils.equals(channel, "QZONE")) {
                if (isActivityAvailable()) {
                    subtitle = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_bili_article_list_content, name, title, url);
                }
                shareChannel = "QZONE";
            } else if (TextUtils.equals(channel, "COPY")) {
                shareChannel = null;
                subtitle = url;

            } else if (TextUtils.equals(channel, "biliDynamic")) {
                if (isActivityAvailable()) {
                    subtitle = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_bili_article_list_content, name, title, url);
                }
                shareChannel = "biliDynamic";

            } else if (TextUtils.equals(channel, "biliIm")) {
                if (isActivityAvailable()) {
                    subtitle = activityRef.get().getString(ColumnResources.string.bili_share_sdk_share_bili_article_list_content, name, title, url);
                }
                shareChannel = "biliIm";
            }

            // Posted for every non-generic channel, including ones not matched above.
            ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.READLIST_SHARE, "" + article.contentId));

            // Only a non-empty shareChannel is reported.
            if (callback != null && !TextUtils.isEmpty(shareChannel)) {
                callback.onChannelSelected(shareChannel);
            }

            // Supported channels get an extra bundle holding only content type 3 and the subtitle
            // text; title, link and image are not passed.
            if (ShareSupportChecker.isSupported(channel)) {
                bundle = new ShareExtraBuilder()
                        .setSupportAll(true)
                        .setContentType(3)
                        .setContentText(subtitle)
                        .setContentText(subtitle)
                        .build();
            } else {
                // Only "SINA" is sent as text; every other channel is sent as a web page with the
                // target URL.
                String contentType = TextUtils.equals(channel, "SINA") ? "type_text" : "type_web";

                bundle = new ShareContentBuilder().setTitle(title)
                        .setContent(subtitle)
                        .setTargetUrl(url)
                        .setImagePath(file != null && file.exists() ? file.getAbsolutePath() : null)
                        .setImageUrl(pic)
                        .setContentType(contentType)
                        .build();
            }
        }
        return bundle;
    }

    /**
     * False when the reference is missing or the activity has been collected.
     */
    private boolean isActivityAvailable() {
        return activityRef != null && activityRef.get() != null;
    }
}
