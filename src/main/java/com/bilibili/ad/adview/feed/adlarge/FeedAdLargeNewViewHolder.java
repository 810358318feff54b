/*
 * Binds a large feed ad with three cover slots, a title, an optional long description, an ad mark,
 * the advertiser avatar and name, and an optional download button. bindItem fills these from the
 * item's card, using bindCovers to pad the cover list to three images. It also records buttonText
 * and a frame tag, which onInfoLoaded checks before refreshing the download button. onClick maps
 * each cover to its index for clickCover, sends avatar taps to the advertiser page and passes the
 * rest to the inherited handler.
 */
package com.bilibili.ad.adview.feed.adlarge;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BundleParams;
import app.R;
import app.player.SafeClickListener;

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
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

public class FeedAdLargeNewViewHolder extends FeedAdSectionViewHolder {

    ViewGroup contentLayout;
    AdTintConstraintLayout adTintFrame;

    private AdFaceConstraintLayout cover1Layout;
    private AdFaceConstraintLayout cover2Layout;
    private AdFaceConstraintLayout cover3Layout;
    private TextView titleView;
    private MarkLayout markLayout;
    private AdDownloadActionButton downloadButton;
    TextView longDescView;
    ImageView avatarView;
    TextView subtitleView;
    View moreView;

    private String buttonText;//下载所需要

    /**
     * After bindCovers, this refers to the same list object as card.covers, including any padded
     * entries.
     */
    List<ImageBean> covers = null;//视图信息

    public static FeedAdLargeNewViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_ad_feed_ad_large_new, parent, false);
        return new FeedAdLargeNewViewHolder(view);
    }

    FeedAdLargeNewViewHolder(View itemView) {
        super(itemView);
        adTintFrame = itemView.findViewById(R.id.ad_tint_frame);
        contentLayout = (ViewGroup) itemView.findViewById(R.id.content_layout);

        titleView = (TextView) itemView.findViewById(R.id.title);
        cover1Layout = itemView.findViewById(R.id.cover1);
        cover2Layout = itemView.findViewById(R.id.cover2);
        cover3Layout = itemView.findViewById(R.id.cover3);
        markLayout = itemView.findViewById(R.id.ad_label);

        // The long description is cast to TintTextView at lookup, so the layout must use that
        // widget under this id.
        longDescView = (TintTextView) itemView.findViewById(R.id.long_desc);
        downloadButton = itemView.findViewById(R.id.download_label);
        avatarView = itemView.findViewById(R.id.desc_avatar);
        subtitleView = itemView.findViewById(R.id.desc_subtitle);
        moreView = itemView.findViewById(R.id.more);

        moreView.setOnClickListener(new SafeClickListener(this));
        downloadButton.setOnClickListener(new SafeClickListener(this));
        cover1Layout.setOnClickListener(new SafeClickListener(this));
        cover2Layout.setOnClickListener(new SafeClickListener(this));
        cover3Layout.setOnClickListener(new SafeClickListener(this));
        // The avatar gets a click listener but no long-press listener, unlike the covers and the
        // download button.
        avatarView.setOnClickListener(new SafeClickListener(this));

        cover1Layout.setOnLongClickListener(this);
        cover2Layout.setOnLongClickListener(this);
        cover3Layout.setOnLongClickListener(this);
        downloadButton.setOnLongClickListener(this);

    }

    @Override
    protected void bindItem(FeedAdInfo data, int position) {
        // A null item, extra or card all clear the same views.
        if (data == null || data.extra == null || data.extra.card == null) {
            titleView.setText("");
            longDescView.setVisibility(View.GONE);
            markLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            bindCardCover((Card) null, (ImageCallback) cover1Layout);
            bindCardCover((Card) null, (ImageCallback) cover2Layout);
            bindCardCover((Card) null, (ImageCallback) cover3Layout);
            return;
        }
        Card card = data.extra.card;

        titleView.setText(BundleParams.emptyIfNull(card.title));
        // The long description is shown only when it is neither null nor empty. Otherwise it is
        // hidden.
        if (!TextUtils.isEmpty(card.longDesc)) {
            longDescView.setText(BundleParams.emptyIfNull(card.longDesc));
            longDescView.setVisibility(View.VISIBLE);
        } else {
            longDescView.setVisibility(View.GONE);
        }
        MarkBinder.bind(markLayout, card.marker);
        boolean canDownload = false;
        if (isDownloadAd()) {
            // card.button is read unchecked, so isDownloadAd() must hold only when the card has a
            // button. buttonText keeps the raw text for onInfoLoaded, while the button itself gets
            // an empty string in place of null.
            buttonText = card.button.text;
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonText(TextUtils.isEmpty(card.button.text) ? "" : card.button.text);
            // A type 3 button tries a download from its jump URL. Only on success is the bound
            // item stored as the frame tag that onInfoLoaded matches.
            if (card.button.type == 3) {
                if (tryDownload(card.button.jumpUrl)) {
                    adTintFrame.setTag(data);
                }
            }
            canDownload = true;
        } else {
            buttonText = "";
            canDownload = false;
            downloadButton.setVisibility(View.GONE);
        }
        // bindCovers may add entries to card.covers itself before the covers are bound.
        bindCovers(card);
        adInfo.buttonShow = canDownload;

        // With a card present, the avatar and advertiser name are always made visible, even if the
        // logo or name is missing.
        avatarView.setVisibility(View.VISIBLE);
        loadImage(card.adverLogo, avatarView);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(BundleParams.emptyIfNull(card.adverName));

        show(moreView);
    }

    @Override
    public void onClick(View view) {
        upX = adTintFrame.getCurrentDownX();
        upY = adTintFrame.getCurrentDownY();
        width = adTintFrame.getCurrentUpX();
        height = adTintFrame.getCurrentUpY();
        downX = adTintFrame.getCurrentWidth();
        downY = adTintFrame.getCurrentHeight();

        final Card card = (adInfo != null && adInfo.extra != null) ? adInfo.extra.card : null;
        // Cover ids map to indices 0, 1 and 2. A cover tap with no card fails each cover branch
        // and reaches the inherited handler.
        if (view.getId() == R.id.cover1 && card != null) {
            clickCover(card, 0);
        } else if (view.getId() == R.id.cover2 && card != null) {
            clickCover(card, 1);
        } else if (view.getId() == R.id.cover3 && card != null) {
            clickCover(card, 2);
        } else if (view.getId() == R.id.desc_avatar) {
            openAdverPage(card);
        } else {
            super.onClick(view);
        }
    }

    private void openAdverPage(Card card) {
        if (card != null) {
            // Opens the advertiser page URL from the card through the inherited jumpToUrl.
            jumpToUrl(card.adverpageUrl);
        }
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo adInfo) {
        // Matches by reference against the frame tag. A holder later bound to a different item
        // object ignores info for the old one.
        if (this.adInfo == adTintFrame.getTag()) {
            downloadButton.updateStatus(adInfo, buttonText, 1);
        }
    }

    @Override
    public View getView() {
        return moreView;
    }

    /**
     * Pads card.covers in place to three entries by repeating images. [a] becomes [a, a, a] and
     * [a, b] becomes [a, b, b]. The card's own list grows, so binding the same card again adds
     * nothing. Only the first three images are bound. A null or empty list clears the covers and
     * returns early.
     */
    private void bindCovers(@NonNull Card card) {
        covers = card.covers;
        if (covers == null || covers.isEmpty()) {
            bindCardCover((Card) null, (ImageCallback) cover1Layout);
            bindCardCover((Card) null, (ImageCallback) cover2Layout);
            bindCardCover((Card) null, (ImageCallback) cover3Layout);
            return;
        }

        //不足三张图处理
        if (covers.size() == 1) {
            covers.add(1, covers.get(0));
            covers.add(2, covers.get(0));
        } else if (covers.size() == 2) {
            covers.add(2, covers.get(1));
        }

        // After padding, every non-empty list has at least three entries, so all three checks
        // below pass.
        if (covers.size() > 0) {
            bindImageBean(covers.get(0), cover1Layout);
        }
        if (covers.size() > 1) {
            bindImageBean(covers.get(1), cover2Layout);
        }
        if (covers.size() > 2) {
            bindImageBean(covers.get(2), cover3Layout);
        }
    }

}
