/*
 * Builds and shares player screenshots. It composes a screenshot with a logo and title through
 * ImageSaver, and can render an off-screen poster bitmap holding the title, counts, uploader,
 * badge, avatar and QR code. doShare asks screenshotCache for a saved image and shows a progress
 * dialog while it loads. It then hands control to ShareCallbacks, with ShareListener supplying the
 * share bundle and handling success, failure and cancel. setVideoInfo should run before sharing,
 * because the share bundles read the stored playerParams and shareContent. The success, failure,
 * cancel and save-failure paths each dismiss the dialog and call notifyCallback.
 */
package com.bilibili.bangumi.player.share;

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

import app.AppResources;
import com.facebook.imagepipeline.image.CloseableBitmap;
import app.player.CountFormatter2;
import app.player.DensityUtils;
import app.player.EventReporter3;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import app.player.PgcShareRequester;
import app.player.QrCodeBitmaps;
import app.player.SeasonTypeUtils;
import com.bilibili.commons.StringUtils;
import app.player.TimeFormat2;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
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
import tv.danmaku.biliplayer.features.screenshot.ImageSaver;
import tv.danmaku.biliplayer.features.screenshot.ScreenshotUtils;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

/**
 * activity, playerHost, videoAid, screenshotCache, getScreenshotFile, getUserId and notifyCallback
 * are not declared here, so they come from PlayerScreenshotHelper.
 */
class ScreenshotShareHelper extends PlayerScreenshotHelper {

    /**
     * One listener lives as long as the helper, so its PgcShareRequester is built once and reused
     * across shares.
     */
    private ShareListener shareListener = new ShareListener();
    private PlayerParams playerParams;
    private String shareContent;
    /**
     * Created lazily on the first share and then reused, so every later share goes through the
     * same listener.
     */
    private ShareCallbacks shareWrapper;
    /**
     * Created lazily in onTaskStarted and dismissed by the save callbacks and by ShareListener; it
     * stays null until the first share attempt.
     */
    protected TintProgressDialog loadingDialog;

    ScreenshotShareHelper(FragmentActivity activity, PlayerAdapter pc) {
        super(activity, pc);
    }

    public ShareListener getShareListener() {
        return shareListener;
    }

    @Override
    void setVideoInfo(String title, long avid, int totalTime, int cid, String shareContent,
                      PlayerParams playerParams) {
        // Both values are also kept here because buildShareBundle and getShareContent read them
        // later; sharing before this call leaves playerParams null, and buildShareBundle then
        // returns an empty Bundle.
        super.setVideoInfo(title, avid, totalTime, cid, shareContent, playerParams);
        this.shareContent = shareContent;
        this.playerParams = playerParams;
    }

    Bitmap createScreenshot(Context context, int videoBoundsWidth, int videoBoundsHeight,
                            Bitmap videoBitmap, Rect canvasPlayerBounds, Bitmap canvasPlayerBitmap,
                            boolean needVideoRotate) {
        Resources resources = activity.getResources();
        // The share logo drawable, buildShareTitle() and the display metrics are handed to
        // ImageSaver along with the video and player bitmaps; all composing happens there.
        return ImageSaver.getInstance(activity).capture(context, videoBoundsWidth, videoBoundsHeight,
                videoBitmap, canvasPlayerBounds, canvasPlayerBitmap,
                resources.getDrawable(AppResources.Mipmaps.ic_share_logo_bilibili), buildShareTitle(),
                resources.getDisplayMetrics(), needVideoRotate);

    }

    Bitmap generatePoster(View parentView,
                          boolean isBangumi,
                          PlayerAdapter pc,
                          int time,
                          int cid,
                          Bitmap thumbnail) {
        // Without a parent there is no height to size the poster from, so no bitmap is produced.
        if (null == parentView) return null;
        // Inflated with no parent, so the view is never attached; it exists only to be measured,
        // laid out and drawn into a bitmap below.
        final View posterView = LayoutInflater.from(parentView.getContext()).inflate(AppResources.Layouts.bili_app_layout_generate_poster, null);
        final TextView title = (TextView) posterView.findViewById(AppResources.Ids.tv_title);
        final TextView synopsis = (TextView) posterView.findViewById(AppResources.Ids.tv_synopsis);
        final ImageView avatar = (ImageView) posterView.findViewById(AppResources.Ids.iv_avatar);
        final ImageView verify = (ImageView) posterView.findViewById(AppResources.Ids.iv_verify);
        final TextView nickName = (TextView) posterView.findViewById(AppResources.Ids.tv_nick_name);
        final TextView fans = (TextView) posterView.findViewById(AppResources.Ids.tv_fans);
        final TextView generateTime = (TextView) posterView.findViewById(AppResources.Ids.tv_generate_time);
        final ImageView qrCode = (ImageView) posterView.findViewById(AppResources.Ids.iv_qr_code);
        final ImageView screenshot = (ImageView) posterView.findViewById(AppResources.Ids.iv_screen_shot);
        final View authorContainer = posterView.findViewById(AppResources.Ids.ll_author_container);
        String titleStr;
        String synoStr;
        int accountType;
        String nickNameStr;
        String fansStr;
        String avatarUrl;
        // Playback position and the value passed as cid, each formatted by formatDurationSimple
        // and joined by a slash.
        String playDuration = String.format("%s/%s", TimeFormat2.formatDurationSimple(time, true),
                TimeFormat2.formatDurationSimple(cid, true));
        // The generation stamp uses the device locale and the current time, to the minute.
        String postTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());

        ParamsBundle params = ParamsBundle.fromParams(pc.getPlayerParams());
        // Non-episode videos read title, play count, like count, uploader and fans from the plain
        // player keys and add the AV id; episodes use the bangumi keys instead.
        if (!isBangumi) {
            titleStr = (String) params.getValue("bundle_key_player_params_title", "");
            String playCount = (String) params.getValue("bundle_key_player_params_play_count", "");
            int likeCount = (int) params.getValue("bundle_key_player_like_count", 0);
            // With no player params the id falls back to 0, so the synopsis shows "AV0" rather
            // than failing.
            long avid = pc.getPlayerParams() != null ? pc.getPlayerParams().getAvid() : 0;
            // Segments are play count, like count and "AV" plus avid joined by " · ", then the
            // duration pair after a space.
            synoStr = String.format("%s播放", CountFormatter2.formatCountOr(playCount, "0"))
                    + " · "
                    + String.format("%s点赞", CountFormatter2.formatCount(likeCount, "0"))
                    + " · "
                    + "AV" + avid
                    + " " + playDuration;
            nickNameStr = (String) params.getValue("bundle_key_player_params_author", "");
            // The fans value is cast to long here but to int in the episode branch, so each key
            // must hold the matching boxed type or the cast throws ClassCastException.
            fansStr = String.format("%s粉丝", CountFormatter2.formatCount((long) params.getValue("bundle_key_player_params_fans_count", 0L), "0"));
            avatarUrl = (String) params.getValue("bundle_key_player_params_author_name", "");
            accountType = (int) params.getValue("bundle_key_player_verify_type", -1);
        } else {
            titleStr = (String) params.getValue("bundle_key_player_params_title", "");
            ResolveResourceParams resolveParams = null;
            if (pc.getPlayerParams() != null) {
                resolveParams = pc.getPlayerParams().videoParams.getResolveParams();
            }
            // Page text is the show index and page title separated by a space; it is null when no
            // resolve params exist and is then skipped.
            String pageName = resolveParams != null ? String.format("%s %s", resolveParams.mPageShowIndex, resolveParams.mPageTitle) : null;
            StringBuilder sBuilder = new StringBuilder();
            // Empty parts are skipped, so title "Show" with page "3 Finale" gives "Show 3 Finale",
            // while a missing title leaves a leading space before the page text.
            if (!TextUtils.isEmpty(titleStr)) sBuilder.append(titleStr);
            if (!TextUtils.isEmpty(pageName)) sBuilder.append(" ").append(pageName);
            titleStr = sBuilder.toString();
            String playCount = (String) params.getValue("bundle_key_bangumi_play_num", "");
            String favCount = (String) params.getValue("bundle_key_bangumi_follow_num", "");
            synoStr = String.format("%s播放", CountFormatter2.formatCountOr(playCount, "0")) + " · "
                    + String.format("%s收藏/追番", CountFormatter2.formatCountOr(favCount, "0"))
                    + " "
                    + playDuration;
            nickNameStr = (String) params.getValue("bundle_key_bangumi_up_name", "");
            fansStr = String.format("%s粉丝", CountFormatter2.formatCount((int) params.getValue("bundle_key_bangumi_up_follow_num", 0), "0"));
            avatarUrl = (String) params.getValue("bundle_key_bangumi_up_avatar", "");
            int verifyType = (int) params.getValue("bundle_key_bangumi_up_verify_type", -1);
            int mappedAccountType;
            // Maps the verify type onto the two badge kinds used below: 1 and 2 become 0, 3 to 6
            // become 1, anything else, including the default -1, becomes -1 and shows no badge.
            // For example verifyType 4 gives 1 and the organization badge.
            switch (verifyType) {
                case 1:
                case 2:
                    mappedAccountType = 0;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    mappedAccountType = 1;
                    break;
                default:
                    mappedAccountType = -1;
            }
            accountType = mappedAccountType;
        }
        screenshot.setImageBitmap(thumbnail);
        // Empty strings leave the layout's own text in place instead of clearing it.
        if (!TextUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
        }
        if (!TextUtils.isEmpty(synoStr)) {
            synopsis.setText(synoStr);
        }
        // The author row is hidden only when both nickname and avatar URL are empty; otherwise
        // each field is filled independently.
        if (TextUtils.isEmpty(nickNameStr) && TextUtils.isEmpty(avatarUrl)) {
            authorContainer.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(nickNameStr))
                nickName.setText(nickNameStr);
            if (!TextUtils.isEmpty(fansStr))
                fans.setText(fansStr);
            // 0:个人认证，1:企业认证
            if (accountType == 1) {
                verify.setImageResource(AppResources.Drawables.ic_authentication_organization_size_8);
            } else if (accountType == 0) {
                verify.setImageResource(AppResources.Drawables.ic_authentication_personal_size_8);
            } else {
                // Resource 0 clears any badge drawable.
                verify.setImageResource(0);
            }
            // This waits for the avatar fetch to finish, so the poster is drawn only after the
            // image or its fallback is set.
            loadAvatar(avatar, avatarUrl);
        }
        generateTime.setText(String.format("图片生成于 %s", postTime));
        // The QR code encodes the av page address built from videoAid, sized from the QR view's
        // current width and height.
        qrCode.setImageBitmap(QrCodeBitmaps.createQrCodeBitmap("http://www.bilibili.com/video/av" + videoAid,
                qrCode.getWidth(), qrCode.getHeight(), Color.BLACK));
        // Height is 375dp in pixels or the parent's height, whichever is larger, and width is 0.8
        // of that height. Example: at density 2 this is 750 px, so a 600 px parent gives a 600 by
        // 750 px poster.
        int imageSize = (int) DensityUtils.scaleByDensity(activity, 375.0F);
        int measureHeight = Math.max(parentView.getHeight(), imageSize);
        int poster_width = (int) (measureHeight * 0.8);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(measureHeight, View.MeasureSpec.EXACTLY);
        // Exact measure and layout are needed because the view is detached; without them its width
        // and height stay 0 and createBitmap would throw.
        posterView.measure(View.MeasureSpec.makeMeasureSpec(poster_width, View.MeasureSpec.EXACTLY), heightSpec);
        posterView.layout(0, 0, posterView.getMeasuredWidth(), posterView.getMeasuredHeight());
        Bitmap posterBitmap = Bitmap.createBitmap(posterView.getWidth(), posterView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(posterBitmap);
        posterView.draw(canvas);
        return posterBitmap;
    }

    /**
     * Fetches the decoded avatar through the Fresco pipeline, blocking on waitForFinalResult, and
     * sets a circular copy on the view. An empty URL, a null request, a null result, a non-bitmap
     * image or any thrown error each fall back to the default avatar.
     */
    private void loadAvatar(ImageView imageView, String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageRequest imageRequest = ImageRequest.fromUri(avatarUrl);
            if (imageRequest != null) {
                DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
                CloseableReference<CloseableImage> result = null;
                try {
                    result = DataSources.waitForFinalResult(dataSource);
                    if (result != null) {
                        CloseableImage image = result.get();
                        if (image instanceof CloseableBitmap) {
                            Bitmap b0 = ((CloseableBitmap) image).getUnderlyingBitmap();
                            // The pipeline's bitmap is copied before cropping, because it belongs
                            // to the reference released in finally.
                            Bitmap circleBmp = ScreenshotUtils.toCircle(Bitmap.createBitmap(b0));
                            imageView.setImageBitmap(circleBmp);
                        } else {
                            imageView.setImageResource(AppResources.Drawables.bili_default_avatar);
                        }
                    } else {
                        imageView.setImageResource(AppResources.Drawables.bili_default_avatar);
                    }
                } catch (Throwable e) {
                    imageView.setImageResource(AppResources.Drawables.bili_default_avatar);
                } finally {
                    // Releasing the reference and closing the data source in finally frees
                    // pipeline memory on every path, including the fallback ones.
                    CloseableReference.closeSafely(result);
                    dataSource.close();
                }
            }
        } else {
            imageView.setImageResource(AppResources.Drawables.bili_default_avatar);
        }
    }

    /**
     * saveCallback is passed through untouched to screenshotCache. When screenshotCache is null
     * nothing happens: no dialog, no share and no notifyCallback.
     */
    @Override
    void doShare(Object saveCallback, final String channel) {
        // Handed to screenshotCache to start the actual share; it creates the share wrapper on
        // first use and sends to the requested channel.
        Runnable prepareShare = new Runnable() {
            @Override
            public void run() {
                if (shareWrapper == null) {
                    shareWrapper = new ShareCallbacks(activity, shareListener);
                }

                shareWrapper.shareTo(channel);
            }
        };

        ImageSaver.SaveCallback saveListener = new ImageSaver.SaveCallback() {
            @Override
            public void onTaskStarted() {
                if (loadingDialog == null) {
                    loadingDialog = new TintProgressDialog(activity);
                    loadingDialog.setIndeterminate(true);

                    loadingDialog.setMessage(activity.getString(AppResources.Strings.snapshot_jump_prepare_text));
                }

                // The dialog is built on the first start but shown only while the cache reports it
                // is still loading.
                if (screenshotCache != null && screenshotCache.isLoading()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onTaskFinished(String screenshotPath) {
                // Only the dialog is closed here; the share result is reported later by
                // ShareListener's outcome methods.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onTaskFailed() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // A save failure ends the share: the channel gets a false result and a failure
                // toast.
                notifyCallback(channel, false);
                PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.bili_share_sdk_share_failed));
            }
        };
        if (screenshotCache != null)
            screenshotCache.requestScreenshot(saveCallback, prepareShare, saveListener);
    }

    /**
     * Builds the episode label for the episode share text. An empty pageIndex yields "" even when
     * a title exists; a numeric index goes through the page index format resource, any other index
     * is used as is, and a non-empty title follows after a space. Example: index "SP" with title
     * "Finale" gives "SP Finale".
     */
    private String formatPageTitle(String pageTitle, String pageIndex) {
        String episodeIndex = "";
        if (!TextUtils.isEmpty(pageIndex)) {
            if (StringUtils.isNumeric(pageIndex)) {
                episodeIndex = String.format(
                        Locale.US, activity.getString(AppResources.Strings.player_page_index_fmt), pageIndex);
            } else {
                episodeIndex = pageIndex;
            }
            if (!TextUtils.isEmpty(pageTitle)) {
                episodeIndex = String.format(Locale.US, "%s %s", episodeIndex, pageTitle);
            }
        }
        return episodeIndex;
    }

    /**
     * Builds the extra bundle for the in-app channels: an editable content text, the screenshot
     * path as the only image, and a from tag of "pgc_play" or "ugc_play". Returns an empty Bundle
     * when params or activity are missing.
     */
    private Bundle buildShareBundle(String screenshotPath, String channel) {
        if (playerParams == null || activity == null) return new Bundle();
        String content;
        // "biliIm" gets content type 5 and every other channel 13; getShareContent sends only
        // "biliDynamic" and "biliIm" here.
        int shareType = TextUtils.equals(channel, "biliIm") ? 5 : 13;
        ParamsBundle params = ParamsBundle.fromParams(playerParams);
        if (playerParams.isEpisode()) {
            // The season type defaults to -1 when the extra is absent and picks the season name in
            // the episode text; the episode label comes from formatPageTitle.
            int seasonType = playerParams.videoParams.getResolveParams().mExtraParams.get("season_type", -1);
            content = activity.getString(AppResources.Strings.bili_share_dynamic_description_bangumi,
                    SeasonTypeUtils.getSeasonName(activity, seasonType),
                    params.getValue("bundle_key_player_params_title", ""),
                    formatPageTitle(playerParams.videoParams.getResolveParams().mPageTitle, playerParams.videoParams.getResolveParams().mPageIndex));
        } else {
            // The non-episode text is filled with title, uploader and the avid as a string.
            content = activity.getString(AppResources.Strings.bili_share_dynamic_description,
                    params.getValue("bundle_key_player_params_title", ""),
                    params.getValue("bundle_key_player_params_author", ""),
                    "" + playerParams.videoParams.getResolveParams().mAvid);
        }

        String eventId = playerParams.isEpisode() ? "pgc_play" : "ugc_play";

        return new ShareExtraBuilder().setContentType(shareType)
                .setContentText(content)
                .setEditable(true)
                .images(new String[]{screenshotPath})
                .setFrom(eventId)
                .build();
    }

    /**
     * Supplies the share bundle per channel and turns success, failure and cancel into a dismissed
     * dialog and a notifyCallback result, plus a completion report and two click events on
     * success. As an inner class it reads the helper's current playerParams and shareContent at
     * call time.
     */
    public class ShareListener extends ShareCallbacks.ShareCallbackAdapter {

        private PgcShareRequester shareDelegate;
        /**
         * Gives PgcShareRequester toast hooks, getUserId's value as access key, and an
         * availability check that is false once the activity is null or finishing.
         */
        private PgcShareRequester.ShareCallback shareCallback = new PgcShareRequester.DefaultShareCallback() {
            @Override
            public void setLoading(boolean b) {
                if (b) {
                    PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.bili_share_sdk_share_success));
                }
            }

            @Override
            public void setError(boolean b) {
                if (b) {
                    PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.bili_share_sdk_share_success));
                }
            }

            @Override
            public String getAccessKey() {
                return getUserId(activity);
            }

            @Override
            public boolean isAvailable() {
                return activity != null && !activity.isFinishing();
            }
        };

        public PgcShareRequester getShareDelegate() {
            return shareDelegate;
        }

        /**
         * The requester is built in the constructor because it needs shareCallback, whose field
         * initializer runs before the constructor body.
         */
        public ShareListener() {
            shareDelegate = new PgcShareRequester(shareCallback);
        }

        @Override
        public Bundle getShareContent(String channelId) {
            // When the saved screenshot is gone, a toast is shown and null is returned, leaving
            // nothing to share.
            File screenShotFile = getScreenshotFile();
            if (screenShotFile == null || !screenShotFile.exists()) {
                PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.bili_share_sdk_image_lost));
                return null;
            }

            String shareUrl = "http://www.bilibili.com/video/av" + videoAid;
            // A configured share URL replaces the default av address; the key's default of ""
            // keeps the fallback.
            String shareTempUrl = getShareUrl();
            if (!TextUtils.isEmpty(shareTempUrl))
                shareUrl = shareTempUrl;

            // In-app channels get the extra bundle from buildShareBundle instead of the content
            // built below.
            if (TextUtils.equals("biliDynamic", channelId) || TextUtils.equals("biliIm", channelId)) {
                return buildShareBundle(screenShotFile.getAbsolutePath(), channelId);
            }

            String title = shareContent;
            String text = shareContent;
            ParamsBundle params = ParamsBundle.fromParams(playerParams);
            // Switching on a String throws NullPointerException for a null channelId, so a channel
            // must be passed here. Unlisted channels keep title and text equal to shareContent and
            // the URL unchanged.
            switch (channelId) {
                case "WEIXIN_MONMENT":
                    text = title;
                    break;
                case "SINA":
                    // For "SINA" the link goes into the text, tagged by appendWeiboSource, and the
                    // target URL is cleared, so the link appears only in the text.
                    if (playerParams.isEpisode()) {
                        text = activity.getString(AppResources.Strings.bili_player_share_video_weibo_content_fmt_pgc,
                                title, appendWeiboSource(shareUrl, true),
                                activity.getString(AppResources.Strings.bili_player_share_download_url));
                        shareUrl = "";
                    } else {
                        String weiboUrl = appendWeiboSource(shareUrl, false);
                        shareUrl = "";
                        String uploader = activity.getString(AppResources.Strings.commiter) + ": " + params.getValue("bundle_key_player_params_author", "");
                        text = activity.getString(AppResources.Strings.bili_player_share_video_weibo_content_fmt,
                                title, uploader, weiboUrl, "http://d.bilibili.com/download_app.html?bsource=share_weibo");
                    }
                    break;
                case "GENERIC":
                    // "GENERIC" appends the URL to the text after a space; "COPY" replaces the
                    // text with the URL alone.
                    text = text + " " + shareUrl;
                    break;
                case "COPY":
                    text = shareUrl;
                    break;
            }

            return new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(text)
                    .setTargetUrl(shareUrl)
                    .setImagePath(screenShotFile.getAbsolutePath())
                    .setContentType("type_image")
                    .build();
        }


        private String getShareUrl() {
            return (String) ParamsBundle.fromParams(playerParams).getValue("bundle_key_player_params_share_content_url", "");
        }

        @Override
        public void onSuccess(String channelId, ShareResult result) {
            // Completion is reported only when player params and the delegate exist, passing the
            // source spmid, the season id and the episode id as a string.
            if (playerParams != null && shareDelegate != null) {
                ResolveResourceParams resolveParams = playerParams.videoParams.getResolveParams();
                shareDelegate.reportComplete(channelId, resolveParams.mFromSpmid, resolveParams.mSeasonId, "" + resolveParams.mEpisodeId);
            }

            notifyCallback(channelId, true);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // The same share click, keyed by the mapped channel code, is posted to the player host
            // and sent through EventReporter3 under different event ids.
            playerHost.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screenshots_share_click", "click", getShareChannelCode(channelId), "");
            EventReporter3.create("000225", "bili_more", "vplayer_screenshots_share_click", "click", getShareChannelCode(channelId), "", "", "", "").send();
        }

        @Override
        public void onFailure(String channelId, ShareResult result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources.Strings.bili_share_sdk_share_failed));
            notifyCallback(channelId, false);
        }

        /**
         * Cancel is handled like failure, but without a toast.
         */
        @Override
        public void onCancel(String channelId, ShareResult result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            notifyCallback(channelId, false);
        }

        /**
         * Adds a source query parameter: "share_source=weibo" for episode content,
         * "bsource=weibo_pic" otherwise. An empty URL is returned as is, and a parse or build
         * error is logged and the original URL returned.
         */
        private String appendWeiboSource(String shareUrl, boolean isPgc) {
            String url = shareUrl;
            if (!TextUtils.isEmpty(shareUrl)) {
                try {
                    Uri uri = Uri.parse(shareUrl);
                    url = uri.buildUpon().appendQueryParameter(isPgc ? "share_source" : "bsource",
                            isPgc ? "weibo" : "weibo_pic").toString();
                } catch (Exception e) {
                    BLog.e("Illegal sharing url: " + shareUrl);
                    url = shareUrl;
                }
            }
            return url;
        }

    }
}
