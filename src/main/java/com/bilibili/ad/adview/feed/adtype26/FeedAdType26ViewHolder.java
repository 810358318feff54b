/*
 * Binds a feed ad card that shows a cover, title, advertiser logo and name, an ad marker and an
 * optional download button, and routes taps on them. bindItem fills the views from
 * info.extra.card. For a download ad whose type-3 button starts a download, it also tags
 * tintLayout with the bound info. onInfoLoaded refreshes the button only while that tag matches
 * adInfo. onClick copies gesture data from tintLayout, handles cover and avatar taps itself and
 * passes the rest to the superclass.
 */
package com.bilibili.ad.adview.feed.adtype26;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ResourceIds13;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.adview.widget.ImageCallback;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.widget.AdDownloadActionButton;
import com.bilibili.lib.image.ImageLoader;

import java.util.List;

public class FeedAdType26ViewHolder extends FeedAdSectionViewHolder {


    /**
     * Button label kept from the last bind so onInfoLoaded can pass it back to the button; it is
     * empty for non-download ads.
     */
    private String buttonText;
    /**
     * Context of the item view, captured once in the constructor.
     */
    protected Context context8;
    private AdTintConstraintLayout tintLayout;
    private View moreView;
    private AdDownloadActionButton downloadButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView avatarView;
    private AdFaceConstraintLayout coverLayout;
    private MarkLayout markLayout;

    public static FeedAdType26ViewHolder create(ViewGroup parent) {
        int layout = ResourceIds13.Layout2.bili_ad_feed_ad_type26_card;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new FeedAdType26ViewHolder(view);
    }

    public FeedAdType26ViewHolder(final View itemView) {
        super(itemView);
        this.context8 = itemView.getContext();

        tintLayout = (AdTintConstraintLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        downloadButton = (AdDownloadActionButton) itemView.findViewById(ResourceIds13.Id.download_label);
        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.desc_title);
        subtitleView = (TextView) itemView.findViewById(ResourceIds13.Id.desc_subtitle);
        avatarView = (ImageView) itemView.findViewById(ResourceIds13.Id.desc_avatar);
        coverLayout = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.Id.ad_cover);
        markLayout = (MarkLayout) itemView.findViewById(ResourceIds13.Id.ad_label);

        // Taps go through a ThrottledClickListener2 wrapping this holder and arrive in onClick;
        // long clicks on the download button and cover reach this holder directly.
        moreView.setOnClickListener(new ThrottledClickListener2(this));
        avatarView.setOnClickListener(new ThrottledClickListener2(this));

        downloadButton.setOnClickListener(new ThrottledClickListener2(this));
        coverLayout.setOnClickListener(new ThrottledClickListener2(this));

        downloadButton.setOnLongClickListener(this);
        coverLayout.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo info, int position) {
        if (info == null) {
            return;
        }
        // Without a card, the title and marker are cleared and the cover is bound with null; the
        // download button, advertiser views and more view are not touched here.
        if (info.extra == null || info.extra.card == null) {
            titleView.setText("");
            markLayout.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) coverLayout);
        } else {
            final Card card = info.extra.card;

            MarkBinder.bind(markLayout, card.marker);

            List<ImageBean> images = card.covers;
            // With no covers the bind stops after the marker, so the cover, button, advertiser
            // views and title keep whatever an earlier bind put there.
            if (images == null || images.size() == 0) {
                return;
            }
            bindCardCover(card, coverLayout);
            boolean buttonShow = false;

            if (isDownloadAd()) {
                buttonText = card.button.text;
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
                // The tag is set only when the button type is 3 and tryDownload reports true;
                // onInfoLoaded uses it to tell whether download updates belong to this card.
                if (card.button.type == 3 && tryDownload(card.button.jumpUrl)) {
                    tintLayout.setTag(info);
                }
                buttonShow = true;
            } else {
                buttonText = "";
                downloadButton.setVisibility(View.GONE);
            }

            adInfo.buttonShow = buttonShow;
            bindAdver(card);
            setTextOrHide(titleView, card.title);
            show(moreView);
        }
    }

    /**
     * Shows the advertiser logo and name unless the card says useLitterCard, in which case both
     * are hidden.
     */
    private void bindAdver(Card card) {
        if (!card.useLitterCard()) {
            ImageLoader.getInstance().loadImage(card.adverLogo, avatarView);
            avatarView.setVisibility(View.VISIBLE);

            subtitleView.setText(card.adverName);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // This is a reference comparison, so only the ad info that bindItem tagged gets its button
        // updated and status for any other ad info is ignored.
        if (adInfo == tintLayout.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Copies the touch positions and size recorded by tintLayout into the inherited fields
        // before any handler runs, so clickCover and the superclass see this gesture's values.
        upX = tintLayout.getCurrentDownX();
        upY = tintLayout.getCurrentDownY();
        width = tintLayout.getCurrentUpX();
        height = tintLayout.getCurrentUpY();
        downX = tintLayout.getCurrentWidth();
        downY = tintLayout.getCurrentHeight();

        Card card = null;
        if (adInfo != null && adInfo.extra != null && adInfo.extra.card != null) {
            card = adInfo.extra.card;
        }

        // Cover and avatar taps need a card; without one, and for the more view and download
        // button, the tap falls to the superclass.
        if (id == ResourceIds13.Id.ad_cover && card != null) {
            clickCover(card, 0);
        } else if (id == ResourceIds13.Id.desc_avatar && card != null) {
            openAdverPage(card);
        } else {
            super.onClick(v);
        }
    }

    private void openAdverPage(Card card) {
        jumpToUrl(card.adverpageUrl);
    }

    @Override
    public View getView() {
        return moreView;
    }
}
