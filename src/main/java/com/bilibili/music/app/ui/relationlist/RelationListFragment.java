package com.bilibili.music.app.ui.relationlist;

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
import app.player.RelationListRemote;
import app.player.SongDetailViewHolder;

import com.bilibili.music.app.context.MusicFragment;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A song's similar songs (music/detail/relation/{songId}): the related songs in rows with their
 * covers; a row plays its song.
 */
@PageAnnotation("similarSongs")
public class RelationListFragment extends MusicFragment {
    public long songId;
    public String title;

    private ItemAdapter<ContextItem<SongDetail>, SongDetailViewHolder> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            new SimilarSongsPager().bind(this, savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(new SimilarSongsPager(songId, title).getBundle());
    }

    @Override
    protected String getPageTitle2() {
        return title;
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

    private void load() {
        loadingErrorView.showLoading("");
        new RelationListRemote().fetchAllRelations(songId, new MusicApiCallback<List<SongDetail>>() {
            @Override
            public void onSuccess(List<SongDetail> songs) {
                if (songs.isEmpty()) {
                    loadingErrorView.showEmpty("");
                    return;
                }
                List<ContextItem<SongDetail>> items = new ArrayList<>(songs.size());
                for (SongDetail song : songs) {
                    items.add(new ContextItem<>(song, SongDetailViewHolder.coverAudioResId, RelationListFragment.this));
                }
                adapter.setItems(items);
                loadingErrorView.hideAnimated();
            }

            @Override
            public void onError(Throwable t) {
                loadingErrorView.showError("", () -> load());
            }

            @Override
            public boolean isCancel() {
                return isPageDestroyed() || getView() == null;
            }
        });
    }
}
