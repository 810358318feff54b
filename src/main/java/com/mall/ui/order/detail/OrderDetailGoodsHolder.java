/*
 * Binds one product row of an order detail list: name, spec, price or a not-yet-set price text,
 * quantity, cover image, tags, tax, presale stages and a divider line. The caller passes the whole
 * SKU list plus the row index, because the divider depends on where the last item without stages
 * sits in the list. Each bind also re-registers a layout-change listener. After a short post, that
 * listener moves the price block below the extra-info block when the two would overlap. A tap on
 * the row reports two statistics events with the order id from construction, then asks the
 * presenter to open the item's schema URL.
 */
package com.mall.ui.order.detail;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.HandlerFactory;
import app.player.MallStatisticsReporter;
import app.player.PresaleStageHolder;
import app.player.R;
import app.player.StatisticsReporter;
import app.player.FormatUtils;
import app.player.UiUtils;

import com.bilibili.lib.image.ScalableImageView;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.create.presale.PreSaleShowContent;
import com.mall.domain.order.detail.bean.OrderDetailSku;
import com.mall.domain.order.detail.bean.OrderDetailSkuTagBean;
import com.mall.ui.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @content 商品信息holder
 */

public class OrderDetailGoodsHolder extends BaseViewHolder {
    private Context context;
    /**
     * Wraps the same item view and shows or hides the presale stage rows.
     */
    private PresaleStageHolder stageHolder;

    private TextView goodsNameText;
    private LinearLayout tagsContainer;
    private TextView specText;
    private TextView priceText;
    private TextView taxText;
    private TextView numText;
    private ScalableImageView coverImage;
    private View splitView;
    private long orderId;

    private LinearLayout priceContainer;
    private View extraContainer;
    private View goodsContainer;
    /**
     * Listener added by the latest bind, kept so the next bind can remove it first.
     */
    private View.OnLayoutChangeListener layoutChangeListener;

    public OrderDetailGoodsHolder(View itemView, long orderId) {
        super(itemView);

        context = itemView.getContext();
        this.orderId = orderId;
        goodsNameText = (TextView) itemView.findViewById(R.id.goods_name);
        tagsContainer = (LinearLayout) itemView.findViewById(R.id.goods_tags_container);
        specText = (TextView) itemView.findViewById(R.id.goods_spec);
        priceText = (TextView) itemView.findViewById(R.id.goods_price);
        numText = (TextView) itemView.findViewById(R.id.goods_num);
        taxText = (TextView) itemView.findViewById(R.id.goods_tax);
        coverImage = (ScalableImageView) itemView.findViewById(R.id.goods_cover);
        splitView = itemView.findViewById(R.id.goods_list_split);
        priceContainer = (LinearLayout) itemView.findViewById(R.id.goods_price_container);
        extraContainer = itemView.findViewById(R.id.goods_extra_container);
        goodsContainer = itemView.findViewById(R.id.goods_container);

        stageHolder = new PresaleStageHolder(itemView);
    }

    /**
     * monetType is an order-level value, separate from each sku.moneyType. A value of 6 skips the
     * tax handling, and 3 enables the not-yet-set price text. A null row at index i leaves the
     * views unchanged from the previous bind.
     */
    public void bindSku(final List<OrderDetailSku> list, int i, final OrderDetailContract.OrderDetailPresenter
            presenter, int monetType) {
        if (list == null || list.size() < 1) {
            return;
        }
        if (list.get(i) != null) {
            //获取最后一个空阶段的index
            int lastEmptyPos = findEmptyContentIndex(list);

            final boolean hideTaxText = monetType == 6;

            final OrderDetailSku sku = list.get(i);
            goodsNameText.setText(FormatUtils.nullToEmpty(sku.itemsName));
            specText.setText(FormatUtils.nullToEmpty(sku.skuSpec));

            // formatPrice yields the price text. When the item's price is below 1e-06 and the
            // order-level type is 3, a fixed string resource replaces it, so a price of 0.0 shows
            // that text rather than a formatted zero.
            String priceStr = formatPrice(sku.cyberMoney, sku.price, sku.moneyType);
            if (sku.price < 1e-06 && monetType == 3) {
                priceStr = FormatUtils.getStringById(R.string.mall_detail_list_item_price_no_sure);
            }
            priceText.setText(priceStr);

            // Quantity is prefixed with x, so a skuNum of 2 shows as x2.
            String snum = "x" + FormatUtils.intToString(sku.skuNum);
            numText.setText(snum);

            //商品封面
            ImageLoader.loadImage(sku.itemsThumbImg, coverImage);

            //隐藏末尾商品下方分割线
            // With no qualifying index (-1) the line is hidden. Otherwise it is shown only at that
            // index, and other rows are hidden.
            if (i == lastEmptyPos) {
                splitView.setVisibility(View.VISIBLE);
            } else {
                splitView.setVisibility(View.GONE);
            }

            //商品点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both statistics calls run before the URL is opened, and both send the same
                    // item schema.
                    reportClick(R.string.mall_statistics_orderdetails_item, sku.itemsSchema);
                    reportExposure(R.string.mall_statistics_orderdetails_item_v3, sku.itemsSchema);
                    presenter.onOpenUrl(sku.itemsSchema);
                }
            });
            //商品标签
            bindTags(sku);

            //绑定商品价格与税
            bindPrice(priceStr, sku, hideTaxText);

            //布局调整
            if (layoutChangeListener != null) {
                // Removing the previous listener keeps one listener per recycled view, so a
                // rebound row only adjusts against its current bind.
                itemView.removeOnLayoutChangeListener(layoutChangeListener);
            }
            layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                adjustPriceLayout(sku);
            };
            itemView.addOnLayoutChangeListener(layoutChangeListener);

            //绑定阶段信息
            if (list.get(i).showContentList == null || list.get(i).showContentList.isEmpty()) {
                stageHolder.setStageVisible(View.GONE);
            } else {
                showPreSaleContent(list.get(i).showContentList);
            }
        }
    }

    private void adjustPriceLayout(OrderDetailSku sku) {
        // The check reads getTop and getBottom, which only hold final values after layout, so it
        // is posted rather than run inline.
        HandlerFactory.postDelayed(0, () -> {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) priceContainer.getLayoutParams();
            // Overlap test with a 4 dp margin: if extra_container ends at 120 px and 4 dp is 8 px,
            // a price block whose top is above 128 px gets re-anchored. A bottomToBottom of 0 is
            // ConstraintLayout's parent id, so the block is pinned to the parent's bottom and
            // placed below the extra container.
            if (priceContainer.getTop() < (extraContainer.getBottom() + UiUtils.dp2px(MallContext.getInstance().getApplication(), 4.0F))) {
                layoutParams.bottomToBottom = 0;
                layoutParams.topToBottom = R.id.goods_extra_container;
                priceContainer.setLayoutParams(layoutParams);
            }
            // The container is laid out and redrawn again whether or not the constraints changed.
            goodsContainer.requestLayout();
            goodsContainer.invalidate();
        }, 10L);

    }

    private void showPreSaleContent(List<PreSaleShowContent> contentList) {
        stageHolder.setStageVisible(View.VISIBLE);
        stageHolder.setStages(contentList);
    }

    /**
     * Scans every row and keeps the last index whose item is non-null and has a null or empty
     * stage list. If that index is the final row, or no row matches, -1 is returned. For three
     * rows where only row 1 lacks stages, the result is 1. If row 2 also lacks stages, the result
     * is -1.
     */
    private int findEmptyContentIndex(List<OrderDetailSku> skuList) {
        if (skuList == null) {
            return -1;
        }

        int index = -1;
        for (int i = 0; i < skuList.size(); i++) {
            OrderDetailSku sku = skuList.get(i);
            if (sku != null && (sku.showContentList == null || sku.showContentList.isEmpty())) {
                index = i;
            }
        }

        if (index == -1 || index == (skuList.size() - 1)) {
            index = -1;
        }
        return index;
    }

    private void bindTags(OrderDetailSku sku) {
        if (tagsContainer != null) {
            // Cleared on every bind, so tags from an item bound earlier never remain in a recycled
            // row.
            tagsContainer.removeAllViews();
        }
        if (sku.labels != null && sku.labels.size() > 0 && tagsContainer != null) {
            List<OrderDetailSkuTagBean> labels = sku.labels;
            if (labels != null && labels.size() > 0) {
                for (int j = 0; j < labels.size(); j++) {
                    View v = LayoutInflater.from(context).inflate(R.layout.mall_goods_overseas_tag, null, false);
                    TextView tv = (TextView) v.findViewById(R.id.overseas_tag);
                    tv.setText(labels.get(j).text);
                    // actType 3 and actType 4 each pick a color and background style. Any other
                    // value keeps the style of the inflated tag layout.
                    if (3 == labels.get(j).actType) {
                        tv.setTextColor(ResourceHelper.getColor(R.color.mall_goods_presale_tag_color));
                        tv.setBackgroundResource(R.drawable.mall_goods_presale_tag_bg);
                    } else if (4 == labels.get(j).actType) {
                        tv.setTextColor(ResourceHelper.getColor(R.color.mall_goods_overseas_tag_color));
                        tv.setBackgroundResource(R.drawable.mall_goods_overseas_tag_bg);
                    }
                    // The first tag sits flush. Each later tag gets a left margin of 10 px, since
                    // setMargins takes pixels.
                    if (j == 0) {
                        tagsContainer.addView(v);
                    } else {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 0, 0, 0);
                        v.setLayoutParams(params);

                        tagsContainer.addView(v);
                    }

                }
            }
            tagsContainer.setVisibility(View.VISIBLE);
        } else if (tagsContainer != null) {
            tagsContainer.setVisibility(View.GONE);
        }
    }

    private void bindPrice(String priceStr, OrderDetailSku sku, boolean hide) {
        // When hidden (monetType 6), only the price text is rewritten with the same string. The
        // spec and tax views keep their current visibility.
        if (hide) {
            priceText.setText(priceStr);
        } else {
            specText.setVisibility(View.VISIBLE);
            // A tax of exactly 0.0 hides the tax line. Any other value, including a negative one,
            // shows the label followed by the formatted tax in light gray.
            if (sku.tax == 0.0) {
                taxText.setVisibility(View.GONE);
            } else {
                String taxFee = UiUtils.getString(R.string.mall_order_goods_ctrl_tax) + UiUtils.formatPrice
                        (sku
                                .tax, sku
                                .moneyType);
                taxText.setText(taxFee);
                taxText.setVisibility(View.VISIBLE);
                taxText.setTextColor(UiUtils.getColor(R.color.color_light_gray));
            }
        }
    }

    /**
     * With an empty expression, the shared currency formatter handles price and unit. Otherwise
     * DecimalFormat rounds the price to a whole number with its default half-even rule and appends
     * the expression, so 30.4 with expression E gives 30E.
     */
    private String formatPrice(String expression, double price, String unit) {
        String priceStr;
        if (TextUtils.isEmpty(expression)) {
            priceStr = UiUtils.formatPrice(price, unit);
        } else {
            priceStr = new DecimalFormat("0").format(price) + expression;
        }
        return priceStr;
    }

    /**
     * Sends the order id under the key id and the item URL under url.
     */
    private void reportClick(int id, String skuUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("id", FormatUtils.longToString(orderId));
        map.put("url", skuUrl);
        StatisticsReporter.reportEvent(id, map);
    }

    /**
     * Same payload, keyed orderid and url, tracked as a click on the order detail page view.
     */
    private void reportExposure(int id, String skuUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("orderid", FormatUtils.longToString(orderId));
        map.put("url", skuUrl);
        MallStatisticsReporter.INSTANCE.trackPageClick(id, map, R.string.mall_statistics_orderdetail_all_pv_v3);
    }
}
