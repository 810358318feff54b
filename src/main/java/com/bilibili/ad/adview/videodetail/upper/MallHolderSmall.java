/*
 * Renders the same shop ad card as the large variant, but inflates the small-cover layout. bindCms
 * takes the first CM entry, fills the title and tag, and switches between a mode with a button and
 * a no-button mode with a 12dp title margin. It then shows or hides the price area and loads the
 * first cover. The label and the show flag are saved, in buttonText and this.cm.buttonShow, for
 * later download-info updates. Clicks from the button and the more view pass through onClick,
 * which records touch coordinates from the tint frame before the base class handles the click.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ResourceIds13;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.widget.AdDownloadActionButton;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.lib.image.ScalableImageView;

import java.util.List;

public class MallHolderSmall extends VideoUpperAdSectionViewHolder {
    AdTintFrameLayout tintFrame;
    TextView titleView;
    ScalableImageView coverView;
    TextView tagView;
    /**
     * Saved when binding and reused by onInfoLoaded, so a later status update keeps the card's own
     * label; it is empty when the button is hidden.
     */
    private String buttonText;
    AdDownloadActionButton downloadButton;
    LinearLayout extraContainer;
    TextView curPriceView;
    View moreView;

    /**
     * The view lookups expect the small layout to provide each of these ids with the matching
     * widget class.
     */
    public MallHolderSmall(View itemView, VideoUpperAdapter adParams) {
        super(itemView, adParams);
        tintFrame = (AdTintFrameLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.title);
        coverView = (ScalableImageView) itemView.findViewById(ResourceIds13.Id.cover);
        tagView = (TextView) itemView.findViewById(ResourceIds13.Id.tag_text);
        downloadButton = (AdDownloadActionButton) itemView.findViewById(ResourceIds13.Id.download_label);
        extraContainer = (LinearLayout) itemView.findViewById(ResourceIds13.Id.extra_container);
        curPriceView = (TextView) itemView.findViewById(ResourceIds13.Id.cur_price);
        moreView = itemView.findViewById(ResourceIds13.Id.more);
        downloadButton.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    /**
     * The view is inflated against parent for its layout params but not attached to it.
     */
    public static MallHolderSmall create(ViewGroup parent, VideoUpperAdapter adParams) {
        return new MallHolderSmall(LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_fragment_video_page_list_ad_upper_mall_small, parent, false), adParams);
    }

    @Override
    protected void bindCms(List<CM> items) {
        // Later entries in items are ignored; with no usable first entry nothing is changed.
        CM cm = null;
        if(items != null && items.size() > 0) {
            cm = items.get(0);
        }
        if (cm == null || cm.adInfo == null) {
            return;
        }
        // When the card is missing, only the title, button and cover are reset; the tag and price
        // views stay as they were left.
        if (cm.adInfo.extra == null || cm.adInfo.extra.card == null) {
            titleView.setText("");
            downloadButton.setVisibility(View.GONE);
            loadImage("", coverView);
            return;
        }
        Card card = cm.adInfo.extra.card;
        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        bindTag(cm, card);
        // The margin is edited on the existing params and reapplied after the branch.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        boolean buttonShow;
        if (needsDownloadDialog()) {
            lp.rightMargin = 0;
            buttonShow = true;
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // startApkDownload runs at bind time, and only for button type 3.
            if(card.button.type == 3) startApkDownload(card.button.jumpUrl);
        } else {
            // For example, at density 1.5 the 12dp margin becomes 18 px.
            lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    12, itemView.getResources().getDisplayMetrics());
            buttonShow = false;
            buttonText = "";
            downloadButton.setVisibility(View.GONE);
        }
        titleView.setLayoutParams(lp);
        boolean needExtra = updateExtraContainer(card);

        // When needExtra is false the price view is not touched and keeps its prior state.
        if (needExtra) {
            if (card.getCurPrice() >= 0) {
                curPriceView.setVisibility(View.VISIBLE);
                curPriceView.setText(formatPrice(card.getCurPrice()));
            } else {
                curPriceView.setVisibility(View.GONE);
            }
        }

        final List<ImageBean> covers = card.covers;
        // When there is no first cover the previous image stays in place.
        if (covers != null && covers.size() > 0 && covers.get(0) != null) {
            loadImage(covers.get(0).url, coverView);
        }
        // The flag goes to this.cm, the holder's field, and not to the local cm.
        this.cm.buttonShow = buttonShow;
    }

    private void bindTag(CM cm, Card card) {
        if (cm == null || card == null) {
            return;
        }
        if (!TextUtils.isEmpty(card.adTag)) {
            tagView.setText(card.adTag);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * A price of 0 counts as shown; any negative price hides the container; a null card returns
     * false without changing visibility.
     */
    private boolean updateExtraContainer(Card card) {
        boolean isShow = false;
        if (card != null) {
            if (card.getCurPrice() < 0) {
                extraContainer.setVisibility(View.GONE);
            } else {
                isShow = true;
                extraContainer.setVisibility(View.VISIBLE);
            }
        }
        return isShow;
    }

    @Override
    public void onClick(View v) {
        // Touch geometry must be stored before super.onClick runs.
        downX = tintFrame.getCurrentDownX();
        downY = tintFrame.getCurrentDownY();
        upX = tintFrame.getCurrentUpX();
        upY = tintFrame.getCurrentUpY();
        width = tintFrame.getCurrentWidth();
        height = tintFrame.getCurrentHeight();
        super.onClick(v);
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // Uses the label saved by the last bindCms; before any bind it is still null.
        downloadButton.updateStatus(info, buttonText, 2);
    }
}
