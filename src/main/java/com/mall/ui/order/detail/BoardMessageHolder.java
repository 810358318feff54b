package com.mall.ui.order.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.player.R;
import com.squareup.otto.Subscribe;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.ui.ActionHandler;

/**
 * The buyer's message left with the order; hidden when there is none.
 */
public class BoardMessageHolder extends ActionHandler {

    private final View messageView;
    private final TextView messageText;

    public BoardMessageHolder(View view, OrderDetailContract.OrderDetailPresenter presenter) {
        presenter.registerHolder(this);
        messageView = view.findViewById(R.id.detail_board_view);
        messageText = (TextView) view.findViewById(R.id.detail_board_message);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        if (event.isResponseSuccess() && event.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean dataBean = (OrderDetailDataBean) event.obj;
            String message = dataBean.vo == null ? null : dataBean.vo.buyerComment;
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageText.setText(message);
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
