/*
 * Loads the rank list for the view and plays a whole menu on request. attach starts the rank list
 * load, and playAll fetches a menu's detail, converts its songs to media sources and passes them
 * to the view. Both requests go into one CompositeSubscription, which detach clears.
 */
package com.bilibili.music.app.ui.ranklist;

import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.music.app.domain.menus.MenuDataSource;
import com.bilibili.music.app.domain.menus.MenuDataSourceDelegate;
import com.bilibili.music.app.domain.ranklist.RankListSource;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class RankListPresenter implements RankListContract.Presenter {
    private RankListSource repository;
    private RankListContract.RankListView view;
    private CompositeSubscription subscriptions;
    private MenuDataSource menuRepository;

    public RankListPresenter(RankListContract.RankListView view, RankListSource repository) {
        this.view = view;
        this.repository = repository;
        this.view.onResult(this);
        subscriptions = new CompositeSubscription();
        // The menu source is created here rather than passed in, so only the rank list source
        // comes from the caller.
        menuRepository = new MenuDataSourceDelegate();
    }

    @Override
    public void attach() {
        loadRankList();
    }

    @Override
    public void detach() {
        subscriptions.clear();
    }

    /**
     * doOnSubscribe shows the loading state as soon as the request is subscribed; results and
     * errors are delivered on the main thread.
     */
    public void loadRankList() {
        Subscription subscription = repository.getRankList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ShowLoadingAction.create(view))
                .subscribe(
                        list -> view.showRankList(list),
                        throwable -> view.showError());
        subscriptions.add(subscription);
    }

    @Override
    public void playAll(long id) {
        // The dialog opens before the request, and both the success and the failure callbacks
        // close it.
        view.showLoadingDialog();
        Subscription subscription = menuRepository
                .getMenuDetail(id)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(
                        menuDetailPage -> {
                            view.hideLoadingDialog();
                            List<MediaSource> songs = new ArrayList<>();
                            // Songs keep the order of the menu's song list.
                            for (SongDetail songDetail : menuDetailPage.getSongsList()) {
                                songs.add(MediaSourceUtils.fromSongDetail(songDetail));
                            }
                            view.playMediaList(songs);
                        },
                        throwable -> view.hideLoadingDialog());
        subscriptions.add(subscription);
    }
}
