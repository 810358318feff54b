/*
 * Declares mall order requests against a fixed mall host: a cached paged list, a share-parameter
 * lookup by numeric order id, and a share lookup at a caller-supplied URL. All of them add common
 * parameters and use 20000 ms timeouts.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.order.list.bean.OrderListDataBean;
import com.mall.domain.order.list.bean.OrderListShareDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

@BaseUrl("https://mall.bilibili.com")
public interface OrderListApi {

    @RequestInterceptor(CommonParamsInterceptor.class)
    @CacheControl(config = 28, value = 31449600000L)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("/mall-c/orderlist/get")
    ApiCall<GeneralResponse<OrderListDataBean>> loadList(@Query("status") int status, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * orderId is a long, sent as the orderId query parameter on the fixed share path.
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("/mall-c/orderlist/share")
    ApiCall<GeneralResponse<OrderListShareDataBean>> getShareParam(@Query("orderId") long orderId);


    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET
    ApiCall<GeneralResponse<OrderListShareDataBean>> getTicketShareParam(@Url String requestUrl);
}
