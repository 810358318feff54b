/*
 * Renders one entry of the order-submit goods list in three shapes. A single goods row shows
 * image, spec, price, tax, count, tags and presale stages; a group of several items becomes a
 * horizontal RecyclerView strip; and a presale row is built from PreSaleGoodInfo. Each bind entry
 * point restores full opacity, records the bound object in selectedBean and switches which
 * container is visible. Single rows attach a layout listener that moves the price block below the
 * extra text when the two would overlap. Strip taps go to openGoodsDetail, which serialises
 * selectedBean into a URL opened for result by an OrderSubmitFragmentV2 host.
 */
package com.mall.ui.create2.totalgoods2;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.HandlerFactory;
import app.player.PreSaleStageView;
import app.R;
import app.player.UiUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.create.presale.PreSaleGoodInfo;
import com.mall.domain.create.presale.PreSaleShowContent;
import com.mall.domain.create.submit.GoodsListBean;
import com.mall.domain.create.submit.GoodslistItemBean;
import com.mall.domain.create.submit.OrderSubmitSkuTagBean;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.create2.OrderSubmitFragmentV2;
import com.mall.ui.create2.SubmitRoutes;
import com.mall.ui.home2.HomeGoodsTagLayout;

import java.util.ArrayList;
import java.util.List;

public class GoodsViewHolder extends BaseViewHolder {

    private PageRouter host;
    private View baseView;
    private ScalableImageView goodsImage;
    private TextView titleView;
    private TextView descView;
    private TextView priceView;
    private TextView priceTax;
    private TextView numView;
    private RecyclerView goodsList;
    private TextView goodsType;
    private View dividerLine;
    private HomeGoodsTagLayout tagLayout;
    /**
     * Replaced with a new instance on every multi-item bind.
     */
    private GoodsListAdapter goodsAdapter;
    private View totalPriceContainer;
    private TextView totalPriceLeftText;
    private ImageView totalPriceImg;
    private Context context;

    private TextView pricePrefixView;
    private TextView priceSymbolView;
    private TextView priceRangeView;

    /**
     * Null when the host had no activity at construction; each use checks for that.
     */
    private PreSaleStageView presaleHelper;

    private View extraContainer;
    private View priceContainer;
    private View goodsContainer;
    private View extendView;
    /**
     * The last bound bean, of whichever type the bind method received; openGoodsDetail serialises
     * it to JSON.
     */
    private Object selectedBean;
    /**
     * Kept so the next single-item bind can remove the listener added before and attach a fresh
     * one.
     */
    private View.OnLayoutChangeListener priceLayoutListener;

    public GoodsViewHolder(View itemView, PageRouter host) {
        super(itemView);
        this.host = host;
        dividerLine = itemView.findViewById(R.id.goods_divide_line);
        tagLayout = itemView.findViewById(R.id.goods_tags);
        totalPriceContainer = itemView.findViewById(R.id.goods_total_price_container);
        goodsType = itemView.findViewById(R.id.goods_type);
        totalPriceLeftText = itemView.findViewById(R.id.goods_total_price_left_text);
        totalPriceImg = itemView.findViewById(R.id.goods_total_price_img);
        priceTax = itemView.findViewById(R.id.goods_price_tax);

        extendView = itemView.findViewById(R.id.extend_view);
        baseView = itemView.findViewById(R.id.goods_base_view);
        titleView = itemView.findViewById(R.id.goods_title);
        goodsImage = itemView.findViewById(R.id.goods_img);
        descView = itemView.findViewById(R.id.goods_desc);

        extraContainer = itemView.findViewById(R.id.goods_extra_container);
        priceContainer = itemView.findViewById(R.id.goods_price_container);
        priceView = itemView.findViewById(R.id.goods_price);
        pricePrefixView = itemView.findViewById(R.id.goods_price_prefix);
        priceSymbolView = itemView.findViewById(R.id.goods_price_symbol);
        priceRangeView = itemView.findViewById(R.id.goods_price_range);
        numView = itemView.findViewById(R.id.goods_num);

        goodsContainer = itemView.findViewById(R.id.goods_container);
        goodsList = itemView.findViewById(R.id.goods_list);
        // The stage view is built only when the host is attached to an activity.
        if (host.getActivity() != null) {
            presaleHelper = new PreSaleStageView(itemView, host.getActivity());
        }

        context = host.getContext();
    }

    public void bindGoods(GoodsListBean bean, int position) {
        if (bean != null) {
            selectedBean = bean;
            // Opacity is reset first, because a recycled holder may have been dimmed by
            // dimAllViews.
            setViewsAlpha(1f);
            // bean.itemsList must be non-null and non-empty, because both branches read its first
            // element.
            if (bean.itemsList.size() == 1) {
                bindSingleGoods(bean);
            } else {
                bindMultiGoods(bean);
            }
            totalPriceContainer.setVisibility(View.VISIBLE);
            goodsType.setText(bean.itemsText);

            // The first row's divider is hidden. Other rows show it.
            if (position == 0) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindSingleGoods(GoodsListBean bean) {
        goodsContainer.setVisibility(View.VISIBLE);
        goodsList.setVisibility(View.GONE);
        GoodslistItemBean item = bean.itemsList.get(0);
        // For example, skuNum 3 gives the count text " x3".
        String numStr = " x" + item.skuNum;
        ImageLoader.loadImage(item.itemsThumbImg, goodsImage);
        if (TextUtils.isEmpty(item.skuSpec)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(item.skuSpec);
            descView.setVisibility(View.VISIBLE);

        }

        bindTaxText(item);
        titleView.setText(item.itemsName);
        bindPrice(item);
        numView.setText(numStr);
        bindPresaleContent(item.showContent, item.discountText);
        totalPriceLeftText.setVisibility(View.GONE);
        totalPriceImg.setVisibility(View.GONE);
        bindTags(item.labels);
        // Removing the previous listener first keeps a single price listener on itemView across
        // rebinds.
        itemView.removeOnLayoutChangeListener(priceLayoutListener);
        // Runs after every layout pass of the row and passes the first item to adjustPriceLayout.
        priceLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            adjustPriceLayout(bean.itemsList.get(0));
        };
        itemView.addOnLayoutChangeListener(priceLayoutListener);
    }

    private void bindMultiGoods(GoodsListBean bean) {
        GoodslistItemBean item = bean.itemsList.get(0);
        goodsContainer.setVisibility(View.GONE);
        goodsList.setVisibility(View.VISIBLE);
        // A fresh adapter and horizontal layout manager are set on each bind, so nothing from a
        // previous group's strip is reused.
        goodsAdapter = new GoodsListAdapter(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        goodsList.setLayoutManager(linearLayoutManager);
        goodsList.setAdapter(goodsAdapter);
        goodsAdapter.setGoodsList(bean.itemsList);
        goodsAdapter.refreshItems();

        totalPriceLeftText.setVisibility(View.VISIBLE);
        totalPriceImg.setVisibility(View.VISIBLE);
        totalPriceLeftText.setText(bean.showTitle);
        extendView.setVisibility(View.GONE);
        // Click wiring is installed only here, after goodsList has been made visible, because
        // setupGoodsClickListeners checks that visibility.
        setupGoodsClickListeners();
    }

    private void adjustPriceLayout(GoodslistItemBean bean) {
        // The check is posted rather than run inline, so it reads positions from a finished
        // layout.
        HandlerFactory.postDelayed(0, () -> {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) priceContainer.getLayoutParams();
            // 价格容器Top位置小于文本容器的位置
            if (priceContainer.getTop() < extraContainer.getBottom() + UiUtils.dp2px(MallContext.getInstance().getApplication(), 4)) {
                // With 4dp = 12px at 3x density, an extra container ending at 120px and a price
                // container top at 125px, 125 < 132 holds. The price block is then anchored below
                // the extra container and to the parent bottom, since ConstraintLayout's PARENT_ID
                // is 0.
                params.bottomToBottom = 0;
                params.topToBottom = R.id.goods_extra_container;
                priceContainer.setLayoutParams(params);
            }
            // The layout is requested whether or not the constraints changed.
            goodsContainer.requestLayout();
            goodsContainer.invalidate();
        }, 100);
    }

    /**
     * The price comes from priceShowReal through bindPresalePrice; the presale stages, total price
     * and divider are all hidden.
     */
    public void bindPreSale(PreSaleGoodInfo bean) {
        if (bean != null) {
            selectedBean = bean;
            setViewsAlpha(1f);
            goodsContainer.setVisibility(View.VISIBLE);
            goodsList.setVisibility(View.GONE);
            ImageLoader.loadImage(bean.itemsThumbImg, goodsImage);
            if (TextUtils.isEmpty(bean.skuSpec)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setText(bean.skuSpec);
                descView.setVisibility(View.VISIBLE);

            }
            titleView.setText(bean.itemsName);
            bindPresalePrice(bean);
            bindTags(bean.labels);
            // Presale rows have no count, so the text is cleared rather than left over from an
            // earlier bind.
            numView.setText("");
            if (presaleHelper != null) {
                presaleHelper.setVisible(false);
            }
            totalPriceLeftText.setVisibility(View.GONE);
            totalPriceImg.setVisibility(View.GONE);
            totalPriceContainer.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one item as its own row: padding is cleared, the total-price container is hidden, and
     * index 0 hides the divider as bindGoods does for position 0.
     */
    public void bindGoodsItem(GoodslistItemBean item, String discountText, int index) {
        selectedBean = item;
        setViewsAlpha(1f);
        goodsContainer.setVisibility(View.VISIBLE);
        goodsList.setVisibility(View.GONE);
        baseView.setPadding(0, 0, 0, 0);
        String numStr = " x" + item.skuNum;
        ImageLoader.loadImage(item.itemsThumbImg, goodsImage);
        if (TextUtils.isEmpty(item.skuSpec)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(item.skuSpec);
            descView.setVisibility(View.VISIBLE);

        }

        bindTaxText(item);
        titleView.setText(item.itemsName);
        bindPrice(item);
        numView.setText(numStr);
        bindPresaleContent(item.showContent, discountText);
        totalPriceLeftText.setVisibility(View.GONE);
        totalPriceImg.setVisibility(View.GONE);
        totalPriceContainer.setVisibility(View.GONE);

        if (index == 0) {
            dividerLine.setVisibility(View.GONE);
        } else {
            dividerLine.setVisibility(View.VISIBLE);
        }
        bindTags(item.labels);
        itemView.removeOnLayoutChangeListener(priceLayoutListener);
        priceLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            adjustPriceLayout(item);
        };
        itemView.addOnLayoutChangeListener(priceLayoutListener);
    }

    private void setupGoodsClickListeners() {
        // Does nothing unless the multi-item strip is visible and the base view exists.
        if (goodsList != null && goodsList.getVisibility() == View.VISIBLE && baseView != null) {
            // A plain click on the base view opens the detail; the strip gets its own touch test
            // below.
            baseView.setOnClickListener(v -> openGoodsDetail());
            goodsList.setOnTouchListener(new View.OnTouchListener() {
                float lastX = 0;
                float lastY = 0;
                float xDistance = 0;
                float yDistance = 0;
                long downTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            lastY = event.getY();
                            xDistance = 0;
                            yDistance = 0;
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Movement is summed as absolute steps per axis, so moving 15px right
                            // and then 15px back counts as 30px.
                            xDistance += Math.abs(event.getX() - lastX);
                            yDistance += Math.abs(event.getY() - lastY);

                            lastX = event.getX();
                            lastY = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release counts as a tap when it comes under 100 ms after the down
                            // event, or when total travel stayed below 20px on both axes. For
                            // example, a 300 ms drag of 30px to the side is not a tap and falls
                            // through to return false.
                            if (System.currentTimeMillis() - downTime < 100 || (xDistance < 20 && yDistance < 20)) {
                                openGoodsDetail();
                                // Returning true consumes the up event, so the RecyclerView does
                                // not also handle it.
                                return true;
                            }
                            break;

                    }
                    // Down and move events are never consumed, so the RecyclerView still receives
                    // them for scrolling.
                    return false;
                }
            });
        }
    }

    private void openGoodsDetail() {
        // appendQueryParameter encodes the JSON, so the bean travels as one query value next to
        // type=holder.
        String url = Uri.parse(SubmitRoutes.INSTANCE.getInvalidUrl())
                .buildUpon()
                .appendQueryParameter("bean", JSON.toJSONString(selectedBean))
                .appendQueryParameter("type", "holder")
                .build()
                .toString();
        // Only an OrderSubmitFragmentV2 host opens the URL; with any other host the tap does
        // nothing.
        if (host instanceof OrderSubmitFragmentV2) {
            ((OrderSubmitFragmentV2) host).openUrlForResult(url, SubmitRoutes.INSTANCE.getInvalidCode());
        }
    }

    private void bindPrice(GoodslistItemBean bean) {
        if (!TextUtils.isEmpty(bean.pricePrefix)) {
            pricePrefixView.setVisibility(View.VISIBLE);
            pricePrefixView.setText(bean.pricePrefix);
        } else {
            pricePrefixView.setVisibility(View.GONE);
        }

        // priceSymbol wins over priceCyberMoney; if both are empty, the symbol view keeps whatever
        // text it already had.
        if (!TextUtils.isEmpty(bean.priceSymbol)) {
            priceSymbolView.setText(bean.priceSymbol);
        } else {
            if (!TextUtils.isEmpty(bean.priceCyberMoney)) {
                priceSymbolView.setText(bean.priceCyberMoney);
            }
        }

        // Zero or negative prices hide the number. If the formatted text is "12.34", then "12" is
        // bold and ".34" is set to 12sp; text without a point is shown unstyled.
        if (bean.price > 0) {
            priceView.setVisibility(View.VISIBLE);
            String priceText = FormatUtils.formatDecimalRoundDown(bean.price, 2);
            if (priceText.contains(".")) {
                int point = priceText.indexOf(".");
                SpannableString strSpan = new SpannableString(priceText);
                int size = UiUtils.sp2px(MallContext.getInstance().getApplication(), 12);
                strSpan.setSpan(new AbsoluteSizeSpan(size), point, priceText.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, point, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                priceView.setText(strSpan);
            } else {
                priceView.setText(priceText);
            }
        } else {
            priceView.setVisibility(View.GONE);
        }

        // Only whether priceRange is empty matters; the view shows a fixed string resource, not
        // the range value.
        if (!TextUtils.isEmpty(bean.priceRange)) {
            priceRangeView.setVisibility(View.VISIBLE);
            priceRangeView.setText(R.string.mall_home_feed_good_price_range);
        } else {
            priceRangeView.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same rules as bindPrice, but the number comes from priceShowReal.
     */
    private void bindPresalePrice(PreSaleGoodInfo bean) {
        if (!TextUtils.isEmpty(bean.pricePrefix)) {
            pricePrefixView.setVisibility(View.VISIBLE);
            pricePrefixView.setText(bean.pricePrefix);
        } else {
            pricePrefixView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.priceSymbol)) {
            priceSymbolView.setText(bean.priceSymbol);
        } else {
            if (!TextUtils.isEmpty(bean.priceCyberMoney)) {
                priceSymbolView.setText(bean.priceCyberMoney);
            }
        }

        if (bean.priceShowReal > 0) {
            priceView.setVisibility(View.VISIBLE);
            String priceText = FormatUtils.formatDecimalRoundDown(bean.priceShowReal, 2);
            if (priceText.contains(".")) {
                int point = priceText.indexOf(".");
                SpannableString strSpan = new SpannableString(priceText);
                int size = UiUtils.sp2px(MallContext.getInstance().getApplication(), 12);
                strSpan.setSpan(new AbsoluteSizeSpan(size), point, priceText.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                strSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, point, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                priceView.setText(strSpan);
            } else {
                priceView.setText(priceText);
            }
        } else {
            priceView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.priceRange)) {
            priceRangeView.setVisibility(View.VISIBLE);
            priceRangeView.setText(R.string.mall_home_feed_good_price_range);
        } else {
            priceRangeView.setVisibility(View.GONE);
        }
    }

    private void bindTaxText(GoodslistItemBean item) {
        // Any non-zero tax, negative included, shows the prefix string followed by
        // UiUtils.formatPrice of the amount.
        if (item.taxPrice != 0.0) {
            String taxText = UiUtils.getString(R.string.mall_order_submit_tax_pretext) + UiUtils.formatPrice(item.taxPrice);
            priceTax.setText(taxText);
            priceTax.setVisibility(View.VISIBLE);
        } else {
            priceTax.setVisibility(View.GONE);
        }
    }

    private void bindTags(List<OrderSubmitSkuTagBean> tags) {
        List itemslabels = new ArrayList<>();
        if (tags != null && tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                // actType 3 gets the recommend colours and 4 the overseas colours; any other type
                // adds no tag.
                if (tags.get(i).actType == 3) {
                    int color = R.color.mall_goods_recommend_tag_color;
                    itemslabels = HomeGoodsTagLayout.addTag(itemslabels, tags.get(i).text, color, R.drawable.mall_home_picture_tag_color);
                } else if (tags.get(i).actType == 4) {
                    int color = R.color.mall_goods_overseas_tag_color;
                    itemslabels = HomeGoodsTagLayout.addTag(itemslabels, tags.get(i).text, color, R.drawable.mall_goods_overseas_tag_bg);

                }
            }
            // The layout is shown whenever tags is non-empty, even if no entry matched and
            // itemslabels stays empty.
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setItemTags(itemslabels);
        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets 40% opacity on the text, price and image views. Each bind restores full opacity.
     */
    public void dimAllViews() {
        setViewsAlpha(0.4f);
    }

    private void setViewsAlpha(float alpha) {
        // All thirteen listed views must exist in the inflated layout. The multi-item strip, tag
        // layout and divider are not in this set and keep their opacity.
        View[] views = {goodsImage, titleView, descView, totalPriceContainer, goodsType, priceTax,
                totalPriceLeftText, totalPriceImg, pricePrefixView, priceView, priceSymbolView, priceRangeView, numView};
        for (View view : views) {
            view.setAlpha(alpha);
        }
    }

    private void bindPresaleContent(List<PreSaleShowContent> showItems, String discountText) {
        // Does nothing when no stage view was built.
        if (presaleHelper != null) {
            presaleHelper.bindStages(showItems);
        }
    }
}
