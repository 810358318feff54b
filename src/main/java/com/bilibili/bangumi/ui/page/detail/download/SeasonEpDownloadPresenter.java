/*
 * Acts as a download-service client for one season. It keeps a map of season-episode entries keyed
 * by episode id, filled from loaded and added entries, and turns service progress into updates of
 * those entries. Once the service is ready it queries by the season id, and addEpisodes builds
 * entries from season episodes and submits them. The same map object is handed out by sendRegister
 * and emptied when the client unbinds.
 */
package com.bilibili.bangumi.ui.page.detail.download;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.DownloadClientListener;
import app.player.DownloadServiceClient;
import app.player.LongSparseArray2;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.bilibili.videodownloader.model.progress.SeasonDownloadProgress;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;
import com.bilibili.videodownloader.model.season.Episode;

import java.util.ArrayList;
import java.util.List;

public class SeasonEpDownloadPresenter extends DownloadServiceClient {
    private String seasonId;
    private LongSparseArray2<VideoDownloadEntry<?>> entries = new LongSparseArray2<>();

    public SeasonEpDownloadPresenter(DownloadClientListener<VideoDownloadSeasonEpEntry> listener, @NonNull String seasonId) {
        super(listener);
        this.seasonId = seasonId;
    }

    @Override
    public final void sendQueryByKey(String key) {
        // The stored season id is replaced only by a different, non-null key. The query is
        // forwarded in every case, null included.
        if (!this.seasonId.equals(key)) {
            if (key != null) {
                this.seasonId = key;
            }
        }
        super.sendQueryByKey(key);
    }

    @Override
    protected VideoDownloadEntry toEntry(VideoDownloadProgress progress) {
        return updateEntry(progress);
    }

    @Override
    public void onServiceReady() {
        // No query is sent while the season id is empty.
        if (!TextUtils.isEmpty(seasonId)) {
            sendQueryByKey(seasonId);
        }
    }

    @Override
    public void onUnbound() {
        if (null != entries) {
            entries.clear();
        }
    }

    protected VideoDownloadSeasonEpEntry updateEntry(VideoDownloadProgress progress) {
        VideoDownloadSeasonEpEntry entry = null;
        if (progress instanceof SeasonDownloadProgress) {
            SeasonDownloadProgress seasonDownloadProgress = (SeasonDownloadProgress) progress;
            // Progress is accepted only when its seasonTitle equals the stored season id. The
            // entry is then looked up by the progress's sizeBytes value, while entries are stored
            // under episode.episodeId.
            if (seasonId.equals(seasonDownloadProgress.seasonTitle)) {
                long cid = seasonDownloadProgress.sizeBytes;
                entry = (VideoDownloadSeasonEpEntry) entries.get(cid);
                if (entry != null) {
                    entry.applyProgress(seasonDownloadProgress);
                    // A paused entry is dropped after its progress is applied, so later progress
                    // with that key yields null until the entry is added again.
                    if (entry.isPaused()) {
                        entries.delete(cid);
                    }
                }
            }
        }
        // Null is returned when the progress is not a season progress, belongs to another season,
        // or has no stored entry.
        return entry;
    }

    @Override
    protected void onEntriesLoaded(@NonNull ArrayList entries) {
        // Entries that are not season-episode entries are skipped. An entry whose episode id is
        // already stored replaces the earlier one.
        for (VideoDownloadEntry entry : (ArrayList<VideoDownloadEntry>) entries) {
            if (entry instanceof VideoDownloadSeasonEpEntry) {
                this.entries.put(((VideoDownloadSeasonEpEntry) entry).episode.episodeId, entry);
            }
        }
    }

    @Override
    protected void onEntryAdded(VideoDownloadEntry entry) {
        if (entry instanceof VideoDownloadSeasonEpEntry) {
            entries.put(((VideoDownloadSeasonEpEntry) entry).episode.episodeId, entry);
        }
    }

    /**
     * Returns the live map rather than a copy, so callers see later additions, removals and the
     * clear on unbind.
     */
    public LongSparseArray2<VideoDownloadEntry<?>> sendRegister() {
        return entries;
    }

    /**
     * 添加剧集
     */
    public final void addEpisodes(BangumiUniformSeason uniformSeason, List<BangumiUniformEpisode> episodes, int preferedQuality, int speed, String cover) {
        // Each episode is sent separately through sendAddEntry, and all of them share the given
        // quality, speed and cover.
        int size = episodes.size();
        for (int i = 0; i < size; i++) {
            VideoDownloadSeasonEpEntry entry = toSeasonEpEntry(uniformSeason, episodes.get(i));
            entry.mPreferredVideoQuality = preferedQuality;
            entry.speed = speed;
            entry.mCover = cover;
            sendAddEntry(entry);
        }
    }

    public static VideoDownloadSeasonEpEntry toSeasonEpEntry(BangumiUniformSeason season, BangumiUniformEpisode bangumiUniformEpisode) {
        return new VideoDownloadSeasonEpEntry(season.seasonId, season.title, toEpisode(bangumiUniformEpisode, season.seasonType));
    }

    public static Episode toEpisode(BangumiUniformEpisode episode, int seasonType) {
        // A null episode produces an empty Episode.
        if (episode == null) {
            return new Episode();
        }
        // Width, height and rotation are passed only when dimension is present; otherwise the
        // shorter constructor is used.
        if (episode.dimension == null) {
            return new Episode(episode.aid, episode.cover, episode.cid, episode.epid, episode.title, episode.page, episode.longTitle, episode.from, seasonType);
        } else {
            return new Episode(episode.aid, episode.cover, episode.cid, episode.epid, episode.title, episode.page, episode.longTitle, episode.from, seasonType, episode.dimension.width, episode.dimension.height, episode.dimension.rotate);
        }
    }
}
