/*
 * Fills the order detail's money section with an optional total row and one inflated row per
 * amount item, styled from fields of the order detail data. The constructor looks up the views
 * once from the fragment's root view, so that root view must already exist. While execute keeps
 * the binder subscribed to the shared event bus, each successful update event clears the amount
 * container and rebuilds it. If there is nothing to show, the event hides the whole section
 * instead. cancel unsubscribes the binder.
 */
package com.mall.ui.order.detail;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ResourceIds10.ColorRes2;
import app.player.ResourceIds10.IdRes;
import app.player.ResourceIds10.LayoutRes2;
import com.squareup.otto.Subscribe;
import app.player.UiUtils;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.DetailMoneyBean;
import com.mall.domain.order.detail.bean.DetailMoneyItemBean;
import com.mall.domain.order.detail.bean.DetailMoneyTotalBean;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.ui.ActionHandler;

public class MoneyDetailBinder extends ActionHandler implements View.OnClickListener {
    private View totalView;
    private View rechargeLayout;
    private TextView amountValue;
    private TextView amountLabel;
    private LinearLayout amountContainer;
    private OrderDetailFragment fragment;
    private OrderDetailContract.OrderDetailPresenter presenter;
    private OrderDetailDataBean dataBean;
    private View rootView;

    public MoneyDetailBinder(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter) {
        this.presenter = presenter;
        this.presenter.registerHolder(this);
        this.fragment = fragment;
        this.rootView = fragment.getRootView();
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        // Only the amount container is looked up under the recharge layout; the other views are
        // looked up from the root view.
        rechargeLayout = rootView.findViewById(IdRes.detail_recharge_amount_layout);
        amountContainer =
                (LinearLayout) rechargeLayout.findViewById(IdRes.detail_amount_linearlayout);
        amountValue = (TextView) rootView.findViewById(IdRes.tv_rel_amount);
        amountLabel = (TextView) rootView.findViewById(IdRes.tv_rel_amount_label);
        totalView = rootView.findViewById(IdRes.money_total);
    }

    public void setRechargeVisibility(int visibility) {
        rechargeLayout.setVisibility(visibility);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        // Colors and row inflation both need the activity, so events that arrive while the
        // fragment has no activity are ignored.
        if (fragment == null || fragment.getActivity() == null)
            return;
        if (!event.isResponseSuccess()
                || event.obj == null
                || !(event.obj instanceof OrderDetailDataBean))
            return;
        OrderDetailDataBean data = ((OrderDetailDataBean) event.obj);
        // The section is hidden when the basic order data or the money data is missing, or when
        // there is neither a total row nor at least one item row. A total alone, or items alone,
        // is enough to show it.
        if (data.vo == null || data.vo.orderBasic == null || data.vo.detailMoneyBean == null
                || (data.vo.detailMoneyBean.bottomData == null && (data
                .vo.detailMoneyBean.topDatas == null || data
                .vo.detailMoneyBean.topDatas.isEmpty()))) {
            setRechargeVisibility(View.GONE);
        } else {
            // dataBean holds the last data that was shown, and only this branch writes it.
            dataBean = data;
            setRechargeVisibility(View.VISIBLE);
            // Old rows are removed first, so repeated events do not stack duplicate item rows.
            amountContainer.removeAllViews();
            bindMoneyDetail(dataBean.vo.detailMoneyBean);
        }
    }

    private void bindMoneyDetail(DetailMoneyBean detailMoneyBean) {
        DetailMoneyTotalBean totalBean = detailMoneyBean.bottomData;
        // The total row needs both a title and a value; if either is empty, the row is hidden.
        if (totalBean != null
                && !TextUtils.isEmpty(totalBean.title)
                && !TextUtils.isEmpty(totalBean.value)) {
            totalView.setVisibility(View.VISIBLE);
            amountLabel.setText(totalBean.title);
            amountValue.setText(totalBean.value);
            // An isHighV of 1 colors the total pink; any other value uses gray.
            if (totalBean.isHighV == 1) {
                amountValue.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.pink));
            } else {
                amountValue.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.color_gray));
            }
        } else {
            totalView.setVisibility(View.GONE);
        }
        if (detailMoneyBean.topDatas != null && !detailMoneyBean.topDatas.isEmpty()) {
            for (DetailMoneyItemBean itemBean : detailMoneyBean.topDatas) {
                // Each item gets a freshly inflated row with its own four TextViews. Rows are
                // added to the container in item order.
                View item = fragment.getActivity()
                        .getLayoutInflater()
                        .inflate(LayoutRes2.mall_order_detail_amount, null, false);
                TextView label = (TextView) item.findViewById(IdRes.label);
                TextView value = (TextView) item.findViewById(IdRes.value);
                TextView left_label = (TextView) item.findViewById(IdRes.left_label);
                TextView below_label = (TextView) item.findViewById(IdRes.below_label);
                bindMoneyItem(itemBean, label, value, left_label, below_label);
                amountContainer.addView(item);
            }
        }
    }

    private void bindMoneyItem(DetailMoneyItemBean itemBean, TextView labelTxt, TextView
            valueTxt, TextView left_label, TextView below_label) {
        // Each of the four texts is shown only when its own field is non-empty, independently of
        // the style chosen below.
        if (TextUtils.isEmpty(itemBean.title)) {
            labelTxt.setVisibility(View.GONE);
        } else {
            labelTxt.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(itemBean.value)) {
            valueTxt.setVisibility(View.GONE);
        } else {
            valueTxt.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(itemBean.leftValue)) {
            left_label.setVisibility(View.GONE);
        } else {
            left_label.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(itemBean.bottomValue)) {
            below_label.setVisibility(View.GONE);
        } else {
            below_label.setVisibility(View.VISIBLE);
        }

        // Styles 1 and 3 use light gray at 14 and 12 sp. Styles 2 and 4 use a gray label and a
        // pink value at 14 sp, except that the style 2 value is 16 sp. Any other style sets no
        // text, so the row keeps the texts from its layout.
        switch (itemBean.style) {
            case 1:
                labelTxt.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.gray_light_new_6));
                labelTxt.setTextSize(14);
                labelTxt.setText(itemBean.title);
                valueTxt.setTextSize(14);
                valueTxt.setTextColor(ContextCompat.getColor(fragment.getActivity(),
                        ColorRes2.gray_light_new_6));
                valueTxt.setText(itemBean.value);
                left_label.setTextSize(14);
                left_label.setText(itemBean.leftValue);
                below_label.setText(itemBean.bottomValue);
                break;
            case 2:
                labelTxt.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.color_gray));
                labelTxt.setTextSize(14);
                labelTxt.setText(itemBean.title);
                valueTxt.setTextSize(16);
                valueTxt.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.pink));
                valueTxt.setText(itemBean.value);
                left_label.setTextSize(14);
                // Style 2 shows the left value struck through, and a null left value becomes an
                // empty string.
                left_label.setText(itemBean.leftValue == null ? "" : UiUtils.strikethroughText(itemBean
                        .leftValue));
                below_label.setText(itemBean.bottomValue);
                break;
            case 3:
                labelTxt.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.gray_light_new_6));
                labelTxt.setTextSize(12);
                labelTxt.setText(itemBean.title);
                valueTxt.setTextSize(12);
                valueTxt.setTextColor(ContextCompat.getColor(fragment.getActivity(),
                        ColorRes2.gray_light_new_6));
                valueTxt.setText(itemBean.value);
                left_label.setTextSize(12);
                left_label.setText(itemBean.leftValue);
                below_label.setText(itemBean.bottomValue);
                break;
            case 4:
                labelTxt.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.color_gray));
                labelTxt.setTextSize(14);
                labelTxt.setText(itemBean.title);
                valueTxt.setTextSize(14);
                valueTxt.setTextColor(ContextCompat.getColor(fragment
                        .getActivity(), ColorRes2.pink));
                valueTxt.setText(itemBean.value);
                left_label.setTextSize(14);
                left_label.setText(itemBean.leftValue);
                below_label.setText(itemBean.bottomValue);
                break;
        }
    }

    @Override
    public void execute() {
        // Events posted before this registration are not received.
        EventBus2.getInstance().register(this);
    }

    @Override
    public void cancel() {
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {

    }
}
