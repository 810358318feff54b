/*
 * A lazily created singleton that forwards getRankList to a RankListApi proxy from ServiceFactory
 * and wraps the result with RxApiUtils.toObservable. Double-checked locking on the volatile
 * instance field means concurrent first calls still build one instance.
 */
package com.bilibili.music.app.domain.ranklist;

import app.player.RankListApi;

import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.domain.ServiceFactory;

import java.util.List;

import rx.Observable;

public class RankListSourceImpl implements RankListSource{

    private RankListApi api;
    private static volatile RankListSourceImpl instance;

    private RankListSourceImpl() {
        api = ServiceFactory.create(RankListApi.class);
    }

    public static RankListSourceImpl getInstance() {
        if (instance == null) {
            synchronized (RankListSourceImpl.class) {
                if (instance == null) {
                    instance = new RankListSourceImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public Observable<List<RankListBean>> getRankList() {
        // The API is called as soon as getRankList runs; only its result is wrapped.
        return RxApiUtils.toObservable(api.getRankList());
    }
}
