/*
 * Facade for the order list screen that hands each call to one of three repositories. These cover
 * the order center list and status, a remote request for an order id, and share data. Most methods
 * return the ApiCall those repositories give back; cancelOrder returns nothing and reports through
 * a RequestCallback.
 */
package app.player;

import com.mall.base.SafeCallback;
import com.mall.base.net.RequestCallback;
import com.mall.domain.order.OrderRemoteRepository;
import com.mall.domain.order.list.bean.OrderCenterListDataBean;
import com.mall.domain.order.list.bean.OrderCenterListStatusDataBean;
import com.mall.domain.order.list.bean.OrderListShareDataBean;

public class OrderListRepository {

    /**
     * Each OrderListRepository builds its own three repositories when constructed, and they live
     * as long as this object.
     */
    OrderShareRepository shareRepository = new OrderShareRepository();
    OrderRemoteRepository orderRepository = new OrderRemoteRepository();
    OrderCenterRepository listRepository = new OrderCenterRepository();

    public ApiCall loadOrderList(SafeCallback<OrderCenterListDataBean> callback, int page, int limitSize, int orderStatus, int itemIdType) {
        return listRepository.loadOrderList(callback,page,limitSize,orderStatus,itemIdType);
    }

    public void cancelOrder(String orderId, RequestCallback callback) {
        orderRepository.sendRequest(orderId,callback);
    }
    /**
     * Share data is looked up here by item id, and in loadShareDataByCode by ticket code.
     */
    public ApiCall loadShareDataById(SafeCallback<OrderListShareDataBean> callback, long itemId) {
        return shareRepository.loadShareParam(callback, itemId);
    }

    public ApiCall loadShareDataByCode(SafeCallback<OrderListShareDataBean> callback, String ticketCode) {
        return shareRepository.loadTicketShareParam(callback, ticketCode);
    }

    public ApiCall loadOrderStatus(SafeCallback<OrderCenterListStatusDataBean> callback){
        return listRepository.loadOrderStatus(callback);
    }

}
