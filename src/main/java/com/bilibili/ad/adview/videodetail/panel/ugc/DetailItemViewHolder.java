/*
 * Shows an ad card in a panel item view: title, a square cover, prices, an add-to-cart button and
 * an action button. It handles taps on those two buttons. bind stores the model that onClick reads
 * later, and onClick does nothing until a card-bearing model is bound. Before it delegates to
 * handleButton or openCard, onClick copies the tap coordinates from the tint layout into the
 * inherited fields, so reported Motions carry that tap. style 1 selects the compact button size
 * and AdToastHelper toasts. onInfoLoaded gets download updates after bind has called downloadApk,
 * and refreshes the button with the remembered label.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.player.BundleParams;
import app.player.CartService;
import app.player.DeviceInfo2;
import app.player.DimensionUtils3;
import app.player.IntentResolver;
import app.player.PanelHolder;
import app.player.ResourceIds13;
import app.player.ToastHelper;

import com.bilibili.ad.adview.mall.model.CartBean;
import com.bilibili.ad.adview.mall.model.CartDataBean;
import com.bilibili.ad.adview.videodetail.danmaku.AdToastHelper;
import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.ad.adview.widget.AdHollowButton;
import com.bilibili.ad.adview.widget.AdPanelButton;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.Good;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.widget.AdTintFrameLayout;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.okretro.ApiCallback;

public class DetailItemViewHolder extends BaseItemViewHolder implements View.OnClickListener {

    private View itemView;
    private Context context;
    /**
     * A value of 1 selects the 140x30 dp button and AdToastHelper toasts. Any other value selects
     * 240x44 dp and ToastHelper toasts.
     */
    private int style;

    private AdTintFrameLayout tintLayout;
    private ScalableImageView coverImage;
    private TextView titleView;
    private TextView latestPriceView;
    private TextView originalPriceView;
    private TextView extraDescView;
    private AdPanelButton downloadButton;
    private AdHollowButton cartButton;

    /**
     * This is the label last shown on the action button, passed back to updateStatus when download
     * info arrives.
     */
    private String buttonLabel;

    public DetailItemViewHolder(View itemView, PanelHolder<Dm> panelHolder) {
        super(panelHolder);
        this.itemView = itemView;
        context = this.itemView.getContext();
        tintLayout = (AdTintFrameLayout) itemView.findViewById(ResourceIds13.Id.ad_tint_frame);
        coverImage = (ScalableImageView) itemView.findViewById(ResourceIds13.Id.cover);
        titleView = (TextView) itemView.findViewById(ResourceIds13.Id.tv_ad_title);
        latestPriceView = (TextView) itemView.findViewById(ResourceIds13.Id.tv_latest_price);
        originalPriceView = (TextView) itemView.findViewById(ResourceIds13.Id.tv_original_price);
        extraDescView = (TextView) itemView.findViewById(ResourceIds13.Id.tv_ad_extra_description);
        downloadButton = (AdPanelButton) itemView.findViewById(ResourceIds13.Id.btn_download);
        cartButton = (AdHollowButton) itemView.findViewById(ResourceIds13.Id.btn_add_shopping_cart);
        // Only the action button gets a listener here. The cart button gets one in bind, and only
        // when it is shown.
        downloadButton.setOnClickListener(this);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * The model is stored even when it is null or has no card. In that case the views keep
     * whatever an earlier bind set, and onClick returns early.
     */
    public void bind(final Dm panelItem) {
        this.model = panelItem;
        if (panelItem != null && panelItem.adInfo != null &&
                panelItem.adInfo.extra != null && panelItem.adInfo.extra.card != null) {
            Card card = panelItem.adInfo.extra.card;

            // title
            titleView.setText(card.title);

            // cover
            ImageLoader.getInstance().loadImage(card.getFirstCoverUrl(), coverImage);
            // A new listener is added on every bind. Each one squares the cover to its current
            // height, for example 180 px high becomes 180x180, with a 12 dp bottom margin above
            // the title. A height of 0, before layout, is skipped.
            itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int size = coverImage.getHeight();
                    if (size != 0) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
                        params.setMargins(0, 0, 0, DimensionUtils3.dpToPx(12.0F));
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        params.addRule(RelativeLayout.ABOVE, ResourceIds13.Id.tv_ad_title);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        coverImage.setLayoutParams(params);
                    }
                }
            });

            // price
            bindPrice(card);

            // shopping cart
            if (card.good == null || card.good.skuId <= 0 || !BiliAccount.getInstance(context).isLoggedIn()) {
                cartButton.setVisibility(View.GONE);
            } else {
                cartButton.setVisibility(View.VISIBLE);
                cartButton.setButtonText("加购物车");
                cartButton.setOnClickListener(this);
            }

            // button
            ButtonBean jumpButton = card.button;
            if (jumpButton != null && isButtonValid(jumpButton)) {
                buttonLabel = jumpButton.text;
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setButtonText(jumpButton.text);
                // For a type 2 button, if no activity can handle ACTION_VIEW of the jump URL, both
                // the visible text and buttonLabel switch to a fixed label.
                if (card.button.type == 2) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(card.button.jumpUrl));
                    if (!IntentResolver.canHandleIntent(context, intent)) {
                        downloadButton.setButtonText("查看详情");
                        buttonLabel = "查看详情";
                    }
                } else if (card.button.type == 3) {
                    // A type 3 button starts or resumes the whitelisted download at bind time, so
                    // status updates reach onInfoLoaded.
                    downloadApk(context, card.button.jumpUrl, panelItem);
                }

                // When the cart button is hidden, the action button alone gets a fixed centered
                // size: 140x30 dp for style 1, 240x44 dp otherwise.
                if (cartButton.getVisibility() == View.GONE) {
                    LinearLayout.LayoutParams params;
                    if (style == 1) {
                        params = new LinearLayout.LayoutParams(DimensionUtils3.dpToPx(140.0F), DimensionUtils3.dpToPx(30.0F));
                    } else {
                        params = new LinearLayout.LayoutParams(DimensionUtils3.dpToPx(240.0F), DimensionUtils3.dpToPx(44.0F));
                    }
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    downloadButton.setLayoutParams(params);
                }
                // buttonShow records on the item whether the action button was shown.
                panelItem.buttonShow = true;
            } else {
                downloadButton.setVisibility(View.GONE);
                panelItem.buttonShow = false;
            }
        }
    }

    /**
     * With a current price, this shows the price, the extra description if any, and the original
     * price struck through. Without one, it hides both prices and shows card.desc instead, or an
     * empty string when desc is null.
     */
    private void bindPrice(Card card) {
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

            String originalPrice = card.oriPrice;
            if (!TextUtils.isEmpty(originalPrice)) {
                originalPriceView.setVisibility(View.VISIBLE);
                originalPriceView.getPaint().setAntiAlias(true);
                // OR-ing in the strike-through flag keeps the paint's other flags, including the
                // anti-alias flag set just above.
                originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originalPriceView.setText(PanelUtils.formatPrice(originalPrice));
            } else {
                originalPriceView.setVisibility(View.GONE);
            }

            // Whenever the last line of the extra description ends in an ellipsis, the original
            // price is hidden. Only a later bindPrice with an original price makes it visible
            // again.
            extraDescView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Layout layout = extraDescView.getLayout();
                    if (layout != null && layout.getLineCount() > 0) {
                        int lastLineEllipsisCount = layout.getEllipsisCount(layout.getLineCount() - 1);
                        if (lastLineEllipsisCount > 0) {
                            originalPriceView.setVisibility(View.GONE);
                        }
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

    @Override
    public void onInfoLoaded(ADDownloadInfo downloadInfo) {
        downloadButton.updateStatus(downloadInfo, buttonLabel);
    }

    @Override
    public void onClick(View v) {
        // Taps before a card-bearing model is bound are ignored.
        if (model == null || model.adInfo == null ||
                model.adInfo.extra == null || model.adInfo.extra.card == null) {
            return;
        }
        // The tap coordinates are copied first, because handleButton, openCard and the report
        // calls build their Motions from these fields.
        downX = tintLayout.getCurrentDownX();
        downY = tintLayout.getCurrentDownY();
        upX = tintLayout.getCurrentUpX();
        upY = tintLayout.getCurrentUpY();
        width = tintLayout.getCurrentWidth();
        height = tintLayout.getCurrentHeight();
        int id = v.getId();
        Context context = v.getContext();
        if (id == ResourceIds13.Id.btn_download) {
            // 跳转逻辑及判断
            ButtonBean buttonBean = model.adInfo.extra.card.button;
            if (buttonBean != null && !TextUtils.isEmpty(buttonBean.jumpUrl)) {
                // A handled button reports the button URLs. Otherwise the card is opened and the
                // click URLs are reported, for example a type 3 jump URL missing from the
                // whitelist makes handleButton return false and falls through to openCard.
                if (handleButton(context, buttonBean, model)) {
                    reportButton(model);
                } else {
                    openCard(context, model.getExtra().card, model.getClickUrl(), model.getClickUrls(), model);
                    reportClick(model);
                }
            } else {
                openCard(context, model.getExtra().card, model.getClickUrl(), model.getClickUrls(), model);
                reportClick(model);
            }
        } else if (id == ResourceIds13.Id.btn_add_shopping_cart) {
            // The cart tap is reported with its Motion before the good is checked, so it is
            // reported even when there is no good to add.
            if (reporter != null) {
                Motion motion = new Motion(width, height, downX, downY, upX, upY);
                reporter.showWithMotion(model, motion);
            }
            Good good = model.adInfo.extra.card.good;
            if (good != null) {
                CartBean bean = new CartBean();
                bean.shopId = good.shopId;
                // Each tap adds exactly one unit of the card's SKU.
                bean.skuNum = 1;
                bean.skuId = good.skuId;
                bean.itemsId = good.itemId;
                CartService.addToCart2(DeviceInfo2.getToken(), bean, new ApiCallback<CartDataBean>() {
                    @Override
                    public void onSuccess(@Nullable CartDataBean cartDataBean) {
                        // Only codeType 1 counts as success. Any other value, or a null response,
                        // shows the failure toast, the same toast onError shows.
                        if (cartDataBean != null && cartDataBean.codeType == 1) {
                            if (style == 1) {
                                AdToastHelper.showToast("加车成功");
                            } else {
                                ToastHelper.show(v.getContext(), "加车成功", Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (style == 1) {
                                AdToastHelper.showToast("加车失败");
                            } else {
                                ToastHelper.show(v.getContext(), "加车失败", Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (style == 1) {
                            AdToastHelper.showToast("加车失败");
                        } else {
                            ToastHelper.show(v.getContext(), "加车失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }
    }

    public View getItemView() {
        return itemView;
    }
}
