/*
 * Drives the order detail screen. Most actions start one repository request, stored in
 * requestTasks under a string tag, so a new request with the same tag first cancels one that is
 * still running. Results go either straight to the view or out as events on EventBus2
 * (OrderDetailUpdateEvent, OrderStatusUpdateInfo, ExpressDetailUpdateEvent), which registered
 * holders and other subscribers pick up. Holders enrol through registerHolder and are subscribed
 * at once. setInactive fetches the order detail and subscribes the presenter, while setActive
 * unsubscribes it, cancels every stored request and cancels all holders. The check and need
 * methods derive display decisions from an OrderDetailVo without any request.
 */
package com.mall.ui.order.detail;

import android.text.TextUtils;

import app.player.AccountServiceImpl;
import app.player.ApiCall;
import app.player.FormatUtils;
import app.player.MallStatisticsReporter;
import app.player.ResourceIds10;
import app.player.StatisticsReporter;
import app.player.UiUtils;

import com.mall.base.BaseModel;
import com.mall.base.BasePresenter;
import com.mall.base.EventBus2;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.RequestCallback;
import com.mall.domain.order.detail.ExpressDetailUpdateEvent;
import com.mall.domain.order.detail.OrderDetailRepository;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.OrderStatusUpdateInfo;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailExpressBean;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.domain.order.pay.OrderPayParamDataBean;
import com.mall.domain.order.pay.UpdatePayInfo;
import com.mall.ui.ActionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class OrderDetailPresenterImpl extends BasePresenter
        implements OrderDetailContract.OrderDetailPresenter {
    /**
     * One ApiCall per tag. A later request under the same tag overwrites the entry, and entries
     * are never removed, so setActive also calls cancel on calls that have already finished.
     */
    private Map<String, ApiCall> requestTasks = new HashMap<>();
    /**
     * Holders added by registerHolder; setActive calls cancel on each of them.
     */
    private List<ActionHandler> subViews = new ArrayList<>();

    OrderDetailRepository repository;
    OrderDetailContract.OrderDetailView view;
    private AccountServiceImpl account;
    private String accessToken;
    private long orderId;
    private long memberId;


    /**
     * view.showData(this) runs before orderId and repository are assigned, so during that call
     * getOrderId returns 0 and repository is still null.
     */
    public OrderDetailPresenterImpl(OrderDetailContract.OrderDetailView view, long orderId) {
        super(view);
        this.view = view;
        view.showData(this);
        this.orderId = orderId;
        repository = new OrderDetailRepository();
        initAccount();
    }

    /**
     * Loads the detail for the stored orderId through cancelOrder, then subscribes this presenter
     * to EventBus2; setActive removes that subscription.
     */
    @Override
    public void setInactive() {
        super.setInactive();
        cancelOrder(orderId);
        EventBus2.getInstance().register(this);
    }

    /**
     * Fetches the order detail for the given id through repository.getOrderDetail, first
     * cancelling a running request under the same tag. It then posts an OrderDetailUpdateEvent
     * carrying either the payload or the error, which the info and status views consume.
     */
    @Override
    public void cancelOrder(long orderId) {
        view.showLoading();
        cancelTask("REQUESTT_DETAIL");
        ApiCall apiCall = repository.getOrderDetail(new SafeCallback<OrderDetailDataBean>(this) {
            @Override
            public void onSuccess2(OrderDetailDataBean serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(OrderDetailDataBean serverBean) {
                if (serverBean == null || serverBean.vo == null) {
                    view.showEmpty();
                } else {
                    view.showNetworkError();
                }
                EventBus2.getInstance().post(new OrderDetailUpdateEvent("REQUESTT_DETAIL").success(serverBean));
            }

            @Override
            public void onError(Throwable t) {
                view.showRetry();
                EventBus2.getInstance().post(new OrderDetailUpdateEvent("REQUESTT_DETAIL").failed(t));
            }
        }, orderId);
        requestTasks.put("REQUESTT_DETAIL", apiCall);
    }

    /**
     * Same request and events as cancelOrder, except that on success it also calls view.load()
     * before posting the update event.
     */
    @Override
    public void confirmReceipt(long orderId) {
        view.showLoading();
        cancelTask("REQUESTT_DETAIL");
        ApiCall apiCall = repository.getOrderDetail(new SafeCallback<OrderDetailDataBean>(this) {
            @Override
            public void onSuccess2(OrderDetailDataBean serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(OrderDetailDataBean serverBean) {
                if (serverBean == null || serverBean.vo == null) {
                    view.showEmpty();
                } else {
                    view.showNetworkError();
                }
                view.load();
                EventBus2.getInstance().post(new OrderDetailUpdateEvent("REQUESTT_DETAIL").success(serverBean));
            }

            @Override
            public void onError(Throwable t) {
                view.showRetry();
                EventBus2.getInstance().post(new OrderDetailUpdateEvent("REQUESTT_DETAIL").failed(t));
            }
        }, orderId);
        requestTasks.put("REQUESTT_DETAIL", apiCall);
    }

    private void initAccount() {
        // When no account service or snapshot is available, memberId stays 0 and accessToken stays
        // null, so getToken returns null.
        account = (AccountServiceImpl) MallContext.getInstance().createRouter().getService("account");
        if (account != null && account.getSnapshot() != null) {
            memberId = account.getSnapshot().mid;
            accessToken = account.getSnapshot().accessKey;
        }
    }

    @Override
    public String getToken() {
        return accessToken;
    }

    /**
     * The url is only passed to view.showToast; nothing is opened here.
     */
    @Override
    public void onOpenUrl(String url) {
        view.showToast(url);
    }

    @Override
    public void openUrlForResult(String url, int requestCode) {
        view.openUrlForResult(url, requestCode);
    }

    @Override
    public void onOpenPage(int openPage, String url, String title) {

    }

    /**
     * Requests payment parameters for outNumber and routes the result by payType and codeType. A
     * null payload only clears the loading state.
     */
    @Override
    public void onPayOrder(int payType, long outNumber, String transactionId) {
        cancelTask("HANDLE_PAY");
        view.setLoading(true);
        ApiCall apiCall = repository.getPayParam(new SafeCallback<OrderPayParamDataBean>(this) {
            @Override
            public void onSuccess2(OrderPayParamDataBean serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(OrderPayParamDataBean serverBean) {
                view.setLoading(false);
                if (serverBean != null) {
                    // For example, payType 6 with blindBoxCoinPayInfo present goes to payBlind
                    // when codeType is -1001, and to updatePayBlind for any other codeType. Every
                    // other combination, such as payType 6 without that info, goes to updatePay.
                    if (serverBean.codeType == -1001 && payType == 6 && serverBean.blindBoxCoinPayInfo != null) {
                        view.payBlind(payType, serverBean.blindBoxCoinPayInfo);
                    } else if (payType == 6 && serverBean.blindBoxCoinPayInfo != null) {
                        view.updatePayBlind(new UpdatePayInfo().success(serverBean), serverBean.blindBoxCoinPayInfo);
                    } else {
                        view.updatePay(new UpdatePayInfo().success(serverBean));
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                view.setLoading(false);
                view.updatePay(new UpdatePayInfo().failed(t));
            }
        }, outNumber);
        requestTasks.put("HANDLE_PAY", apiCall);
    }

    @Override
    public void showToast(String toast, int duration) {
        view.showToast(toast, duration);
    }

    /**
     * Clears the loading indicator on both paths and posts an OrderStatusUpdateInfo tagged
     * HANDLE_DELAY_RECEIPT with the result or the error.
     */
    @Override
    public void onDelayReceipt(long orderId) {
        cancelTask("HANDLE_DELAY_RECEIPT");
        view.setLoading(true);
        ApiCall apiCall = repository.receiptDelay(new SafeCallback<BaseModel>(this) {
            @Override
            public void onSuccess2(BaseModel serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(BaseModel serverBean) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_DELAY_RECEIPT").success(serverBean));
            }

            @Override
            public void onError(Throwable t) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_DELAY_RECEIPT").failed(t));
            }
        }, orderId);
        requestTasks.put("HANDLE_DELAY_RECEIPT", apiCall);
    }

    @Override
    public boolean checkPresale(OrderDetailVo vo) {
        // True when status is 3 or 4 and express data is present. vo.orderBasic is dereferenced
        // directly, so it must be non-null whenever vo is.
        return vo != null && (vo.orderBasic.status == 3 || vo.orderBasic.status == 4) && vo.orderExpress != null;
    }

    @Override
    public boolean checkCancel(OrderDetailVo vo) {
        return vo != null && (vo.orderDeliver != null);
    }

    @Override
    public boolean checkReceipt(OrderDetailVo vo) {
        // Same condition as needBuyerInfo: a buyer with a non-empty name.
        return vo != null && (vo.buyer != null && !TextUtils.isEmpty(vo.buyer.buyerName));
    }

    @Override
    public boolean needBuyerInfo(OrderDetailVo vo) {
        return vo != null && vo.buyer != null && !TextUtils.isEmpty(vo.buyer.buyerName);
    }

    @Override
    public boolean needContactInfo(OrderDetailVo vo) {
        // False only when both deliverName and deliverPhone are empty; an empty name with a phone
        // still returns true.
        return vo != null && vo.orderDeliver != null
                && !(TextUtils.isEmpty(vo.orderDeliver.deliverName) && TextUtils.isEmpty(vo.orderDeliver.deliverPhone));
    }

    @Override
    public boolean needIdentityInfo(OrderDetailVo vo) {
        return vo != null && vo.buyer != null && !TextUtils.isEmpty(vo.buyer.buyerIdCard);
    }

    /**
     * Sends repository.changePhone with orderId, 0L and the given phone. When codeType is 1 or
     * -103, the detail is reloaded through cancelOrder. Every success shows the server's codeMsg
     * and refreshes the view, while an error shows only the exception message.
     */
    @Override
    public void showExpress(final long orderId, String phone) {
        cancelTask("HANDLE_CHANE_PHONE");
        ApiCall apiCall = repository.changePhone(new SafeCallback<BaseModel>(this) {
            @Override
            public void onSuccess2(BaseModel serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(BaseModel serverBean) {
                if (serverBean.codeType == 1 || serverBean.codeType == -103) {
                    cancelOrder(orderId);
                }
                UiUtils.showLongToast(serverBean.codeMsg);
                view.refresh();
            }

            @Override
            public void onError(Throwable t) {
                UiUtils.showLongToast(t.getMessage());
            }
        }, orderId, 0L, phone);
        requestTasks.put("HANDLE_CHANE_PHONE", apiCall);
    }

    /**
     * Follows the same loading and OrderStatusUpdateInfo pattern as onDelayReceipt, tagged
     * HANDLE_CONFIRM_RECEIPT.
     */
    @Override
    public void onConfirmReceipt(long orderId) {
        cancelTask("HANDLE_CONFIRM_RECEIPT");
        view.setLoading(true);
        ApiCall apiCall = repository.receiptConfirm(new SafeCallback<BaseModel>(this) {
            @Override
            public void onSuccess2(BaseModel serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(BaseModel serverBean) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_CONFIRM_RECEIPT").success(serverBean));
            }

            @Override
            public void onError(Throwable t) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_CONFIRM_RECEIPT").failed(t));
            }
        }, orderId);
        requestTasks.put("HANDLE_CONFIRM_RECEIPT", apiCall);
    }

    /**
     * Same pattern, tagged HANDLE_CANCEL, calling repository.cancelOrder.
     */
    @Override
    public void onCancelOrder(long orderId) {
        cancelTask("HANDLE_CANCEL");
        view.setLoading(true);
        ApiCall apiCall = repository.cancelOrder(new SafeCallback<BaseModel>(this) {
            @Override
            public void onSuccess2(BaseModel serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(BaseModel serverBean) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_CANCEL").success(serverBean));
            }

            @Override
            public void onError(Throwable t) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_CANCEL").failed(t));
            }
        }, orderId);
        requestTasks.put("HANDLE_CANCEL", apiCall);
    }

    /**
     * Same pattern, tagged HANDLE_DELTE, calling repository.deleteOrder.
     */
    @Override
    public void onDeleteOrder(long orderId) {
        cancelTask("HANDLE_DELTE");
        view.setLoading(true);
        ApiCall apiCall = repository.deleteOrder(new SafeCallback<BaseModel>(this) {
            @Override
            public void onSuccess2(BaseModel serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(BaseModel serverBean) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_DELTE").success(serverBean));
            }

            @Override
            public void onError(Throwable t) {
                view.setLoading(false);
                EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_DELTE").failed(t));
            }
        }, orderId);
        requestTasks.put("HANDLE_DELTE", apiCall);
    }

    /**
     * Queries express details. It posts ExpressDetailUpdateEvent(2) before the request, then 3
     * when the payload has vo, 0 when it has none and 1 on error, so subscribers tell the phases
     * apart by these codes.
     */
    @Override
    public void onEvaluateOrder(long orderId) {
        cancelTask("HANDLE_QUERY_EXPRESS");
        EventBus2.getInstance().post(new ExpressDetailUpdateEvent(2));
        ApiCall apiCall = repository.expressDetail(new SafeCallback<OrderDetailExpressBean>(this) {
            @Override
            public void onSuccess2(OrderDetailExpressBean serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(OrderDetailExpressBean serverBean) {
                if (serverBean != null && serverBean.vo != null) {
                    EventBus2.getInstance().post(new ExpressDetailUpdateEvent(3).resultSuccess(serverBean));
                } else {
                    EventBus2.getInstance().post(new ExpressDetailUpdateEvent(0).resultSuccess(serverBean));
                }
            }

            @Override
            public void onError(Throwable t) {
                EventBus2.getInstance().post(new ExpressDetailUpdateEvent(1).resultFailed(t));
            }
        }, orderId);
        requestTasks.put("HANDLE_QUERY_EXPRESS", apiCall);
    }

    @Override
    public void showTip(String message) {
        view.showToast(message);
    }

    /**
     * Subscribes the holder at once through execute and keeps it so setActive can cancel it. A
     * holder registered twice is executed and kept twice.
     */
    @Override
    public void registerHolder(ActionHandler holder) {
        holder.execute();
        subViews.add(holder);
    }

    @Override
    public void bindOrder(OrderDetailVo vo, long orderId) {
        repository.updateOrderStatus(new SafeCallback<BaseModel>(this) {
            @Override
            public void onSuccess2(BaseModel serverBean) {
                handleSuccess(serverBean);
            }

            public void handleSuccess(BaseModel serverBean) {
            }

            @Override
            public void onError(Throwable t) {
            }
        }, orderId);
        view.bindDetail(vo);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid",FormatUtils.longToString(orderId));
        StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_orderdetails_share_coupon, params);
        MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds10.StringRes2.mall_statistics_orderdetails_share_coupon_v3, params, ResourceIds10.StringRes2.mall_statistics_orderdetail_all_pv_v3);
    }

    @Override
    public void onOpenScheme(String url) {
        repository.sendRequest(url, new RequestCallback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }

    @Override
    public void showPayDialog(long orderId, int cartOrderType, int subStatus) {
        String path = "mallapp://mall/order/confirmpresale?orderId=" + orderId + "&cartOrderType=" + cartOrderType + "&subStatus=" + subStatus;
        view.showToast(path);
    }

    /**
     * Unsubscribes this presenter, cancels every stored call whatever its state, and cancels each
     * registered holder so they stop receiving events.
     */
    @Override
    public void setActive() {
        super.setActive();
        EventBus2.getInstance().unregister(this);
        Set<Map.Entry<String, ApiCall>> entries = requestTasks.entrySet();
        for (Map.Entry<String, ApiCall> entry : entries) {
            ApiCall disposable = entry.getValue();
            if (disposable != null) {
                disposable.cancel();
            }
        }
        for (ActionHandler subView : subViews) {
            subView.cancel();
        }
    }

    /**
     * Cancels a stored call only while it is still running; the caller then replaces the entry
     * with its new call.
     */
    private void cancelTask(String tag) {
        if (requestTasks.get(tag) != null && requestTasks.get(tag).isRunning()) {
            requestTasks.get(tag).cancel();
        }
    }

    @Override
    public long getOrderId() {
        return orderId;
    }

}
