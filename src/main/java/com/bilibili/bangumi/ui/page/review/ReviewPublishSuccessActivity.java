/*
 * Shows a confirmation screen after a review is published: media cover, title, type, area and
 * episode, the user's avatar and name, the rating, the review text and a QR code for the media's
 * share link. onCreate reads the ReviewPublishInfo extra, creates the share helper and then calls
 * initViews, which fills the card from either the user's existing review or the just-published
 * one. Tapping share renders the card layout into a PNG on a background thread, caches its path in
 * shareImagePath and then starts sharing on the UI thread. The share helper calls back into
 * shareListener, which builds per-channel text and attaches the cached image. Toggling the
 * anonymous box changes the shown name and clears the cached image, so the next share renders the
 * card again.
 */
package com.bilibili.bangumi.ui.page.review;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.ErrorReporter2;
import app.player.QrCodeGenerator;
import app.R;
import app.player.ReviewStatsReporter;
import app.player.StatusBarUtils;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor;
import com.bilibili.bangumi.data.page.review.ReviewMediaBase;
import com.bilibili.bangumi.data.page.review.ReviewPublishInfo;
import com.bilibili.bangumi.data.page.review.UserReview;
import com.bilibili.bangumi.ui.common.monitor.page.BangumiMonitorActivity;
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.facebook.drawee.view.GenericDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class ReviewPublishSuccessActivity extends BangumiMonitorActivity {

    /**
     * Parcelable extra read in onCreate; initViews and the share callback read it later.
     */
    private ReviewPublishInfo publishInfo;

    /**
     * Source code read from the "FROM" extra; it is only passed to the page-show report.
     */
    private int fromSource;

    /**
     * Name line on the card; the anonymous box swaps its text, and that text becomes part of the
     * rendered share image.
     */
    private TextView infosText;
    /**
     * Path of the last rendered share PNG; null or empty means the card must be rendered again
     * before sharing.
     */
    private String shareImagePath;

    /**
     * shareLayout is the view drawn into the share bitmap; its height sets the bitmap height.
     */
    private ViewGroup shareContent, shareLayout;
    /**
     * Bottom edge of this QR block, plus margins, sets where the share image is cropped.
     */
    private View qrLayout;

    private ShareCallbacks shareHelper;
    /**
     * Set while a share image is being rendered, so repeated taps on share are ignored until the
     * render finishes.
     */
    private boolean isSharing = false;

    /**
     * True only when there is no userReview and the published review has reviewType 1; it picks
     * the area, episode and rating sources.
     */
    private boolean isPublishReview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bangumi_activity_review_publish_success);
        initToolbar();
        showBackButton();

        // Makes the action bar transparent, without elevation and with a close icon, so the card
        // background shows behind it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.bangumi_common_ic_close_white);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            actionBar.setElevation(0.0F);
        }

        // Clears the title so only the close button appears on the bar.
        setTitle("");

        publishInfo = (ReviewPublishInfo) getIntent().getExtras().getParcelable("REVIEW_PUBLISH_INFO");

        // check the pageload process
        if (publishInfo == null) {
            markPageloadFail(findViewById(android.R.id.content));
        } else {
            markPageLoadSuccess(findViewById(android.R.id.content));
        }

        fromSource = getIntent().getExtras().getInt("FROM");

        // The helper is created only once and routes every share through shareListener.
        if (shareHelper == null) {
            shareHelper = new ShareCallbacks(this, shareListener);
        }
        initViews();
    }

    /**
     * Looks up every card view, then fills them from publishInfo. The media block is skipped when
     * mediaInfo is null, while the avatar, name and review text are always set.
     */
    private void initViews() {
        StaticImageView backgroundView = BangumiHelper.findActivityView(this, R.id.background);
        ScalableImageView coverView = BangumiHelper.findActivityView(this, R.id.cover);
        TextView nameView = BangumiHelper.findActivityView(this, R.id.name);
        TextView typeView = BangumiHelper.findActivityView(this, R.id.type);
        View typeDivider = BangumiHelper.findActivityView(this, R.id.type_divider);
        TextView areaView = BangumiHelper.findActivityView(this, R.id.area);
        TextView episodeView = BangumiHelper.findActivityView(this, R.id.episode);
        StaticImageView avatarView = BangumiHelper.findActivityView(this, R.id.avatar);
        infosText = BangumiHelper.findActivityView(this, R.id.infos);
        ReviewRatingBar ratingBar = BangumiHelper.findActivityView(this, R.id.rating);
        TextView titleView = BangumiHelper.findActivityView(this, R.id.title);
        TextView descView = BangumiHelper.findActivityView(this, R.id.desc);
        ImageView qrCodeView = BangumiHelper.findActivityView(this, R.id.qrcode);
        qrLayout = BangumiHelper.findActivityView(this, R.id.qr_layout);
        LinearLayout qrLayoutView = BangumiHelper.findActivityView(this, R.id.qr_layout);
        shareContent = BangumiHelper.findActivityView(this, R.id.share_content);
        shareLayout = BangumiHelper.findActivityView(this, R.id.share_layout);

        CheckBox anonymousBox = BangumiHelper.findActivityView(this, R.id.anonymous);
        TextView shareButton = BangumiHelper.findActivityView(this, R.id.share);

        // A published review of type 1 with no existing user review counts as a fresh publish.
        if (publishInfo.userReview == null && publishInfo.publishReview.review != null
                && publishInfo.publishReview.review.reviewType == 1) {
            isPublishReview = true;
        }

        if (publishInfo.mediaInfo != null) {
            ReviewMediaBase mediaInfo = publishInfo.mediaInfo;
            if (!TextUtils.isEmpty(mediaInfo.coverUrl)) {
                ImageLoader.getInstance()
                        .displayImage(mediaInfo.coverUrl, coverView, ImageLoadMonitor.INSTANCE);
                BangumiHelper
                        .displayBackground(mediaInfo.coverUrl, backgroundView, 6, 15);
            } else {
                ImageLoader.getInstance()
                        .displayImageResource(R.drawable.bili_default_image_tv, coverView);
                BangumiHelper
                        .displayBackground(makeResUri(getPackageName(), R.drawable.ic_default_review_bg),
                                (GenericDraweeView) backgroundView, 6, 15);
            }
            nameView.setText(publishInfo.mediaInfo.title);
            // The divider is shown by default and hidden when either the type name or the area is
            // empty, so no stray separator remains.
            typeDivider.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mediaInfo.typeName)) {
                typeDivider.setVisibility(View.GONE);
                typeView.setVisibility(View.GONE);
            } else {
                typeView.setText(mediaInfo.typeName);
            }
            // A fresh publish reads its area from getMainArea and its episode from newEp; other
            // cases use getPrimaryArea and episodeIndex.
            if (isPublishReview) {
                if (TextUtils.isEmpty(mediaInfo.getMainArea())) {
                    typeDivider.setVisibility(View.GONE);
                    areaView.setVisibility(View.GONE);
                } else {
                    areaView.setText(mediaInfo.getMainArea());
                }
                if (mediaInfo.newEp != null) {
                    episodeView.setText(mediaInfo.newEp.indexDesc);
                } else {
                    episodeView.setVisibility(View.GONE);
                }
            } else {
                if (TextUtils.isEmpty(mediaInfo.getPrimaryArea())) {
                    typeDivider.setVisibility(View.GONE);
                    areaView.setVisibility(View.GONE);
                } else {
                    areaView.setText(mediaInfo.getPrimaryArea());
                }
                if (mediaInfo.episodeIndex != null) {
                    episodeView.setText(mediaInfo.episodeIndex.indexDesc);
                } else {
                    episodeView.setVisibility(View.GONE);
                }
            }

            // A missing param is reported as id 0.
            ReviewStatsReporter.reportPageShow(mediaInfo.param != null ? mediaInfo.param.id : 0, mediaInfo.mediaId, fromSource);

            String shareUrl = publishInfo.mediaInfo.shareUrl;
            // With no share URL the QR block is hidden entirely.
            if (TextUtils.isEmpty(shareUrl)) {
                qrLayoutView.setVisibility(View.GONE);
            } else {
                qrLayoutView.setVisibility(View.VISIBLE);
                // Converts 48dp to pixels for a square QR bitmap; at a density of 3.0 this gives
                // 144 by 144 pixels.
                int size = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                qrCodeView
                        .setImageBitmap(QrCodeGenerator.generateQrCode(shareUrl, size, size, Color.parseColor("#212121")));
            }

        }

        ImageLoader.getInstance()
                .displayImage(BangumiHelper.getUserAvatar(this), avatarView, ImageLoadMonitor.INSTANCE);
        infosText.setText(BangumiHelper.getUserName(this));
        // An existing user review takes priority and uses its voter rating. Otherwise the
        // published review supplies the text, and the score comes from publishReview itself.
        if (publishInfo.userReview != null) {
            UserReview userReview = publishInfo.userReview;
            if (userReview.voterRating != null) {
                ratingBar.setRating(userReview.voterRating.score);
            }
            if (TextUtils.isEmpty(userReview.reviewTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(userReview.reviewTitle);
            }

            if (TextUtils.isEmpty(userReview.reviewContent)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                // Review content is shown with all whitespace removed, so it reads as one unbroken
                // block.
                descView.setText(stripWhitespace(userReview.reviewContent));
            }
        } else if (publishInfo.publishReview.review != null) {
            UserReview review = publishInfo.publishReview.review;
            ratingBar.setRating(publishInfo.publishReview.score);

            if (TextUtils.isEmpty(review.reviewTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(review.reviewTitle);
            }

            if (TextUtils.isEmpty(review.reviewContent)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(stripWhitespace(review.reviewContent));
            }
        }

        anonymousBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the real user name is replaced by a fixed label; when unchecked,
                // the account name is restored.
                if (isChecked) {
                    infosText.setText("我");
                } else {
                    infosText.setText(BangumiHelper.getUserName(ReviewPublishSuccessActivity.this));
                }
                // The old image still shows the previous name, so it is discarded to force a new
                // render on the next share.
                shareImagePath = null;
                ReviewStatsReporter.reportAnonymousClick();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewStatsReporter.reportShareClick();
                shareAsImage();
            }
        });
    }

    /**
     * Removes every whitespace character, including spaces between words. For example, "a b\nc"
     * becomes "abc". A null input gives an empty string.
     */
    private String stripWhitespace(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Reuses the cached image when one exists; otherwise it renders the card first and shares once
     * rendering has finished.
     */
    private void shareAsImage() {
        if (isSharing) {
            return;
        }
        if (TextUtils.isEmpty(shareImagePath)) {
            final TintProgressDialog progressDialog = new TintProgressDialog(this);
            // Style 0 is the spinner style, shown while the image is being compressed.
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(getString(R.string.br_group_image_compress));
            progressDialog.show();

            // render the share card into a png in the background, then open sharing on the ui side
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    isSharing = true;
                    Bitmap bitmap = null, shareBitmap = null;
                    try {
                        // The bitmap is screen-wide and as tall as shareLayout, so shareLayout
                        // must already be laid out.
                        final int SHARE_IMG_WIDTH = getResources().getDisplayMetrics().widthPixels;
                        final int SHARE_IMG_HEIGHT = shareLayout.getHeight();
                        // A timestamped name gives every render its own file inside the shareImage
                        // folder of the external cache.
                        File image = new File(getExternalCacheDir() + "/shareImage", "review_share_img_" + System
                                .currentTimeMillis() + ".png");
                        ensureFileCreated(image);
                        FileOutputStream fos = new FileOutputStream(image);
                        // RGB_565 stores no alpha and uses half the memory of ARGB_8888.
                        bitmap = Bitmap.createBitmap(SHARE_IMG_WIDTH, SHARE_IMG_HEIGHT, Bitmap.Config.RGB_565);

                        Canvas canvas = new Canvas(bitmap);
                        shareLayout.draw(canvas);
                        // Crops below the QR block plus twice the card margin, but never taller
                        // than the layout. Example: a QR top of 900, a height of 150 and a margin
                        // of 24 give 1098; with a layout 1200 tall the image is 1098 tall.
                        shareBitmap = Bitmap.createBitmap(bitmap, 0, 0, SHARE_IMG_WIDTH, Math.min(
                                (int) qrLayout.getY() + qrLayout.getHeight() +
                                        getResources().getDimensionPixelOffset(R.dimen.review_share_card_margin) *
                                                2, SHARE_IMG_HEIGHT));
                        shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        IoUtils.closeQuietly(fos);
                        // The path is kept only if the file really exists on disk.
                        shareImagePath = image.exists() ? image.getAbsolutePath() : null;
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                        shareImagePath = null;
                    } finally {
                        // Both bitmaps are recycled whether or not rendering succeeded; the PNG on
                        // disk is the only lasting result.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        if (shareBitmap != null) {
                            shareBitmap.recycle();
                        }
                    }
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    progressDialog.dismiss();
                    isSharing = false;
                    shareHelper.share();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        } else {
            shareHelper.share();
        }
    }

    /**
     * Returns true only when the file is a regular file at the end. An existing directory at that
     * path gives false, and missing parents are created first.
     */
    private boolean ensureFileCreated(File file) throws IOException {
        if ((file == null)) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File p = file.getParentFile();
        if (!ensureDirectory(p)) {
            return false;
        }
        return file.createNewFile();
    }

    /**
     * Returns true if the path is already a directory or could be created along with its parents.
     * An existing regular file gives false.
     */
    private boolean ensureDirectory(File file) {
        if ((file == null)) {
            return false;
        }
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    private String makeResUri(String packageName, int resId) {
        return "res://" + packageName + "/" + resId;
    }

    private ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallbackAdapter() {
        @Override
        public Bundle getShareContent(String shareMedia) {
            if (publishInfo == null) {
                return null;
            }

            String title = getString(R.string.bangumi_review);
            // A missing mediaInfo gives an empty link.
            String link = publishInfo.mediaInfo == null ? "" : publishInfo.mediaInfo.shareUrl;
            String content = getString(R.string.bangumi_review);
            // The rating follows the same source as the card: publishReview.score for a fresh
            // publish, otherwise the user review's voter rating. It stays 0 when the chosen source
            // is absent.
            int rating = 0;
            if (isPublishReview) {
                if (publishInfo.publishReview != null) {
                    rating = publishInfo.publishReview.score;
                }
            } else {
                if (publishInfo.userReview != null && publishInfo.userReview.voterRating != null) {
                    rating = publishInfo.userReview.voterRating.score;
                }
            }

            // QZONE and SINA get formatted text with the media title and rating. COPY and GENERIC
            // get the bare link. The WeChat and QQ channels keep the default text and are only
            // recorded in stats.
            if (TextUtils.equals(shareMedia, "QZONE")) {
                content = getString(R.string.bangumi_review_publish_qzone_share, publishInfo.mediaInfo.title, rating);
                ReviewStatsReporter.reportShareQzone();
            } else if (TextUtils.equals(shareMedia, "SINA")) {
                content = getString(R.string.bangumi_review_publish_sina_share, publishInfo.mediaInfo.title, rating);
                ReviewStatsReporter.reportShareSina();
            } else if (TextUtils.equals(shareMedia, "COPY") || TextUtils.equals(shareMedia, "GENERIC")) {
                content = link;
            } else if (TextUtils.equals(shareMedia, "WEIXIN_MONMENT")) {
                ReviewStatsReporter.reportShareWeixinMoment();
            } else if (TextUtils.equals(shareMedia, "WEIXIN")) {
                ReviewStatsReporter.reportShareWeixin();
            } else if (TextUtils.equals(shareMedia, "QQ")) {
                ReviewStatsReporter.reportShareQq();
            }
            // Every channel gets the image content type and the cached image path, which may be
            // null if rendering failed.
            return new ShareContentBuilder().setTitle(title).setContent(content).setTargetUrl(link).setImagePath(shareImagePath)
                    .setContentType("type_image").build();
        }

        @Override
        public void onSuccess(String channel, ShareResult result) {
            super.onSuccess(channel, result);
            // The application context is used, so the toast can still show if the activity is
            // gone.
            ToastHelper.showLong(getApplicationContext(), R.string.bangumi_review_share_success);
        }

        @Override
        public void onFailure(String channel, ShareResult result) {
            super.onFailure(channel, result);
            ToastHelper.showLong(getApplicationContext(), R.string.bangumi_review_share_fail);
        }
    };

    @Override
    protected void tintSystemBar() {
        StatusBarUtils.apply(this);
        StatusBarUtils.applyTo(this, getToolbar());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back click is reported after the default back handling.
        ReviewStatsReporter.reportBackClick();
    }

    @NotNull
    @Override
    public String getPageName() {
        // The page is identified to monitoring by its fully qualified class name.
        return getClass().getName();
    }
}
