/*
 * Declares the hot-search list request as a GET against a fixed mall host. CommonParamsInterceptor
 * adds the common parameters, and the connect, read and write timeouts are 20 * 1000 = 20000 ms
 * each.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.search.sug.SearchHotListBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

@BaseUrl("https://mall.bilibili.com")
public interface HotSearchApi {

    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("/mall-c-search/search/hit_mall_ticket/list")
    ApiCall<GeneralResponse<SearchHotListBean>> loadSearchHot();

}
