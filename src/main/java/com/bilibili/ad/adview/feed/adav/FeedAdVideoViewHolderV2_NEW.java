/*
 * Fills a reusable feed row for a video-style advertisement. The row has a title, a description
 * line, two left cover texts, a right cover text, an ad marker, and for download ads a download
 * button and progress bar. bindItem resets reused state, then takes the download branch or the
 * description branch before binding the cover, texts and marker. onInfoLoaded applies download
 * progress only while the frame's tag is the same object as the inherited adInfo, and it shows or
 * hides the cover texts by status. Taps reach onClick through ThrottledClickListener2 wrappers,
 * and onClick first copies the frame's last touch coordinates and size.
 */
package com.bilibili.ad.adview.feed.adav;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.player.BundleParams;
import app.player.FeedItemValidator;
import app.player.DimensionUtils3;
import app.player.ResourceIds13;
import app.player.ThemePreferences;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdDownloadProgressBar;
import com.bilibili.ad.adview.widget.AdDownloadTextView;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.adview.widget.ImageCallback;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.magicasakura.widgets.TintTextView;

public final class FeedAdVideoViewHolderV2_NEW extends FeedAdSectionViewHolder {

    private AdTintConstraintLayout adTintFrame;
    private TextView titleView;
    private AdFaceConstraintLayout coverView;
    private TintTextView durationText;
    private TintTextView viewsText;
    private TintTextView danmakusText;
    private TintTextView tagText;
    private MarkLayout adTagLayout;
    private View moreView;
    private AdDownloadProgressBar progressBar;
    private ConstraintLayout downloadWrapper;
    private AdDownloadTextView downloadTagText;

    /**
     * Download button label from the latest download-ad bind; onInfoLoaded reuses it, and other
     * branches leave it unchanged.
     */
    private String buttonText;

    /**
     * attachToRoot is false, so the list that owns parent does the attaching; the constructor is
     * private, so rows come only from here.
     */
    public static FeedAdVideoViewHolderV2_NEW create(ViewGroup parent) {
        return new FeedAdVideoViewHolderV2_NEW(LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.layout.bili_ad_feed_ad_video_v2_new, parent, false));
    }

    /**
     * A wrong widget type in the layout throws ClassCastException, and a missing id makes the
     * listener calls throw NullPointerException.
     */
    private FeedAdVideoViewHolderV2_NEW(View itemView) {
        super(itemView);

        adTintFrame = (AdTintConstraintLayout) itemView.findViewById(ResourceIds13.id.ad_tint_frame);
        titleView = (TextView) itemView.findViewById(ResourceIds13.id.title);
        coverView = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.id.cover);
        durationText = (TintTextView) itemView.findViewById(ResourceIds13.id.duration);
        viewsText = (TintTextView) itemView.findViewById(ResourceIds13.id.views);
        danmakusText = (TintTextView) itemView.findViewById(ResourceIds13.id.danmakus);
        tagText = (TintTextView) itemView.findViewById(ResourceIds13.id.tag_text);
        adTagLayout = (MarkLayout) itemView.findViewById(ResourceIds13.id.ad_tag);
        moreView = itemView.findViewById(ResourceIds13.id.more);
        progressBar = (AdDownloadProgressBar) itemView.findViewById(ResourceIds13.id.progress_bar);

        // Cover, more view and download wrapper each get their own ThrottledClickListener2 around
        // this holder, so taps on them reach onClick.
        coverView.setOnClickListener(new ThrottledClickListener2(this));
        moreView.setOnClickListener(new ThrottledClickListener2(this));

        downloadWrapper = (ConstraintLayout) itemView.findViewById(ResourceIds13.id.download_wrapper);
        downloadTagText = (AdDownloadTextView) itemView.findViewById(ResourceIds13.id.download_tag_text);
        downloadWrapper.setOnClickListener(new ThrottledClickListener2(this));
        downloadWrapper.setOnLongClickListener(this);
        coverView.setOnLongClickListener(this);
        FeedItemValidator.applyDownloadTagStyle(downloadWrapper);

        // The light or dark theme decides the wrapper alpha, so the download text's theme-change
        // callback recomputes it outside bindItem too.
        downloadTagText.setOnThemeChange(() -> updateDownloadAlpha());
    }

    @Override
    public void onClick(View v) {
        // remember the last touch position and size of the frame
        downX = adTintFrame.getCurrentDownX();
        downY = adTintFrame.getCurrentDownY();
        upX = adTintFrame.getCurrentUpX();
        upY = adTintFrame.getCurrentUpY();
        width = adTintFrame.getCurrentWidth();
        height = adTintFrame.getCurrentHeight();

        // clickCover gets the card and 0; tag clicks are reported through adCallback; moreView,
        // downloadWrapper and other views go to the superclass.
        if (v == coverView) {
            clickCover(getCard(), 0);
        } else if (v == tagText) {
            AdEventReporter.reportTagClick(adCallback);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void bindItem(FeedAdInfo item, int position) {
        // A missing card blanks the marker, texts, download button and cover, and returns before
        // the cover texts, moreView or adInfo are touched.
        if (item == null || item.extra == null || item.extra.card == null) {
            adTagLayout.setVisibility(View.GONE);
            titleView.setText("");
            tagText.setText("");

            downloadWrapper.setVisibility(View.GONE);

            bindCardCover((Card) null, (ImageCallback) coverView);

            return;
        }

        Card card = item.extra.card;


        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);

        boolean buttonShow;

        // Any earlier tag listener is removed; only the desc-button branch sets one again.
        tagText.setOnClickListener(null);
        tagText.setClickable(false);

        if (isDownloadAd()) {
            buttonShow = true;
            downloadWrapper.setVisibility(View.VISIBLE);
            updateDownloadAlpha();
            // GONE frees the tag line's space for the download button.
            tagText.setVisibility(View.GONE);
            buttonText = card.button.text;
            downloadTagText.setText(buttonText);
            // Button type 3 calls tryDownload with card.button.jumpUrl, which must be non-null
            // along with card.button. Only when it returns true is the item stored as the tag
            // onInfoLoaded checks; other types reset the bar.
            if (card.button.type == 3) {
                boolean handled = tryDownload(card.button.jumpUrl);
                if (handled) {
                    adTintFrame.setTag(item);
                }
            } else {
                progressBar.reset();
            }
        } else {
            buttonShow = false;
            downloadWrapper.setVisibility(View.GONE);
            // Order of preference: card.desc as plain text, then a clickable desc button, then the
            // line removed with GONE.
            if (!TextUtils.isEmpty(card.desc)) {
                tagText.setText(card.desc);
                tagText.setVisibility(View.VISIBLE);
            } else if (hasDescButton()) {
                tagText.setVisibility(View.VISIBLE);
                tagText.setOnClickListener(new ThrottledClickListener2(this));
                tagText.setText(feedItem.descButton != null ? feedItem.descButton.text : "");

            } else {
                tagText.setVisibility(View.GONE);
            }

            progressBar.reset();
        }

        bindCardCover(card, coverView);

        bindCoverTexts();

        MarkBinder.bind(adTagLayout, card.marker);

        // adInfo.buttonShow is true only on the download branch; moreView is then passed to show.
        adInfo.buttonShow = buttonShow;
        show(moreView);

    }

    /**
     * Needs feedItem, descButton and non-empty text all present.
     */
    private boolean hasDescButton() {
        return feedItem != null && feedItem.descButton != null && !TextUtils.isEmpty(feedItem.descButton.text);
    }

    /**
     * A null feedItem returns at once, leaving the cover texts from the previous bind.
     */
    private void bindCoverTexts() {
        if (feedItem == null) {
            return;
        }

        viewsText.setVisibility(View.VISIBLE);
        viewsText.setText(BundleParams.emptyIfNull(feedItem.coverLeftText1));

        danmakusText.setVisibility(View.VISIBLE);
        danmakusText.setText(feedItem.coverLeftText2);

        bindCoverRightText();
    }

    /**
     * Reads feedItem directly, so it must be non-null. Non-empty text is shown and measured once
     * at the next pre-draw; empty text leaves the duration INVISIBLE.
     */
    private void bindCoverRightText() {
        if (!TextUtils.isEmpty(feedItem.coverRightText)) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(feedItem.coverRightText);
            durationText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Unregistering first limits the check to a single draw.
                    durationText.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (isCoverTextOverlapping()) {
                        // Returning false skips this frame so the next one is drawn without the
                        // duration.
                        durationText.setVisibility(View.GONE);
                        return false;
                    }
                    return true;
                }
            });
        } else {
            durationText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Example: with a 300 px cover, 90 and 80 px left texts, and dpToPx(16) yielding 32, the room
     * is 98 px, so a 100 px duration overlaps.
     */
    private boolean isCoverTextOverlapping() {
        int margin = DimensionUtils3.dpToPx(16.0F);
        return coverView.getWidth()
                - (viewsText.getWidth() + danmakusText.getWidth())
                - margin < durationText.getWidth();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // The same-object test guards the update. When it passes, the progress bar becomes visible
        // and receives the info with buttonText, even if info is null.
        if (this.adInfo == this.adTintFrame.getTag()) {
            progressBar.setVisibility(View.VISIBLE);
            downloadTagText.onDownloadStarted(info, buttonText);
            progressBar.onDownloadStarted(info, buttonText);
            if (info != null) {
                // show or hide the cover meta texts depending on the download status
                switch (info.status) {
                    case 1:
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                        showMetaViews();
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 12:
                        hideMetaViews();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns moreView rather than the whole row.
     */
    @Override
    public View getView() {
        return moreView;
    }

    /**
     * The duration is rebound through bindCoverRightText, which reruns the overlap check, instead
     * of being simply made visible.
     */
    private void showMetaViews() {
        if (viewsText.getVisibility() != View.VISIBLE) {
            viewsText.setVisibility(View.VISIBLE);
        }
        if (danmakusText.getVisibility() != View.VISIBLE) {
            danmakusText.setVisibility(View.VISIBLE);
        }
        if (durationText.getVisibility() != View.VISIBLE) {
            bindCoverRightText();
        }
    }

    /**
     * Only views that are VISIBLE become INVISIBLE, keeping their space; a duration already GONE
     * is not touched.
     */
    private void hideMetaViews() {
        if (viewsText.getVisibility() == View.VISIBLE) {
            viewsText.setVisibility(View.INVISIBLE);
        }
        if (danmakusText.getVisibility() == View.VISIBLE) {
            danmakusText.setVisibility(View.INVISIBLE);
        }
        if (durationText.getVisibility() == View.VISIBLE) {
            durationText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing happens while the wrapper is hidden. Otherwise the light theme gives 0.7 alpha and
     * other themes give 1, written only on change.
     */
    private void updateDownloadAlpha() {
        if (this.downloadWrapper.getVisibility() == View.VISIBLE) {
            Context context = AdReporter.getContext();
            if (ThemePreferences.isLightTheme(context)) {
                if (this.downloadWrapper.getAlpha() != 0.7f) {
                    this.downloadWrapper.setAlpha(0.7f);
                }
            } else {
                if (this.downloadWrapper.getAlpha() != 1f) {
                    this.downloadWrapper.setAlpha(1f);
                }
            }
        }
    }

}
