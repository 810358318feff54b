/*
 * Loads a menu and its related bangumi for the view in pages of 10. refresh fetches the menu info
 * and page 1 together and reports both, while loadMore fetches the next page on its own. The page
 * counter moves on only after a successful delivery, and loading is cleared when either request
 * ends. detach drops any pending subscriptions.
 */
package com.bilibili.music.app.ui.menus.info;

import android.util.Pair;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.menus.remote.MenuRemoteDataSource;

import java.util.ArrayList;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class MenuInfoPresenter implements MenuInfoContract.Presenter {

    private boolean loading;
    private boolean hasMore;

    private MenuInfoContract.MenuInfoView view;
    private MenuRemoteDataSource repository;
    private long menuId;
    private CompositeSubscription subscriptions;

    public MenuInfoPresenter(MenuInfoContract.MenuInfoView view, long menuId) {
        this.view = view;
        this.repository = MenuRemoteDataSource.getInstance();
        this.menuId = menuId;
        subscriptions = new CompositeSubscription();
    }

    private int page;
    private int state;

    @Override
    public void attach() {
        state = 0;
    }

    @Override
    public void detach() {
        state = 1;
        subscriptions.clear();
        loading = false;
    }

    @Override
    public void refresh() {
        page = 1;
        loading = true;
        fetchMenu();
    }

    private void fetchMenu() {
        subscriptions.add(Observable.zip(repository.getMenuInfo(menuId),
                repository.getBangumiList(menuId, page, 10).onErrorReturn(throwable -> {
                    return new ArrayList<>();
                }), (menu, bangumis) -> new Pair<>(menu, bangumis))
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnTerminate(() -> loading = false)
                .subscribe(pair -> {
                    // A page of 10 or more items sets hasMore; a page of 7 items sets it false.
                    hasMore = pair.second.size() >= 10;
                    view.showMenu(pair.first);
                    view.showBangumis(pair.second, true);
                    page++;

                }, throwable -> {
                    view.showError();
                }));
    }

    @Override
    public void loadMore() {
        loading = true;
        subscriptions.add(repository
                .getBangumiList(menuId, page, 10)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnTerminate(() -> loading = false)
                .subscribe(bangumis -> {
                    // An error here is only logged through RxErrorAction; page is not advanced, so
                    // the next loadMore asks for the same page again.
                    hasMore = bangumis.size() >= 10;
                    view.showBangumis(bangumis, false);
                    page++;
                }, RxErrorAction.createWithTag("getBangumiList fail")));
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }
}
