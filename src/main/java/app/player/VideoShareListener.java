/*
 * Builds the per-channel share content for a video item and reacts to the share outcome. Channels
 * that ShareSupportChecker accepts get a ShareExtraBuilder bundle with the video's ids and author.
 * Other channels get a ShareContentBuilder bundle whose text, image and link vary by channel. On
 * success it shows a toast and posts the completion report with a fresh trace id; on cancel it
 * only shows a toast.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.upper.api.bean.VideoItem;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.category.CategoryManager;

public class VideoShareListener extends ShareCallbacks.ShareCallbackAdapter {

    private Context context;
    private VideoItem video;

    @NonNull
    private String from;

    /**
     * from is passed unchanged as the source field of the completion report.
     */
    public VideoShareListener(@NotNull Context context, @NotNull VideoItem video, @NonNull String from) {
        this.context = context;
        this.video = video;
        this.from = from;
    }

    @Override
    public Bundle getShareContent(String channel) {
        return buildBundle(channel);
    }


    @Override
    public void onSuccess(String channel, ShareResult result) {
        super.onSuccess(channel, result);
        ToastHelper.showLong(context, R.string.upper_share_sdk_share_success);

        // This trace id is computed at completion from the BuvidProvider value and the current
        // milliseconds.
        String tid = HashUtils.md5(BuvidProvider.getInstance().resolveBuvid() + System.currentTimeMillis());
        ServiceFactory.create(ShareEventApi.class).postShareCompleteEvent(MainRouteLauncher.getAccessKey(), video.aid, tid, from, ShareChannels.channelName(channel))
                .enqueue();
    }

    @Override
    public void onCancel(String channel, ShareResult result) {
        super.onCancel(channel, result);
        ToastHelper.showLong(context, R.string.upper_share_sdk_share_cancel);
    }

    private Bundle buildBundle(String channel) {
        // The page link gets the channel's tracking parameters before any of the channel choices
        // below.
        String videoPage = "http://www.video-portal.example/video/av" + video.aid;
        videoPage = ShareUrlHelper.appendTrackingParams(channel, videoPage);
        String videoPath = null;
        String image = video.pic;
        String title = video.title;
        // Author text is the localized label, a colon and the owner's name; it is the label and
        // colon alone when mOwner is null.
        String author = context.getString(R.string.upper_commiter) + ": " + (video.mOwner != null ? video.mOwner.name : "");
        String content = author + '\n' + video.desc;
        String pagePath = null;
        String appid = null;
        String shareType = "type_video";
        Bundle bundle;
        if (ShareSupportChecker.isSupported(channel)) {
            // Content type 9 is used only for "biliIm" when isUgcCategory matches; every other
            // supported channel gets 5.
            int type = (TextUtils.equals(channel, "biliIm") && isUgcCategory()) ? 9 : 5;
            bundle = new ShareExtraBuilder()
                    .setCoverUrl(image)
                    .setAuthorId(video.mOwner != null ? video.mOwner.mid : 0)
                    .setAuthorName(author)
                    .setTitle(title)
                    .setContentId(video.aid)
                    .setContentType(type)
                    .setContentUrl(videoPage)
                    .setDescription(content)
                    .build();
        } else {
            // The cover is looked up as a local cached file. Any exception is reported and leaves
            // file null, so the image path falls back to videoPath, which is null.
            File file = null;
            try {
                file = ImageLoader.getInstance().getFileForUrl(image);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            // When the remote flag equals 1, "WEIXIN" switches to the "type_min_program" share.
            // Every unsupported channel then also has program id and path set, and they are null
            // except for "WEIXIN".
            boolean openWxUgc = RemoteConfig.getInstance().getInt("wxshare_ugc", 0) == 1;
            // "SINA" shares text only: the title with a localized suffix, with file, image, link
            // and program path all cleared.
            if (TextUtils.equals(channel, "SINA")) {
                content = String.format(Locale.US, "%s %s", title, context.getString(R.string.upper_share_bilibili));
                file = null;
                image = null;
                videoPage = null;
                shareType = "type_text";
                pagePath = null;
            } else if (TextUtils.equals(channel, "GENERIC")) {
                content = title + " " + author + " " + videoPage;
            } else if (TextUtils.equals(channel, "COPY")) {
                content = videoPage;
            } else if (TextUtils.equals(channel, "WEIXIN") && openWxUgc) {
                shareType = "type_min_program";
                pagePath = "pages/video/video?avid=" + video.aid;
                appid = "WECHAT_MINI_PROGRAM_ID";
            }
            // The local file path is used only when the file exists, and the image URL is passed
            // alongside it either way.
            ShareContentBuilder builder = new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(content)
                    .setTargetUrl(videoPage)
                    .setImagePath(file != null && file.exists() ? file.getAbsolutePath() : videoPath)
                    .setImageUrl(image)
                    .setContentType(shareType);
            if (openWxUgc) {
                builder.setProgramId(appid).setProgramPath(pagePath);
            }
            bundle = builder.build();
        }

        return bundle;
    }

    /**
     * Compares the string form of each child tid returned for 167 with video.tid: with children 21
     * and 76, a tid of "76" matches. A null child list counts as no match.
     */
    private boolean isUgcCategory() {
        int[] typeList = CategoryManager.getChildTids(167);
        if (typeList != null) {
            for (int i : typeList) {
                if (String.valueOf(i).equals(video.tid)) {
                    return true;
                }
            }
        }

        return false;
    }

}
