/*
 * Groups the two interfaces of the order list screen. One is a page view that loads and shows
 * orders and acts on them: pay, cancel, share, or open a URL. The other is an action listener that
 * the adapters and holders call back into for tab counts, refresh, paging and the page name.
 */
package com.mall.ui.order.list;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.order.OrderShareBean;
import com.mall.domain.order.list.bean.OrderCenterListBean;
import com.mall.domain.order.list.bean.OrderListShareDataBean;
import com.mall.domain.order.pay.OrderPayBlindParamBean;
import com.mall.domain.order.pay.UpdatePayInfo;
import com.mall.ui.order.OrderActionListener;

import java.util.List;

public class OrderListContract {

    interface OrderListPageView extends BaseView<OrderListActionListener> {
        void loadOrderList();
        void updatePayInfo(UpdatePayInfo updatePayInfo);
        void updatePayInfoWithBlind(UpdatePayInfo updatePayInfo, OrderPayBlindParamBean blindParam);
        void showLoading(boolean show);
        void showOrderList(List<OrderCenterListBean> orderList);
        void payWithBlindParam(int payChannel, OrderPayBlindParamBean blindParam);
        void cancelOrder(long orderId);
        void shareOrder(OrderShareBean orderShareBean);
        void shareOrderList(OrderListShareDataBean shareDataBean);
        void openUrl(String url);
    }

    interface OrderListActionListener extends VisibilityState, OrderActionListener {
        void updateTabCount (int status , int count,boolean needHideTab);
        void setSelectedTab(int selected);
        void refreshList();
        /**
         * OrderListAdapter.canLoadMore forwards here.
         */
        boolean canLoadMore();
        /**
         * OrderListAdapter.isRefreshing returns this value.
         */
        boolean hasMore();
        String getPageName();
    }
}
