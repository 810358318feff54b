/*
 * Sends an article like request through ArticleLikeApi, building the service once for each
 * repository instance.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.ArticleListDataBean;

/**
 * 文章点赞
 */
public class ArticleLikeRepository implements ArticleLikeDataSource {
    private ArticleLikeApi articleLikeApi;

    public ArticleLikeRepository() {
        // The service is created from the mall router's sentinel, which is read here at
        // construction time.
        articleLikeApi = ServiceFactory.create(ArticleLikeApi.class, MallContext.getInstance().createRouter().getSentinel());
    }

    @Override
    public void likeArticle(String aid, int type, final MallDataCallback callback) {
        // aid and type go straight into the id and type query values. The call is enqueued, so the
        // method returns before the server answers.
        ApiCall<GeneralResponse<ArticleListDataBean>> call = articleLikeApi.doUserLike(aid, type);
        call.enqueue(new MallApiCallback() {
            @Override
            public void onSuccess(@NonNull Object s) {
            }

            @Override
            public void onError(Throwable t) {
            }

            public void onComplete(Object s) {

            }
        });
    }
}
