/*
 * Base RecyclerView adapter for an episode list in which every hook declared here, apart from the
 * abstract isEpisodeEnabled, is an empty default, so a subclass overrides only the episode,
 * playing, focus, loading, interactive, download and extra-binding callbacks it needs.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.support.v7.widget.RecyclerView;

import app.player.LongSparseArray2;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.List;

public abstract class BangumiDetailAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public void setEpisodes(List<BangumiUniformEpisode> episodes, int identifier) {
    }

    public void setPlayingEpisodeId(long episodeId) {
    }

    public void setFocusedEpisodeId(long episodeId) {

    }

    public int getSelectedPosition() {
        // Defaults to -1, the RecyclerView value for no position, until a subclass tracks a
        // selection.
        return -1;
    }

    public void setLoading(boolean isLoading) {

    }

    public void onReset() {

    }

    public void setInteractive(boolean interactive) {

    }

    public abstract boolean isEpisodeEnabled(int position);

    public void onDownloadEntriesChanged(LongSparseArray2<VideoDownloadEntry<?>> downloadEntries) {

    }

    public void bindExtra(RecyclerView.ViewHolder viewHolder, int position) {

    }
}
