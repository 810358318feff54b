/*
 * Loads pages of 20 menus from one of three sources, chosen by which id has been set, and passes
 * results and menu change events to the fragment on the main thread. attachView must come before
 * reload or loadMore, because every callback dereferences the fragment. All subscriptions share
 * one CompositeSubscription, which the fragment clears in onDestroyView.
 */
package com.bilibili.music.app.ui.favorite.menu;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.menus.MenuDataSource;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.menus.remote.MenuRemoteDataSource;
import com.bilibili.music.app.domain.mine.MineSource;
import com.bilibili.music.app.domain.updetail.UpDetailRepository;
import com.bilibili.music.app.domain.updetail.remote.UpDetailRemoteRepository;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class MenuOrAlbumPresenter {

    /**
     * Set by attachView. Load and event callbacks call into it.
     */
    private MenuOrAlbumPageFragment fragment;
    private MineSource mineService;
    private MenuDataSource menuRepository;
    private UpDetailRepository upDetailRepository;

    /**
     * Holds the event stream and every load. clear unsubscribes them all but leaves the composite
     * usable if attachView runs again.
     */
    private CompositeSubscription subscriptions;
    private long albumId;
    private long menuId;
    /**
     * The next page to request. For example, reload requests page 1 and leaves 2, then loadMore
     * requests 2 and leaves 3. A failed load does not advance it.
     */
    private int page;

    private int favoriteType;

    public MenuOrAlbumPresenter(MineSource mineService, int favoriteType) {
        this.mineService = mineService;
        this.menuRepository = MenuRemoteDataSource.getInstance();
        this.upDetailRepository = new UpDetailRemoteRepository();
        this.subscriptions = new CompositeSubscription();
        this.favoriteType = favoriteType;
    }

    public void attachView(MenuOrAlbumPageFragment fragment) {
        this.fragment = fragment;
        // Events named "nochange" are dropped. Others get their index from the fragment and are
        // dropped when that index is -1.
        subscriptions.add(menuRepository.getCurrentMenu()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .filter(menuReference -> {
                    if (menuReference.name.equals("nochange")){
                        return false;
                    }else{
                        menuReference.index = this.fragment.indexOfMenu(menuReference.id);
                        return menuReference.index != -1;
                    }
                })
                .subscribe(menuReference -> {
                    this.fragment.onMenuEvent(menuReference);
                }, RxErrorAction.createWithTag("MenuOrAlbumPresenter")));
    }

    public void reload(){
        page = 1;
        load(true);

    }
    public void loadMore(){
        load(false);
    }
    
    private void load(boolean refresh){
        subscriptions.add(createSource()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .doOnTerminate(() -> fragment.enableRefreshing())
                .subscribe(menuPage -> {
                    page ++;
                    fragment.onPageLoaded(menuPage, refresh);
                }, throwable -> fragment.showError(throwable.getMessage()))
        );
    }
    
    /**
     * albumId takes precedence over menuId, which takes precedence over the mine source. The first
     * two return plain lists, so more pages are assumed when a full 20 arrive: 20 items means
     * more, 19 means none. A last page of exactly 20 therefore costs one extra request.
     */
    private Observable<MenuListPage> createSource(){
        if (albumId != 0){
            return upDetailRepository.getUgcMenus(albumId, page, 20)
                    .map(menus -> {
                        MenuListPage menuPage = new MenuListPage();
                        menuPage.setList(menus);
                        menuPage.setHasNextPage(menus.size() >= 20);
                        return menuPage;
                    });
        }else if (menuId != 0){
            return menuRepository.getMenusOfUser(menuId, page, 20)
                    .map(menus -> {
                        MenuListPage menuPage = new MenuListPage();
                        menuPage.setList(menus);
                        menuPage.setHasNextPage(menus.size() >= 20);
                        return menuPage;
                    });
        }else{
            // This source supplies its own hasNextPage and filters by favoriteType.
            return mineService.getMenuList(page, 20, favoriteType);
        }
    }
    
    public void clearSubscriptions(){
        subscriptions.clear();
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setMenuId(long menuId){
        this.menuId = menuId;
    }

}
