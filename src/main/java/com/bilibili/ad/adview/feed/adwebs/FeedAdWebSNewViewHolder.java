/*
 * Binds a small web-style feed ad card showing a title, long description, advertiser avatar and
 * name, cover, corner mark and, for download ads only, a download button. Clicks are routed to
 * onClick, which first records the touch geometry from tintFrame. Avatar and cover clicks are
 * handled here and all other clicks go to the superclass. bindItem tags tintFrame with the bound
 * info when a download request succeeds, and onInfoLoaded checks that tag so the button is updated
 * only for the ad it belongs to.
 */
package com.bilibili.ad.adview.feed.adwebs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BundleParams;
import app.player.ResourceIds13;
import app.player.ThrottledClickListener2;

import com.bilibili.ad.adview.feed.FeedAdSectionViewHolder;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.widget.AdFaceConstraintLayout;
import com.bilibili.ad.adview.widget.AdTintConstraintLayout;
import com.bilibili.ad.utils.mark.MarkBinder;
import com.bilibili.ad.utils.mark.MarkLayout;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.widget.AdDownloadActionButton;

public class FeedAdWebSNewViewHolder extends FeedAdSectionViewHolder {
    AdTintConstraintLayout tintFrame;
    View contentLayout;
    TextView titleText;
    TextView longDescText;
    AdFaceConstraintLayout cover;
    ImageView descAvatar;
    TextView descSubtitle;
    AdDownloadActionButton downloadButton;
    View moreView;

    private MarkLayout markLayout;
    private String buttonText;

    public static FeedAdWebSNewViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_feed_ad_web_small_new, parent, false);
        return new FeedAdWebSNewViewHolder(view);
    }

    /**
     * Throttled click listeners go on the more view, download button, avatar and cover. Only the
     * download button and cover also get long-click handling by this holder.
     */
    FeedAdWebSNewViewHolder(View itemView) {
        super(itemView);
        tintFrame = itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        contentLayout = itemView.findViewById(ResourceIds13.Id.content_layout);
        cover = itemView.findViewById(ResourceIds13.Id.cover);
        markLayout = itemView.findViewById(ResourceIds13.Id.ad_label);
        titleText = itemView.findViewById(ResourceIds13.Id.title);
        longDescText = itemView.findViewById(ResourceIds13.Id.long_desc);
        descAvatar = itemView.findViewById(ResourceIds13.Id.desc_avatar);
        descSubtitle = itemView.findViewById(ResourceIds13.Id.desc_subtitle);
        downloadButton = itemView.findViewById(ResourceIds13.Id.download_label);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        moreView.setOnClickListener(new ThrottledClickListener2(this));
        downloadButton.setOnClickListener(new ThrottledClickListener2(this));
        descAvatar.setOnClickListener(new ThrottledClickListener2(this));
        cover.setOnClickListener(new ThrottledClickListener2(this));

        downloadButton.setOnLongClickListener(this);
        cover.setOnLongClickListener(this);
    }

    /**
     * Fills the views from info.extra.card. If info, its extra or the card is null, the else
     * branch clears the text and hides the optional views, so a reused holder shows nothing from
     * its previous ad.
     */
    @Override
    protected void bindItem(FeedAdInfo info, final int position) {
        if (info != null && info.extra != null && info.extra.card != null) {
            Card card = info.extra.card;
            titleText.setText(BundleParams.emptyIfNull(card.title));
            boolean showMore = false;
            // Only download ads show the button and set showMore, and that flag is later stored on
            // adInfo.buttonShow.
            if (isDownloadAd()) {
                showMore = true;
                downloadButton.setVisibility(View.VISIBLE);
                buttonText = card.button.text;
                downloadButton.setButtonText(buttonText);
                // Button type 3 requests a download for the button's jump URL. The tag is set only
                // when tryDownload returns true, so a failed request leaves the previous tag in
                // place.
                if (card.button.type == 3) {
                    if (tryDownload(card.button.jumpUrl)) {
                        // 标记下载信息所属的条目
                        tintFrame.setTag(info);
                    }
                }
            } else {
                downloadButton.setVisibility(View.GONE);
            }

            bindCardCover(card, cover);
            MarkBinder.bind(markLayout, card.marker);
            longDescText.setText(BundleParams.emptyIfNull(card.longDesc));
            longDescText.setVisibility(View.VISIBLE);
            descAvatar.setVisibility(View.VISIBLE);
            loadImage(card.adverLogo, descAvatar);
            descSubtitle.setVisibility(View.VISIBLE);
            descSubtitle.setText(BundleParams.emptyIfNull(card.adverName));
            adInfo.buttonShow = showMore;
            show(moreView);
        } else {
            titleText.setText("");
            longDescText.setVisibility(View.GONE);
            descSubtitle.setText("");
            descAvatar.setVisibility(View.GONE);
            markLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            bindCardCover((Card) null, cover);
        }
    }

    /**
     * Touch down/up positions and the frame size are copied from tintFrame into the inherited
     * fields before any branch runs. This way every click path, including super.onClick, sees the
     * values for this touch.
     */
    @Override
    public void onClick(View view) {
        downX = tintFrame.getCurrentDownX();
        downY = tintFrame.getCurrentDownY();
        upX = tintFrame.getCurrentUpX();
        upY = tintFrame.getCurrentUpY();
        width = tintFrame.getCurrentWidth();
        height = tintFrame.getCurrentHeight();
        Card card = null;
        if (adInfo != null && adInfo.extra != null && adInfo.extra.card != null) {
            card = adInfo.extra.card;
        }

        // The avatar is matched by id and the cover by reference. The more view and download
        // button fall through to the superclass.
        if (view.getId() == ResourceIds13.Id.desc_avatar) {
            openAdverPage(card);
        } else if (view == cover) {
            // The cover path uses getCard(); the local card is used only for the advertiser page.
            clickCover(getCard(), 0);
        } else {
            super.onClick(view);
        }
    }

    /**
     * Does nothing when card is null, which happens when adInfo, its extra or its card is missing
     * at click time.
     */
    private void openAdverPage(Card card) {
        if (card != null) {
            jumpToUrl(card.adverpageUrl);
        }
    }

    /**
     * Download info is applied only when the current adInfo is the very object tagged in bindItem.
     * A callback for an ad this holder no longer shows is therefore ignored.
     */
    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        if (adInfo == tintFrame.getTag()) {
            downloadButton.updateStatus(info, buttonText, 1);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }
}
