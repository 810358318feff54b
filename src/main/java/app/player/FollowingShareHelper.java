/*
 * Builds and sends the share request for one following card. share() opens a menu of every
 * channel, and the menu asks shareListener.getShareContent for the payload of the picked channel,
 * which calls buildShareBundle. buildShareBundle reports a trace event and then builds one of two
 * bundle shapes. Channels that ShareSupportChecker supports get an extra bundle made from
 * shareInfo, and other channels get a content bundle made from the title, content, url and cover
 * helpers. The shareListener callbacks show a toast, an in-app tip or nothing, and pass successes
 * to the caller's ShareCallback; card and shareInfo are assigned only in the constructor and read
 * by every helper.
 */
package app.player;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingShareInfo;
import com.bilibili.bplus.followingcard.helper.RepostInfoHelper;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

public class FollowingShareHelper {

    /**
     * Format string whose single %s receives card.description.rid in getShareUrl when the card has
     * no positive dynamic id. It is public, static and non-final, so changing it affects every
     * later share.
     */
    public static String dynamicDetailUrl = "https://t.bilibili.com/h5/dynamic/detail/%s?type=2";

    private FragmentActivity activity;
    private ShareCallback callback;
    private FollowingCard card;
    private FollowingShareInfo shareInfo;
    /**
     * Holds the most recent tip shown after an IM share; a new tip replaces it on each such
     * success.
     */
    private ShareSuccessTip shareTip;

    public FollowingShareHelper(FragmentActivity activity, ShareCallback callback,
            FollowingCard card) {
        this.activity = activity;
        this.callback = callback;
        this.card = card;
        // card.getShareInfo() is called without a null check, so card must be non-null here. A
        // null shareInfo is allowed and makes share() show a retry toast instead of the menu.
        this.shareInfo = card.getShareInfo();
    }

    public void share() {
        if (shareInfo == null) {
            ToastHelper.showShort(activity, AppResources8.StringRes2.following_pls_try_later);
        } else {
            // The menu only lists the channels; the payload for the chosen channel is requested
            // later through shareListener.getShareContent.
            ShareMenuBuilder.create(activity)
                    .addMenus(
                            new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                                    .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder
                                            .getAllChannels())
                                    .getGroups()
                    )
                    .setMenuItemClickListenerDeprecated(shareListener)
                    .show();
        }
    }

    private Bundle buildShareBundle(String channel) {
        Bundle bundle = null;
        // If card, shareInfo or card.description is null, the result is a null bundle and no trace
        // event is sent.
        if (card == null || shareInfo == null || card.description == null) {
            return bundle;
        }

        // The trace is reported before the bundle is built, so it fires for every channel that
        // reaches this point, including channels with no event id of their own.
        traceShareClick(channel);
        if (ShareSupportChecker.isSupported(channel)) {
            bundle = new ShareExtraBuilder()
                    .setCoverUrl(shareInfo.cover)
                    .setTitle(shareInfo.title)
                    .setContentId(shareInfo.contentId)
                    .setAuthorName(getUserName())
                    .setRepostContent(shareInfo.repostContent)
                    .setContentUrl(shareInfo.jumpUrl)
                    .build();
            // IM channels tag the content with the tag that FollowingCardUtils maps from
            // shareInfo.type. Dynamic channels use a fixed content type of 3 and attach repost
            // info built from the whole card.
            if (ShareSupportChecker.isImChannel(channel)) {
                bundle.putInt("share_content_type",
                        FollowingCardUtils.mapCardTypeToTag(shareInfo.type));
            } else if (ShareSupportChecker.isDynamicChannel(channel)) {//转发到feed
                bundle.putInt("share_content_type", 3);
                bundle.putParcelable("cardInfo",
                        RepostInfoHelper.buildRepostInfo(activity, card));
            }
        } else {
            // The "SINA" channel gets an image share with no target url. Its link reaches the user
            // only through getShareContent, which appends getShareUrl() for this channel. Every
            // other unsupported channel gets a web share with the url as its target.
            if (TextUtils.equals("SINA", channel)) {
                bundle = new ShareContentBuilder()
                        .setTitle(getShareTitle(channel))
                        .setContent(getShareContent(channel))
                        .setImageUrl(getShareCover())
                        .setContentType("type_image")
                        .build();
            } else {
                bundle = new ShareContentBuilder()
                        .setTitle(getShareTitle(channel))
                        .setContent(getShareContent(channel))
                        .setTargetUrl(getShareUrl())
                        .setImageUrl(getShareCover())
                        .setContentType("type_web")
                        .build();
            }
        }

        return bundle;
    }

    private void traceShareClick(String channel) {
        // A channel not in this chain keeps the empty event id, and the report is still sent with
        // it.
        String eventId = "";
        if (TextUtils.equals(channel, "biliDynamic")) {
            eventId = "dt_detail_share_feed";
        } else if (TextUtils.equals(channel, "biliIm")) {
            eventId = "dt_detail_share_message";
        } else if (TextUtils.equals(channel, "SINA")) {
            eventId = "dt_detail_share_weibo";
        } else if (TextUtils.equals(channel, "WEIXIN")) {
            eventId = "dt_detail_share_weixin";
        } else if (TextUtils.equals(channel, "QQ")) {
            eventId = "dt_detail_share_qq";
        } else if (TextUtils.equals(channel, "QZONE")) {
            eventId = "dt_detail_share_qzone";
        } else if (TextUtils.equals(channel, "WEIXIN_MONMENT")) {
            eventId = "dt_detail_share_moments";
        } else if (TextUtils.equals(channel, "COPY")) {
            eventId = "dt_detail_share_link";
        }

        FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId(eventId)
                        .followingCard(card)
                        .build()
        );
    }

    /**
     * getShareContent supplies the payload for the picked channel, and the other three callbacks
     * react to the outcome of the share.
     */
    private ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallbackAdapter() {

        @Override
        public void onSuccess(String s, ShareResult shareResult) {
            super.onSuccess(s, shareResult);
            if (callback != null) {
                callback.onShared(s);
            }

            // After a success, the dynamic channel shows nothing here. The IM channel shows a
            // bottom tip whose click opens the IM route with the result extras. Every other
            // channel shows a long toast.
            switch (s) {
                case "biliDynamic":
                    break;
                case "biliIm":
                    // The tip attaches to the activity's content root; ShareSuccessTip.show adds
                    // itself only when that root is a FrameLayout.
                    ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
                    shareTip = new ShareSuccessTip(activity);
                    shareTip.show(contentRoot, Gravity.BOTTOM);
                    shareTip.setOnClickListener(
                            (View v) -> FollowingRouteHelper.shareToIm(activity, shareResult.extras));
                    break;
                default:
                    ToastHelper.showLong(activity,
                            AppResources8.StringRes2.tip_share_success);
                    break;
            }
        }

        @Override
        public void onFailure(String channelId, ShareResult shareResult) {
            super.onFailure(channelId, shareResult);

            // Failures on the dynamic channel show no toast. For other channels, the framework's
            // "share_message" extra is preferred, and the generic failure string is used when it
            // is missing or empty.
            if (!ShareSupportChecker.isDynamicChannel(channelId)) {
                String msg = null;
                if (shareResult.extras != null) {
                    msg = shareResult.extras.getString("share_message");
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = activity.getString(AppResources8.StringRes2.tip_share_failed);
                }
                ToastHelper.showLong(activity, msg);

            }
        }

        @Override
        public void onCancel(String channelId, ShareResult shareResult) {
            super.onCancel(channelId, shareResult);
        }

        @Override
        public Bundle getShareContent(String items) {
            return buildShareBundle(items);
        }
    };

    /**
     * @return 标题，优先使用卡片的展示文字，否则使用分享信息的标题，均截断为15个字符。
     */
    private String getShareTitle(String channel) {
        // Example: a showText of 20 characters comes back as its first 15. An empty showText falls
        // back to shareInfo.title, and a null title is returned as null.
        return TextUtils.isEmpty(card.showText) ? truncateTitle(shareInfo.title)
                : truncateTitle(card.showText);
    }

    /**
     * 截断长标题. 截取前15个字符.
     */
    private String truncateTitle(String title) {
        // Null or empty titles are returned unchanged.
        if (!TextUtils.isEmpty(title) && title.length() > 15) {
            return title.substring(0, 15);
        }
        return title;
    }


    /**
     * @return 动态发布者的名字，没有发布者信息时返回卡片的用户名。
     */
    private String getUserName() {
        if (card.description != null && card.description.profile != null
                && card.description.profile.info != null) {
            return card.description.profile.info.userName;
        } else {
            return card.userName;
        }
    }

    /**
     * @return 分享消息内容，按分享渠道选择标题、链接或格式化的描述文字。
     */
    private String getShareContent(String channel) {
        // A supported channel with an empty shareInfo.title does not return here; it falls through
        // to the channel checks below.
        if (ShareSupportChecker.isSupported(channel) && !TextUtils.isEmpty(shareInfo.title)) {
            return shareInfo.title;
        } else {
            if (TextUtils.equals("COPY", channel)) {
                return appendCopyParams(getShareUrl());
            } else if (TextUtils.equals("SINA", channel)
                    || TextUtils.equals("GENERIC", channel)) {
                // The second format argument is the truncated showText with the share url appended
                // and no separator between them; a null showText leaves just the url.
                return String.format(activity.getResources()
                                .getString(AppResources8.StringRes2.following_share_title),
                        getUserName(), (card.showText == null ? "" : truncateTitle(card.showText))
                                + getShareUrl());
            } else {
                return String.format(activity.getResources()
                        .getString(AppResources8.StringRes2.following_share_content), getUserName());
            }
        }
    }

    /**
     * 为分享内容（即链接）添加分享来源参数.
     */
    private String appendCopyParams(String shareUrl) {
        // Example: a url without "?" gets "?" before the params, and one that already has a query
        // gets "&". An empty url from getShareUrl yields "?" followed by the params.
        return shareUrl + (shareUrl.contains("?") ? "&" : "?")
                + "share_source=copy_link&share_medium=android";
    }


    /**
     * @return 返回分享的链接，没有则返回空字符串。
     */
    private String getShareUrl() {
        // The order of preference is a positive dynamic id first, then description.rid formatted
        // through dynamicDetailUrl.
        if (card.getDynamicId() > 0) {
            return "https://t.bilibili.com/" + card.getDynamicId();
        } else {
            if (card.description != null) {
                return String.format(dynamicDetailUrl, card.description.rid);
            } else {
                return "";
            }
        }
    }

    /**
     * @return 分享卡片缩略图，优先使用分享信息的封面，否则为发布者的头像，都没有则返回空字符串
     */
    private String getShareCover() {
        if (!TextUtils.isEmpty(shareInfo.cover)) {
            return shareInfo.cover;
        } else {
            if (card.getDescription() != null && card.getDescription().profile != null
                    && card.getDescription().profile.info != null) {
                return card.getDescription().profile.info.face;
            } else {
                return "";
            }
        }
    }


    /**
     * Called only on successful shares, with the channel id that the share framework reported.
     */
    public interface ShareCallback {

        void onShared(String channel);
    }

}
