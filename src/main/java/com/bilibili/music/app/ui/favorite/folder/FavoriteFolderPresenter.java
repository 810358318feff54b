/*
 * Loads the folder list in pages of 300 from the repository, tracking the next page number and
 * whether more pages exist. A single `loading` flag prevents overlapping loads. While attached, it
 * forwards repository change events to the view on the main thread. Sort and delete requests map
 * their outcome to view callbacks. Every subscription sits in one composite that `detach` clears.
 */
package com.bilibili.music.app.ui.favorite.folder;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.favorite.FavoriteRepository;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class FavoriteFolderPresenter implements FavoriteFolderContract.Presenter {

    private FavoriteFolderContract.View2 view;
    private FavoriteRepository repository;
    private CompositeSubscription subscriptions;
    private boolean loading;
    /**
     * Only the first load shows the view's loading state.
     */
    private boolean firstLoad = true;
    /**
     * Next page to request: `refresh` resets it to 1, and each successful load advances it.
     */
    private int page;
    private boolean hasMore;
    // 0 while attached, 1 while detached
    private int attachState = 1;

    public FavoriteFolderPresenter(FavoriteFolderContract.View2 view, FavoriteRepository repository) {
        this.view = view;
        this.repository = repository;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void attach() {
        attachState = 0;
        // Subscribes again on each attach; `detach` clears this subscription.
        subscriptions.add(repository.observeChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folder -> view.onFolderEvent(folder), RxErrorAction.create()));
    }

    @Override
    public void refresh() {
        page = 1;
        loadFolders(true);
    }

    @Override
    public void loadMore() {
        loadFolders(false);
    }

    public void loadFolders(boolean refresh) {
        // A call made while a load is running is dropped, including a refresh during a load-more.
        if (!loading) {
            loading = true;
            if (firstLoad) {
                view.showEmpty();
                firstLoad = false;
            }
            // Inside the success handler the lambda parameter `page` shadows the field, so
            // `this.page` is the counter.
            subscriptions.add(repository.getFavoriteFolderPage(page, 300)
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(
                            page -> {
                                if(getAttachState() == 0){
                                    view.showFolders(page, refresh);
                                }
                                this.page++;
                                // A full page means more may follow. Example: 300 items lets
                                // `loadMore` request the next page, while 120 stops it. An error
                                // leaves the page number unchanged.
                                hasMore = page != null && page.list.size() >= 300;
                                loading = false;
                            }, throwable -> {
                                if(getAttachState() == 0){
                                    view.showError(refresh);
                                }
                                loading = false;
                            }));
        }
    }

    public int getAttachState() {
        return attachState;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void sortFolders(String ids) {
        // Passes the comma-joined id order to `repository.checkTitle`. Each emitted result reports
        // success and an error reports failure.
        subscriptions.add(repository.checkTitle(ids)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(result -> view.showSortSuccess(), error -> view.showSortFailed()));
    }

    @Override
    public void deleteFolders(String ids) {
        subscriptions.add(repository.removeFolderByKey(ids)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(v -> view.showDeleteSuccess(),
                        throwable -> view.showErrorToast(throwable)));
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void detach() {
        if (subscriptions != null) {
            // `clear` unsubscribes but keeps the composite usable, so a later `attach` can add to
            // it again.
            subscriptions.clear();
        }
        // Resets `loading` so that a load dropped by the clear does not block the next refresh.
        loading = false;
        attachState = 1;
    }
}
