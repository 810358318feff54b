/*
 * Loads the "mine" screen data from three repositories and pushes each result to the view on the
 * main thread. The constructor hands itself to the view through onResult, attach starts two
 * ongoing streams for menu playback status and created-menu changes, and refresh fires four
 * independent one-shot loads. Every subscription goes into one CompositeSubscription, so detach
 * stops all of them at once.
 */
package com.bilibili.music.app.ui.mine;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.favorite.FavoriteRepository;
import com.bilibili.music.app.domain.favorite.FavoriteRepositoryImpl;
import com.bilibili.music.app.domain.menus.MenuDataSource;
import com.bilibili.music.app.domain.mine.MineSource;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MinePresenter implements MineContract.Presenter {
    private MineContract.MineView view;
    private final CompositeSubscription subscriptions;
    private MenuDataSource menuRepository;
    private MineSource mineRepository;
    private FavoriteRepository createdMenuRepository;
    // 0 while attached, 1 once detached
    private int attachState = 0;

    public MinePresenter(MineContract.MineView view, MineSource mineRepository, MenuDataSource menuRepository) {
        this.view = view;
        this.mineRepository = mineRepository;
        this.createdMenuRepository = FavoriteRepositoryImpl.getInstance();
        this.menuRepository = menuRepository;
        subscriptions = new CompositeSubscription();
        // Called last so the presenter's fields are set before the view receives it.
        this.view.onResult(this);
    }

    @Override
    public void attach() {
        // Reset to 0 so a presenter detached earlier counts as attached again.
        attachState = 0;
        // 通知菜单播放状态
        subscriptions.add(menuRepository.getCurrentMenu()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .filter(menuReference -> {
                    // A menu reference named "nochange" is skipped and never reaches the view.
                    if (menuReference.name.equals("nochange")) {
                        return false;
                    }
                    // The on-screen position is written into the reference itself, so
                    // showMenuStatus receives an index already resolved by the view.
                    menuReference.index = view.findMenuPosition(menuReference.id);
                    return menuReference.index != -1;
                })
                .subscribe(
                        menuReference -> view.showMenuStatus(menuReference),
                        RxErrorAction.createWithTag("normal menu status")));

        // Each change to created menus reloads them with updateHeader true.
        subscriptions.add(createdMenuRepository.observeChanges()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(ignored -> loadCreatedMenus(true),
                        RxErrorAction.createWithTag("mine created menu status")));
    }

    @Override
    public void detach() {
        subscriptions.clear();
        attachState = 1;
    }

    @Override
    public void refresh() {
        loadUserInfo();
        loadPaidSongAmount();
        loadFavoriteMenus();
        loadCreatedMenus(false);
    }

    private void loadCreatedMenus(boolean updateHeader) {
        // Requests with the fixed arguments 1 and 3; the page goes to showFavoriteFolders together
        // with the caller's updateHeader flag.
        Subscription subscription = createdMenuRepository.getFavoriteFolderPage(1, 3)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(
                        page -> view.showFavoriteFolders(page, updateHeader),
                        RxErrorAction.createWithTag("mine created menu"));
        subscriptions.add(subscription);
    }

    private void loadFavoriteMenus() {
        Subscription subscription = mineRepository
                .getMenuList(1, 3, 1)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(
                        page -> {
                            // A null page is ignored, so the view keeps whatever menus it already
                            // shows.
                            if (page != null)
                                view.showMenus(page, true);
                        },
                        RxErrorAction.createWithTag("mine favo menu"));
        subscriptions.add(subscription);
    }

    private void loadPaidSongAmount() {
        Subscription subscription = mineRepository
                .getUnreadCount()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(
                        integer -> view.showPaidSongEntry(integer > 0),
                        RxErrorAction.createWithTag("mine paid song amount"));
        subscriptions.add(subscription);
    }

    private void loadUserInfo() {
        Subscription subscription = mineRepository
                .getUserInfo()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(
                        userInfo -> {
                            view.showUserHeader(userInfo);
                            view.showUserInfo(userInfo);
                        },
                        ignored -> view.showUserHeader(null));
        subscriptions.add(subscription);
    }
}
