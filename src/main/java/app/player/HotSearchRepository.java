/*
 * Wraps HotSearchApi in a repository: loadHotSearch enqueues the request and forwards either the
 * SearchHotListBean or the error to the caller's SafeCallback.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.search.sug.SearchHotListBean;

public class HotSearchRepository {
    HotSearchApi api;

    public HotSearchRepository() {
        if (api == null) {
            api = ServiceFactory.create(HotSearchApi.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }

    /**
     * Returns the already enqueued call so the caller keeps a handle on the in-flight request. The
     * MallApiCallback is typed on the bean, so onSuccess receives the data without the
     * GeneralResponse wrapper.
     */
    public ApiCall loadHotSearch(SafeCallback<SearchHotListBean> callback){
        ApiCall<GeneralResponse<SearchHotListBean>> call = api.loadSearchHot();
        call.enqueue(new MallApiCallback<SearchHotListBean>() {
            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
            @Override
            public void onSuccess(@NonNull SearchHotListBean searchHotListBean) {
                callback.onSuccess(searchHotListBean);
            }
        });
        return call;
    }
}
