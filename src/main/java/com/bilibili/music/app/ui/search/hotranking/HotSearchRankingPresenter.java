/*
 * Loads hot search words and ranking menus in parallel and sends each result to the matching view
 * method on the main thread. Errors from each source are turned into an empty list, so one failing
 * source does not cancel the other, and empty lists are then ignored. The subscription is kept in
 * one CompositeSubscription that attach fills and detach clears.
 */
package com.bilibili.music.app.ui.search.hotranking;

import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.search.SearchSource;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class HotSearchRankingPresenter implements HotSearchRankingContract.Presenter {

    private HotSearchRankingContract.HotSearchRankingView view;
    private SearchSource repository;
    private CompositeSubscription subscriptions;

    public HotSearchRankingPresenter(HotSearchRankingContract.HotSearchRankingView view, SearchSource repository) {
        this.view = view;
        this.repository = repository;
        subscriptions = new CompositeSubscription();
        // Registers with the view at once, so the view holds its presenter before it calls attach.
        view.onResult(this);
    }

    @Override
    public void attach() {
        loadRankings();
    }

    @Override
    public void detach() {
        subscriptions.clear();
    }

    public void loadRankings() {
        // merge emits each source's list as it arrives, in no fixed order, so dispatch must tell
        // the two kinds apart by itself. If the merged stream still ends in an error, the error
        // handler falls back to showing history.
        Subscription subscription = Observable.merge(repository.getHotSearchWords().onErrorReturn(e -> Collections.emptyList()),
                repository.getHotRanking().onErrorReturn(e -> Collections.emptyList()))
                .observeOn(AndroidSchedulers.mainThread())//返回结果至主线程
                .subscribe(new Action1<List<?>>() {
                    @Override
                    public void call(List<?> cards) {
                        dispatch(cards);
                    }

                    public void dispatch(List<?> cards) {
                        // Empty lists are dropped here, including those substituted for errors, so
                        // a failed source leaves its section unchanged.
                        if (cards == null || cards.size() <= 0) {
                            return;
                        }
                        // 根据第一个元素的类型决定展示热词还是榜单
                        Iterator<?> iterator = cards.iterator();
                        if (iterator.hasNext()) {
                            Object card = iterator.next();
                            if (card instanceof String) {
                                view.showHotTags((List<String>) cards);
                            } else if (card instanceof MenuListPage.Menu) {
                                view.showRankingMenus((List<MenuListPage.Menu>) cards);
                            }
                        }
                    }
                }, o -> view.showHistory());
        // Kept so that detach can unsubscribe it. clear leaves the composite usable for a later
        // attach.
        subscriptions.add(subscription);
    }
}
