/*
 * Declares two GETs on the mall host, both keyed by a long orderId. One loads the order detail,
 * and the other calls /mall-c/order/sharenum/add, whose result is a plain BaseModel.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.BaseModel;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Both go through CommonParamsInterceptor with connect, read and write timeouts of 20000 ms each.
 */
@BaseUrl("https://mall.bilibili.com")
public interface OrderDetailApiService {
    /**
     * 加载详情
     */
    @GET("/mall-c/order/detail")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    ApiCall<GeneralResponse<OrderDetailDataBean>> loadDeatil(@Query("orderId") long orderId);

    /**
     * 订单分享
     */
    @GET("/mall-c/order/sharenum/add")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    ApiCall<GeneralResponse<BaseModel>> orderShareNumAdd(@Query("orderId") long orderId);
}
