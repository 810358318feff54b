/*
 * Drives the delivery-tracking title on the order detail screen and the expand/collapse switch
 * between the order detail layout and the express layout. The constructor takes the fragment's
 * root view, registers itself with the shared order detail presenter and looks up its views;
 * execute() and cancel() then subscribe and unsubscribe it on the EventBus2 bus. While subscribed,
 * each successful detail update fills or hides the title. A tap on the title expands the express
 * view and asks the presenter to act on the order id given at construction.
 */
package com.mall.ui.order.detail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.R;
import com.squareup.otto.Subscribe;
import app.player.FormatUtils;
import app.player.UiUtils;

import com.mall.base.EventBus2;
import com.mall.domain.order.bean.OrderExpressDetailVO;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.ui.ActionHandler;

public class OrderDetailExpressPresenter extends ActionHandler implements View.OnClickListener {

    private View rootView;
    private OrderDetailContract.OrderDetailPresenter presenter;

    //物流
    private View deliverTitleView;
    private TextView deliverStatusText;
    private TextView deliverTimeText;
    private View expressView;

    //订单详情
    private OrderDetailVo detailVo;
    private View orderDetailLayout;
    private View statusButton;
    private FrameLayout unfoldLayout;

    /**
     * Order id fixed at construction. It is passed to onEvaluateOrder on a title tap and is never
     * refreshed from later updates.
     */
    private long orderId;


    public OrderDetailExpressPresenter(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter, long orderId) {
        this.orderId = orderId;
        this.rootView = fragment.getRootView();
        this.presenter = presenter;
        this.presenter.registerHolder(this);
        bindViews();
    }

    private void bindViews() {
        View view = rootView;
        deliverTitleView = view.findViewById(R.id.detail_deliver_title_view);
        expressView = view.findViewById(R.id.detail_express);
        orderDetailLayout = view.findViewById(R.id.order_detail_layout);
        statusButton = view.findViewById(R.id.order_status_btn);
        unfoldLayout = (FrameLayout) view.findViewById(R.id.layout_unfold);

        deliverStatusText = (TextView) deliverTitleView.findViewById(R.id.detail_deliver_title_status);
        deliverTimeText = (TextView) deliverTitleView.findViewById(R.id.detail_deliver_title_time);
        // Only the title is wired for clicks. onClick compares the source against this view.
        deliverTitleView.setOnClickListener(this);
    }


    @Override
    public void execute() {
        EventBus2.getInstance().register(this);
    }


    @Override
    public void cancel() {
        EventBus2.getInstance().unregister(this);
    }

    public void setTitleVisibility(int visibility) {
        deliverTitleView.setVisibility(visibility);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent responseEvent) {
        // Failed responses leave the title exactly as the last successful update set it.
        if (!responseEvent.isResponseSuccess()) {
            return;
        }

        switch (responseEvent.getRequestType()) {
            case "REQUESTT_DETAIL"://订单详情

                if (responseEvent.obj != null && responseEvent.obj instanceof OrderDetailDataBean) {
                    OrderDetailDataBean dataBean = (OrderDetailDataBean) responseEvent.obj;
                    // If any part needed for the title is missing, the title is hidden. Otherwise
                    // it is shown again.
                    if (dataBean == null || dataBean.vo == null || dataBean.vo.orderBasic == null || dataBean.vo.orderExpress == null) {
                        setTitleVisibility(View.GONE);
                        break;
                    }

                    // Stored before the presale check, so detailVo holds the latest payload even
                    // when the title ends up hidden.
                    detailVo = dataBean.vo;
                    // checkPresale decides whether the delivery title applies. A false result
                    // hides the title and skips the text update.
                    if (!presenter.checkPresale(dataBean.vo)) {
                        setTitleVisibility(View.GONE);
                        break;
                    }
                    setTitleVisibility(View.VISIBLE);
                    String deliverStatus, deliverTime;
                    OrderExpressDetailVO orderExpress = detailVo.orderExpress;
                    // With no tracking entries, the com and sno fields fill the two lines in light
                    // gray. Otherwise the first entry of detail supplies the text and time in the
                    // pink style.
                    if (orderExpress.detail == null || orderExpress.detail.size() <= 0) {
                        deliverStatus = FormatUtils.nullToEmpty(orderExpress.com);
                        deliverTime = FormatUtils.nullToEmpty(orderExpress.sno);
                        deliverStatusText.setTextColor(UiUtils.getColor(R.color.color_light_gray));

                    } else {
                        deliverStatus = FormatUtils.nullToEmpty(orderExpress.detail.get(0).context);
                        deliverTime = FormatUtils.nullToEmpty(orderExpress.detail.get(0).time);
                        deliverStatusText.setTextColor(UiUtils.getColor(R.color.mall_pink_color_with_night_style));
                    }
                    deliverStatusText.setText(deliverStatus);
                    deliverTimeText.setText(deliverTime);
                }
                break;


            default:
                break;
        }
    }

    /**
     * Expanded shows the unfold layout and the express view, and hides the detail layout and the
     * status button; collapsed does the reverse. For example, setExpanded(true) leaves
     * order_detail_layout GONE and layout_unfold VISIBLE. The express view is also enabled only
     * while expanded.
     */
    public void setExpanded(boolean isExpanded) {
        orderDetailLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        unfoldLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        expressView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        statusButton.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        expressView.setEnabled(isExpanded);
    }

    @Override
    public void onClick(View v) {
        if (v == deliverTitleView){
            this.setExpanded(true);
            // Expansion happens first, then the presenter is told, using the constructor's order
            // id.
            this.presenter.onEvaluateOrder(orderId);
        }
    }
}
