/*
 * Builds share payloads for a column article and runs the share flow: share(info, listener) opens
 * a SuperMenu with all share channels, and share(info) sends straight to "biliDynamic". In both
 * cases the share library asks shareListener for content per channel, and buildShareBundle
 * assembles it from the stored ShareContent with a channel-specific title, text, link and cached
 * cover image. The activity is held weakly, so UI steps check isActivityAlive first, and a
 * ColumnShareCallback hears the chosen channel and each successful share.
 */
package com.bilibili.column.ui.detail.share;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.ColumnResources;
import app.player.OnMenuItemClickListener;
import common.SuperMenu;
import app.player.ToastHelper;

import com.bilibili.app.comm.supermenu.core.MenuBuilder;
import com.bilibili.app.comm.supermenu.core.ShareMenuBuilder;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.ShareContent;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import java.io.File;
import java.lang.ref.WeakReference;

import tv.danmaku.android.log.BLog;

public class ColumnShareDelegate {
    /**
     * Weak, so a pending share does not keep a finished activity in memory; each toast or menu
     * call checks it first.
     */
    private WeakReference<FragmentActivity> activityRef;
    private ColumnShareCallback callback;

    private ShareContent shareInfo;
    private String shareChannel;

    /**
     * 1 selects the single-group channel layout plus the extra article menu items; other values
     * show channels only.
     */
    private int menuType;
    private String sourceFrom;
    private long columnId;
    private String fromPage;

    public ColumnShareDelegate(FragmentActivity activity, ColumnShareCallback callback, String sourceFrom,
                               int menuType, long columnId, String fromPage) {
        this.activityRef = new WeakReference<>(activity);
        this.callback = callback;
        this.sourceFrom = sourceFrom;
        this.menuType = menuType;
        this.columnId = columnId;
        this.fromPage = fromPage;
    }

    /**
     * The content is stored even when the activity is gone; a null content or empty title shows a
     * retry toast instead of the menu.
     */
    public void share(ShareContent shareInfo, OnMenuItemClickListener onMenuItemClickListener) {
        this.shareInfo = shareInfo;
        if (isActivityAlive()) {
            if (this.shareInfo == null || TextUtils.isEmpty(this.shareInfo.title)) {
                ToastHelper.showShort(activityRef.get(), ColumnResources.StringRes2.bili_share_sdk_share_retry);
                return;
            }
            SuperMenu shareMenuBuilder = SuperMenu.create(activityRef.get());
            ShareMenuBuilder builder = new ShareMenuBuilder(activityRef.get());
            builder.addItems(ShareMenuBuilder.getAllChannels());
            builder.setSingleGroup(menuType == 1);
            shareMenuBuilder.setMenuView(builder.getGroups());
            shareMenuBuilder.setPrimaryTitle(getPrimaryTitle());
            // The item ids "column_text_size", "column_report" and "column_share" are the ones
            // PictureShareDialog.showMenu matches in its listener.
            if (menuType == 1) {
                MenuBuilder menuBuilder = new MenuBuilder(activityRef.get());
                menuBuilder.addItem("column_text_size", ColumnResources.DrawableRes2.column_icon_sheet_fonts, ColumnResources.StringRes2.column_detail_menu_text_size);
                menuBuilder.addItem("column_report", ColumnResources.DrawableRes2.column_icon_sheet_complain, ColumnResources.StringRes2.column_detail_menu_appeal);
                menuBuilder.addItem("column_share", ColumnResources.DrawableRes2.column_icon_sheet_longimage, ColumnResources.StringRes2.column_detail_menu_generate_pic);
                shareMenuBuilder.setMenuView(menuBuilder.getGroups());
            }
            // shareListener is registered so channel shares ask buildShareBundle for content and
            // report their results; the caller's listener gets the item clicks.
            shareMenuBuilder.setMenuItemClickListenerDeprecated(shareListener)
                    .setOnMenuItemClickListener(onMenuItemClickListener)
                    .show();
        }
    }

    /**
     * Asks the router for a title for the "article" scene, then "default"; the first non-empty
     * result wins, and if both are empty the last result, possibly empty or null, is returned.
     */
    public String getPrimaryTitle() {
        String[] arr = {"article", "default"};
        String title = "";
        for (int i = 0; i < arr.length; i++) {
            title = (String) Router.getGlobal().withExtra("scene", arr[i]).open("action://main/supermenu/primary-title/");
            if (!TextUtils.isEmpty(title)) {
                break;
            }
        }
        return title;
    }

    /**
     * Shares straight to the "biliDynamic" channel without showing the menu.
     *
     * @param shareInfo the content to share
     */
    public void share(ShareContent shareInfo) {
        this.shareInfo = shareInfo;
        if (isActivityAlive()) {
            if (this.shareInfo == null || TextUtils.isEmpty(this.shareInfo.title)) {
                ToastHelper.showShort(activityRef.get(), ColumnResources.StringRes2.bili_share_sdk_share_retry);
                return;
            }
            // Skips the menu: ShareCallbacks shares to "biliDynamic" and still asks shareListener
            // for its content and results.
            ShareCallbacks callbacks = new ShareCallbacks(activityRef.get(), shareListener);
            callbacks.shareTo("biliDynamic");
        }
    }

    private Bundle buildShareBundle(String channel) {
        String title = shareInfo.title;
        String url = "https://www.bilibili.com/read/cv" + shareInfo.contentId;
        String picFilePath = null;
        Bundle bundle;
        // "GENERIC" gets a plain text bundle of title and link and skips the tracking event and
        // channel callback below.
        if (TextUtils.equals("GENERIC", channel)) {
            bundle = new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(title + " " + url)
                    .setContentType("type_text")
                    .build();
        } else {
            File file;
            String imageUrl = shareInfo.imageUrl;
            String text = null;
            try {
                // The cover is looked up in the image loader's disk cache; any error leaves file
                // null, and the image path then falls back to picFilePath, which stays null.
                file = ImageLoader.getInstance().getDiskCacheFile(imageUrl);
            } catch (Exception e) {
                BLog.e("ColumnDetailShareDelegate", e.getMessage());
                file = null;
            }
            // SINA puts title and link into the text and clears url, so the link is carried only
            // inside the text.
            if (TextUtils.equals(channel, "SINA")) {
                if (isActivityAlive()) {
                    text = ColumnUtils.getFormattedString(ColumnResources.StringRes2.bili_share_sdk_share_bili_sina_content, new Object[]{title, url});
                }
                this.shareChannel = "SINA";
                url = "";
            } else if (TextUtils.equals(channel, "QQ")) {
                if (isActivityAlive()) {
                    text = ColumnUtils.getStringRes(ColumnResources.StringRes2.bili_share_sdk_share_bili_column);
                }
                this.shareChannel = "QQ";
            } else if (TextUtils.equals(channel, "WEIXIN")) {
                if (isActivityAlive()) {
                    text = ColumnUtils.getStringRes(ColumnResources.StringRes2.bili_share_sdk_share_bili_column);
                }
                this.shareChannel = "WEIXIN";
            } else if (TextUtils.equals(channel, "WEIXIN_MONMENT")) {
                if (isActivityAlive()) {
                    title = ColumnUtils.getFormattedString(ColumnResources.StringRes2.bili_share_sdk_share_bili_wx_monment_title, new Object[]{title});
                }
                this.shareChannel = "WEIXIN_MONMENT";
                text = " ";
            } else if (TextUtils.equals(channel, "QZONE")) {
                if (isActivityAlive()) {
                    text = ColumnUtils.getStringRes(ColumnResources.StringRes2.bili_share_sdk_share_bili_column);
                }
                this.shareChannel = "QZONE";
            } else if (TextUtils.equals(channel, "COPY")) {
                this.shareChannel = null;
                text = url;
            } else if (TextUtils.equals(channel, "biliDynamic")) {
                this.shareChannel = "biliDynamic";
                text = "-";
            } else if (TextUtils.equals(channel, "biliIm")) {
                this.shareChannel = "biliIm";
                text = "-";
            }

            // A tracking event is posted for every non-generic share, with sourceFrom, the column
            // id as text and fromPage.
            ColumnEventBus.post(new ColumnDetailIntent(sourceFrom, "", "" + columnId, fromPage));

            if (callback != null && !TextUtils.isEmpty(this.shareChannel)) {
                callback.onChannelSelected(this.shareChannel);
            }

            // Channels the checker supports get a ShareExtraBuilder bundle with content type 6,
            // author data and the "article_detail" source; others get a generic bundle typed as
            // text for SINA and as web page for the rest.
            if (ShareSupportChecker.isSupported(channel)) {
                ShareExtraBuilder bundleBuilder = new ShareExtraBuilder()
                        .setCoverUrl(imageUrl)
                        .setAuthorId(shareInfo.authorId)
                        .setAuthorName(shareInfo.authorName)
                        .setTitle(shareInfo.title)
                        .setContentType(6)
                        .setImagePath(file != null && file.exists() ? file.getAbsolutePath() : picFilePath)
                        .setContentId(shareInfo.contentId)
                        .setDescription(text)
                        .setFrom("article_detail");
                bundle = bundleBuilder.build();
            } else {
                String type = TextUtils.equals(channel, "SINA") ? "type_text" : "type_web";
                bundle = new ShareContentBuilder()
                        .setTitle(title)
                        .setContent(text)
                        .setTargetUrl(url)
                        .setImagePath(file != null && file.exists() ? file.getAbsolutePath() : picFilePath)
                        .setImageUrl(imageUrl)
                        .setContentType(type)
                        .build();
            }
        }

        return bundle;
    }

    /**
     * False when there is no reference or the activity has been collected.
     */
    private boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null;
    }

    private ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallbackAdapter() {
        @Override
        public Bundle getShareContent(String channel) {
            return buildShareBundle(channel);
        }

        @Override
        public void onSuccess(String channel, ShareResult result) {
            super.onSuccess(channel, result);
            // A long success toast only while the activity is alive, then onRefresh regardless.
            if (isActivityAlive()) {
                ToastHelper.showLong(activityRef.get(), ColumnResources.StringRes2.bili_share_sdk_share_success);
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
            if (isActivityAlive()) {
                String shareError = null;
                Bundle extras = result.extras;
                // The library's own "share_message" is shown when present; otherwise a generic
                // failure string.
                if (extras != null) {
                    shareError = extras.getString("share_message");
                }
                if (TextUtils.isEmpty(shareError)) {
                    shareError = ColumnUtils.getStringRes(ColumnResources.StringRes2.bili_share_sdk_share_failed);
                }
                ToastHelper.showLong(activityRef.get(), shareError);
            }
        }

    };

    /**
     * onRefresh runs after each successful share; onChannelSelected receives the channel name when
     * a non-generic bundle is built for a named channel.
     */
    public interface ColumnShareCallback {
        void onRefresh();

        void onChannelSelected(String channelName);
    }
}
