/*
 * Shows a share menu for a game detail page, supplies each chosen channel with its share content,
 * then reports the outcome. share stores the title, summary and icon, and for logged-in users the
 * account's id and name, in fields; the share library later calls getShareContent for a platform,
 * which builds a bundle from those fields, so share must run first. onSuccess and onFailure show
 * toasts while the activity is alive, and onSuccess also notifies the ShareCallback. The activity
 * is held only through a weak reference.
 */
package com.bilibili.biligame.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.AppResources6;
import app.player.ListUtils;
import app.player.ShareMenuBuilder;
import app.player.OnMenuItemClickListener;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import java.lang.ref.WeakReference;

public class GameShareHelper implements ShareCallbacks.ShareCallback {

    /**
     * Weak so the helper does not keep a finished activity alive; each use reads it again.
     */
    private WeakReference<FragmentActivity> activityRef;
    private ShareCallback callback;

    private ShareContent shareContent;

    /**
     * Set by share and read later by createShareBundle; userId and userName keep their defaults
     * when no one is logged in.
     */
    private int gameBaseId;
    private long userId;
    private String userName;
    private String gameTitle;
    private String gameDescription;

    public GameShareHelper(FragmentActivity activity, ShareCallback callback) {
        activityRef = new WeakReference<>(activity);
        this.callback = callback;
    }

    public void share(GameDetailInfo gameInfo, GameDetailContent gameContent) {
        // If the activity is gone, nothing is shown and no state changes.
        if (!isActivityAlive()) {
            return;
        }

        final Context context = activityRef.get().getApplicationContext();

        // Missing data shows a short toast and leaves any earlier share state in place.
        if (context == null || gameInfo == null || gameContent == null) {
            ToastHelper.showShort(activityRef.get(), "稍后再试试吧");
            return;
        }

        gameBaseId = gameInfo.gameBaseId;
        shareContent = new ShareContent();
        shareContent.shareTitle = buildShareTitle(context, gameInfo);
        shareContent.shareText = summaryOf(gameContent);
        // The icon URL is normalized through ListUtils before it is used as the share image.
        shareContent.shareImage = ListUtils.getInstance().normalizeUrl(gameInfo.icon);

        gameTitle = gameInfo.title;
        gameDescription = buildDynamicContent(context, gameInfo);

        ShareMenuBuilder menu = ShareMenuBuilder.create(activityRef.get());

        com.bilibili.app.comm.supermenu.core.ShareMenuBuilder builder = new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activityRef.get());
        builder.addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels());
        // Logged-in users also get the dynamic channel, and its author id and name are captured
        // here; missing account info gives an empty name.
        if (BiliAccount.getInstance(context).isLoggedIn()) {
            builder.addItem("biliDynamic");
            userId = BiliAccount.getInstance(context).getMid();
            AccountInfo accountInfo = BiliAccount.getInstance(context).getAccountInfo2();
            userName = accountInfo != null ? accountInfo.getUserName() : "";
        }
        builder.setSingleGroup(false);
        menu.addMenus(builder.getGroups());

        // Registers this object to receive the share callbacks, then shows the menu.
        menu.setMenuItemClickListenerDeprecated(this)
                .setOnMenuItemClickListener((OnMenuItemClickListener) item -> false)
                .show();
    }

    private boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null;
    }

    @Override
    public Bundle getShareContent(String platform) {
        return createShareBundle(platform);
    }

    /**
     * Returns null until share has stored content; any platform not listed falls to the default
     * web bundle with source code 23007.
     */
    private Bundle createShareBundle(String platform) {
        Bundle bundle = null;
        if (shareContent == null) return bundle;
        Context context = activityRef.get().getApplicationContext();
        if (context == null) return bundle;
        // Each channel puts its own sourceFrom code in the target URL, so visits can be told apart
        // by channel.
        switch (platform) {
            // Generic sharing sends an image-type bundle with no target URL.
            case "GENERIC":
                bundle = new ShareContentBuilder()
                        .setTitle(shareContent.shareTitle)
                        .setContent(shareContent.shareText)
                        .setImageUrl(shareContent.shareImage)
                        .setContentType("type_image")
                        .build();
                break;
            case "WEIXIN":
                // 微信好友
                bundle = new ShareContentBuilder()
                        .setTitle(shareContent.shareTitle)
                        .setContent(shareContent.shareText)
                        .setTargetUrl(buildGameUrl(gameBaseId, "23003"))
                        .setContentType("type_web")
                        .setImageUrl(shareContent.shareImage)
                        .build();
                break;
            case "WEIXIN_MONMENT":
                // 微信朋友圈
                bundle = new ShareContentBuilder()
                        .setTitle(shareContent.shareTitle)
                        .setContent(shareContent.shareText)
                        .setTargetUrl(buildGameUrl(gameBaseId, "23004"))
                        .setContentType("type_web")
                        .setImageUrl(shareContent.shareImage)
                        .build();
                break;
            case "QQ":
                // qq好友
                bundle = new ShareContentBuilder()
                        .setTitle(shareContent.shareTitle)
                        .setContent(shareContent.shareText)
                        .setTargetUrl(buildGameUrl(gameBaseId, "23001"))
                        .setContentType("type_web")
                        .setImageUrl(shareContent.shareImage)
                        .build();
                break;
            case "QZONE":
                // QQ空间
                bundle = new ShareContentBuilder()
                        .setTitle(shareContent.shareTitle)
                        .setContent(shareContent.shareText)
                        .setTargetUrl(buildGameUrl(gameBaseId, "23002"))
                        .setContentType("type_web")
                        .setImageUrl(shareContent.shareImage)
                        .build();
                break;
            case "biliDynamic":
                // 动态
                JSONObject jsonObj = new JSONObject();
                // The dynamic channel uses an extra bundle whose JSON payload points at the detail
                // page through the transfer path, not at the game page URL.
                jsonObj.put("biz_type", 111);
                jsonObj.put("cover_url", shareContent.shareImage);
                jsonObj.put("target_url", buildDetailUrl(gameBaseId, "178"));
                jsonObj.put("title", gameTitle);
                jsonObj.put("desc_text", gameDescription);
                bundle = new ShareExtraBuilder()
                        .setCoverUrl(shareContent.shareImage)
                        .setAuthorId(userId)
                        .setAuthorName(userName)
                        .setContentId(0L)
                        .setTitle(gameTitle)
                        .setDescription(gameDescription)
                        .setExtraJson(jsonObj.toJSONString())
                        .setContentType(12)
                        .build();
                break;
            // Copying puts the game URL itself into the content text.
            case "COPY":
                // 复制链接
                bundle = new ShareContentBuilder()
                        .setTitle(shareContent.shareTitle)
                        .setContentType("type_text")
                        .setContent(buildGameUrl(gameBaseId, "23006"))
                        .build();
                break;
            case "SINA":
                // 微博
                String tag = String.format(" @%s ", context.getString(AppResources6.StringIds.biligame_share_sina_tag));
                // Example: title "T", summary "S" and tag "X" give "T S @X \n#bilibili# ".
                String weiboText = String.format("%s%s", shareContent.shareText, tag);
                weiboText = String.format("%s %s\n#bilibili# ", shareContent.shareTitle, weiboText);
                bundle = new ShareContentBuilder()
                        .setTitle(shareContent.shareTitle)
                        .setContent(weiboText)
                        .setTargetUrl(buildGameUrl(gameBaseId, "23005"))
                        .setContentType("type_web")
                        .setImageUrl(shareContent.shareImage)
                        .build();
                break;
        }
        // Fallback for platforms that no case matched.
        if (bundle == null) {
            bundle = new ShareContentBuilder()
                    .setTitle(shareContent.shareTitle)
                    .setContent(shareContent.shareText)
                    .setTargetUrl(buildGameUrl(gameBaseId, "23007"))
                    .setContentType("type_web")
                    .setImageUrl(shareContent.shareImage)
                    .build();
        }
        return bundle;
    }

    /**
     * The toast needs a live activity, but the callback fires either way.
     */
    @Override
    public void onSuccess(String platform, ShareResult result) {
        if (isActivityAlive()) {
            ToastHelper.showLong(activityRef.get(), AppResources6.StringIds.bili_share_sdk_share_success);
        }
        if (callback != null) {
            callback.onShared();
        }
    }

    @Override
    public void onFailure(String platform, ShareResult result) {
        // Prefers the library's share_message extra and falls back to the generic failure string.
        if (isActivityAlive()) {

            String msg = null;
            if (result.extras != null) {
                msg = result.extras.getString("share_message");
            }
            if (TextUtils.isEmpty(msg)) {
                msg = activityRef.get().getString(AppResources6.StringIds.bili_share_sdk_share_failed);
            }
            ToastHelper.showLong(activityRef.get(), msg);
        }
    }

    /**
     * Cancelling is ignored.
     */
    @Override
    public void onCancel(String platform, ShareResult result) {

    }

    private class ShareContent {
        private String shareTitle;
        private String shareText;
        private String shareImage;
    }

    public interface ShareCallback {
        void onShared();
    }

    /**
     * summary wins; otherwise the first 20 characters of desc, e.g. a 50-character desc gives its
     * first 20; with neither, the empty string.
     */
    private String summaryOf(GameDetailContent content) {
        return !TextUtils.isEmpty(content.summary) ?
                content.summary   //summary优先级最高
                : content.desc != null ?
                (content.desc.length() > 20 ? content.desc.substring(0, 20) : content.desc) //如果没有summary，则取详情的前20个text
                : "";
    }

    /**
     * Appends the rating part only when grade is at least 0 and there are at least 10 valid
     * comments, then "-" and shareComment if present; e.g. title "G" with shareComment "new" and
     * too few comments gives "G-new".
     */
    private String buildShareTitle(@NonNull Context context, GameDetailInfo gameInfo) {
        StringBuilder builder = new StringBuilder(gameInfo.title);
        //如果有评分，则添加评分和评分人数在标题中
        if (gameInfo.grade >= 0 && gameInfo.validCommentNumber >= 10) {
            builder.append(context.getString(AppResources6.StringIds.biligame_share_title_format, String.valueOf(gameInfo.grade), gameInfo.commentCount));
        }
        if (!TextUtils.isEmpty(gameInfo.shareComment)) {
            builder.append("-").append(gameInfo.shareComment);
        }
        String title = builder.toString();
        builder.setLength(0);
        return title;
    }

    /**
     * Produces path?id=N&sourceFrom=F&_T, where T is the current time in ms; e.g. id 42 with from
     * "23003" gives "...?id=42&sourceFrom=23003&_" plus the time, so each URL differs. The finally
     * block runs after toString, so the returned string is unaffected.
     */
    private String buildGameUrl(int gameBaseId, String from) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(GameConfigHelper.getShareGamePath(activityRef.get()))
                    .append("?id=")
                    .append(gameBaseId);
            if (!TextUtils.isEmpty(from)) {
                builder.append("&sourceFrom=").append(from);
            }
            builder.append("&_").append(System.currentTimeMillis());
            return builder.toString();
        } finally {
            builder.setLength(0);
        }
    }

    /**
     * Uses the formatted rating text only when grade is above 0 (stricter than the at-least-0 test
     * in buildShareTitle) and there are at least 10 valid comments; otherwise just the tag name.
     */
    private String buildDynamicContent(@NonNull Context context, @NonNull GameDetailInfo gameInfo) {
        String content = gameInfo.grade > 0 && gameInfo.validCommentNumber >= 10 ?
                context.getString(AppResources6.StringIds.biligame_share_dynamic_content_format, String.valueOf(gameInfo.grade)
                        , gameInfo.commentCount, gameInfo.tagName) : gameInfo.tagName;

        return content;
    }

    /**
     * Same shape as buildGameUrl, but on the transfer path with pageName=detail.
     */
    private String buildDetailUrl(int gameBaseId, String from) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(GameConfigHelper.getShareTransferPath(activityRef.get()))
                    .append("?pageName=detail&id=")
                    .append(gameBaseId);
            if (!TextUtils.isEmpty(from)) {
                builder.append("&sourceFrom=").append(from);
            }
            builder.append("&_").append(System.currentTimeMillis());
            return builder.toString();
        } finally {
            builder.setLength(0);
        }
    }
}
