package com.mall.ui.order.detail;

import android.view.View;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.R;
import com.squareup.otto.Subscribe;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailDeliver;
import com.mall.ui.ActionHandler;

/**
 * The order's delivery address: the receiver's name, phone and address; hidden for an order
 * without one.
 */
public class DeliverAddressHolder extends ActionHandler {

    private final View addressView;
    private final TextView nameText;
    private final TextView phoneText;
    private final TextView addressText;

    public DeliverAddressHolder(View view, OrderDetailContract.OrderDetailPresenter presenter) {
        presenter.registerHolder(this);
        addressView = view.findViewById(R.id.detail_deliver_view);
        nameText = (TextView) view.findViewById(R.id.detail_deliver_name);
        phoneText = (TextView) view.findViewById(R.id.detail_deliver_phone);
        addressText = (TextView) view.findViewById(R.id.detail_deliver_addr);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        if (event.isResponseSuccess() && event.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean dataBean = (OrderDetailDataBean) event.obj;
            OrderDetailDeliver deliver = dataBean.vo == null ? null : dataBean.vo.orderDeliver;
            if (deliver == null) {
                addressView.setVisibility(View.GONE);
                return;
            }
            addressView.setVisibility(View.VISIBLE);
            nameText.setText(FormatUtils.nullToEmpty(deliver.deliverName));
            phoneText.setText(FormatUtils.nullToEmpty(deliver.deliverPhone));
            addressText.setText(FormatUtils.nullToEmpty(deliver.deliverAddr));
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
