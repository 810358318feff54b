/*
 * Declares one POST endpoint, x/article/like, that takes an article id and a type as query
 * parameters and returns a GeneralResponse wrapping ArticleListDataBean.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.home2.bean.ArticleListDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl(" https://api.bilibili.com")
public interface ArticleLikeApi {
    /**
     * The connect, read and write timeouts are each 20000 ms.
     */
    @POST("x/article/like")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    ApiCall<GeneralResponse<ArticleListDataBean>> doUserLike(@Query("id") String id, @Query("type") int type);
}
