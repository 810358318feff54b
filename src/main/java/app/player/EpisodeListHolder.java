package app.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.BangumiDetailAdapter;
import com.bilibili.bangumi.ui.page.detail.DetailPageCallback;
import com.bilibili.bangumi.ui.page.detail.EpisodeInfo;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

/**
 * The season page's episode block: its title with the newest episode and a link to all episodes,
 * over a strip of the season's episodes (the adapter that the page picks per season).
 */
public class EpisodeListHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView updateView;
    private final RecyclerView episodeList;
    private final LinearLayoutManager layoutManager;
    private BangumiDetailAdapter<?> adapter;
    private LongSparseArray2<VideoDownloadEntry<?>> downloadEntries;
    private long currentEpisodeId;

    public EpisodeListHolder(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.bangumi_item_detail_episode_list, null));
        titleView = itemView.findViewById(R.id.title);
        updateView = itemView.findViewById(R.id.update);
        episodeList = itemView.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        episodeList.setLayoutManager(layoutManager);
        View.OnClickListener showAll = v -> {
            DetailPageCallback page = DetailPageCallback.of(v.getContext());
            if (page != null) {
                page.onAllEpisodesClick();
            }
        };
        updateView.setOnClickListener(showAll);
    }

    public void bindAdapter(BangumiDetailAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.onDownloadEntriesChanged(downloadEntries);
        episodeList.setAdapter(adapter);
    }

    public void bind(BangumiUniformSeason season, BangumiUniformEpisode episode) {
        titleView.setText(R.string.bangumi_detail_episode_title);
        if (season != null && season.newestEp != null) {
            updateView.setText(season.newestEp.desc);
        }
        if (adapter == null || season == null) {
            return;
        }
        adapter.setEpisodes(season.episodes, 0);
        adapter.setInteractive(BangumiSeasonHelper.isPreview(season));
        currentEpisodeId = episode == null ? 0 : episode.epid;
        adapter.setPlayingEpisodeId(currentEpisodeId);
        adapter.setFocusedEpisodeId(currentEpisodeId);
        adapter.notifyDataSetChanged();
        scrollToCurrent();
    }

    /** Before the season loads: the name and episode count that the page was opened with. */
    public void bindPlaceholder(EpisodeInfo info) {
        if (info != null) {
            titleView.setText(info.name);
        }
    }

    public void setDownloadEntries(LongSparseArray2<VideoDownloadEntry<?>> entries) {
        downloadEntries = entries;
        if (adapter != null) {
            adapter.onDownloadEntriesChanged(entries);
        }
    }

    public void scrollToCurrent() {
        if (adapter != null && adapter.getSelectedPosition() >= 0) {
            layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
        }
    }

    /** The current episode's view when it shows, else the first one that shows. */
    public View findVisibleEpisodeView() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return null;
        }
        View view = adapter.getSelectedPosition() >= 0 ? layoutManager.findViewByPosition(adapter.getSelectedPosition()) : null;
        return view != null ? view : episodeList.getChildAt(0);
    }

    public void setCurrentEpisode(long epId) {
        currentEpisodeId = epId;
        if (adapter != null) {
            adapter.setPlayingEpisodeId(epId);
            adapter.setFocusedEpisodeId(epId);
            adapter.notifyDataSetChanged();
        }
    }

    /** The episode that the watch record names gets its badge. */
    public void setBadgeEpisode(long epId) {
        if (adapter != null) {
            adapter.setFocusedEpisodeId(epId);
            adapter.notifyDataSetChanged();
        }
    }

    /** A download's progress changed: the episode's row shows it again. */
    public void refreshEpisodes(long epId) {
        notifyEpisodeChanged(epId);
    }

    public void notifyEpisodeChanged(long epId) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemId(i) == epId) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /** The player paused: the strip stops where it is. */
    public void refresh() {
        episodeList.stopScroll();
    }

    /** The player resumed: the rows show the current episode again. */
    public void notifyItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearAdapter() {
        if (adapter != null) {
            adapter.onReset();
            adapter.setPlayingEpisodeId(currentEpisodeId);
            adapter.notifyDataSetChanged();
        }
    }

    public void clearEpisodes() {
        episodeList.setAdapter(null);
        adapter = null;
    }
}
