/*
 * Builds shareable images from the current player screenshot and shares them through
 * ShareCallbacks. updateParams keeps the title and player params that the share bundles and the
 * poster text are later read from. onSaveTarget asks tempCache to acquire the saved data, shows a
 * progress dialog while saving is still running, and then runs a task that shares the saved path.
 * The inner ShareCallback builds the content bundle for each platform from the temp file and those
 * params, and reports the outcome through notifyResult. createPosterBitmap fills a poster layout
 * from ParamsBundle values and renders it off-screen into a bitmap.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources14;
import com.facebook.imagepipeline.image.CloseableBitmap;
import app.player.CountFormatter6;
import app.player.DensityUtils8;
import app.player.EventReporter3;
import app.player.ImageRequestBuilder2;
import com.facebook.imagepipeline.image.CloseableImage;
import app.player.QrCodeBitmaps;
import app.player.SeasonTypeUtils;
import com.bilibili.commons.StringUtils;
import app.player.TimeFormat2;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

class ScreenshotSharer extends ScreenshotController {
    /**
     * Stored by updateParams and used as both the feed title and the default content for platforms
     * outside the app's own dynamic and IM targets.
     */
    private String title;
    /**
     * Read by buildShareBundle and ShareCallback; buildShareBundle falls back to an empty Bundle
     * when it is null.
     */
    private PlayerParams playerParams4;
    /**
     * Created on the first share task and reused for later shares, always wired to the single
     * shareCallback instance.
     */
    private ShareCallbacks shareHelper2;
    private ShareCallback shareCallback = new ShareCallback();
    /**
     * Created the first time a save task starts and reused afterwards; every finish, failure and
     * share outcome dismisses it if it exists.
     */
    protected TintProgressDialog loadingDialog;

    ScreenshotSharer(FragmentActivity activity, PlayerAdapter adapter) {
        super(activity, adapter);
    }

    /**
     * Calls the base implementation first, then keeps its own copies of the title and params for
     * the share callbacks.
     */
    @Override
    void updateParams(String filePath, long avId, int screenHeight, int screenWidth, String title, PlayerParams pParams) {
        super.updateParams(filePath, avId, screenHeight, screenWidth, title, pParams);
        this.title = title;
        playerParams4 = pParams;
    }

    /**
     * Hands image composition to the ImageSaver singleton, adding the share logo drawable, the
     * text from buildTitle and the display metrics from the activity's resources.
     */
    Bitmap generateShareImage(Context activityContext, int maxHeight, int maxWidth, Bitmap bgBitmap, Rect titleSizeRect, Bitmap screenShot, boolean isCut) {
        Resources res2 = activity.getResources();
        return ImageSaver.getInstance(activity).capture(activityContext, maxHeight, maxWidth, bgBitmap, titleSizeRect,
                screenShot, res2.getDrawable(AppResources14.DrawableAssets.ic_share_logo_bilibili),
                buildTitle(), res2.getDisplayMetrics(), isCut);
    }

    /**
     * Returns null without inflating anything when bgView is null; the poster size depends on
     * bgView's current height. The two ints named videoWidth and videoHeight are only formatted as
     * durations, joined as "first/second".
     */
    Bitmap createPosterBitmap(View bgView, boolean isBangumi, PlayerAdapter adapter,
                                int videoWidth, int videoHeight, Bitmap bitmap) {
        if (bgView == null) {
            return null;
        }
        View view = LayoutInflater.from(bgView.getContext()).inflate(AppResources14.Layouts.bili_app_layout_generate_poster, null);
        TextView tvTitle = (TextView) view.findViewById(AppResources14.Ids.tv_title);
        TextView tvSynopsis = (TextView) view.findViewById(AppResources14.Ids.tv_synopsis);
        ImageView ivAvatar = (ImageView) view.findViewById(AppResources14.Ids.iv_avatar);
        ImageView ivVerify = (ImageView) view.findViewById(AppResources14.Ids.iv_verify);
        TextView tvNickName = (TextView) view.findViewById(AppResources14.Ids.tv_nick_name);
        TextView tvFans = (TextView) view.findViewById(AppResources14.Ids.tv_fans);
        TextView tvGenerateTime = (TextView) view.findViewById(AppResources14.Ids.tv_generate_time);
        ImageView ivQrCode = (ImageView) view.findViewById(AppResources14.Ids.iv_qr_code);
        ImageView ivScreenShot = (ImageView) view.findViewById(AppResources14.Ids.iv_screen_shot);
        View llAuthorContainer = view.findViewById(AppResources14.Ids.ll_author_container);
        String title;
        String description;
        String nickName;
        String fans;
        String avatar;
        // -1 means no badge, 0 the personal badge and 1 the organization badge, matching the
        // checks further down.
        int verifyType = -1;
        // All poster text comes from this bundle; missing keys fall back to empty strings or zero
        // counts.
        ParamsBundle bundle = ParamsBundle.fromParams(adapter.getPlayerParams());
        String duration = String.format("%s/%s",
                TimeFormat2.formatDurationSimple(videoWidth, true),
                TimeFormat2.formatDurationSimple(videoHeight, true));
        // Timestamp of poster creation in the device's default locale, shown at the bottom of the
        // poster.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
        if (!isBangumi) {
            title = (String) bundle.getValue("bundle_key_player_params_title", "");
            String videoPlayCount = (String) bundle.getValue("bundle_key_player_params_play_count", "");
            int likeCount = (Integer) bundle.getValue("bundle_key_player_like_count", 0);
            // An absent params object yields AV0 in the description.
            long avid = adapter.getPlayerParams() != null ? adapter.getPlayerParams().getAvid() : 0;
            // Produces a line like "<plays>播放 · <likes>点赞 · AV<avid> <duration>", where the counts
            // go through CountFormatter6 with "0" as the default.
            description = String.format("%s播放", CountFormatter6.formatCountString(videoPlayCount, "0")) + " · " +
                    String.format("%s点赞", CountFormatter6.formatCountOrDefault(likeCount, "0")) + " · AV" +
                    avid + " " + duration;
            nickName = (String) bundle.getValue("bundle_key_player_params_author", "");
            fans = String.format("%s粉丝", CountFormatter6.formatCountOrDefault((Long) bundle.getValue("bundle_key_player_params_fans_count", 0L), "0"));
            avatar = (String) bundle.getValue("bundle_key_player_params_author_name", "");
            // For regular videos the stored verify type is used as is, so only 0 and 1 select a
            // badge.
            verifyType = (Integer) bundle.getValue("bundle_key_player_verify_type", -1);
        } else {
            title = (String) bundle.getValue("bundle_key_player_params_title", "");
            // The page title part is "<show index> <page title>" and stays null when the resolve
            // params are unavailable.
            ResolveResourceParams resolveResourceParams = adapter.getPlayerParams() != null ?
                    adapter.getPlayerParams().videoParams.getResolveParams() : null;
            String pageTitle = resolveResourceParams != null ?
                    String.format("%s %s", resolveResourceParams.mPageShowIndex, resolveResourceParams.mPageTitle) : null;
            StringBuilder sb = new StringBuilder();
            // Joins the title and page title with a space; a title "X" and page title "1 Y" give
            // "X 1 Y", while an empty title leaves a leading space.
            if (!TextUtils.isEmpty(title)) {
                sb.append(title);
            }
            if (!TextUtils.isEmpty(pageTitle)) {
                sb.append(" ").append(pageTitle);
            }
            title = sb.toString();
            String playCount = (String) bundle.getValue("bundle_key_bangumi_play_num", "");
            String collectCount = (String) bundle.getValue("bundle_key_bangumi_follow_num", "");
            description = String.format("%s播放", CountFormatter6.formatCountString(playCount, "0")) + " · " +
                    String.format("%s收藏/追番", CountFormatter6.formatCountString(collectCount, "0")) + " " + duration;
            nickName = (String) bundle.getValue("bundle_key_bangumi_up_name", "");
            fans = String.format("%s粉丝", CountFormatter6.formatCountOrDefault((Integer) bundle.getValue("bundle_key_bangumi_up_follow_num", 0), "0"));
            avatar = (String) bundle.getValue("bundle_key_bangumi_up_avatar", "");
            int bangumiVerifyType = (Integer) bundle.getValue("bundle_key_bangumi_up_verify_type", -1);
            // types 1-2 show the personal badge, types 3-6 the organization badge
            if (bangumiVerifyType == 1 || bangumiVerifyType == 2) {
                verifyType = 0;
            } else if (bangumiVerifyType == 3 || bangumiVerifyType == 4 || bangumiVerifyType == 5 || bangumiVerifyType == 6) {
                verifyType = 1;
            }
        }
        ivScreenShot.setImageBitmap(bitmap);
        // Empty values leave whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            tvSynopsis.setText(description);
        }
        // The author block is kept when either a nickname or an avatar URL exists; with neither,
        // the whole container is hidden.
        if (!TextUtils.isEmpty(nickName) || !TextUtils.isEmpty(avatar)) {
            if (!TextUtils.isEmpty(nickName)) {
                tvNickName.setText(nickName);
            }
            if (!TextUtils.isEmpty(fans)) {
                tvFans.setText(fans);
            }
            if (verifyType == 1) {
                ivVerify.setImageResource(AppResources14.DrawableIds.ic_authentication_organization_size_8);
            } else if (verifyType == 0) {
                ivVerify.setImageResource(AppResources14.DrawableIds.ic_authentication_personal_size_8);
            } else {
                // Resource id 0 clears any badge image.
                ivVerify.setImageResource(0);
            }
            // Runs synchronously, so the avatar is in place before the view is drawn below.
            loadAvatar(ivAvatar, avatar);
        } else {
            llAuthorContainer.setVisibility(View.GONE);
        }
        tvGenerateTime.setText(String.format("图片生成于 %s", time));
        // Encodes the video link for avId as a black QR code, sized from the image view's reported
        // width and height at this point.
        ivQrCode.setImageBitmap(QrCodeBitmaps.createQrCodeBitmap("http://www.videoshare.example/video/av" + avId,
                ivQrCode.getWidth(), ivQrCode.getHeight(), Color.BLACK));

        // The base size is 375 density-scaled units converted to pixels.
        int posterWidth = (int) DensityUtils8.scaleByDensity(activity, 375f);
        //the min height of poster image is 375
        int posterHeight;
        int bgViewHeight = bgView.getHeight();
        // The poster height is the larger of that base size and the background view height; at
        // density 3 the base is 1125, so a 1080 px background gives height 1125 and width 900.
        if (posterWidth < bgViewHeight) {
            posterHeight = bgViewHeight;
        } else {
            posterHeight = posterWidth;
        }
        //the poster image's width is 80% of its height
        int posterTempWidth = (int) (posterHeight * 0.8);
        int measureHeight = View.MeasureSpec.makeMeasureSpec(posterHeight, View.MeasureSpec.EXACTLY);
        int measureWidth = View.MeasureSpec.makeMeasureSpec(posterTempWidth, View.MeasureSpec.EXACTLY);

        // A freshly inflated, unattached view has no size, so it must be measured and laid out
        // with exact specs before it can be drawn.
        view.measure(measureWidth, measureHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_8888 bitmap matching the laid-out view, which the view then draws itself into.
        Bitmap poster = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster);
        view.draw(canvas);
        return poster;
    }

    /**
     * Fetches the avatar and blocks the calling thread until the image pipeline delivers a final
     * result. An empty URL, a null result, a non-bitmap image or any thrown error all fall back to
     * the default avatar; if fromUri returns null the view is left unchanged.
     */
    private void loadAvatar(ImageView ivAvatar, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageRequest targetRequest = ImageRequest.fromUri(avatarUrl);
            if (targetRequest != null) {
                DataSource<CloseableReference<CloseableImage>> dataSource = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(targetRequest, null);
                CloseableReference<CloseableImage> imageReference = null;
                try {
                    imageReference = DataSources.waitForFinalResult(dataSource);
                    if (imageReference != null) {
                        CloseableImage imageResult = imageReference.get();
                        if (imageResult instanceof CloseableBitmap) {
                            Bitmap bitmap = ((CloseableBitmap) imageResult).getUnderlyingBitmap();
                            // The bitmap is read and circle-cropped while the reference is still
                            // open, before the finally block closes it.
                            ivAvatar.setImageBitmap(ScreenshotUtils.toCircle(Bitmap.createBitmap(bitmap)));
                        } else {
                            ivAvatar.setImageResource(AppResources14.DrawableIds.bili_default_avatar);
                        }
                    } else {
                        ivAvatar.setImageResource(AppResources14.DrawableIds.bili_default_avatar);
                    }
                } catch (Throwable throwable) {
                    ivAvatar.setImageResource(AppResources14.DrawableIds.bili_default_avatar);
                } finally {
                    // Runs on every path, releasing both the image reference and the data source.
                    CloseableReference.closeSafely(imageReference);
                    dataSource.close();
                }
            }
        } else {
            ivAvatar.setImageResource(AppResources14.DrawableIds.bili_default_avatar);
        }
    }

    /**
     * Share work runs only after tempCache has acquired the data. shareTask creates the helper on
     * first use and shares the saved path, while taskCallback manages the progress dialog and the
     * failure handling.
     */
    @Override
    void onSaveTarget(final Object data, final String path) {
        Runnable shareTask = new Runnable() {
            @Override
            public void run() {
                if (shareHelper2 == null) {
                    shareHelper2 = new ShareCallbacks(activity, shareCallback);
                }
                shareHelper2.shareTo(path);
            }
        };

        ImageSaver.SaveCallback taskCallback = new ImageSaver.SaveCallback() {
            @Override
            public void onTaskStarted() {
                // The dialog is built once with an indeterminate spinner and the preparing
                // message, then reused.
                if (loadingDialog == null) {
                    loadingDialog = new TintProgressDialog(activity);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.setMessage(activity.getString(AppResources14.Strings.snapshot_jump_prepare_text));
                }
                // The dialog is only shown while the cache reports it is still saving, so an
                // acquisition that already finished shows no dialog.
                if (tempCache != null && tempCache.isSaving()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onTaskFinished(String data) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onTaskFailed() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                notifyResult(path, false);
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_share_failed));
            }
        };

        // With no tempCache nothing is acquired, so no share or dialog follows.
        if (tempCache != null) {
            tempCache.acquire(data, shareTask, taskCallback);
        }
    }

    /**
     * Returns an empty string when pageIndex is empty. A numeric index is passed through the
     * player_page_index_fmt string, and a non-empty page title is appended after a space; "SP"
     * with "Intro" gives "SP Intro".
     */
    private String formatPageTitle(String pageTitle, String pageIndex) {
        String finalPageTitle = "";
        if (!TextUtils.isEmpty(pageIndex)) {
            String index = pageIndex;
            if (StringUtils.isNumeric(pageIndex)) {
                index = String.format(Locale.US, activity.getString(AppResources14.Strings.player_page_index_fmt), pageIndex);
            }
            if (pageTitle != null && !TextUtils.isEmpty(pageTitle)) {
                index = String.format(Locale.US, "%s %s", index, pageTitle);
            }
            finalPageTitle = index;
        }
        return finalPageTitle;
    }

    /**
     * Builds the extra bundle for the app's dynamic and IM targets; it returns an empty Bundle
     * when params or activity are missing.
     */
    private Bundle buildShareBundle(String imagePath, String platform) {
        if (playerParams4 == null || activity == null) {
            return new Bundle();
        }

        // Content type 13 is the default; only the "biliIm" platform switches it.
        int type = 13;
        if (TextUtils.equals(platform, "biliIm")) {
            type = 5; //私信的消息类型是5
        }

        String description;
        ParamsBundle bundle = ParamsBundle.fromParams(playerParams4);
        if (playerParams4.isEpisode()) {
            // The season type comes from the resolve params' extras, defaulting to -1, and
            // SeasonTypeUtils turns it into a display name for the episode description.
            int seasonType = playerParams4.videoParams.getResolveParams().mExtraParams.get("season_type", -1);
            String typeTitle = SeasonTypeUtils.getSeasonName(activity, seasonType);
            description = activity.getString(AppResources14.Strings.bili_share_dynamic_description_bangumi, typeTitle,
                    bundle.getValue("bundle_key_player_params_title", ""),
                    formatPageTitle(playerParams4.videoParams.getResolveParams().mPageTitle,
                            playerParams4.videoParams.getResolveParams().mPageIndex));
        } else {
            // Non-episode descriptions combine the title, author and avid from the resolve params.
            description = activity.getString(AppResources14.Strings.bili_share_dynamic_description,
                    bundle.getValue("bundle_key_player_params_title", ""),
                    bundle.getValue("bundle_key_player_params_author", ""),
                    String.valueOf(playerParams4.videoParams.getResolveParams().mAvid));
        }
        // The bundle carries a single image path, the flag set to true and "ugc_play" as its
        // source.
        return new ShareExtraBuilder().setContentType(type).setDescription(description).setFlag(true).images(new String[]{imagePath}).setFrom("ugc_play").build();
    }

    /**
     * Supplies per-platform share content built from the saved temp file, and turns share outcomes
     * into notifyResult calls, dismissing the dialog and reporting events.
     */
    private class ShareCallback extends ShareCallbacks.ShareCallbackAdapter {

        @Override
        public Bundle getShareContent(String platform) {
            Bundle bundle;
            // If the temp file is gone, the user sees the image-lost toast and null is returned as
            // the content.
            File screenshot = getTempFile();
            if (screenshot != null && screenshot.exists()) {
                String videoUrl = "http://www.videoshare.example/video/av" + avId;
                // A share URL from the params takes priority; when it is empty, the plain video
                // link built from avId is used instead.
                String contentUrl = getShareContentUrl();
                if (TextUtils.isEmpty(contentUrl)) {
                    contentUrl = videoUrl;
                }
                // The app's own dynamic and IM targets get the extra bundle; every other platform
                // gets a ShareContentBuilder bundle.
                if (TextUtils.equals("biliDynamic", platform)
                        || TextUtils.equals("biliIm", platform)) {
                    bundle = buildShareBundle(screenshot.getAbsolutePath(), platform);
                } else {
                    String url = contentUrl;
                    String content = title;
                    // tip : title is automatically shared as content when share to other platform
                    String feedTitle = title;
                    ParamsBundle bundle_ = ParamsBundle.fromParams(playerParams4);
                    // Platforms not listed keep the title as content and contentUrl as the target
                    // URL.
                    switch (platform) {
                        case "WEIXIN_MONMENT":
                            content = feedTitle;
                            break;
                        // For this platform the target URL is cleared and the link goes into the
                        // text instead. Episodes use the pgc format with a download-link string;
                        // other videos include the author and a fixed download page.
                        case "SINA":
                            url = "";
                            if (playerParams4.isEpisode()) {
                                content = activity.getString(AppResources14.Strings.bili_player_share_video_weibo_content_fmt_pgc,
                                        feedTitle, appendSourceParam(contentUrl, true),
                                        activity.getString(AppResources14.Strings.bili_player_share_download_url));
                            } else {
                                String biliLink = appendSourceParam(contentUrl, false);
                                String author = activity.getString(AppResources14.Strings.commiter) + ": " +
                                        bundle_.getValue("bundle_key_player_params_author", "");
                                content = activity.getString(AppResources14.Strings.bili_player_share_video_weibo_content_fmt,
                                        feedTitle, author, biliLink,
                                        "http://d.videoshare.example/download_app.html?bsource=share_weibo");
                            }
                            break;
                        // Appends the link to the title, giving "title url".
                        case "GENERIC":
                            content = content + " " + url;
                            break;
                        // Only the link is shared as content.
                        case "COPY":
                            content = url;
                            break;
                    }
                    bundle = new ShareContentBuilder()
                            .setTitle(feedTitle)
                            .setContent(content)
                            .setTargetUrl(url)
                            .setImagePath(screenshot.getAbsolutePath())
                            .setContentType("type_image").build();
                }
            } else {
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_image_lost));
                bundle = null;
            }
            return bundle;
        }

        /**
         * Empty string when the params carry no share content URL.
         */
        private String getShareContentUrl() {
            ParamsBundle bundle = ParamsBundle.fromParams(playerParams4);
            return (String) bundle.getValue("bundle_key_player_params_share_content_url", "");
        }

        /**
         * Records the share title, reports success, dismisses the dialog, then sends two click
         * events that both carry the platform's share code.
         */
        @Override
        public void onSuccess(String platform, ShareResult result) {
            setShareTitle(platform);
            notifyResult(platform, true);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            adapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screenshots_share_click", "click", getShareCode(platform), "");

            EventReporter3.create("000225", "bili_more", "vplayer_screenshots_share_click", "click", getShareCode(platform), "", "", "", "").send();
        }

        @Override
        public void onFailure(String platform, ShareResult result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.bili_share_sdk_share_failed));
            notifyResult(platform, false);
        }

        @Override
        public void onCancel(String platform, ShareResult result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            notifyResult(platform, false);
        }

        private String appendSourceParam(String url, boolean isFromPgc) {
            String newUrl = url;
            if (!TextUtils.isEmpty(url)) {
                try {
                    if (isFromPgc) {
                        newUrl = Uri.parse(url).buildUpon().appendQueryParameter("share_source", "weibo").toString();
                    } else {
                        newUrl = Uri.parse(url).buildUpon().appendQueryParameter("bsource", "weibo_pic").toString();
                    }
                } catch (Exception e) {
                    BLog.e("Illegal sharing url: " + newUrl);
                }
            }
            return newUrl;
        }
    }
}
