/*
 * Builds and binds a video feed ad card that has a cover with overlay texts and a toggle, a title
 * with a marker, and either a download button or a text tag. It has no advertiser avatar or name.
 * create inflates the older layout, the constructor finds the views and wires their listeners,
 * bindItem fills them from the card and the inherited feedItem, and onInfoLoaded forwards download
 * status to the button when the frame's tag still matches the bound ad.
 */
package com.bilibili.ad.adview.feed.adav;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.IdGenerator;
import app.player.ResourceIds13.Id;
import app.player.ResourceIds13.Layout2;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.widget.AdDownloadActionButton;

public class FeedAdVideoOldViewHolder extends FeedAdSectionViewHolder {

    AdTintConstraintLayout adTintFrame;
    ViewGroup contentLayout;
    AdFaceConstraintLayout coverImage;
    TextView coverInfo1;
    TextView coverInfo2;
    TextView coverInfo3;
    ImageView coverToggle;
    TextView descTitle;
    TextView tagText;
    TextView descTag;
    AdDownloadActionButton downloadLabel;
    View moreButton;
    FrameLayout listPlayerContainer;
    /**
     * Receives the card's marker through MarkBinder, and only when the title is non-empty.
     */
    private MarkLayout adLabel;

    /**
     * Label stored by bindButton and passed to downloadLabel.updateStatus; it is "" for ads that
     * are not downloads.
     */
    private String buttonText;
    /**
     * Set once in the constructor and applied to the toggle on every bind.
     */
    private boolean showCoverToggle = false;

    FeedAdVideoOldViewHolder(View view, boolean showCoverToggle) {
        super(view);
        this.showCoverToggle = showCoverToggle;
        adTintFrame = view.findViewById(Id.ad_tint_frame);
        contentLayout = view.findViewById(Id.content_layout);
        coverImage = view.findViewById(Id.cover_image);
        coverInfo1 = view.findViewById(Id.cover_info1);
        coverInfo2 = view.findViewById(Id.cover_info2);
        coverInfo3 = view.findViewById(Id.cover_info3);
        coverToggle = view.findViewById(Id.cover_toggle);
        descTitle = view.findViewById(Id.desc_title);
        tagText = view.findViewById(Id.tag_text);
        descTag = view.findViewById(Id.desc_tag);
        downloadLabel = view.findViewById(Id.download_label);
        moreButton = view.findViewById(Id.more);
        // Looked up by tag because bindItem assigns the container a new generated id on each bind.
        listPlayerContainer = view.findViewWithTag("list_player_container");
        adLabel = view.findViewById(Id.ad_label);
        getFirstCoverUrl();
    }

    @Override
    public View getView() {
        return moreButton;
    }

    public static FeedAdVideoOldViewHolder create(boolean showCoverToggle, ViewGroup parent) {
        return new FeedAdVideoOldViewHolder(LayoutInflater.from(parent.getContext()).inflate(Layout2.bili_ad_feed_ad_video_old, parent, false), showCoverToggle);
    }

    /**
     * Each tappable view gets its own throttled wrapper around this holder. Only the download
     * button and the cover also take long clicks.
     */
    private void getFirstCoverUrl() {
        downloadLabel.setOnClickListener(new ThrottledClickListener2(this));
        descTag.setOnClickListener(new ThrottledClickListener2(this));
        coverImage.setOnClickListener(new ThrottledClickListener2(this));
        coverToggle.setOnClickListener(new ThrottledClickListener2(this));
        moreButton.setOnClickListener(new ThrottledClickListener2(this));

        downloadLabel.setOnLongClickListener(this);
        coverImage.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Touch positions and frame size are copied into the inherited fields before the null
        // check, so a tap with no card bound still refreshes them.
        upX = adTintFrame.getCurrentDownX();
        upY = adTintFrame.getCurrentDownY();
        width = adTintFrame.getCurrentUpX();
        height = adTintFrame.getCurrentUpY();
        downX = adTintFrame.getCurrentWidth();
        downY = adTintFrame.getCurrentHeight();
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) {
            return;
        }
        // The toggle and tag only report events through adCallback, and a cover tap calls
        // clickCover with 0. The download button and "more" fall through to the base class.
        if (v == coverToggle) {
            AdEventReporter.reportToggleClick(adCallback);
        } else if (v == descTag) {
            AdEventReporter.reportTagClick(adCallback);
        } else if (v == coverImage) {
            clickCover(getCard(), 0);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void bindItem(FeedAdInfo adInfo, int position) {
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) {
            return;
        }
        Card card = adInfo.extra.card;

        // A fresh id on every bind keeps this card's player container id distinct from those of
        // other bound cards.
        listPlayerContainer.setId(IdGenerator.nextId());
        bindCardCover(card, coverImage);
        bindCoverText(feedItem);
        bindTitle(card);
        // This passes the bind parameter, while bindButton writes the result into the holder's
        // adInfo field.
        bindButton(adInfo);
        show(moreButton);
    }

    private void bindTitle(Card card) {
        // An empty title hides the title view and also leaves adLabel unbound for this item.
        if (!TextUtils.isEmpty(card.title)) {
            descTitle.setText(card.title);
            descTitle.setVisibility(View.VISIBLE);
            MarkBinder.bind(adLabel, card.marker);
        } else {
            descTitle.setVisibility(View.GONE);
        }
    }

    private void bindCoverText(FeedItem item) {
        // With no feed item the cover texts stay as the last bind left them. The toggle visibility
        // is still set.
        if (item != null) {
            setTextOrHide(coverInfo1, item.coverLeftText1);
            setTextOrHide(coverInfo2, item.coverLeftText2);
            setTextOrHide(coverInfo3, item.coverLeftText3);
        }
        if (showCoverToggle) {
            coverToggle.setVisibility(View.VISIBLE);
        } else {
            coverToggle.setVisibility(View.GONE);
        }
    }

    private void bindButton(FeedAdInfo adInfo) {
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card ==null) {
            return;
        }
        // A download ad always ends with buttonShow true. A successful type 3 tryDownload
        // additionally tags the frame, which enables onInfoLoaded.
        boolean buttonShow = false;
        Card card = adInfo.extra.card;
        if (isDownloadAd()) {
            descTag.setVisibility(View.GONE);
            downloadLabel.setVisibility(View.VISIBLE);
            buttonShow = true;
            buttonText = card.button.text;
            downloadLabel.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            if (card.button.type == 3) {
                if (tryDownload(card.button.jumpUrl)) {
                    adTintFrame.setTag(adInfo);
                    buttonShow = true;
                }
            }
        } else {
            downloadLabel.setVisibility(View.GONE);
            buttonText = "";
            // The tag is shown only for a non-empty descButton text, and buttonShow stays false
            // even when it is visible.
            if (hasDescButton()) {
                descTag.setVisibility(View.VISIBLE);
                descTag.setText(feedItem.descButton != null ? feedItem.descButton.text : "");
                buttonShow = false;
            } else {
                descTag.setVisibility(View.GONE);
            }
        }
        // Written on every bind that passes the null check, so the flag never keeps a previous
        // ad's value.
        this.adInfo.buttonShow = buttonShow;
    }

    private boolean hasDescButton() {
        return feedItem != null && feedItem.descButton != null && !TextUtils.isEmpty(feedItem.descButton.text);
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Download info reaches the button only while the frame's tag is the same FeedAdInfo
        // object as the one currently bound.
        if (adInfo == adTintFrame.getTag()) {
            downloadLabel.updateStatus(info, buttonText, 1);
        }
    }
}
