/*
 * Binds one order card: shop header, status, total price, action buttons, and goods shown either
 * as a single item row or as a horizontal list. bind is the entry point. It stores the order id
 * and listener, calls the shop, price, button and item helpers, then applies theme colours. Clicks
 * on the shop name, the logo and the single-item detail area report statistics before passing a
 * URL to the listener's onOpenUrl. The multi-item detail area and the item list only open the URL.
 * The holder registers itself as the button handler, so handleAction receives button keys for the
 * order last bound.
 */
package com.mall.ui.order.list;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.ui.base.BaseViewHolder;
import app.player.FormatUtils;
import app.player.MallStatisticsReporter;
import app.player.ResourceIds10.ColorRes2;
import app.player.ResourceIds10.IdRes2;
import app.player.ResourceIds10.LayoutRes2;
import app.player.ResourceIds10.StringRes2;
import app.player.StatisticsReporter;
import app.player.ThemePreferences;
import app.player.UiUtils;

import com.mall.base.ImageLoader;
import com.mall.base.context.MallContext;
import com.mall.domain.order.list.bean.OrderCenterListBean;
import com.mall.domain.order.list.bean.OrderListItemBean;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;
import com.mall.ui.order.OrderButtonHandler;
import com.mall.ui.order.OrderButtonManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListViewHolder extends BaseViewHolder implements OrderButtonHandler {

    /**
     * Rebuilt on every bind, so its buttons always belong to the order last bound.
     */
    private OrderButtonManager orderButtons;
    private TextView statusText;
    private TextView totalText;
    private BilipayImageView shopLogo;
    private TextView shopNameText;
    private RecyclerView itemRecycler;
    private Activity activity;
    private OrderListContract.OrderListActionListener listener;
    /**
     * Created once per holder and reused across binds for multi-item orders.
     */
    private OrderListAdapter2 adapter;
    private View singleItemView;
    private BilipayImageView goodsCover;
    private TextView goodsName;
    private TextView goodsSpec;
    private LinearLayout tagsContainer;
    private View itemDivider;
    private View detailContainer;
    private View shopNameContainer;
    /**
     * Order id from the last bind, read by handleAction when a button fires.
     */
    private long orderId;


    /**
     * The listener given here is replaced by the one passed to bind. The cover, name, spec and tag
     * views are looked up inside the single-item layout, not the whole card.
     */
    public OrderListViewHolder(final View itemView, Activity activity, OrderListContract.OrderListActionListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;
        statusText = (TextView) itemView.findViewById(IdRes2.order_status);
        totalText = (TextView) itemView.findViewById(IdRes2.order_total_num);
        shopLogo = (BilipayImageView) itemView.findViewById(IdRes2.order_list_title_icon);
        shopNameText = (TextView) itemView.findViewById(IdRes2.order_shop_name);
        itemRecycler = (RecyclerView) itemView.findViewById(IdRes2.order_list_item_recy);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        // Horizontal, so multi-item orders scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemRecycler.setLayoutManager(layoutManager);
        singleItemView = itemView.findViewById(IdRes2.order_list_item_1);
        goodsCover = (BilipayImageView) singleItemView.findViewById(IdRes2.goods_cover);
        goodsName = (TextView) singleItemView.findViewById(IdRes2.goods_name);
        goodsSpec = (TextView) singleItemView.findViewById(IdRes2.goods_spec);
        tagsContainer = (LinearLayout) singleItemView.findViewById(IdRes2.goods_tags_container);
        itemDivider = itemView.findViewById(IdRes2.item_divider);
        detailContainer = itemView.findViewById(IdRes2.order_detail_container);
        shopNameContainer = itemView.findViewById(IdRes2.order_shop_name_container);
    }

    public void bind(final OrderCenterListBean bean, OrderListContract.OrderListActionListener listener) {
        this.listener = listener;
        if (bean != null) {
            this.orderId = bean.orderId;
            bindShop(bean);
            bindShopLogo(bean);
            String status = TextUtils.isEmpty(bean.statusName) ? "" : bean.statusName;
            // statusNameLight == 1 both selects the status view and picks its highlight colour
            // below.
            if (bean.statusNameLight == 1) {
                statusText.setSelected(true);
            } else {
                statusText.setSelected(false);
            }
            statusText.setText(status);
            bindPriceWithLabel(bean.totalDesc, bean.showMoney, bean.currency, bean.moneyLabel);
            bindOrderButtons(bean);
            bindItems(bean);
            // When isLightTheme reports true, the card uses the night colour resources and the
            // cover is set to fit night mode. Otherwise only the status colour is set.
            if (ThemePreferences.isLightTheme(MallContext.getInstance().getApplication())) {
                itemView.setBackgroundColor(UiUtils.getColor(ColorRes2.gray_light_4));
                goodsCover.setFitNightMode(true);
                itemDivider.setBackgroundColor(UiUtils.getColor(ColorRes2.mall_common_background_night));
                totalText.setTextColor(UiUtils.getColor(ColorRes2.mall_home_search_text_night));
                shopNameText.setTextColor(UiUtils.getColor(ColorRes2.mall_home_search_text_night));
                statusText.setTextColor(UiUtils.getColor(bean.statusNameLight==1?ColorRes2.mall_common_pink_night:ColorRes2.mall_common_secondary_text_night));
                goodsName.setTextColor(UiUtils.getColor(ColorRes2.mall_home_search_text_night));
                goodsSpec.setTextColor(UiUtils.getColor(ColorRes2.gray_light_6));
            } else {
                statusText.setTextColor(UiUtils.getColor(bean.statusNameLight==1 ? ColorRes2.pink : ColorRes2.color_gray));
            }
        }
    }

    /**
     * Without extraData, the pay type passed is 0.
     */
    private void bindOrderButtons(OrderCenterListBean bean) {
        if (bean.extraData == null) {
            orderButtons = new OrderButtonManager(activity, itemView, bean.orderType, 0, listener);
        } else {
            orderButtons = new OrderButtonManager(activity, itemView, bean.orderType, bean.extraData.payType, listener);
        }
        orderButtons.bindButtons(bean.orderButton, bean.orderId);
        // Registering this holder as the handler routes button keys to handleAction.
        orderButtons.setHandler(this);
        orderButtons.setExtraParam(bean.currency);
    }

    /**
     * num is divided by 100 and formatted with precision argument 2. Anything below 1e-6,
     * including zero and negatives, is written as "0.00". Only the number after the prefix is
     * enlarged to 16sp: for prefix "Total:" plus label "$", the span starts at index 7.
     */
    private void bindPrice(String str, double num, String moneyLabel) {
        if (!TextUtils.isEmpty(moneyLabel)) {
            str = str + moneyLabel;
        }
        String value = str + FormatUtils.formatDecimal(num / 100, 2);
        if (num < 1e-6) {
            value = str + "0.00";
        }
        int textSize = UiUtils.sp2px(MallContext.getInstance().getApplication(), 16);
        SpannableString spannableStr = new SpannableString(value);
        spannableStr.setSpan(new AbsoluteSizeSpan(textSize), str.length(), value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        totalText.setText(spannableStr);
    }

    /**
     * A currency switches to precision argument 0, puts the currency after the number, ignores
     * moneyLabel, and writes values below 1e-6 as "0". The span ends before the currency, so for
     * "Paid " plus number plus "coins" only the number is enlarged.
     */
    private void bindPriceWithLabel(String desc, double num, String currency, String moneyLabel) {
        if (TextUtils.isEmpty(currency)) {
            bindPrice(desc, num, moneyLabel);
        } else {
            String str = desc;
            String value = str + FormatUtils.formatDecimal(num / 100, 0);
            if (num < 1e-6) {
                value = str + "0";
            }
            value += currency;
            int textSize = UiUtils.sp2px(MallContext.getInstance().getApplication(), 16);
            SpannableString spannableStr = new SpannableString(value);
            spannableStr.setSpan(new AbsoluteSizeSpan(textSize), str.length(), value.length() - currency.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            totalText.setText(spannableStr);
        }
    }

    /**
     * orderType 2 with anything other than exactly one item, including none, uses the horizontal
     * list. Every other case shows only the first item in the single row.
     */
    private void bindItems(OrderCenterListBean bean) {
        if (bean != null && bean.items != null) {
            if (bean.orderType == 2) {
                if (bean.items.size() == 1) {
                    singleItemView.setVisibility(View.VISIBLE);
                    itemRecycler.setVisibility(View.GONE);
                    bindSingleItem(bean);
                } else {
                    singleItemView.setVisibility(View.GONE);
                    itemRecycler.setVisibility(View.VISIBLE);
                    bindMultipleItems(bean);
                }
            } else {
                singleItemView.setVisibility(View.VISIBLE);
                itemRecycler.setVisibility(View.GONE);
                bindSingleItem(bean);
            }
        }
    }

    private void bindSingleItem(final OrderCenterListBean bean) {
        final List<OrderListItemBean> items = bean.items;
        final String orderDetailUrl = bean.orderDetailUrl;
        // Returns before touching any view when there are no items.
        if (items == null || items.size() == 0) return;
        final OrderListItemBean item = items.get(0);
        ImageLoader.loadImage(item.itemLogo, goodsCover);
        String title = item.itemName == null ? "" : item.itemName;
        goodsName.setText(title);
        if (tagsContainer != null) {
            // Cleared first because the holder is recycled and tags from an earlier order would
            // otherwise remain.
            tagsContainer.removeAllViews();
        }

        // Either label limits the name to one line ending in an ellipsis and makes the tag row
        // visible.
        if (item.extraData != null && (!TextUtils.isEmpty(item.extraData.frontLabel) || !TextUtils
                .isEmpty(item.extraData.lowerLabel))) {
            goodsName.setMaxLines(1);
            goodsName.setEllipsize(TextUtils.TruncateAt.END);
            if (!TextUtils.isEmpty(item.extraData.frontLabel)) {
                View view = createTagView(item.extraData.frontLabel);
                tagsContainer.addView(view);
            }

            if (!TextUtils.isEmpty(item.extraData.lowerLabel)) {
                View view = createTagView(item.extraData.lowerLabel);
                // The 10 px left margin is added only when a front tag sits before this one.
                if (!TextUtils.isEmpty(item.extraData.frontLabel)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 0, 0, 0);
                    view.setLayoutParams(params);
                }
                tagsContainer.addView(view);
            }
            tagsContainer.setVisibility(View.VISIBLE);
        } else {
            tagsContainer.setVisibility(View.GONE);
        }

        String spec = item.extraData == null || item.extraData.skuSpec == null ? "" : item.extraData.skuSpec;
        goodsSpec.setText(spec);
        // Tapping the detail area reports the click to both statistics reporters before opening
        // the detail URL.
        detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(StringRes2.mall_statistics_orderlist_orderDetail, buildTrackParams(bean.orderId, bean.orderType));
                MallStatisticsReporter.INSTANCE.trackPageView(StringRes2.mall_statistics_orderlist_orderDetail_v3, buildTrackParams(bean.orderId, bean.orderType), StringRes2.mall_statistics_orderlist_all_pv_v3);
                listener.onOpenUrl(orderDetailUrl);
            }
        });
    }

    /**
     * Returns a new map on each call, so callers can add keys such as shopname without affecting
     * other reports.
     */
    private Map<String, String> buildTrackParams(long orderId, int orderType) {
        Map<String, String> params = new HashMap<>(4);
        params.put("orderid", orderId + "");
        params.put("source", FormatUtils.intToString(orderType));
        return params;
    }

    private void bindMultipleItems(OrderCenterListBean bean) {
        final List<OrderListItemBean> items = bean.items;
        final String detailUrl = bean.orderDetailUrl;
        // The adapter needs the activity's inflater, so without an activity the list is not bound.
        if (activity == null) return;
        if (adapter == null) {
            adapter = new OrderListAdapter2(activity.getLayoutInflater(), listener);
        }
        // The adapter is set again on each bind even when reused, then given this order's items
        // and detail URL.
        itemRecycler.setAdapter(adapter);
        adapter.setData(items, detailUrl);
        adapter.notifyDataSetChanged();
        detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenUrl(detailUrl);
            }
        });
        // A short or nearly motionless touch on the item list counts as a tap that opens the order detail
        itemRecycler.setOnTouchListener(new View.OnTouchListener() {
            // These hold the previous point, the summed absolute movement on each axis, and the
            // press time of the current gesture.
            float lastX = 0;
            float lastY = 0;
            float totalDx = 0;
            float totalDy = 0;
            long downTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        lastY = event.getY();
                        totalDx = 0;
                        totalDy = 0;
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        totalDx += Math.abs(event.getX() - lastX);
                        totalDy += Math.abs(event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is either a release within 100 ms of the press or a gesture whose
                        // summed movement stays under 20 px on both axes. For example, three
                        // sideways moves of 5 px total 15 and still open the detail. Returning
                        // false in every other case lets the list scroll normally.
                        if (System.currentTimeMillis() - downTime < 100 || (totalDx < 20 && totalDy < 20)) {
                            listener.onOpenUrl(detailUrl);
                            return true;
                        }
                }
                return false;
            }
        });
    }

    /**
     * Only "HANDLE_QUERY_EXPRESS" is handled, by calling onEvaluateOrder with the bound order id.
     * Any other or null key returns false.
     */
    @Override
    public boolean handleAction(View view, String key) {
        boolean handled = false;

        if (key != null && key.equals("HANDLE_QUERY_EXPRESS")) {
            listener.onEvaluateOrder(orderId);
            handled = true;
        }

        return handled;
    }


    /**
     * A name click reports the shop click, adds shopname to a separate map for the page-view
     * report, then opens shopUrlNa.
     */
    private void bindShop(final OrderCenterListBean bean) {
        shopNameText.setText(bean.shopName);
        shopNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(StringRes2.mall_statistics_orderlist_shopDetail, buildTrackParams(bean.orderId, bean.orderType));
                Map<String, String> statisticsData = buildTrackParams(bean.orderId, bean.orderType);
                statisticsData.put("shopname", bean.shopName);
                MallStatisticsReporter.INSTANCE.trackPageView(StringRes2.mall_statistics_orderlist_shopDetail_v3, statisticsData, StringRes2.mall_statistics_orderlist_all_pv_v3);
                listener.onOpenUrl(bean.shopUrlNa);
            }
        });
    }

    /**
     * The logo is dimmed to 0.7 alpha when isLightTheme reports true. Its click does the same as a
     * shop name click.
     */
    private void bindShopLogo(final OrderCenterListBean bean) {
        ImageLoader.loadImage(bean.shopLogo, shopLogo);
        if (ThemePreferences.isLightTheme(MallContext.getInstance().getApplication())) {
            shopLogo.setAlpha(0.7f);
        }
        shopLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(StringRes2.mall_statistics_orderlist_shopDetail, buildTrackParams(bean.orderId, bean.orderType));
                Map<String, String> statisticsData = buildTrackParams(bean.orderId, bean.orderType);
                statisticsData.put("shopname", bean.shopName);
                MallStatisticsReporter.INSTANCE.trackPageView(StringRes2.mall_statistics_orderlist_shopDetail_v3, statisticsData, StringRes2.mall_statistics_orderlist_all_pv_v3);
                listener.onOpenUrl(bean.shopUrlNa);
            }
        });
    }


    /**
     * Inflated with no parent, so the layout's root parameters are not applied. addView supplies
     * default parameters unless bindSingleItem sets its own.
     */
    private View createTagView(String tag) {
        View view;
        view = LayoutInflater.from(activity).inflate(
                LayoutRes2.mall_goods_overseas_tag, null, false);
        TextView tagTextView = (TextView) view.findViewById(IdRes2.overseas_tag);
        tagTextView.setText(tag);
        return view;
    }
}
