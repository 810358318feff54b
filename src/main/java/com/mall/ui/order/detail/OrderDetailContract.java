package com.mall.ui.order.detail;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.domain.order.pay.OrderPayBlindParamBean;
import com.mall.domain.order.pay.UpdatePayInfo;
import com.mall.ui.ActionHandler;

/**
 * The order detail page's view and presenter: the presenter loads the order and runs its actions
 * (pay, cancel, confirm receipt, delivery, links), the view shows the order and each state.
 */
public interface OrderDetailContract {

    interface OrderDetailView extends BaseView<OrderDetailPresenter> {

        void load();

        void refresh();

        void bindDetail(OrderDetailVo vo);

        void setLoading(boolean loading);

        void showToast(String message, int duration);

        void updatePay(UpdatePayInfo info);

        void updatePayBlind(UpdatePayInfo info, OrderPayBlindParamBean model);

        void payBlind(int type, OrderPayBlindParamBean model);

        void openUrlForResult(String url, int requestCode);
    }

    interface OrderDetailPresenter extends VisibilityState {

        long getOrderId();

        String getToken();

        void registerHolder(ActionHandler holder);

        void cancelOrder(long orderId);

        void confirmReceipt(long orderId);

        boolean checkPresale(OrderDetailVo vo);

        boolean checkCancel(OrderDetailVo vo);

        boolean checkReceipt(OrderDetailVo vo);

        boolean needBuyerInfo(OrderDetailVo vo);

        boolean needContactInfo(OrderDetailVo vo);

        boolean needIdentityInfo(OrderDetailVo vo);

        void bindOrder(OrderDetailVo vo, long orderId);

        void showExpress(long orderId, String phone);

        void showPayDialog(long orderId, int cartOrderType, int subStatus);

        void onPayOrder(int payType, long outNumber, String transactionId);

        void onOpenUrl(String url);

        void openUrlForResult(String url, int requestCode);

        void onOpenScheme(String url);

        void onOpenPage(int openPage, String url, String title);

        void onCancelOrder(long orderId);

        void onConfirmReceipt(long orderId);

        void onDeleteOrder(long orderId);

        void onDelayReceipt(long orderId);

        void onEvaluateOrder(long orderId);

        void showToast(String toast, int duration);

        void showTip(String message);
    }
}
