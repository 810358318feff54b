package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.blindbox.bean.BlindBoxBaseBean;
import com.mall.domain.blindbox.bean.BlindBoxFeedsVoBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The blind box page's endpoints: its index, and a label's feeds by page. cityCode is PageHelper's.
 */
@BaseUrl("https://mall.bilibili.com")
public interface BlindBoxApi {

    @GET("/mall-c/magic/index")
    @RequestInterceptor(CommonParamsInterceptor.class)
    ApiCall<GeneralResponse<BlindBoxBaseBean>> loadBlindBoxIndex(@Query("feedStr") String id, @Query("cityCode") int cityCode);

    @GET("/mall-c/magic/feeds")
    @RequestInterceptor(CommonParamsInterceptor.class)
    ApiCall<GeneralResponse<BlindBoxFeedsVoBean>> loadBlindBoxFeedsData(@Query("feedStr") String id, @Query("page") int page, @Query("cityCode") int cityCode);
}
