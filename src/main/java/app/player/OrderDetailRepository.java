/*
 * Wraps OrderDetailApiService so that each request is enqueued at once and its outcome forwarded
 * to a SafeCallback. Both methods return the enqueued call to the caller.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.BaseModel;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;

/**
 * 订单详情
 */
public class OrderDetailRepository {
    private OrderDetailApiService apiService;


    public OrderDetailRepository() {
        // The service is created once per repository from the router's sentinel.
        apiService = ServiceFactory.create(OrderDetailApiService.class, MallContext.getInstance().createRouter().getSentinel());
    }

    /**
     * onSuccess and onError are passed straight to the callback without a null check, so the
     * callback must not be null. orderId becomes the orderId query value.
     */
    public ApiCall loadOrderDetail(final SafeCallback<OrderDetailDataBean> callback, long orderId) {
        final ApiCall<GeneralResponse<OrderDetailDataBean>> call = apiService.loadDeatil(orderId);
        call.enqueue(new MallApiCallback<OrderDetailDataBean>() {
            @Override
            public void onSuccess(@NonNull OrderDetailDataBean orderListDataBean) {
                callback.onSuccess(orderListDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });

        return call;
    }

    /**
     * Reports a share of orderId through the sharenum/add endpoint. The BaseModel reply goes to
     * onSuccess and errors go to onError.
     */
    public ApiCall shareOrder(final SafeCallback<BaseModel> callback, long orderId) {
        final ApiCall<GeneralResponse<BaseModel>> call = apiService.orderShareNumAdd(orderId);
        call.enqueue(new MallApiCallback<BaseModel>() {
            @Override
            public void onSuccess(@NonNull BaseModel orderShareCountBean) {
                callback.onSuccess(orderShareCountBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });

        return call;
    }

}
