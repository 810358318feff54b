/*
 * Binds a feed advertisement with a video-style cover to a reusable list row: the title, a
 * description line, left and right cover texts, an ad marker, and, for download ads, a download
 * button with a progress bar. bindItem picks the download branch or the description branch, then
 * fills the cover, cover texts and marker. onInfoLoaded later receives download progress and
 * applies it only while the frame's tag is the same object as the inherited adInfo. Taps on the
 * cover, more view, download wrapper and sometimes the tag line pass through
 * ThrottledClickListener2 into onClick. The right cover text is checked for room just before
 * drawing and dropped if it would collide with the left texts.
 */
package com.bilibili.ad.adview.feed.adav;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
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

public class FeedAdVideoViewHolderV2 extends FeedAdSectionViewHolder {

    /**
     * Inflates with attachToRoot false, so the list that owns parent attaches the row itself; the
     * constructor then looks up every child view.
     */
    public static FeedAdVideoViewHolderV2 create(ViewGroup parent) {
        return new FeedAdVideoViewHolderV2(LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.layout.bili_ad_feed_ad_video_v2, parent, false));
    }

    AdTintConstraintLayout adTintFrame;
    View contentLayout;
    TextView titleView;
    AdFaceConstraintLayout coverView;
    TintTextView durationText;
    TintTextView viewsText;
    TintTextView danmakusText;
    TintTextView tagText;
    private MarkLayout adTagLayout;
    View moreView;
    AdDownloadProgressBar progressBar;
    ConstraintLayout downloadWrapper;
    AdDownloadTextView downloadTagText;
    ImageView downloadTagArrow;

    /**
     * Label of the download button from the last download-ad bind, passed again by onInfoLoaded;
     * other branches never clear it, so it can hold an earlier item's label.
     */
    private String buttonText;

    /**
     * Each lookup is cast to the widget type the layout must provide; a wrong type throws
     * ClassCastException, and a missing id makes the listener calls below throw
     * NullPointerException.
     */
    FeedAdVideoViewHolderV2(View itemView) {
        super(itemView);

        adTintFrame = (AdTintConstraintLayout) itemView.findViewById(ResourceIds13.id.ad_tint_frame);
        contentLayout = itemView.findViewById(ResourceIds13.id.content_layout);
        titleView = (TextView) itemView.findViewById(ResourceIds13.id.title);
        coverView = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.id.cover);
        durationText = (TintTextView) itemView.findViewById(ResourceIds13.id.duration);
        viewsText = (TintTextView) itemView.findViewById(ResourceIds13.id.views);
        danmakusText = (TintTextView) itemView.findViewById(ResourceIds13.id.danmakus);
        tagText = (TintTextView) itemView.findViewById(ResourceIds13.id.tag_text);
        adTagLayout = (MarkLayout) itemView.findViewById(ResourceIds13.id.ad_tag);
        moreView = itemView.findViewById(ResourceIds13.id.more);
        progressBar = (AdDownloadProgressBar) itemView.findViewById(ResourceIds13.id.progress_bar);

        // Cover, more view and download wrapper each get their own ThrottledClickListener2 built
        // around this holder, which is how taps reach onClick.
        coverView.setOnClickListener(new ThrottledClickListener2(this));
        moreView.setOnClickListener(new ThrottledClickListener2(this));

        downloadWrapper = (ConstraintLayout) itemView.findViewById(ResourceIds13.id.download_wrapper);
        downloadTagText = (AdDownloadTextView) itemView.findViewById(ResourceIds13.id.download_tag_text);
        downloadTagArrow = (ImageView) itemView.findViewById(ResourceIds13.id.download_tag_arrow);
        downloadWrapper.setOnClickListener(new ThrottledClickListener2(this));
        downloadWrapper.setOnLongClickListener(this);
        coverView.setOnLongClickListener(this);
        FeedItemValidator.applyDownloadTagStyle(downloadWrapper);

        // The wrapper alpha depends on the light or dark theme, so it is recomputed from the
        // download text's theme-change callback as well as during bindItem.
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

        // The cover goes to clickCover with 0 as its second argument, the tag line reports a tag
        // click, and everything else, such as moreView and downloadWrapper, falls to the
        // superclass.
        if (v == coverView) {
            clickCover(getCard(), 0);
        } else if (v == tagText) {
            AdEventReporter.reportTagClick(adCallback);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Rows are reused, so each branch resets what an earlier item may have left: the tag listener,
     * the wrapper visibility and the progress bar.
     */
    @Override
    protected void bindItem(FeedAdInfo item, int position) {
        // With no card the row is blanked and the cover is bound with null; cover texts, moreView
        // and adInfo.buttonShow keep their earlier state.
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

        // Drops any listener from an earlier bind; only the desc-button branch adds one back, so
        // tag clicks reach onClick only in that case.
        tagText.setOnClickListener(null);
        tagText.setClickable(false);

        if (isDownloadAd()) {
            buttonShow = true;
            downloadWrapper.setVisibility(View.VISIBLE);
            updateDownloadAlpha();
            // INVISIBLE rather than GONE keeps the tag line's space in the layout while the
            // download button shows.
            tagText.setVisibility(View.INVISIBLE);
            // card.button is read without a null check, so a download ad must carry a button.
            buttonText = card.button.text;
            downloadTagText.setText(buttonText);
            // For button type 3, tryDownload is called with the jump URL; if it returns true, the
            // item becomes the frame's tag that onInfoLoaded compares against.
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
            // A non-empty card.desc wins as plain text; otherwise a desc button with text is shown
            // and made clickable; otherwise the line is hidden but keeps its space.
            if (!TextUtils.isEmpty(card.desc)) {
                tagText.setText(card.desc);
                tagText.setVisibility(View.VISIBLE);
            } else if (hasDescButton()) {
                tagText.setVisibility(View.VISIBLE);
                tagText.setOnClickListener(new ThrottledClickListener2(this));
                tagText.setText(feedItem.descButton != null ? feedItem.descButton.text : "");

            } else {
                tagText.setVisibility(View.INVISIBLE);
            }

            progressBar.reset();
        }

        bindCardCover(card, coverView);

        bindCoverTexts();

        MarkBinder.bind(adTagLayout, card.marker);

        // Records on the inherited adInfo whether the download button is shown, then passes
        // moreView to show.
        adInfo.buttonShow = buttonShow;
        show(moreView);

    }

    /**
     * True only when feedItem, its descButton and a non-empty button text all exist.
     */
    private boolean hasDescButton() {
        return feedItem != null && feedItem.descButton != null && !TextUtils.isEmpty(feedItem.descButton.text);
    }

    /**
     * A null feedItem leaves all cover texts as an earlier bind set them.
     */
    private void bindCoverTexts() {
        if (feedItem == null) {
            return;
        }

        viewsText.setVisibility(View.VISIBLE);
        viewsText.setText(BundleParams.emptyIfNull(feedItem.coverLeftText1));

        // The danmaku icon sits on the left, tinted with the light colour in compact mode and the
        // video-meta colour otherwise, padded by 4 dp converted with the item's context.
        int color;
        if (compact) {
            color = ResourceIds13.color.ad_index_card_text_light;
        } else {
            color = ResourceIds13.color.ad_index_card_text_video_meta;
        }
        danmakusText.setCompoundDrawablesWithIntrinsicBounds(ResourceIds13.drawable.ic_info_danmakus, 0, 0, 0);
        danmakusText.setCompoundDrawableTintsById(color, 0, 0, 0);

        danmakusText.setCompoundDrawablePadding(DimensionUtils3.dpToPxWithContext(itemView.getContext(), 4.0F));
        danmakusText.setVisibility(View.VISIBLE);
        danmakusText.setText(feedItem.coverLeftText2);

        bindCoverRightText();
    }

    /**
     * Reads feedItem without a null check, so callers must have one bound. Empty text makes the
     * duration INVISIBLE; otherwise it is shown and checked once, at the next pre-draw when widths
     * are measured.
     */
    private void bindCoverRightText() {
        if (!TextUtils.isEmpty(feedItem.coverRightText)) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(feedItem.coverRightText);
            durationText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first, so the check runs for one draw only, not on every frame.
                    durationText.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (isCoverTextOverlapping()) {
                        // Returning false cancels this frame's drawing, so the row is drawn again
                        // without the duration.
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
     * Example: if dpToPx(16) yields 32, a 300 px cover with 90 and 80 px left texts leaves 300 -
     * 170 - 32 = 98, so a 100 px duration counts as overlapping.
     */
    private boolean isCoverTextOverlapping() {
        int margin = DimensionUtils3.dpToPx(16.0F);
        return coverView.getWidth()
                - (viewsText.getWidth() + danmakusText.getWidth())
                - margin < durationText.getWidth();
    }

    /**
     * The tag check is a reference comparison. When it passes, the bar is made visible and both
     * views get the info and saved label even if info is null.
     */
    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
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

    @Override
    public View getView() {
        return moreView;
    }

    /**
     * The duration is rebound instead of just shown, so its text and the overlap check run again;
     * a duration left GONE by that check gets rebound here too.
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
     * INVISIBLE keeps the texts' space. Only views that are currently VISIBLE are changed, so a
     * GONE duration stays GONE.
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
     * Acts only while the wrapper is visible. The alpha is 0.7 in light theme and 1 otherwise,
     * judged from AdReporter's context, and is written only when it differs.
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
