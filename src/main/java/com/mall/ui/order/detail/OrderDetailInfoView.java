/*
 * Turns the order payload from a successful detail update event into label/value rows inside
 * placeTimeLayout. The constructor registers the view with the presenter, and registration
 * subscribes it to EventBus2 through execute; cancel unsubscribes it. Each accepted event clears
 * and rebuilds the shared label list and value map through addRow. renderRows then inflates one
 * row per label in insertion order, and gives the order-number row a copy button that puts its
 * value on the clipboard.
 */
package com.mall.ui.order.detail;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.ResourceIds10;
import com.squareup.otto.Subscribe;
import app.player.UiUtils;

import com.mall.base.EventBus2;
import com.mall.base.context.MallContext;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.KeyValueItemBean;
import com.mall.domain.order.detail.bean.OrderDetailBasic;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.ui.ActionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailInfoView extends ActionHandler implements View.OnClickListener {

    private OrderDetailContract.OrderDetailPresenter presenter;
    private OrderDetailFragment fragment;
    /**
     * Container that renderRows empties and refills with one inflated row per label.
     */
    private LinearLayout placeTimeLayout;

    /**
     * Row data keyed by the resolved label text. renderRows looks up every entry of labelList
     * here, so each label needs a matching entry; addRow keeps this by writing both together.
     */
    private Map<String, KeyValueItemBean> valueMap = new HashMap<>();
    /**
     * Labels in the order their rows were added, which is also the order they are displayed.
     */
    private List<String> labelList = new ArrayList<>();

    public OrderDetailInfoView(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter) {
        this.presenter = presenter;
        // registerHolder calls execute, so the view is subscribed to EventBus2 before the fragment
        // field is set and before bindViews runs.
        this.presenter.registerHolder(this);
        this.fragment = fragment;
        bindViews(fragment.getRootView());
    }

    private void bindViews(View view) {
        placeTimeLayout = (LinearLayout) view.findViewById(ResourceIds10.IdRes2.detail_placetime_layout);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        // Events are dropped when the fragment is missing or detached, because renderRows needs
        // its activity to inflate rows and resolve colours.
        if (fragment != null && fragment.getActivity() != null) {
            if (event.isResponseSuccess()) {
                if (event.obj != null && event.obj instanceof OrderDetailDataBean) {
                    OrderDetailDataBean clientBean = (OrderDetailDataBean) event.obj;
                    // A payload without vo or orderBasic leaves the previously rendered rows
                    // untouched.
                    if (clientBean.vo == null || clientBean.vo.orderBasic == null) {
                        return;
                    }
                    // Both collections are cleared before rebuilding, so a repeated event does not
                    // append duplicate rows.
                    labelList.clear();
                    valueMap.clear();
                    bindDetail(clientBean.vo);
                }
            }
        }
    }

    /**
     * Adds rows in a fixed order, each only when its source value is present, then renders them
     * all in one pass.
     */
    private void bindDetail(OrderDetailVo vo) {
        OrderDetailBasic orderBasic = vo.orderBasic;
        addRow(ResourceIds10.StringRes2.mall_detail_order_num, false, FormatUtils.longToString(orderBasic.orderId), false);
        if (vo.extData != null) {
            if (!TextUtils.isEmpty(vo.extData.bookPayId)) {
                addRow(ResourceIds10.StringRes2.mall_presale_pre_front_no, false, vo.extData.bookPayId, false);
            }
            if (!TextUtils.isEmpty(vo.extData.frontPayId)) {
                addRow(ResourceIds10.StringRes2.mall_presale_front_no, false, vo.extData.frontPayId, false);
            }
            if (!TextUtils.isEmpty(vo.extData.finalPayId)) {
                addRow(ResourceIds10.StringRes2.mall_presale_final_no, false, vo.extData.finalPayId, false);
            }
        }
        if (!TextUtils.isEmpty(orderBasic.paymentChannel)) {
            addRow(ResourceIds10.StringRes2.mall_detail_pay_way, false, orderBasic.paymentChannel, false);
        }
        // cartOrderType 2 or 3 suppresses the payment-number row. For example, payId 500 with
        // cartOrderType 2 adds no row, while cartOrderType 1 shows it. Timestamps of zero or less
        // are skipped the same way.
        boolean isPresale = orderBasic.cartOrderType == 2 || orderBasic.cartOrderType == 3;
        if (orderBasic.payId > 0 && !isPresale) {
            addRow(ResourceIds10.StringRes2.mall_detail_pay_num, false, FormatUtils.longToString(orderBasic.payId), false);
        }
        if (orderBasic.orderCreateTime> 0) {
            addRow(ResourceIds10.StringRes2.mall_detail_place_time, false, FormatUtils.formatDateTime(orderBasic.orderCreateTime), false);
        }
        if (orderBasic.paymentTime> 0) {
            addRow(ResourceIds10.StringRes2.mall_detail_pay_time, false, FormatUtils.formatDateTime(orderBasic.paymentTime), false);
        }
        renderRows();
    }

    private void renderRows() {
        // Clearing first keeps the layout in step with labelList when the data is rebound.
        placeTimeLayout.removeAllViews();
        for (final String label : labelList) {
            final View view = fragment.getActivity().getLayoutInflater().inflate(ResourceIds10.LayoutRes2.mall_order_key_value_layout, null, false);
            TextView labelView = (TextView) view.findViewById(ResourceIds10.IdRes2.label);
            TextView valueView = (TextView) view.findViewById(ResourceIds10.IdRes2.value);
            labelView.setText(label);
            valueView.setText(valueMap.get(label).money);
            // The order-number row is recognised by comparing its label text with the resolved
            // order-number string, not by its position.
            if (label.equals(fragment.getActivity().getString(ResourceIds10.StringRes2.mall_detail_order_num))) {
                View dividerView = view.findViewById(ResourceIds10.IdRes2.order_num_devider);
                dividerView.setVisibility(View.VISIBLE);
                TextView copyView = (TextView) view.findViewById(ResourceIds10.IdRes2.order_num_copy);
                copyView.setVisibility(View.VISIBLE);
                copyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is read from valueMap at click time, so after a rebind the
                        // button copies the current value stored for that label.
                        ClipboardManager cmb = (ClipboardManager) MallContext.getInstance()
                                .getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(valueMap.get(label).money);
                        UiUtils.showToast(ResourceIds10.StringRes2.mall_text_copy_suc);
                    }
                });
            }
            // Every addRow call in bindDetail passes false for both flags, so all labels and
            // values take gray_light_6. color_gray and pink apply only to rows flagged through
            // labelsH or moneyH.
            if (valueMap.get(label).labelsH) {
                labelView.setTextColor(ContextCompat.getColor(fragment.getActivity(), ResourceIds10.ColorRes2.color_gray));
            } else {
                labelView.setTextColor(ContextCompat.getColor(fragment.getActivity(), ResourceIds10.ColorRes2.gray_light_6));
            }
            if (valueMap.get(label).moneyH) {
                valueView.setTextColor(ContextCompat.getColor(fragment.getActivity(), ResourceIds10.ColorRes2.pink));
            } else {
                valueView.setTextColor(ContextCompat.getColor(fragment.getActivity(), ResourceIds10.ColorRes2.gray_light_6));
            }
            placeTimeLayout.addView(view);
        }
    }

    /**
     * Resolves the label resource to text and records it in both labelList and valueMap. A label
     * added twice would be listed twice, but both rows would show the last value stored.
     */
    private void addRow(int label, boolean labelHighLight, String money, boolean moneyHighLight) {
        String labelStr = FormatUtils.getStringById(label);
        labelList.add(labelStr);
        KeyValueItemBean bean = new KeyValueItemBean(labelStr, labelHighLight, money, moneyHighLight, 12);
        valueMap.put(labelStr, bean);
    }

    /**
     * Invoked by the presenter's registerHolder; while registered, OrderDetailUpdateEvent reaches
     * notifyDataChanged.
     */
    @Override
    public void execute() {
        EventBus2.getInstance().register(this);
    }

    /**
     * Invoked from the presenter's setActive; afterwards no update events reach this view.
     */
    @Override
    public void cancel() {
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public void onClick(View view) {

    }

}
