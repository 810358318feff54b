/*
 * Binds a web-style feed ad card with a title, an optional long description, a cover, a marker,
 * the advertiser logo and name, and an optional download button. bindItem either clears and hides
 * the card's views when there is no card, or fills them from adInfo.extra.card. For a download ad
 * it keeps the button text and tags tintLayout when a type-3 button starts a download.
 * onInfoLoaded uses that tag to accept download status only for the bound ad, and onClick copies
 * gesture data from tintLayout before dispatching taps.
 */
package com.bilibili.ad.adview.feed.adweb;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.BundleParams;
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
import com.bilibili.adcommon.widget.AdDownloadActionButton;
import com.bilibili.magicasakura.widgets.TintTextView;

public class FeedAdWebNewViewHolder extends FeedAdSectionViewHolder {

    TextView titleView;
    TextView subtitleView;
    TextView longDescView;
    AdTintConstraintLayout tintLayout;
    RelativeLayout contentLayout;
    View moreView;
    AdDownloadActionButton downloadButton;
    AdFaceConstraintLayout coverLayout;
    ImageView avatarView;
    private MarkLayout markLayout;
    /**
     * Label kept from the last bind for onInfoLoaded; it is empty when the ad is not a download
     * ad.
     */
    private String buttonText;

    public static FeedAdWebNewViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_feed_ad_web_new,
                parent, false);
        return new FeedAdWebNewViewHolder(view);
    }

    FeedAdWebNewViewHolder(View itemView) {
        super(itemView);

        tintLayout = (AdTintConstraintLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        contentLayout = (RelativeLayout) itemView.findViewById(ResourceIds13.Id.content_layout);
        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.title);
        coverLayout = (AdFaceConstraintLayout) itemView.findViewById(ResourceIds13.Id.cover);
        markLayout = (MarkLayout) itemView.findViewById(ResourceIds13.Id.ad_label);
        longDescView = (TintTextView) itemView.findViewById(ResourceIds13.Id.long_desc);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        downloadButton = (AdDownloadActionButton) itemView.findViewById(ResourceIds13.Id.download_label);
        avatarView = (ImageView) itemView.findViewById(ResourceIds13.Id.desc_avatar);
        subtitleView = (TextView) itemView.findViewById(ResourceIds13.Id.desc_subtitle);

        // Taps are throttled through ThrottledClickListener2 and land in onClick; long clicks on
        // the download button and cover go directly to this holder.
        moreView.setOnClickListener(new ThrottledClickListener2(this));
        downloadButton.setOnClickListener(new ThrottledClickListener2(this));
        coverLayout.setOnClickListener(new ThrottledClickListener2(this));
        avatarView.setOnClickListener(new ThrottledClickListener2(this));

        downloadButton.setOnLongClickListener(this);
        coverLayout.setOnLongClickListener(this);
    }

    @Override
    protected void bindItem(FeedAdInfo adInfo, int position) {
        if (adInfo == null) {
            return;
        }
        // Without a card, the texts are cleared, the marker, button, avatar and subtitle are
        // hidden, and the cover is bound with null; the more view is left as it was.
        if (adInfo.extra == null || adInfo.extra.card == null) {
            titleView.setText("");
            longDescView.setText("");
            markLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) coverLayout);
            return;
        }
        Card card = adInfo.extra.card;

        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);

        // The long description is shown only when it is non-empty; for example, null or "" hides
        // the view.
        if (!TextUtils.isEmpty(card.longDesc)) {
            longDescView.setText(BundleParams.emptyIfNull(card.longDesc));
            longDescView.setVisibility(View.VISIBLE);
        } else {
            longDescView.setVisibility(View.GONE);
        }

        MarkBinder.bind(markLayout, card.marker);

        boolean buttonShow = false;
        if (isDownloadAd()) {
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // Tagging happens only when the button type is 3 and tryDownload returns true;
            // otherwise the tag is left as it was.
            if (card.button.type == 3 && tryDownload(card.button.jumpUrl)) {
                tintLayout.setTag(adInfo);
            }
            buttonShow = true;
        } else {
            buttonText = "";
            downloadButton.setVisibility(View.GONE);
        }

        bindCardCover(card, coverLayout);

        // Writes whether the button was shown through the held adInfo field rather than through
        // the parameter.
        this.adInfo.buttonShow = buttonShow;

        // The advertiser logo and name are made visible for every bound card.
        avatarView.setVisibility(View.VISIBLE);
        loadImage(card.adverLogo, avatarView);

        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(BundleParams.emptyIfNull(card.adverName));
        show(moreView);
    }

    @Override
    public void onClick(View v) {
        // Copies the touch positions and size recorded by tintLayout into the inherited fields
        // before dispatch, so the handlers see this gesture's values.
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

        // The cover needs a card, but the avatar branch runs even without one, and openAdverPage
        // then does nothing. The more view and download button go to the superclass.
        if (v.getId() == ResourceIds13.Id.cover && card != null) {
            clickCover(card, 0);
        } else if (v.getId() == ResourceIds13.Id.desc_avatar) {
            openAdverPage(card);
        } else {
            super.onClick(v);
        }
    }

    private void openAdverPage(Card card) {
        if (card != null) {
            jumpToUrl(card.adverpageUrl);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // A reference check, so only the tagged ad info updates the button, using the label saved
        // in bindItem.
        if (adInfo == tintLayout.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }
}
