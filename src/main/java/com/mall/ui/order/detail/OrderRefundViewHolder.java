/*
 * Shows the refund status block of the order detail screen. The constructor registers the holder
 * with the presenter and looks up its views. Between execute and cancel it is subscribed to
 * EventBus2. While subscribed, each successful detail update either shows the block and binds the
 * refund status or hides it.
 */
package com.mall.ui.order.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.ResourceIds;
import com.squareup.otto.Subscribe;
import app.player.UiUtils;

import com.mall.ui.ActionHandler;
import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.domain.order.detail.bean.OrderRefundStatus;

/**
 * 订单退款状态
 */

public class OrderRefundViewHolder extends ActionHandler {

    private OrderDetailContract.OrderDetailPresenter presenter;
    /**
     * The last detail whose refund status was bound; it is not read anywhere else here.
     */
    private OrderDetailVo detailVo;
    private View statusContainer;
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;

    public OrderRefundViewHolder(final View view, OrderDetailContract.OrderDetailPresenter presenter) {
        this.presenter = presenter;
        this.presenter.registerHolder(this);
        initViews(view);
    }

    private void initViews(View view) {
        statusContainer = view.findViewById(ResourceIds.IdRes.refund_status);
        titleView = (TextView) view.findViewById(ResourceIds.IdRes.order_refund_title);
        descView = (TextView) view.findViewById(ResourceIds.IdRes.order_refund_desc);
        iconView = (ImageView) view.findViewById(ResourceIds.IdRes.order_refund_icon);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent message) {
        // Failed responses and other payload types leave the block exactly as it was. A successful
        // payload without vo or refundStatus hides it.
        if (message.isResponseSuccess() && message.obj != null && message.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean dataBean = (OrderDetailDataBean) message.obj;
            if (dataBean != null && dataBean.vo != null && dataBean.vo.refundStatus != null) {
                setContainerVisibility(View.VISIBLE);
                detailVo = dataBean.vo;
                bindStatus(detailVo.refundStatus);
            } else {
                setContainerVisibility(View.GONE);
            }
        }
    }

    private void bindStatus(OrderRefundStatus status) {
        if (status != null) {
            titleView.setText(status.statusName);
            descView.setText(status.desc);
            // Status 1 or 2 shows a pink title with the in-progress icon, and 3 or 4 a gray title
            // with the done icon. For any other value the texts are updated, but the color and
            // icon from the previous bind stay.
            switch (status.status) {
                case 1:
                case 2:
                    titleView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.mall_pink_color_with_night_style));
                    iconView.setImageResource(ResourceIds.DrawableRes.mall_order_refund_ing);
                    break;
                case 3:
                case 4:
                    titleView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.color_gray));
                    iconView.setImageResource(ResourceIds.DrawableRes.mall_order_refund_done);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void execute() {
        // Pairs with cancel; only between the two does notifyDataChanged receive events.
        EventBus2.getInstance().register(this);
    }

    @Override
    public void cancel() {
        EventBus2.getInstance().unregister(this);
    }

    public void setContainerVisibility(int visibility) {
        statusContainer.setVisibility(visibility);
    }
}
