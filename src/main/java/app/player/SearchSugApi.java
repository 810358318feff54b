/*
 * Declares the two search-suggestion GETs against a fixed mall host. The first sends term and an
 * int type, while the v2 path sends only term. Both append the entries of the params map as extra
 * query parameters, add common parameters, and use 20000 ms timeouts.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.search.sug.SearchSugListBean;

import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@BaseUrl("https://mall.bilibili.com")
public interface SearchSugApi {

    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("/mall-c-search/home/sug")
    ApiCall<GeneralResponse<SearchSugListBean>> loadSearchSugList(@Query("term") String term, @Query("type") int type, @QueryMap Map<String,String> params);

    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20 * 1000, read = 20 * 1000, write = 20 * 1000)
    @GET("/mall-c-search/home/sug/v2")
    ApiCall<GeneralResponse<SearchSugListBean>> loadSearchSugListAll(@Query("term") String term, @QueryMap Map<String,String> params);

}
