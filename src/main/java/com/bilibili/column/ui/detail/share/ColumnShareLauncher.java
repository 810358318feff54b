/*
 * Shows a share menu for a column article and, once the user picks a channel, builds that
 * channel's share payload from the content stored by share(). share() checks the content and keeps
 * it, with the title and style, in fields before it opens the menu. Later, the adapter's
 * getShareContent callback reads those fields through buildShareBundle, so share() must run first.
 * Success and failure show a toast only while the activity is still alive.
 */
package com.bilibili.column.ui.detail.share;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.ColumnRes;
import app.player.ShareMenuBuilder;
import app.player.ToastUtils;

import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ShareContent;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;

public class ColumnShareLauncher {
    private FragmentActivity activity;
    private long columnId;
    /**
     * Set only by a share() call that passes its checks; buildShareBundle dereferences it, so it
     * is non-null whenever the menu can ask for content.
     */
    private ShareContent shareInfo;
    private String shareTitle;
    private String shareStyle;

    /**
     * Passed to the share menu, which calls getShareContent once a channel is chosen and then
     * reports the outcome through the result callbacks.
     */
    private ShareCallbacks.ShareCallbackAdapter shareListener = new ShareCallbacks.ShareCallbackAdapter() {
        @Override
        public Bundle getShareContent(String channel) {
            return buildShareBundle(channel);
        }

        @Override
        public void onSuccess(String channel, ShareResult result) {
            super.onSuccess(channel, result);
            if (!isActivityGone()) {
                ToastUtils.showShort(activity.getApplicationContext(), ColumnRes.StringRes2.bili_share_sdk_share_success);
            }
        }

        @Override
        public void onFailure(String channel, ShareResult result) {
            super.onFailure(channel, result);
            if (!isActivityGone()) {
                ToastUtils.showShort(activity.getApplicationContext(), ColumnRes.StringRes2.bili_share_sdk_share_failed);
            }
        }

        @Override
        public void onCancel(String channel, ShareResult result) {
            super.onCancel(channel, result);
        }
    };

    public ColumnShareLauncher(FragmentActivity activity, long columnId) {
        this.activity = activity;
        this.columnId = columnId;
    }

    public void share(ShareContent info, String title, String style) {
        if (isActivityGone()) {
            return;
        }
        // Needs non-empty content title and image URL, a non-empty share title and a positive
        // content id; anything else shows a retry toast and opens no menu.
        if (info != null && !TextUtils.isEmpty(info.title)
                && !TextUtils.isEmpty(info.imageUrl) && !TextUtils.isEmpty(title) && info.contentId > 0) {
            this.shareInfo = info;
            this.shareTitle = title;
            this.shareStyle = style;
            ShareMenuBuilder.create(activity).addMenus(
                    new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                            .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                            .setSingleGroup(true)
                            .getGroups())
                    .setMenuItemClickListenerDeprecated(shareListener)
                    .show();
        } else {
            ToastUtils.showShort(activity.getApplicationContext(), ColumnRes.StringRes2.bili_share_sdk_share_retry);
        }
    }

    /**
     * 构建分享的Bundle
     */
    private Bundle buildShareBundle(String mediaName) {
        String title = shareInfo.title;
        String text = " ";
        // The link is the article base address with the content id appended, so content id 123
        // gives a path ending in cv123.
        String shareUrl = "http://www.videosite.example/read/cv" + shareInfo.contentId;
        String imageUrl = shareInfo.imageUrl;

        // Channel text: SINA gets a formatted line with author and title, QZONE a fixed string
        // (both only while the activity is set), COPY the link itself, and every other channel a
        // single space.
        if (TextUtils.equals(mediaName, "SINA")) {
            if (activity != null) {
                text = activity.getString(ColumnRes.StringRes2.column_image_share_content, shareInfo.authorName, title);
            }
        } else if (TextUtils.equals(mediaName, "QZONE")) {
            if (activity != null) {
                text = activity.getString(ColumnRes.StringRes2.bili_share_sdk_share_bili_column);
            }
        } else if (TextUtils.equals(mediaName, "COPY")) {
            text = shareUrl;
        }

        // In full style every content build posts a tracking event carrying the column id, so it
        // fires once per call from the menu.
        if ("full".equals(shareStyle)) {
            ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.G, columnId + ""));
        }

        ShareContentBuilder builder = new ShareContentBuilder();
        builder.setContentType("type_image")
                .setTitle(title)
                .setTargetUrl(shareUrl)
                .setContent(text);
        // QZONE replaces the text set above with the share title and gets no image URL; every
        // other channel keeps its text and gets the image.
        if (TextUtils.equals(mediaName, "QZONE")) {
            builder.setContent(shareTitle);
        } else {
            builder.setImageUrl(imageUrl);
        }
        return builder.build();
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

}
