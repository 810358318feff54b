/*
 * Loads filter categories for a source type and drives the view from loading into an empty,
 * content or error state. Only the latest load's subscription is kept. attachState is bookkeeping
 * only and gates none of the view calls.
 */
package com.bilibili.music.app.ui.menus.filter;

import com.bilibili.music.app.domain.menus.MenuCategory;
import com.bilibili.music.app.domain.menus.MenuDataSource;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MenuFilterPresenter implements MenuFilterContract.Presenter {

    private MenuDataSource menuRepository;
    private MenuFilterContract.MenuFilterView view;

    private Subscription subscription;

    // 0: attached, 1: detached
    private int attachState = 1;

    public MenuFilterPresenter(MenuFilterContract.MenuFilterView view, MenuDataSource menuRepository) {
        this.view = view;
        this.menuRepository = menuRepository;

    }

    @Override
    public void attach() {
        // Starts no loading; the caller must call loadCategories separately.
        attachState = 0;
    }



    /**
     * Only the latest subscription is kept; a second call cancels the first, so detach()
     * cancels any pending load. An empty result shows the empty state rather than the content.
     */
    public void loadCategories(final String sourceType) {
        view.showLoading();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = fetchCategories(sourceType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> {
                    if (categories.size() == 0) {
                        view.showEmpty();
                    } else {
                        view.showCategories(categories);
                        view.showContent();
                    }
                }, err -> {
                    view.showError();
                });
    }

    private Observable<List<MenuCategory>> fetchCategories(String sourceType) {
        //加载分类数据
        if (sourceType.equals("album")) {
            // Each source falls back to an empty list on error, so one failure still shows the
            // other source's results. If both fail, the result is an empty list, which shows the
            // empty state rather than the error. Tags are appended after the filters.
            return Observable.zip(
                    menuRepository.getMenuFilters().onErrorReturn(throwable -> new ArrayList<>()),
                    menuRepository.getMenuTags().onErrorReturn(throwable -> new ArrayList<>()),
                    (categories, tags) -> {
                        if (tags != null)
                            categories.addAll(tags);
                        return categories;
                    });
        } else {
            // Errors from this source are not replaced, so they reach showError.
            return menuRepository.getMenuCategories();
        }
    }


    @Override
    public void detach() {
        attachState = 1;
        // The view reference is kept, but cancelling the subscription stops any pending result
        // from reaching it.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


}
