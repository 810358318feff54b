/*
 * Binds a small web-style feed ad card with a title, cover, corner mark, and either a description
 * tag or a download pill with a progress bar. The constructor wires throttled clicks on the more
 * view, cover and download wrapper, and registers updateDownloadAlpha as the download text's
 * theme-change callback. bindItem resets the progress bar wherever no download is tracked, and
 * tags tintFrame with the bound info when a type 3 button starts one. onInfoLoaded then shows
 * progress only if adInfo matches that tag.
 */
package com.bilibili.ad.adview.feed.adwebs;

import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ResourceIds13;
import app.player.ThemePreferences;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdDownloadProgressBar;
import com.bilibili.ad.adview.widget.AdDownloadTextView;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.commercial.AdReporter;
import app.player.FeedItemValidator;

public class FeedAdWebSViewHolderV2 extends FeedAdSectionViewHolder {
    AdTintConstraintLayout tintFrame;
    // 广告内容展示区
    View contentLayout;

    // 右下角更多
    View moreView;

    // 标题
    TextView titleText;

    // 非下载广告的描述
    TextView tagText;

    // 封面
    AdFaceConstraintLayout cover;

    // 下载按钮
    ConstraintLayout downloadWrapper;
    AdDownloadTextView downloadTagText;
    ImageView downloadTagArrow;

    // 下载进度条
    AdDownloadProgressBar progressBar;

    // 角标
    private MarkLayout markLayout;
    private String buttonText;

    public static FeedAdWebSViewHolderV2 create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_feed_ad_web_small_v2, parent, false);
        return new FeedAdWebSViewHolderV2(view);
    }

    FeedAdWebSViewHolderV2(View itemView) {
        super(itemView);
        tintFrame = itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        contentLayout = itemView.findViewById(ResourceIds13.Id.content_layout);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        tagText = itemView.findViewById(ResourceIds13.Id.tag_text);
        titleText = itemView.findViewById(ResourceIds13.Id.title);
        cover = itemView.findViewById(ResourceIds13.Id.cover);
        markLayout = itemView.findViewById(ResourceIds13.Id.corner_hint);
        progressBar = itemView.findViewById(ResourceIds13.Id.progress_bar);

        moreView.setOnClickListener(new ThrottledClickListener2(this));
        cover.setOnClickListener(new ThrottledClickListener2(this));

        downloadWrapper = itemView.findViewById(ResourceIds13.Id.download_wrapper);
        downloadTagText = itemView.findViewById(ResourceIds13.Id.download_tag_text);
        downloadTagArrow = itemView.findViewById(ResourceIds13.Id.download_tag_arrow);
        downloadWrapper.setOnClickListener(new ThrottledClickListener2(this));
        downloadWrapper.setOnLongClickListener(this);

        // The style is applied once here, after which the wrapper's alpha follows the theme
        // through the callback registered on the next line.
        FeedItemValidator.applyDownloadTagStyle(downloadWrapper);
        downloadTagText.setOnThemeChange(this::updateDownloadAlpha);

        cover.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo info, final int position) {
        // Without info, extra or card, the else branch clears the title and tag and hides the mark
        // and download wrapper.
        if (info != null && info.extra != null && info.extra.card != null) {
            Card card = info.extra.card;
            titleText.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
            boolean showMore = false;
            if (isDownloadAd()) {
                showMore = true;
                downloadWrapper.setVisibility(View.VISIBLE);
                // This call must follow the VISIBLE call above, because updateDownloadAlpha does
                // nothing while the wrapper is not visible.
                updateDownloadAlpha();
                // INVISIBLE hides the description while keeping its space in the layout.
                tagText.setVisibility(View.INVISIBLE);
                buttonText = card.button.text;
                downloadTagText.setText(buttonText);
                // Only button type 3 requests a download, and the tag is set only when tryDownload
                // returns true. Any other download button resets the progress bar so no earlier
                // progress shows on a reused holder.
                if (card.button.type == 3) {
                    if (tryDownload(card.button.jumpUrl)) {
                        // 标记下载信息所属的条目
                        tintFrame.setTag(info);
                    }
                } else {
                    progressBar.reset();
                }
            } else {
                downloadWrapper.setVisibility(View.GONE);
                // Non-download ads show desc when it is non-empty and otherwise keep the tag
                // INVISIBLE. The progress bar is always reset on this path.
                if (!TextUtils.isEmpty(card.desc)) {
                    tagText.setText(card.desc);
                    tagText.setVisibility(View.VISIBLE);
                } else {
                    tagText.setVisibility(View.INVISIBLE);
                }
                progressBar.reset();
            }
            bindCardCover(card, cover);
            MarkBinder.bind(markLayout, card.marker);
            // showMore is true only on the download path above.
            adInfo.buttonShow = showMore;
            show(moreView);
        } else {
            titleText.setText("");
            tagText.setText("");
            markLayout.setVisibility(View.GONE);
            downloadWrapper.setVisibility(View.GONE);
            bindCardCover((Card) null, cover);
        }
    }

    @Override
    public void onClick(View view) {
        // The touch down/up positions and frame size are copied from tintFrame before either
        // branch, so every click path sees this touch.
        downX = tintFrame.getCurrentDownX();
        downY = tintFrame.getCurrentDownY();
        upX = tintFrame.getCurrentUpX();
        upY = tintFrame.getCurrentUpY();
        width = tintFrame.getCurrentWidth();
        height = tintFrame.getCurrentHeight();
        // The cover is matched by reference; the more view and download wrapper go to the
        // superclass.
        if (view == cover) {
            clickCover(getCard(), 0);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Runs only for the ad tagged in bindItem. It makes the progress bar visible and hands the
        // same info and button text to both the text and the bar.
        if (adInfo == tintFrame.getTag()) {
            progressBar.setVisibility(View.VISIBLE);
            downloadTagText.onDownloadStarted(info, buttonText);
            progressBar.onDownloadStarted(info, buttonText);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }

    /**
     * Sets alpha to 0.7 in the light theme and 1 otherwise, and leaves a hidden wrapper untouched.
     * Alpha is written only when it differs, so repeated theme callbacks do not reassign the same
     * value.
     */
    private void updateDownloadAlpha() {
        if (downloadWrapper.getVisibility() == View.VISIBLE) {
            if (ThemePreferences.isLightTheme(AdReporter.getContext())) {
                if (downloadWrapper.getAlpha() != 0.7f) {
                    downloadWrapper.setAlpha(0.7f);
                }
            } else {
                if (downloadWrapper.getAlpha() != 1f) {
                    downloadWrapper.setAlpha(1f);
                }
            }
        }
    }
}
