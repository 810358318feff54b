/*
 * Shares a video comment through a share menu with a fixed set of channels. When the menu asks for
 * content, the callback shows a loading dialog, builds the Bundle on a single-thread executor and
 * waits for it: channels that ShareSupportChecker rejects get a rendered card image with the video
 * link, the others get the comment as text with attachment data, vote details and emotes. TYPE_MAP
 * turns a comment context's type and source type into the content type the text share needs, and
 * success or failure is reported with toasts.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.attachment.ShareExtension;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.VoteUtils;
import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.app.comm.supermenu.core.MenuGroup2;
import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.SimpleMenuGroup;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.music.app.ui.detail.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;

import tv.danmaku.bili.BLR;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

/**
 * VideoShareHelper，就是用来分享视频的
 */
public class VideoShareHelper {
    /**
     * Keys come from formatTypeKey: "type-sourceType" when sourceType is 0 or more, otherwise just
     * "type". The static block fills it once before any instance exists, and afterwards it is only
     * read.
     */
    private static final Map<String, Integer> TYPE_MAP = new HashMap<>(); // 分享类型

    private FragmentActivity activity;

    private LoadingDialog loadingDialog;

    private ExecutorService executor;

    static {
        // key：评论类型（-来源类型），value：分享内容类型
        TYPE_MAP.put(formatTypeKey(1, 0), 5);
        TYPE_MAP.put(formatTypeKey(1, 1), 7);
        // Keys without a source-type part only match lookups with a negative source type:
        // formatTypeKey(5, -1) gives "5" and maps to 1, while formatTypeKey(5, 0) gives "5-0",
        // which has no entry.
        TYPE_MAP.put(String.valueOf(5), 1);
        TYPE_MAP.put(String.valueOf(11), 2);
        TYPE_MAP.put(String.valueOf(12), 6);
        TYPE_MAP.put(String.valueOf(14), 8);
        TYPE_MAP.put(String.valueOf(17), 11);
    }

    /**
     * @param activity Activity
     */
    public VideoShareHelper(FragmentActivity activity) {
        this.activity = activity;
        if (executor == null) {
            // executor is an instance field, so it is always null here and each helper gets its
            // own single-thread executor; share bundles for one helper are built one at a time.
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 显示分享dialog
     *
     * @param videoDetail 视频详情
     * @param parentView  整个视频详情页面
     * @param comment     评论
     */
    public void showShareDialog(final BiliVideoDetail videoDetail, final ViewGroup parentView, final CommentItemViewModel comment) {
        final ShareCallbacks.ShareCallbackAdapter shareCallback = new ShareCallbacks.ShareCallbackAdapter() {
            @Override
            @Nullable
            public Bundle getShareContent(String channel) {
                // The dialog is shown before the work is submitted and dismissed in the finally
                // below, so it closes whether the build succeeds, fails or is interrupted.
                showLoadingDialog();

                Future<Bundle> result = null;
                if (VideoShareHelper.this.executor != null) {
                    result = VideoShareHelper.this.executor.submit(() -> {
                        Bundle shareContent = null;
                        if (!ShareSupportChecker.isSupported(channel)) {
                            // 非原生的：图片和链接
                            shareContent = buildVideoShareBundle(videoDetail, parentView, comment, channel);
                        } else {
                            // 原生的：文字
                            shareContent = buildCommentShareBundle(comment);
                        }

                        return shareContent;
                    });
                }

                Bundle shareContent = null;
                try {
                    if (result != null) {
                        // get() blocks the thread that called getShareContent until the executor
                        // finishes, so the caller also waits through image loading and card
                        // rendering.
                        shareContent = result.get();
                    }
                } catch (ExecutionException | InterruptedException e) {
                    // The interrupt flag is restored so code further up can still see it; in both
                    // error cases a failure toast is shown and null is returned.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    ToastHelper.showLong(activity, BLR.string.br_bili_share_sdk_share_failed);
                } finally {
                    dismissLoadingDialog();
                }

                return shareContent;
            }

            @Override
            public void onSuccess(String channel, ShareResult shareResult) {
                ToastHelper.showLong(activity, BLR.string.bili_share_sdk_share_success_2);
            }

            @Override
            public void onCancel(String channel, ShareResult shareResult) {
            }

            @Override
            public void onFailure(String channel, ShareResult shareResult) {
                Bundle bundle = shareResult.extras;
                String shareMsg = null;
                if (bundle != null) {
                    // A message in the result extras takes priority; with no extras or an empty
                    // value the generic failure string is shown.
                    shareMsg = bundle.getString("share_message");
                }
                if (TextUtils.isEmpty(shareMsg)) {
                    shareMsg = activity.getString(BLR.string.br_bili_share_sdk_share_failed);
                }
                ToastHelper.showLong(activity, shareMsg);
            }
        };

        final String[] shareChannels = getShareChannels();
        final List<MenuItem2> items = new ArrayList<>();
        // Six channels are always listed; createItem may return null for one, and such channels
        // are left out of the menu.
        if (shareChannels.length > 0) {
            for (String channel : shareChannels) {
                MenuItem2 item = com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.createItem(activity, channel);
                if (item != null) {
                    items.add(item);
                }
            }
        }

        MenuGroup2 shareGroup = new SimpleMenuGroup(activity);
        shareGroup.setItems(items);

        List<MenuGroup2> groups = new ArrayList<>();
        groups.add(shareGroup);

        // This unqualified ShareMenuBuilder resolves to the class in this package, separate from
        // the fully qualified one used for createItem above.
        ShareMenuBuilder.create(activity)
                .setPrimaryTitle(activity.getString(BLR.string.video_detail_discuss_share_title))
                .addMenus(groups)
                .setScene("reply")
                .setShareCallback(shareCallback)
                .setSpmid("main.ugc-video-detail.0.0")
                .show();
    }

    private static String[] getShareChannels() {
        return new String[]{
                "biliDynamic", // 客户端动态
                "QQ", // QQ
                "QZONE", // QQ空间
                "WEIXIN", // 微信好友
                "WEIXIN_MONMENT", // 微信朋友圈
                "SINA" // 新浪微博
        };
    }

    /**
     * 显示加载进度条Dialog。
     */
    private void showLoadingDialog() {
        // Created lazily and reused across shares; show is skipped while it is already visible, so
        // repeated calls do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载进度条Dialog
     */
    private void dismissLoadingDialog() {
        // Must follow showLoadingDialog, which is what creates the dialog.
        loadingDialog.dismiss();
    }

    private static Bundle buildCommentShareBundle(CommentItemViewModel comment) {
        Bundle shareContent = null;

        CommentContext context = comment.getCommentContext();
        ShareContent attachment = context.getAttachment();

        String uname = comment.info.name.getValue(); // 评论用户的name
        String message = comment.state.message.get(); // 评论的内容

        // Without an attachment, a user name and a message the method returns null, so the text
        // share has no content.
        if (attachment != null && !TextUtils.isEmpty(uname) && !TextUtils.isEmpty(message)) {

            if (message != null && message.length() > 200) {
                // e.g. a 250-character comment keeps its first 200 characters before the retweet
                // prefix is added.
                message = message.substring(0, 200); // 超过200字的去掉
            }

            Integer type = null;
            // A non-empty sketch always gives type 12 whatever TYPE_MAP holds; otherwise an
            // unmapped context leaves type null and null is returned.
            if (!TextUtils.isEmpty(attachment.getSketch())) {
                type = 12;
            } else {
                type = TYPE_MAP.get(formatTypeKey(context.getType(), context.getSourceType()));
            }

            String vote = null;
            long voteId = 0;
            String cost = null;
            String payloadJson = null;
            if (type != null && type > 0) {
                // e.g. uname "u1" and message "hi" give "//@u1: hi".
                String content = formatRetweetText(uname, message);
                // The vote is substituted only when the id found in the text matches the comment's
                // own positive voteId and a title exists; the extras are read from the text before
                // replacement, using the prefixed title's length.
                if (VoteUtils.extractVoteId(content) == comment.state.voteId &&
                        comment.state.voteId > 0 && !TextUtils.isEmpty(comment.state.voteTitle.get())) {
                    vote = VoteUtils.addInvisiblePrefix(comment.state.voteTitle.get());
                    voteId = comment.state.voteId;
                    cost = VoteUtils.findVoteExtrasJson(content, vote.length());

                    // quoteReplacement keeps any $ or \ in the title literal rather than read as
                    // group references; only the first pattern match is replaced.
                    content = content.replaceFirst(VoteUtils.getVotePatternSource(), Matcher.quoteReplacement(vote));
                }

                Map<String, Emote> emotes = comment.state.emotes; // 表情
                // When only emotes are present the JSON still carries a vote config, built with id
                // 0.
                if (voteId > 0 || !emotes.isEmpty()) { // 都没有的话，payload传空
                    payloadJson = buildExtensionJson(voteId, emotes);
                }

                // Priority is fixed at 30000 and liking on repost is off; the remaining fields
                // come straight from the comment context's attachment.
                shareContent = new ShareExtraBuilder().setBundle(attachment.getBundle())
                        .setContentId(attachment.getContentId())
                        .setContentType(type)
                        .setContentUrl(attachment.getContentUrl())
                        .setDescription(attachment.getDescription())
                        .setCoverUrl(attachment.getCoverUrl())
                        .setAuthorId(attachment.getAuthorId())
                        .setAuthorName(attachment.getAuthorName())
                        .setLikeOnRepost(false)
                        .sketch(attachment.getSketch())
                        .setContentText(content)
                        .setVoteExtras(cost)
                        .setExtraJson(payloadJson)
                        .setPriority(30000)
                        .build();
            }
        }

        return shareContent;
    }

    private static String buildExtensionJson(long voteId, Map<String, Emote> emotes) {
        ShareExtension extension = new ShareExtension();
        // Serialized with fastjson, so ShareExtension's fields determine the JSON keys.
        extension.voteCfg = new ShareExtension.VoteConfig(voteId);
        extension.emotes = emotes;
        return JSON.toJSONString(extension);
    }

    private static String formatRetweetText(String uname, String message) {
        return String.format("//@%s: %s", uname, message);
    }

    private static String formatTypeKey(int type, int sourceType) {
        // e.g. (1, 0) gives "1-0" and (12, -1) gives "12".
        if (sourceType < 0) {
            return String.valueOf(type);
        } else {
            return String.format("%s-%s", type, sourceType);
        }
    }

    private static Bundle buildVideoShareBundle(BiliVideoDetail videoDetail, ViewGroup parent, CommentItemViewModel comment, String selectedChannel) {
        Bundle shareContent = null;

        Context context = parent.getContext();
        if (context != null) {
            // The link is the video page for mAvid, with comment_on=1 appended as a query
            // parameter.
            Uri videoUri = Uri.parse("http://www.bilibili.com/video/av" + videoDetail.mAvid);
            Uri.Builder builder = videoUri.buildUpon();
            builder.appendQueryParameter("comment_on", "1");
            String url = builder.build().toString();

            ShareInfo2 shareInfo = new ShareInfo2();
            // Avatar, messages, title, user name and link are filled only when a comment is given.
            if (comment != null) {
                shareInfo.avatarUrl = comment.info.avatar.getValue();

                String message = comment.state.message.get();
                // Same vote substitution as the text share, applied separately to the comment and
                // to its parent, each checked against its own voteId and title.
                if (VoteUtils.extractVoteId(message) == comment.state.voteId &&
                        comment.state.voteId > 0 && !TextUtils.isEmpty(comment.state.voteTitle.get()) &&
                        !TextUtils.isEmpty(message)) {
                    String vote = VoteUtils.addInvisiblePrefix(comment.state.voteTitle.get());
                    message = message.replaceFirst(VoteUtils.getVotePatternSource(), Matcher.quoteReplacement(vote));
                }
                shareInfo.message = message;

                if (comment.parent != null) {
                    message = comment.parent.state.message.get();
                    if (VoteUtils.extractVoteId(message) == comment.parent.state.voteId &&
                            comment.parent.state.voteId > 0 && !TextUtils.isEmpty(comment.parent.state.voteTitle.get()) &&
                            !TextUtils.isEmpty(message)) {
                        String vote = VoteUtils.addInvisiblePrefix(comment.parent.state.voteTitle.get());
                        message = message.replaceFirst(VoteUtils.getVotePatternSource(), Matcher.quoteReplacement(vote));
                    }

                    shareInfo.parentMessage = message;
                }

                shareInfo.title = videoDetail.mTitle;
                shareInfo.userName = comment.info.name.getValue();
                shareInfo.url = url;
            }
            // Cover, likes and plays are copied only when stats exist; the cover URL is gated on
            // mStat as well.
            if (videoDetail.mStat != null) {
                shareInfo.coverUrl = videoDetail.mCover;
                shareInfo.likes = String.valueOf(videoDetail.mStat.mLikes);
                shareInfo.plays = videoDetail.mStat.mPlays;
            }
            // The card style comes from remote config, falling back to "1", which selects the
            // first layout in renderShareImage.
            String style = BLConfig.requireValueConfig().get("videodetail.comment_share_image_style", "1");
            // Rendering includes blocking image fetches; since this method runs inside the
            // executor task, they happen on that thread.
            Bitmap shareBitmap = ShareImageUtils.renderShareImage(parent, style, shareInfo);

            // Two channels get their own bundles: this one uses a fixed string resource as title
            // plus the link, the next uses the video title with that string as body and no target
            // link, and all others get title, image and link.
            if (TextUtils.equals(selectedChannel, "QZONE")) {
                shareContent = new ShareContentBuilder().setTitle(context.getString(BLR.string.video_detail_discuss_share_to_qqzone_content))
                        .setTargetUrl(url)
                        .setImage(shareBitmap)
                        .setContentType("type_image")
                        .build();
            } else if (TextUtils.equals(selectedChannel, "SINA")) {
                shareContent = new ShareContentBuilder().setTitle(videoDetail.mTitle)
                        .setContent(context.getString(BLR.string.video_detail_discuss_share_to_qqzone_content))
                        .setImage(shareBitmap)
                        .setContentType("type_image")
                        .build();
            } else {
                shareContent = new ShareContentBuilder().setTitle(videoDetail.mTitle)
                        .setImage(shareBitmap)
                        .setTargetUrl(url)
                        .setContentType("type_image")
                        .build();
            }
        }

        return shareContent;
    }
}
