/*
 * Builds and binds one feed ad card that shows a video cover, its overlay texts, an advertiser
 * avatar and name, a title with a marker label, and either a download button or a text tag. create
 * inflates the layout and the constructor looks up the child views and wires their click listeners
 * to this holder. bindItem fills every view from the bound FeedAdInfo's card and the inherited
 * feedItem, and records in adInfo.buttonShow whether an action button is shown. onClick routes
 * taps by view identity, and onInfoLoaded pushes download progress into the download button.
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
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

public class FeedAdVideoNewViewHolder extends FeedAdSectionViewHolder {

    AdTintConstraintLayout adTintFrame;
    ViewGroup contentLayout;
    AdFaceConstraintLayout coverImage;
    TextView coverInfo1;
    TextView coverInfo2;
    TextView coverInfo3;
    ImageView coverToggle;
    StaticImageView descAvatar;
    TextView descTitle;
    TextView descSubtitle;
    TextView descTag;
    AdDownloadActionButton downloadLabel;
    View moreButton;
    FrameLayout listPlayerContainer;
    /**
     * Receives the card's marker through MarkBinder, and only when the card has a non-empty title.
     */
    private MarkLayout adLabel;

    /**
     * Button text remembered by bindButton so that later download status updates can show the same
     * label; it is set to "" for ads that are not downloads.
     */
    private String buttonText;
    /**
     * Fixed at construction and applied on every bind, so one holder instance always shows or
     * always hides the cover toggle.
     */
    private boolean showCoverToggle = false;

    FeedAdVideoNewViewHolder(View view, boolean showCoverToggle) {
        super(view);
        this.showCoverToggle = showCoverToggle;
        adTintFrame = view.findViewById(Id.ad_tint_frame);
        contentLayout = view.findViewById(Id.content_layout);
        coverImage = view.findViewById(Id.cover_image);
        coverInfo1 = view.findViewById(Id.cover_info1);
        coverInfo2 = view.findViewById(Id.cover_info2);
        coverInfo3 = view.findViewById(Id.cover_info3);
        coverToggle = view.findViewById(Id.cover_toggle);
        descAvatar = view.findViewById(Id.desc_avatar);
        descTitle = view.findViewById(Id.desc_title);
        descSubtitle = view.findViewById(Id.desc_subtitle);
        descTag = view.findViewById(Id.desc_tag);
        downloadLabel = view.findViewById(Id.download_label);
        moreButton = view.findViewById(Id.more);
        // The player container is found by tag, not by id, because bindItem overwrites its id on
        // every bind.
        listPlayerContainer = view.findViewWithTag("list_player_container");
        adLabel = view.findViewById(Id.ad_label);
        // Only registers the click and long-click listeners; it must run after the lookups above
        // because it uses those fields.
        getFirstCoverUrl();
    }

    @Override
    public View getView() {
        // The "more" button is the view handed back to the shared base-class code.
        return moreButton;
    }

    public static FeedAdVideoNewViewHolder create(boolean showCoverToggle, ViewGroup parent) {
        return new FeedAdVideoNewViewHolder(LayoutInflater.from(parent.getContext()).inflate(Layout2.bili_ad_feed_ad_video_new, parent, false), showCoverToggle);
    }

    /**
     * Each clickable view gets its own ThrottledClickListener2 that wraps this holder, so onClick
     * receives the tapped view and can branch on it.
     */
    private void getFirstCoverUrl() {
        downloadLabel.setOnClickListener(new ThrottledClickListener2(this));
        descAvatar.setOnClickListener(new ThrottledClickListener2(this));
        descTag.setOnClickListener(new ThrottledClickListener2(this));
        moreButton.setOnClickListener(new ThrottledClickListener2(this));
        coverImage.setOnClickListener(new ThrottledClickListener2(this));
        coverToggle.setOnClickListener(new ThrottledClickListener2(this));

        // Only the download button and the cover take long clicks, and they go to this holder
        // directly without throttling.
        downloadLabel.setOnLongClickListener(this);
        coverImage.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The frame's latest touch positions and size are copied into the inherited fields before
        // the null check, so they are refreshed even when no card is bound.
        upX = adTintFrame.getCurrentDownX();
        upY = adTintFrame.getCurrentDownY();
        width = adTintFrame.getCurrentUpX();
        height = adTintFrame.getCurrentUpY();
        downX = adTintFrame.getCurrentWidth();
        downY = adTintFrame.getCurrentHeight();
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) {
            return;
        }
        Card card = adInfo.extra.card;
        // Views are matched by identity. Any view not listed here, such as the download button or
        // "more", goes to the base class's onClick.
        if (v == descAvatar) {
            openAdvertiserPage(card);
        } else if (v == coverToggle) {
            AdEventReporter.reportToggleClick(adCallback);
        } else if (v == descTag) {
            AdEventReporter.reportTagClick(adCallback);
        } else if (v == coverImage) {
            // The second argument is fixed at 0 for a tap on the cover.
            clickCover(getCard(), 0);
        } else {
            super.onClick(v);
        }
    }

    private void openAdvertiserPage(Card card) {
        // Opens the card's advertiser page URL through the inherited jump helper.
        jumpToUrl(card.adverpageUrl);
    }

    @Override
    protected void bindItem(FeedAdInfo adInfo, int position) {
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card == null) {
            return;
        }
        Card card = adInfo.extra.card;

        // Each bind gives the container a freshly generated id, so no two bound cards share a
        // container id.
        listPlayerContainer.setId(IdGenerator.nextId());
        bindCardCover(card, coverImage);
        bindCoverText(feedItem);
        bindAdvertiser(card);
        bindTitle(card);
        // This passes the holder's own adInfo field rather than the parameter, so the button state
        // is read from and written to the field.
        bindButton(this.adInfo);
        show(moreButton);
    }

    private void bindCoverText(FeedItem item) {
        // A null feed item leaves the three cover texts as the previous bind set them. The toggle
        // visibility is applied in every case.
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

    private void bindAdvertiser(Card card) {
        // The avatar and subtitle are always made visible, even when the logo or name is empty.
        ImageLoader.getInstance().loadImage(card.adverLogo, descAvatar);
        descAvatar.setVisibility(View.VISIBLE);
        descSubtitle.setText(card.adverName);
        descSubtitle.setVisibility(View.VISIBLE);
    }

    private void bindTitle(Card card) {
        // An empty or null title hides the title and also skips the marker binding, so adLabel
        // keeps whatever the previous bind set.
        if (!TextUtils.isEmpty(card.title)) {
            descTitle.setText(card.title);
            descTitle.setVisibility(View.VISIBLE);
            MarkBinder.bind(adLabel, card.marker);
        } else {
            descTitle.setVisibility(View.GONE);
        }
    }

    private void bindButton(FeedAdInfo adInfo) {
        if (adInfo == null || adInfo.extra == null || adInfo.extra.card ==null) {
            return;
        }
        Card card = adInfo.extra.card;
        // For a download ad, buttonShow ends up true whether or not tryDownload succeeds. The only
        // effect of a successful tryDownload is tagging the frame with adInfo, which onInfoLoaded
        // later checks.
        boolean buttonShow = false;
        if (isDownloadAd()) {
            descTag.setVisibility(View.GONE);
            downloadLabel.setVisibility(View.VISIBLE);
            buttonShow = true;
            buttonText = card.button.text;
            downloadLabel.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // Only type 3 buttons register a download for jumpUrl.
            if (card.button.type == 3) {
                if (tryDownload(card.button.jumpUrl)) {
                    adTintFrame.setTag(adInfo);
                    buttonShow = true;
                }
            }
        } else {
            downloadLabel.setVisibility(View.GONE);
            buttonText = "";
            // For a non-download ad the text tag is shown only when feedItem has a non-empty
            // descButton text. Even then buttonShow stays false.
            if (hasDescButton()) {
                descTag.setVisibility(View.VISIBLE);
                descTag.setText(feedItem.descButton != null ? feedItem.descButton.text : "");
                buttonShow = false;
            } else {
                descTag.setVisibility(View.GONE);
            }
        }
        // This overwrites the flag on every bind that gets past the null check, so it never
        // carries over from an earlier ad.
        this.adInfo.buttonShow = buttonShow;
    }

    private boolean hasDescButton() {
        return feedItem != null && feedItem.descButton != null && !TextUtils.isEmpty(feedItem.descButton.text);
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // The frame is tagged only when tryDownload succeeds. If the holder has since been bound
        // to a different FeedAdInfo, the identity check fails and the status update is dropped.
        if (adInfo == adTintFrame.getTag()) {
            downloadLabel.updateStatus(info, buttonText, 1);
        }
    }
}
