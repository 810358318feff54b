/*
 * Fills the order's status banner with a title, a description and a background drawable, chosen
 * from the order's status, cart order type and sub-status. Registration with the presenter
 * subscribes the view to EventBus2, and cancel stops delivery. Each successful
 * OrderDetailUpdateEvent whose payload carries a vo is stored and passed to bindStatus. Countdown
 * descriptions insert autoCancelRemainTime or autoConfirmRemainTime, formatted by
 * FormatUtils.formatDuration, into a format string.
 */
package com.mall.ui.order.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.ResourceIds10;
import com.squareup.otto.Subscribe;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailBasic;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.ui.ActionHandler;

public class OrderDetailStatusView extends ActionHandler {

    private OrderDetailContract.OrderDetailPresenter presenter;

    private View statusLayout;
    private TextView titleView;
    private TextView descView;
    private ImageView backgroundImage;

    /**
     * Latest vo received from a successful update event.
     */
    private OrderDetailVo vo;

    public OrderDetailStatusView(View rootView, OrderDetailContract.OrderDetailPresenter presenter) {
        this.presenter = presenter;
        // registerHolder calls execute, so the view is subscribed before bindViews has found its
        // widgets.
        this.presenter.registerHolder(this);
        bindViews(rootView);
    }

    private void bindViews(View view) {
        statusLayout = view.findViewById(ResourceIds10.IdRes2.detail_status_layout);
        titleView = (TextView) view.findViewById(ResourceIds10.IdRes2.detail_status_title);
        descView = (TextView) view.findViewById(ResourceIds10.IdRes2.detail_status_desc);
        backgroundImage = (ImageView) view.findViewById(ResourceIds10.IdRes2.detail_status_img_bg);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        // Failed events, payloads of another type and payloads without vo leave the banner as it
        // was. Unlike the info view, there is no check for an attached fragment here.
        if (event.isResponseSuccess()) {
            if (event.obj != null && event.obj instanceof OrderDetailDataBean) {
                OrderDetailDataBean clientBean = (OrderDetailDataBean) event.obj;

                if (clientBean != null && clientBean.vo != null) {
                    vo = clientBean.vo;
                    bindStatus(vo);
                }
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

    private void bindStatus(OrderDetailVo vo) {
        // A missing orderBasic leaves all three widgets unchanged.
        if (vo == null || vo.orderBasic == null) {
            return;
        }
        OrderDetailBasic orderBasic = vo.orderBasic;
        // Status selects the banner. Values other than 1 to 5 clear both texts and use the
        // unpaid/undelivered background.
        switch (orderBasic.status) {
            case 5:
                titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_cancel));
                descView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_cancel_desc));
                backgroundImage.setBackgroundResource(ResourceIds10.DrawableRes2.mall_order_detail_cancel);
                break;
            case 4:
                titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_done));
                // A non-null refundStatus switches the description to the refund variant; the
                // title and background stay the same either way.
                if (vo.refundStatus != null) {
                    descView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_done_and_refund));
                } else {
                    descView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_done_desc));
                }
                backgroundImage.setBackgroundResource(ResourceIds10.DrawableRes2.mall_order_detail_paid_deliver);
                break;
            case 1:
                // cartOrderType 2 or 3 branches on subStatus 4, 5, 1, 2 or 3. Any other subStatus
                // blanks both texts, though the background below is still set.
                if (orderBasic.cartOrderType == 3 || orderBasic.cartOrderType == 2) {
                    if(orderBasic.subStatus == 4){
                        //预售
                        titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_book_front_unpay));
                        // subStatus 4 shows the same cancel-countdown format as ordinary unpaid
                        // orders, under its own title.
                        descView.setText(String.format(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay_desc), FormatUtils.formatDuration(orderBasic.autoCancelRemainTime)));
                    }else if (orderBasic.subStatus == 5) {
                        //预售
                        titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_front_unpay));
                        // subStatus 5 shows a fixed description with no countdown.
                        descView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_book_pay_front_unpay_unstart));
                    } else if (orderBasic.subStatus == 1) {
                        //预售
                        titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_front_unpay));
                        // For example, subStatus 1 with cartOrderType 3 formats
                        // mall_detail_book_pay_presale_unpay_desc with the remaining cancel time,
                        // while cartOrderType 2 formats mall_detail_unpay_desc. Both share the
                        // same title.
                        String desc = (orderBasic.cartOrderType == 3)
                                ?String.format(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_book_pay_presale_unpay_desc), FormatUtils.formatDuration(orderBasic.autoCancelRemainTime))
                                :String.format(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay_desc), FormatUtils.formatDuration(orderBasic.autoCancelRemainTime));
                        descView.setText(desc);
                    } else if (orderBasic.subStatus == 2) {
                        //预售
                        titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay_remain));
                        descView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay_remain_sub));
                    } else if (orderBasic.subStatus == 3) {
                        //预售
                        titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay_remain));
                        descView.setText(String.format(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay_final_sub), FormatUtils.formatDuration(orderBasic.autoCancelRemainTime)));
                    } else {
                        titleView.setText("");
                        descView.setText("");
                    }
                } else {
                    // Orders of any other cart type always get the unpaid title and the cancel
                    // countdown.
                    titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay));
                    descView.setText(String.format(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unpay_desc), FormatUtils.formatDuration(orderBasic.autoCancelRemainTime)));
                }
                // Every status-1 variant shares this background.
                backgroundImage.setBackgroundResource(ResourceIds10.DrawableRes2.mall_order_detail_unpay_undeliver);
                break;
            case 2:
                titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_undeliver));
                // Types 2 and 3 always get the fixed presale text. Other orders prefer the
                // server's shipTimeText and fall back to the default description only when it is
                // null, so an empty shipTimeText is shown as empty.
                String showString = (orderBasic.cartOrderType == 3 || orderBasic.cartOrderType == 2)
                        ? ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_presale_undeliver_desc)
                        : (vo.shipTimeText != null ? vo.shipTimeText : ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_undeliver_desc));
                descView.setText(showString);
                backgroundImage.setBackgroundResource(ResourceIds10.DrawableRes2.mall_order_detail_unpay_undeliver);
                break;
            case 3:
                titleView.setText(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unreceived));
                // The countdown uses autoConfirmRemainTime, not the cancel time used for unpaid
                // orders.
                descView.setText(String.format(ResourceHelper.getString(ResourceIds10.StringRes2.mall_detail_unreceived_desc), FormatUtils.formatDuration(orderBasic.autoConfirmRemainTime)));
                backgroundImage.setBackgroundResource(ResourceIds10.DrawableRes2.mall_order_detail_paid_deliver);
                break;
            default:
                titleView.setText("");
                descView.setText("");
                backgroundImage.setBackgroundResource(ResourceIds10.DrawableRes2.mall_order_detail_unpay_undeliver);
                break;
        }
    }

}
