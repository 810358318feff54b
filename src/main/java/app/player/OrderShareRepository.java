/*
 * Repository over the share endpoints of OrderListApi. Each method enqueues a call, relays either
 * the OrderListShareDataBean or the error to a SafeCallback, and returns the enqueued call.
 * loadShareParam looks up a numeric id on the fixed share path, while loadTicketShareParam
 * requests whatever URL it is given.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.order.list.bean.OrderListShareDataBean;

public class OrderShareRepository {
    OrderListApi api;

    public OrderShareRepository() {
        if (api == null) {
            api = ServiceFactory.create(OrderListApi.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }

    public ApiCall loadShareParam(SafeCallback<OrderListShareDataBean> callback, long orderId){
        ApiCall<GeneralResponse<OrderListShareDataBean>> call = api.getShareParam(orderId);
        call.enqueue(new MallApiCallback<OrderListShareDataBean>() {
            @Override
            public void onSuccess(@NonNull OrderListShareDataBean orderListShareDataBean) {
                callback.onSuccess(orderListShareDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    public ApiCall loadTicketShareParam(SafeCallback<OrderListShareDataBean> callback, String orderId){
        ApiCall<GeneralResponse<OrderListShareDataBean>> call = api.getTicketShareParam(orderId);
        call.enqueue(new MallApiCallback<OrderListShareDataBean>() {
            @Override
            public void onSuccess(@NonNull OrderListShareDataBean orderListShareDataBean) {
                callback.onSuccess(orderListShareDataBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }
}
