/*
 * Repository over SearchSugApi. Each of the three methods builds a suggestion call, enqueues it,
 * relays either the SearchSugListBean or the error to a SafeCallback, and returns the enqueued
 * call. They differ only in endpoint and extra query parameters: typed with none, typed with a
 * caller map, and v2 with no type.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.search.sug.SearchSugListBean;

import java.util.HashMap;
import java.util.Map;

public class SearchSugRepository {
    private SearchSugApi api;

    public SearchSugRepository() {
        if (api == null) {
            api = ServiceFactory.create(SearchSugApi.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }

    public ApiCall loadSugList(SafeCallback<SearchSugListBean> callback, String keyword, int type) {
        // An empty HashMap adds no extra query parameters, so only term and type are sent.
        ApiCall<GeneralResponse<SearchSugListBean>> call = api.loadSearchSugList(keyword, type, new HashMap<>());
        call.enqueue(new MallApiCallback<SearchSugListBean>() {
            @Override
            public void onSuccess(@NonNull SearchSugListBean searchSugListBean) {
                callback.onSuccess(searchSugListBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Every entry of params becomes a query parameter beside term and type. For example, term bag,
     * type 1 and params {page: 2} send term, type and page.
     */
    public ApiCall loadSugListWithParams(SafeCallback<SearchSugListBean> callback, String keyword, int type, Map<String,String> params) {
        ApiCall<GeneralResponse<SearchSugListBean>> call = api.loadSearchSugList(keyword, type, params);
        call.enqueue(new MallApiCallback<SearchSugListBean>() {
            @Override
            public void onSuccess(@NonNull SearchSugListBean searchSugListBean) {
                callback.onSuccess(searchSugListBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    public ApiCall loadSugListAll(SafeCallback<SearchSugListBean> callback, String keyword) {
        // Targets the v2 path, which has no type parameter; SearchFacade.loadSugList calls this
        // method.
        ApiCall<GeneralResponse<SearchSugListBean>> call = api.loadSearchSugListAll(keyword, new HashMap<>());
        call.enqueue(new MallApiCallback<SearchSugListBean>() {
            @Override
            public void onSuccess(@NonNull SearchSugListBean searchSugListBean) {
                callback.onSuccess(searchSugListBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

}
