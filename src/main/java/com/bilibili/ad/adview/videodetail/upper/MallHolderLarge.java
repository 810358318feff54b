/*
 * Binds the first ad entry of a list into a shop card with a large cover, showing a title, an
 * optional tag, an action button, the current price and a cover image. bindCms reads the card from
 * the entry's adInfo.extra. It then chooses between a layout with a button and one without a
 * button that gives the title a 12dp right margin, and it stores that choice in the holder's
 * cm.buttonShow. The button label picked during binding is kept in buttonText, and onInfoLoaded
 * reuses it when download info arrives. A click on the button or on the more view first copies the
 * touch geometry from the tint frame and then hands off to the base click handler.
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

/**
 * 电商卡片，大图样式。
 */
public class MallHolderLarge extends VideoUpperAdSectionViewHolder {
    AdTintFrameLayout tintFrame;
    TextView titleView;
    ScalableImageView coverView;
    TextView tagView;
    /**
     * Button label captured by bindCms, set to an empty string when no button is shown, and handed
     * to updateStatus in onInfoLoaded.
     */
    private String buttonText;
    AdDownloadActionButton downloadButton;
    LinearLayout extraContainer;
    TextView curPriceView;
    View moreView;

    /**
     * Every cast assumes the inflated layout holds these ids with these widget types; both the
     * button and the more view send their clicks to this holder's onClick.
     */
    public MallHolderLarge(View itemView, VideoUpperAdapter adParams) {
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
     * Inflates with attachToRoot false, so the returned view is not yet added to parent.
     */
    public static MallHolderLarge create(ViewGroup parent, VideoUpperAdapter adParams) {
        return new MallHolderLarge(LayoutInflater.from(parent.getContext()).inflate(ResourceIds13.Layout2.bili_ad_fragment_video_page_list_ad_upper_mall_large, parent, false), adParams);
    }

    @Override
    protected void bindCms(List<CM> items) {
        // Only the first entry is used; a null or empty list leaves every view as it was.
        CM cm = null;
        if(items != null && items.size() > 0) {
            cm = items.get(0);
        }
        if (cm == null || cm.adInfo == null) {
            return;
        }
        // Without a card the title is cleared, the button is hidden and the cover is loaded with
        // an empty URL; the tag, price and buttonText keep their values from the previous bind.
        if(cm.adInfo.extra == null || cm.adInfo.extra.card == null) {
            titleView.setText("");
            downloadButton.setVisibility(View.GONE);
            loadImage("", coverView);
            return;
        }
        Card card = cm.adInfo.extra.card;
        titleView.setText(TextUtils.isEmpty(card.title) ? "" : card.title);
        bindTag(cm, card);
        // The params object is changed in place and set back on the title at the end of the
        // branch, so the new margin takes effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        boolean buttonShow;
        if (needsDownloadDialog()) {
            lp.rightMargin = 0;
            buttonShow = true;
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // Only when the button type equals 3 is startApkDownload called with the button's
            // jumpUrl, and this happens during binding rather than on a click.
            if(card.button.type == 3) startApkDownload(card.button.jumpUrl);
        } else {
            // 12dp is converted to pixels and truncated, e.g. 12 × density 2.75 = 33.0, giving 33
            // px.
            lp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            12, itemView.getResources().getDisplayMetrics());
            buttonShow = false;
            buttonText = "";
            downloadButton.setVisibility(View.GONE);
        }
        titleView.setLayoutParams(lp);
        boolean needExtra = updateExtraContainer(card);

        // The price view is only updated while the extra container is shown; otherwise it keeps
        // the visibility it had from the previous bind.
        if (needExtra) {
            if (card.getCurPrice() >= 0) {
                curPriceView.setVisibility(View.VISIBLE);
                curPriceView.setText(formatPrice(card.getCurPrice()));
            } else {
                curPriceView.setVisibility(View.GONE);
            }
        }

        final List<ImageBean> covers = card.covers;
        // A missing or null first cover skips loading, so coverView keeps whatever image it
        // already showed.
        if (covers != null && covers.size() > 0 && covers.get(0) != null) {
            loadImage(covers.get(0).url, coverView);
        }
        // This writes to the holder's cm field, not to the local cm taken from items.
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
     * Returns true only for a non-null card with a price of zero or more; e.g. price 0 shows the
     * container and -1 hides it, while a null card returns false and leaves the visibility
     * untouched.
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
        // The coordinates and size are copied into the inherited fields before super.onClick, so
        // the base handler reads the values for this tap.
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
        // A bind without a button leaves buttonText empty, and that empty label is what gets
        // passed here.
        downloadButton.updateStatus(info, buttonText, 2);
    }
}
