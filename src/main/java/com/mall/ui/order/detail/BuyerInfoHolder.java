/*
 * Shows or hides the buyer section of an order detail screen in response to order detail update
 * events. The constructor registers the holder with the presenter and binds the three views.
 * execute() subscribes it to EventBus2 and cancel() unsubscribes it, so updates reach
 * notifyDataChanged only between those two calls.
 */
package com.mall.ui.order.detail;

import android.view.View;
import android.widget.TextView;

import app.player.ResourceIds10;
import com.squareup.otto.Subscribe;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailBuyer;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.ui.ActionHandler;

/**
 * 基础信息
 */
public class BuyerInfoHolder extends ActionHandler implements View.OnClickListener{

    private TextView buyerNumView;
    private TextView buyerNameView;
    private View userView;

    /**
     * Supplies checkReceipt, which decides whether the buyer section is shown at all.
     */
    private OrderDetailContract.OrderDetailPresenter presenter;

    public BuyerInfoHolder(View view, OrderDetailContract.OrderDetailPresenter presenter) {
        this.presenter = presenter;
        this.presenter.registerHolder(this);
        initViews(view);
    }

    private void initViews(View view) {
        userView = view.findViewById(ResourceIds10.id.detail_user_view);
        buyerNameView = (TextView) view.findViewById(ResourceIds10.id.detail_buyer_name);
        buyerNumView = (TextView) view.findViewById(ResourceIds10.id.detail_buyer_num);
    }

    @Override
    public void onClick(View v) {
    }

    public void setUserViewVisibility(int visible) {
        userView.setVisibility(visible);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        // Failed responses and payloads of any other type are ignored, and the views keep their
        // current state.
        if (event.isResponseSuccess()&& event.obj != null && event.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean dataBean = (OrderDetailDataBean) event.obj;
            // When checkReceipt rejects the order's vo, the whole section is hidden and the text
            // views keep whatever they held before.
            if (!presenter.checkReceipt(dataBean.vo)) {
                setUserViewVisibility(View.GONE);
            } else {
                setUserViewVisibility(View.VISIBLE);
                // The name and ID card fields are filled from the buyer block of the same vo that
                // passed the check.
                final OrderDetailBuyer order = dataBean.vo.buyer;
                buyerNameView.setText(order.buyerName);
                buyerNumView.setText(order.buyerIdCard);
            }
        }
    }

    @Override
    public void execute() {
        EventBus2.getInstance().register(this);
    }

    @Override
    public void cancel() {
        EventBus2.getInstance().unregister(this);
    }
}
