/*
 * Repository over OrderCenterApi. loadOrderList and loadOrderStatus each build a call, enqueue it,
 * and relay either the data bean without its GeneralResponse wrapper or the error to a
 * SafeCallback. Both return the enqueued call so the caller holds the in-flight request.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.order.list.bean.OrderCenterListDataBean;
import com.mall.domain.order.list.bean.OrderCenterListStatusDataBean;

public class OrderCenterRepository {
    OrderCenterApi api;

    public OrderCenterRepository() {
        if (api == null) {
            api = ServiceFactory.create(OrderCenterApi.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }

    /**
     * The arguments pass straight through, in order, to the status, pageNum, pageSize and customer
     * query parameters. No defaults or validation are applied on this side.
     */
    public ApiCall loadOrderList(SafeCallback<OrderCenterListDataBean> callback, int status, int pageNum, int pageSize, int customer){
        ApiCall<GeneralResponse<OrderCenterListDataBean>> call = api.loadList(status, pageNum, pageSize, customer);
        call.enqueue(new MallApiCallback<OrderCenterListDataBean>() {
            @Override
            public void onSuccess(@NonNull OrderCenterListDataBean orderCenterListDataBean) {
                callback.onSuccess(orderCenterListDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Takes no request arguments because the count request is fixed. Its result reaches the
     * callback the same way as in loadOrderList.
     */
    public ApiCall loadOrderStatus(SafeCallback<OrderCenterListStatusDataBean> callback){
        ApiCall<GeneralResponse<OrderCenterListStatusDataBean>> call = api.getStatus();
        call.enqueue(new MallApiCallback<OrderCenterListStatusDataBean>() {
            @Override
            public void onSuccess(@NonNull OrderCenterListStatusDataBean orderCenterListStatusDataBean) {
                callback.onSuccess(orderCenterListStatusDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }
}
