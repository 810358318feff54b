/*
 * A singleton that backs SearchSource with a SearchApi proxy from ServiceFactory and wraps each
 * call's result with RxApiUtils.toObservable. getInstance uses double-checked locking on the
 * volatile field, so concurrent first calls still build one instance.
 */
package com.bilibili.music.app.domain.search;

import app.player.SearchApi;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.music.app.domain.menus.MenuListPage;

import java.util.List;

import rx.Observable;

public class SearchSourceImpl implements SearchSource {

    private final SearchApi api;
    private static volatile SearchSourceImpl instance;

    private SearchSourceImpl() {
        api = ServiceFactory.create(SearchApi.class);
    }

    public static SearchSourceImpl getInstance() {
        if (instance == null) {
            synchronized (SearchSourceImpl.class) {
                if (instance == null) {
                    instance = new SearchSourceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<List<MenuListPage.Menu>> getHotRanking() {
        // Both methods call the API as soon as they run and wrap its result. Nothing is cached
        // between calls.
        return RxApiUtils.toObservable(api.hotRanking());
    }

    @Override
    public Observable<List<String>> getHotSearchWords() {
        return RxApiUtils.toObservable(api.hotSearchWords());
    }
}
