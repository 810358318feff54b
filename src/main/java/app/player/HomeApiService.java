package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.home2.bean.HomeBaseBean;
import com.mall.domain.home2.bean.HomeFeedsVoBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 首页remote接口
 */
@BaseUrl("https://mall.bilibili.com")
public interface HomeApiService {
    /**
     * 加载首页总体数据
     */
    @GET("/mall-c-search/home/index/v2")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    ApiCall<GeneralResponse<HomeBaseBean>> loadHomeIndex(@Query("feedType") int feedType,
                                                                @Query("cityCode") int cityCode);

    /**
     * 加载首页Feeds数据
     */
    @GET("/mall-c-search/home/feed/list")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    ApiCall<GeneralResponse<HomeFeedsVoBean>> loadFeedsData(@Query("feedType") int feedType,
                                                                   @Query("pageNum") int pageNum,
                                                                   @Query("cityCode") int cityCode,
                                                                   @Query("feedsABTest") int feedsABTest
    );
}
