/*
 * Declares two GET endpoints against a fixed show host: a count of orders by status and a paged
 * order list. Both add common parameters through CommonParamsInterceptor, carry the same
 * CacheControl annotation, and use 20000 ms connect, read and write timeouts.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.order.list.bean.OrderCenterListDataBean;
import com.mall.domain.order.list.bean.OrderCenterListStatusDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://show.bilibili.com")
public interface OrderCenterApi {

    @RequestInterceptor(CommonParamsInterceptor.class)
    @CacheControl(config = 28, value = 31449600000L)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("api/ticket/ordercenter/count")
    ApiCall<GeneralResponse<OrderCenterListStatusDataBean>> getStatus();


    /**
     * Each int argument becomes a query parameter of the same name (status, pageNum, pageSize and
     * customer) and is sent as given, with no range checks here.
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @CacheControl(config = 28, value = 31449600000L)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("api/ticket/ordercenter/list")
    ApiCall<GeneralResponse<OrderCenterListDataBean>> loadList(@Query("status") int status,
                                                               @Query("pageNum") int pageNum,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("customer") int customer);
}
