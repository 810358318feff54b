/*
 * Opens the share menu for a video detail and builds each channel's share payload on demand. share
 * stores the detail and shows a menu listing all channels. When a channel is picked, shareCallback
 * asks buildShareBundle for its content; that method reports the start through UgcShareRequester
 * and builds either a structured bundle or a text-and-image bundle. On success the detail's share
 * count rises and ShareRefreshListener is told to refresh; on failure the result's message or a
 * generic string is shown as a toast. setSelectedPage must be called after share because it reads
 * the stored detail.
 */
package com.bilibili.multitypeplayer.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.AppResources11.StringRes2;
import app.player.ErrorReporter2;
import app.player.ShareMenuBuilder;
import app.player.ShareUrlHelper;
import app.player.ToastHelper;

import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;

import java.io.File;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.StringParseUtils;
import tv.danmaku.bili.category.CategoryManager;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.helper.CountFormatter;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;
import tv.danmaku.biliplayer.features.share.UgcShareRequester;

public class VideoShareController {
    private FragmentActivity activity;
    private ShareRefreshListener refreshListener;
    private ShareMenuBuilder shareDialog;
    /**
     * Set by share and read by every callback, so the callbacks always describe the most recently
     * shared detail.
     */
    private BiliVideoDetail videoDetail;
    private boolean fromPlayer;
    private String sourceTag;
    /**
     * Kept only for multi-page videos; on channels that support pages it adds a ?p= page parameter
     * to the link.
     */
    private BiliVideoDetail.Page selectedPage = null;
    private ShareCallbacks.ShareCallback shareCallback = new ShareCallbacks.ShareCallbackAdapter() {
        @Override
        public Bundle getShareContent(String shareChannel) {
            return buildShareBundle(shareChannel);
        }

        @Override
        public void onSuccess(String shareChannel, ShareResult result) {
            super.onSuccess(shareChannel, result);
            danmakuShareHelper.reportShareComplete(String.valueOf(videoDetail.mAvid), shareChannel, getShareReportTag(), "", "");
            if (videoDetail != null) {
                videoDetail.increaseShares(1);
                if (refreshListener != null)
                    refreshListener.onShareRefresh();
            }
            ToastHelper.showLong(activity, StringRes2.music_share_success);
        }

        @Override
        public void onFailure(String shareChannel, ShareResult result) {
            super.onFailure(shareChannel, result);
            // A share_message extra from the share result is preferred; the generic failure string
            // is used when that message is missing or empty.
            Bundle bundle = result.extras;
            String toastStr = null;

            if (bundle != null) {
                toastStr = bundle.getString("share_message");
            }
            if (TextUtils.isEmpty(toastStr)) {
                toastStr = activity.getString(StringRes2.br_bili_share_sdk_share_failed);
            }

            ToastHelper.showLong(activity, toastStr);
        }

        @Override
        public void onCancel(String shareChannel, ShareResult result) {
            super.onCancel(shareChannel, result);
        }
    };

    private ShareMenuBuilder.ShareMenuClickListener shareFilter = new ShareMenuBuilder.ShareMenuClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem2 item) {
            return false;
        }
    };

    /**
     * Reports share start and completion. Toasts appear only for forced actions while an activity
     * is set, and isActive reports whether that activity is still running.
     */
    private UgcShareRequester danmakuShareHelper = new UgcShareRequester(new UgcShareRequester.DefaultShareCallback() {
        @Override
        public void showToast(@NonNull String toast, boolean isForceAction) {
            if (activity != null && isForceAction) {
                ToastHelper.showLong(activity, toast);
            }
        }

        @Override
        public void onComplete(boolean isForceAction) {
            if (activity != null && isForceAction) {
                ToastHelper.showLong(activity, StringRes2.music_playlist_video_share_success);
            }
        }

        @Override
        public void onError(boolean isForceAction) {
            if (activity != null && isForceAction) {
                ToastHelper.showLong(activity, StringRes2.music_playlist_video_share_success);
            }
        }

        @Override
        public boolean isActive() {
            return activity != null && !activity.isFinishing();
        }
    });

    public VideoShareController(FragmentActivity activity, ShareRefreshListener l, String sourceTag) {
        this.activity = activity;
        this.refreshListener = l;
        this.sourceTag = sourceTag;
    }

    public void share(BiliVideoDetail detail, boolean fromPlayer) {
        this.videoDetail = detail;
        this.fromPlayer = fromPlayer;
        // A missing detail or title stops here with a try-later toast before any menu is built;
        // the detail and fromPlayer have already been stored.
        if (this.videoDetail == null || this.videoDetail.mTitle == null) {
            ToastHelper.showShort(activity, StringRes2.br_pls_try_later);
            return;
        }

        checkFileSize(this.videoDetail);
        // The menu's primary title comes from a router action for the vinfo scene, and the result
        // is cast to String.
        String name = (String) Router.getGlobal()
                .withContext(activity)
                .withExtra("scene", "vinfo")
                .open("action://main/supermenu/primary-title/");
        // The app-level ShareMenuBuilder hosts the dialog; the fully qualified supermenu
        // ShareMenuBuilder only supplies the groups for every channel.
        shareDialog = ShareMenuBuilder.create(activity)
                .setPrimaryTitle(name)
                .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity).addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getAllChannels()).getGroups())
                .setShareCallback(shareCallback)
                .setMenuItemClickListenerDeprecated(shareFilter)
                .setScene("vinfo");
        shareDialog.show();
    }

    public void setSelectedPage(BiliVideoDetail.Page selectedPage) {
        // A video with one page or no page list clears the selection, so its links never carry a
        // page number.
        if (videoDetail.mPageList != null && videoDetail.mPageList.size() > 1) {
            this.selectedPage = selectedPage;
        } else {
            this.selectedPage = null;
        }
    }

    private Bundle buildShareBundle(String shareChannel) {
        // Called once per chosen channel; the start report is sent before the payload is built.
        danmakuShareHelper.reportShareStart(String.valueOf(videoDetail.mAvid), shareChannel, getShareReportTag(), "", "");
        Bundle result = null;
        // Example: avid 170001 with page 3 selected, on a channel that supports pages, gives a
        // link ending in av170001?p=3, and tracking parameters are appended after that.
        String avUrl = "http://www.video-site.example/video/av" + videoDetail.mAvid;
        if (selectedPage != null && ShareSupportChecker.supportsPage(shareChannel))
            avUrl += "?p=" + selectedPage.mPage;
        avUrl = ShareUrlHelper.appendTrackingParams(shareChannel, avUrl);
        String title = videoDetail.mTitle;
        String desc = videoDetail.mDescription;
        String author = activity.getString(StringRes2.commiter) + ": " + videoDetail.getAuthor();
        String imageUrl = videoDetail.mCover;
        int shareType = 5;
        String sourceName = "ugc_detail";
        long plays = 0;
        // Channels that pass isSupported get a structured ShareExtraBuilder bundle with content
        // type 5, or 9 for biliIm when the video's category is a child of 167. All other channels
        // get a ShareContentBuilder bundle whose text depends on the channel.
        if (ShareSupportChecker.isSupported(shareChannel)) {
            if (TextUtils.equals(shareChannel, "biliIm") && isInSpecialCategory()) {
                shareType = 9;
            }
            result = new ShareExtraBuilder()
                    .setCoverUrl(imageUrl)
                    .setAuthorId(videoDetail.getMid())
                    .setAuthorName(videoDetail.getAuthor())
                    .setTitle(title)
                    .setContentId(getAvid())
                    .setContentType(shareType)
                    .setContentUrl(avUrl)
                    .setDescription(desc)
                    .setFrom(sourceName)
                    .build();
        } else {
            // Plays are parsed from the formatted count only on this path.
            plays = StringParseUtils.parseLong(VideoDetailUtils.getPlays(videoDetail));
            File imageFile = null;
            String type = "type_video";
            try {
                // The cached cover file is optional: a lookup error is reported and the share
                // continues with only the image URL. A file path is passed only when the file
                // exists.
                imageFile = ImageLoader.getInstance().getFileForUrl(imageUrl);
            } catch (Exception ex) {
                ErrorReporter2.report(ex);
            }
            // SINA becomes a text-only share: the title, author, link and a download link are
            // folded into the description, and the image and target URL are cleared.
            if (TextUtils.equals(shareChannel, "SINA")) {
                desc = activity.getString(StringRes2.music_play_list_video_share_weibo, title, author, avUrl, "http://d.video-site.example/download_app.html?bsource=share_weibo");
                type = "type_text";
                imageFile = null;
                avUrl = null;
                imageUrl = null;
            } else if (TextUtils.equals(shareChannel, "QQ")) {
                desc = buildShareText(activity, StringRes2.music_play_list_video_share_weixin_qq, "QQ", videoDetail.mTid, plays);
                type = "type_video";
            } else if (TextUtils.equals(shareChannel, "WEIXIN_MONMENT")) {
                desc = buildShareText(activity, StringRes2.music_play_list_video_share_weixin_monment_qzone, "WEIXIN_MONMENT", videoDetail.mTid, plays);
                type = "type_video";
            } else if (TextUtils.equals(shareChannel, "QZONE")) {
                desc = buildShareText(activity, StringRes2.music_play_list_video_share_weixin_monment_qzone, "QZONE", videoDetail.mTid, plays);
                type = "type_video";
            } else if (TextUtils.equals(shareChannel, "GENERIC")) {
                desc = title + " " + author + " " + avUrl;
                type = "type_video";
            } else if (TextUtils.equals(shareChannel, "COPY")) {
                desc = avUrl;
                type = "type_video";
            } else if (TextUtils.equals(shareChannel, "WEIXIN")) {
                desc = buildShareText(activity, StringRes2.music_play_list_video_share_weixin_qq, "WEIXIN", videoDetail.mTid, plays);
                type = "type_video";
            }
            // A channel matched by none of the branches keeps the video's description and
            // type_video.
            BLog.i(getClass().getName(), "target=" + shareChannel + ",mTid=" + videoDetail.mTid + ",content=" + desc);
            ShareContentBuilder builder = new ShareContentBuilder();
            result = builder.setTitle(title)
                    .setContent(desc)
                    .setTargetUrl(avUrl)
                    .setImagePath(imageFile != null && imageFile.exists() ? imageFile.getAbsolutePath() : null)
                    .setImageUrl(imageUrl)
                    .setContentType(type)
                    .build();
        }
        return result;
    }

    /**
     * Scans the child category ids of 167 in order; a null list counts as not in the category.
     */
    private boolean isInSpecialCategory() {
        boolean isIn = false;
        int[] childCategories = CategoryManager.getChildTids(167);
        if (childCategories != null) {
            for (int id : childCategories) {
                if (id == videoDetail.mTid) {
                    isIn = true;
                    break;
                }
            }
        }

        return isIn;
    }

    private long getAvid() {
        return videoDetail.mAvid;
    }

    /**
     * Always returns playlist.playlist-video-detail.0.0.
     */
    private String getShareReportTag() {
        return "playlist" + "." + "playlist-video-detail" + "." + 0 + "." + 0;
    }

    /**
     * Picks the template by textMode. The weixin_qq template gets the raw play count, so 12345
     * stays "12345". The moments/qzone template gets the count through CountFormatter. Any other
     * id gets the default template with no arguments.
     */
    @Nullable
    private String buildShareText(Context context, @StringRes int textMode, String channel, long mTid, long plays) {
        if (textMode == StringRes2.music_play_list_video_share_weixin_qq) {
            return context.getString(StringRes2.music_play_list_video_share_weixin_qq, String.valueOf(plays));
        } else if (textMode == StringRes2.music_play_list_video_share_weixin_monment_qzone) {
            return context.getString(StringRes2.music_play_list_video_share_weixin_monment_qzone, CountFormatter.INSTANCE.formatCount(plays));
        } else {
            return context.getString(StringRes2.music_play_list_video_share_default);
        }
    }

    private void checkFileSize(BiliVideoDetail videoDetail) {
        long views = StringParseUtils.parseLong(VideoDetailUtils.getPlays(videoDetail));
        if (views < 100000)
            return;
    }

    /**
     * Called after a successful share, once the detail's share count has been increased.
     */
    public interface ShareRefreshListener {
        void onShareRefresh();
    }
}
