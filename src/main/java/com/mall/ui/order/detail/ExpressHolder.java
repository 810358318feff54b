package com.mall.ui.order.detail;

import android.view.View;

import app.player.R;
import app.player.UiUtils;
import com.squareup.otto.Subscribe;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.ExpressDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailExpressBean;
import com.mall.ui.ActionHandler;
import com.mall.ui.order.express.ExpressDetailView;

/**
 * The order's express tracing, opened from the delivery row (OrderDetailExpressPresenter asks
 * the presenter for it): the company, the tracking number and the trace, from the presenter's
 * ExpressDetailUpdateEvent (2 loading, 3 loaded, 0 none, 1 failed). The fold row closes it.
 */
public class ExpressHolder extends ActionHandler implements View.OnClickListener {

    private final ExpressDetailView expressView;
    private final View orderDetailLayout;
    private final View statusButton;
    private final View unfoldLayout;
    private final View expressRoot;

    public ExpressHolder(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter, long orderId) {
        presenter.registerHolder(this);
        View rootView = fragment.getRootView();
        expressRoot = rootView.findViewById(R.id.detail_express);
        expressView = new ExpressDetailView(expressRoot, 1, fragment.getActivity());
        orderDetailLayout = rootView.findViewById(R.id.order_detail_layout);
        statusButton = rootView.findViewById(R.id.order_status_btn);
        unfoldLayout = rootView.findViewById(R.id.layout_unfold);
        unfoldLayout.setOnClickListener(this);
    }

    @Subscribe
    public void notifyExpressChanged(ExpressDetailUpdateEvent event) {
        switch (event.getStatus()) {
            case 3:
                expressView.bindExpress((OrderDetailExpressBean) event.obj);
                break;
            case 1:
                UiUtils.showToast(R.string.mall_order_express_error);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == unfoldLayout) {
            orderDetailLayout.setVisibility(View.VISIBLE);
            statusButton.setVisibility(View.VISIBLE);
            unfoldLayout.setVisibility(View.GONE);
            expressRoot.setVisibility(View.GONE);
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
