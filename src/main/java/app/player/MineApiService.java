/*
 * Declares one GET, api/ticket/owner/home on the show host, with no query parameters of its own,
 * returning MineDataBean wrapped in GeneralResponse.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.mine.MineDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

/**
 * The request goes through CommonParamsInterceptor with connect, read and write timeouts of 20000
 * ms each.
 */
@BaseUrl("https://show.bilibili.com")
public interface MineApiService {

    /**
     * 拉取我的数据
     */
    @GET("api/ticket/owner/home")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    ApiCall<GeneralResponse<MineDataBean>> loadMineData();
}
