/*
 * Binds one ad row of the danmaku list and handles its clicks. bindData fills the title, cover,
 * prices and action button from the item's card, and records on the model whether the button
 * shows. A click on the row, or on a button that is not type 3, reports the click and moves the
 * panel through the callback. A type 3 button goes through the whitelist lookup and the download
 * manager. Model, callback, reporter and the touch coordinates are inherited from the base class
 * and shared by these paths.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.player.BundleParams;
import app.player.IntentResolver;
import app.player.PanelHolder;
import app.player.ResourceIds13;
import app.player.VisibilityUtil2;
import app.player.OpenWhitelist;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.ad.adview.widget.AdPanelButton;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;

/**
 * This class should never be treated as RecyclerView.ViewHolder
 */
public class RealListItemViewHolder extends BaseItemViewHolder implements View.OnClickListener {

    /**
     * The RecyclerView holder that owns this row, queried for the adapter position when the panel
     * is opened.
     */
    private RecyclerView.ViewHolder ownerHolder;
    private AdPanelButton downloadButton;

    private TextView titleView;
    private TextView extraDescView;
    private ScalableImageView coverView;
    //价格
    private TextView latestPriceView;
    private TextView originalPriceView;

    /**
     * Last label set on the button, kept so onInfoLoaded redraws the download state with the same
     * text, including the "查看详情" fallback.
     */
    protected String buttonText;

    private AdTintFrameLayout tintLayout;

    public RealListItemViewHolder(RecyclerView.ViewHolder holder, View view, PanelHolder<Dm> panelHolder) {
        super(panelHolder);

        this.ownerHolder = holder;

        view.setOnClickListener(this);
        tintLayout = view.findViewById(ResourceIds13.Id.ad_tint_frame);
        titleView = view.findViewById(ResourceIds13.Id.tv_ad_title);
        extraDescView = view.findViewById(ResourceIds13.Id.tv_ad_extra_description);
        coverView = view.findViewById(ResourceIds13.Id.cover);
        latestPriceView = view.findViewById(ResourceIds13.Id.tv_latest_price);
        originalPriceView = view.findViewById(ResourceIds13.Id.tv_original_price);
        downloadButton = view.findViewById(ResourceIds13.Id.download_label);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Does nothing when the button has no jump URL. A URL with a scheme that matches a whitelist
     * entry is handed to the download manager, and any other non-empty URL falls back to
     * startDownload.
     */
    private void handleDownload(Context context, @NonNull ButtonBean button, Dm model) {

        if (!TextUtils.isEmpty(button.jumpUrl)) {
            final String url = button.jumpUrl;

            // check scheme is validated
            boolean isSchemeValidated = true;
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(url)
                    || uri == null
                    || TextUtils.isEmpty(uri.getScheme())) {
                isSchemeValidated = false;
            }

            if (isSchemeValidated) {
                WhiteApk whiteApk = OpenWhitelist.findWhiteApk(url, getDownloadWhitelist(model));
                if (whiteApk != null) {
                    // Download info is looked up by the whitelist's download URL; when none exists
                    // the method still returns without calling startDownload.
                    ADDownloadInfo adTaskInfo = ApkDownloadManager.getInstance().getDownloadInfo(whiteApk.getDownloadURL());
                    if (adTaskInfo != null) {
                        adTaskInfo.name = whiteApk.displayName;
                        adTaskInfo.url = whiteApk.getDownloadURL();
                        adTaskInfo.md5 = whiteApk.md5;
                        // The total length takes the whitelist size unless that size is -1 and a
                        // positive length is already stored. For example, size -1 with 5000 stored
                        // keeps 5000, while size -1 with 0 stored becomes -1.
                        if (whiteApk.size != -1 || adTaskInfo.totalLength <= 0) {
                            adTaskInfo.totalLength = whiteApk.size;
                        }
                        adTaskInfo.icon = whiteApk.icon;
                        adTaskInfo.adcb = model.getAdCb();
                        adTaskInfo.dlsucCallupUrl = button.dlsucCallupUrl;
                        // Whether the post-download callup URL is allowed decides isWhiteList,
                        // which gates the onFinish call below.
                        adTaskInfo.isWhiteList = OpenWhitelist.isSchemeAllowed(adTaskInfo.dlsucCallupUrl, getOpenWhitelist(model));
                        if (adTaskInfo.status == 10 && adTaskInfo.isWhiteList && callback != null) {
                            callback.onFinish();
                        }
                        // The click is forwarded with the panel entry type only after the info is
                        // filled in, so the manager sees the whitelist values; hideWithMotion then
                        // receives the touch geometry.
                        ApkDownloadManager.getInstance().handleDownloadClick(context, adTaskInfo, EnterType.PANEL);

                        if (reporter != null) {
                            Motion motion = new Motion(width, height, downX, downY, upX, upY);
                            reporter.hideWithMotion(this.model, motion);
                        }
                    }
                    return;
                }
            }
            startDownload(url, model);
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks on an item without ad info, extra or card are ignored.
        if (model == null
                || model.adInfo == null
                || model.adInfo.extra == null
                || model.adInfo.extra.card == null) {
            return;
        }

        Context context = v.getContext();
        // Only a button of type 3 takes the download path; any other button type, and a click
        // anywhere else on the row, opens the panel.
        if (v.getId() == ResourceIds13.Id.download_label) {
            ButtonBean button = model.adInfo.extra.card.button;
            if (button != null && button.type == 3) {
                handleDownload(context, button, model);
            } else {
                openDanmuPanel(model);
            }
        } else {
            openDanmuPanel(model);
        }
    }

    private void openDanmuPanel(@NonNull Dm item) {
        // Nothing happens unless both a callback and an owning holder exist, and the click report
        // goes out before the row is hidden.
        if (callback != null && ownerHolder != null) {
            if (reporter != null) {
                Motion motion = new Motion(width, height, downX, downY, upX, upY);
                reporter.clickWithMotion(item, motion);
            }
            FeedExtra feedExtra = item.getExtra();
            // The position is read before callback.setHolderVisible(false) is called.
            int position = ownerHolder.getAdapterPosition();
            callback.setHolderVisible(false);

            // apk links and other pages are opened differently
            if (feedExtra != null && feedExtra.card != null
                    && !TextUtils.isEmpty(feedExtra.card.danmuPanelUrl)) {
                if (PanelUtils.isApkUrl(feedExtra.card.danmuPanelUrl)) {
                    callback.selectIndex(position);
                } else {
                    callback.updatePanelIndex(position);
                }
            } else {
                callback.selectIndex(ownerHolder.getAdapterPosition());
            }
        }
    }

    /**
     * Refreshes the button's download state with the label remembered in buttonText.
     */
    @Override
    public void onInfoLoaded(ADDownloadInfo adTaskInfo) {
        if (downloadButton != null) {
            downloadButton.updateStatus(adTaskInfo, buttonText);
        }
    }

    public void bindData(Dm model) {
        // An item without ad info, extra or card returns early, leaving the previous model and the
        // views from the last bind unchanged.
        if (model == null
                || model.adInfo == null
                || model.adInfo.extra == null
                || model.adInfo.extra.card == null) {
            return;
        }

        this.model = model;
        final Card card = model.adInfo.extra.card;
        titleView.setText(card.shortTitle);

        ImageLoader.getInstance().loadImage(card.getFirstCoverUrl(), coverView);

        bindPrice(card);

        final ButtonBean button = card.button;
        Application instanceContext = BiliContext.getApplication();
        // A valid button shows with the card's text. Type 2 relabels it to "查看详情" when
        // IntentResolver.canHandleIntent returns false for a view intent on the jump URL, and type
        // 3 calls downloadApk with the jump URL.
        if (VisibilityUtil2.isButtonValid(model.adInfo.extra)) {
            downloadButton.setVisibility(View.VISIBLE);
            buttonText = button.text;
            downloadButton.setButtonText(button.text);
            if (card.button.type == 2) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(card.button.jumpUrl));
                final boolean canHandle = IntentResolver.canHandleIntent(instanceContext, intent);
                if (canHandle == false) {
                    downloadButton.setButtonText("查看详情");
                    buttonText = "查看详情";
                }
            } else if (card.button.type == 3) {
                downloadApk(instanceContext, card.button.jumpUrl, model);
            }
            // buttonShow records on the model whether the button was displayed for this bind.
            model.buttonShow = true;
        } else {
            downloadButton.setVisibility(View.GONE);
            model.buttonShow = false;
        }
    }

    private void bindPrice(Card card) {
        // Prices are strings in cents formatted by PanelUtils. A missing current price hides both
        // price views and shows the plain description instead, with null shown as empty.
        String latestPrice = card.curPrice;
        if (!TextUtils.isEmpty(latestPrice)) {
            latestPriceView.setVisibility(View.VISIBLE);
            latestPriceView.setText(PanelUtils.formatPrice(latestPrice));

            if (!TextUtils.isEmpty(card.extraDesc)) {
                extraDescView.setText(card.extraDesc);
                extraDescView.setVisibility(View.VISIBLE);
            } else {
                extraDescView.setVisibility(View.GONE);
            }

            final String orgPrice = card.oriPrice;
            if (!TextUtils.isEmpty(orgPrice)) {
                originalPriceView.setVisibility(View.VISIBLE);
                originalPriceView.getPaint().setAntiAlias(true);
                // The strike-through flag is OR-ed into the existing paint flags, so rebinding the
                // same view leaves it set just once.
                originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originalPriceView.setText(PanelUtils.formatPrice(orgPrice));
            } else {
                originalPriceView.setVisibility(View.GONE);
            }

            // Posted so it runs after layout, when the description's Layout exists. If the last
            // line of the description is ellipsized, the original price is hidden; for example, a
            // long description cut short with an ellipsis drops the struck-through price.
            extraDescView.post(new Runnable() {
                @Override
                public void run() {
                    final Layout layout = extraDescView.getLayout();
                    if (layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
                        originalPriceView.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            latestPriceView.setVisibility(View.GONE);
            originalPriceView.setVisibility(View.GONE);
            extraDescView.setText(BundleParams.emptyIfNull(card.desc));
            extraDescView.setVisibility(View.VISIBLE);
        }
    }
}
