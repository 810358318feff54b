package com.bilibili.music.app.ui.menus.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.ContextItem;
import app.player.ItemAdapter;
import app.player.PageAnnotation;
import app.player.SongDetailViewHolder;

import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.context.MusicFragment;
import com.bilibili.music.app.domain.menus.MenuDataSource;
import com.bilibili.music.app.domain.menus.MenuDataSourceDelegate;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * A menu's page: the menu (by its id) or a favourite folder (by its id) with its songs in rows; a
 * row plays its song.
 */
@PageAnnotation("menuDetail")
public class MenuDetailFragment extends MusicFragment {
    public long menuId;
    public long collectionId;
    public String from;

    private final MenuDataSource menus = new MenuDataSourceDelegate();
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private ItemAdapter<ContextItem<SongDetail>, SongDetailViewHolder> adapter;
    private volatile String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            MenuDetailPager.restoreInstance(this, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        MenuDetailPager.saveInstance(this, outState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull FrameLayout container) {
        RecyclerView recyclerView = new RecyclerView(container.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        adapter = new ItemAdapter<ContextItem<SongDetail>, SongDetailViewHolder>() {
            @Override
            public SongDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SongDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            }
        };
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    private void load() {
        loadingErrorView.showLoading("");
        Observable<List<SongDetail>> songs;
        if (menuId != 0) {
            songs = menus.getMenuDetail(menuId).map(page -> {
                title = page.getMenusRespones().getTitle();
                return page.getSongsList();
            });
        } else {
            songs = Observable.zip(menus.getFavoriteFolder(collectionId), menus.getFavoriteSongs(collectionId, 1, 300), (folder, page) -> {
                title = folder.name;
                return page.songs;
            });
        }
        subscriptions.add(songs.observeOn(RxSchedulers.mainThreadScheduler()).subscribe(this::showSongs,
                error -> loadingErrorView.showError("", this::load)));
    }

    private void showSongs(List<SongDetail> songs) {
        setTitle(title);
        if (songs == null || songs.isEmpty()) {
            loadingErrorView.showEmpty("");
            return;
        }
        List<ContextItem<SongDetail>> items = new ArrayList<>(songs.size());
        for (SongDetail song : songs) {
            items.add(new ContextItem<>(song, SongDetailViewHolder.coverAudioResId, this));
        }
        adapter.setItems(items);
        loadingErrorView.hideAnimated();
    }
}
