package com.bilibili.music.app.ui.upspace;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.SpaceAudioRepository;

import com.bilibili.music.app.context.MusicSwipeRefreshFragment;
import com.bilibili.music.app.domain.upspace.AudioResponse;
import com.bilibili.music.app.receiver.MusicBehaviorReceiver;

import tv.danmaku.bili.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio tab of a user's space (action://music/space/page): the user's audios, refreshed by a
 * pull and paged by scrolling; a tap plays the user's audios from the one tapped.
 */
public class UPSpaceFragment extends MusicSwipeRefreshFragment implements UPSpaceContract.UPSpaceView {

    private static final String KEY_MID = "mid";

    private long mid;
    private UPSpaceContract.Presenter presenter;
    private final List<AudioResponse.Audio> audios = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item_space_audio, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AudioResponse.Audio audio = audios.get(position);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(audio.title);
            ((TextView) holder.itemView.findViewById(R.id.author)).setText(audio.author);
            holder.itemView.setOnClickListener(v -> MusicBehaviorReceiver.handleBehaviorUri(v.getContext(),
                    Uri.parse("bilibili://music/usercenter/playall?songId=" + audio.id + "&userId=" + mid)));
        }

        @Override
        public int getItemCount() {
            return audios.size();
        }
    };

    public static UPSpaceFragment newInstance(long mid) {
        UPSpaceFragment fragment = new UPSpaceFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_MID, mid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mid = getArguments() == null ? 0 : getArguments().getLong(KEY_MID);
        getRecyclerView().setAdapter(adapter);
        presenter = new UPSpacePresenter(this, SpaceAudioRepository.getInstance(), mid);
        presenter.attach();
        presenter.refresh();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroyView();
    }

    @Override
    protected boolean shouldShowAppBar() {
        // the tab sits in the space page's pager, under the space's own bar
        return false;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.refresh();
    }

    @Override
    public void loadMore() {
        super.loadMore();
        presenter.loadMore();
    }

    @Override
    public boolean hasMore() {
        return presenter != null && presenter.hasMore();
    }

    @Override
    public boolean isLoading() {
        return super.isLoading() || presenter != null && presenter.isLoading();
    }

    @Override
    public void showLoading() {
        getLoadingErrorEmptyView().showLoading(null);
    }

    @Override
    public void hideLoading() {
        getLoadingErrorEmptyView().hide();
    }

    @Override
    public void showError(boolean isRefresh) {
        stopRefreshing();
        enableRefreshing();
        if (isRefresh) {
            getLoadingErrorEmptyView().showError(null, UPSpaceRunnable.create(presenter));
        }
    }

    @Override
    public void showAudios(List<AudioResponse.Audio> list, boolean isRefresh) {
        stopRefreshing();
        enableRefreshing();
        if (isRefresh) {
            audios.clear();
        }
        if (list != null) {
            audios.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (audios.isEmpty()) {
            getLoadingErrorEmptyView().showEmpty((String) null);
        }
    }
}
