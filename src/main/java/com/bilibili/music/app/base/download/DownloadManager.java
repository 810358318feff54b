/*
 * Contract for the music download service. It queues songs or existing LocalAudio records, pauses,
 * resumes, cancels and removes them, and exposes Rx streams for the download list, completed
 * items, progress, the current audio, the Wi-Fi-only setting and network availability. It also
 * gives the music and picture directories and the current song.
 */
package com.bilibili.music.app.base.download;

import android.support.annotation.Nullable;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;

import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.Single;

public interface DownloadManager {
    void downloadSong(final Song item);
    void setCallbacks(final Runnable onCompleted, final Runnable onError);
    void downloadAudios(final List<LocalAudio> fromAudios, @Nullable final AudioQuality quality);

    /**
     * @return whether the downloading for audioId is over
     */
    boolean isDownloaded(long audioId);
    boolean isDownloading(long audioId);
    LocalAudio findAudio(String localIdv2, long audioId);
    Observable<List<LocalAudio>> observeAllAudios();
    LocalAudio getAudio(long audioId);
    void resumeAudio(long audioId);
    void pauseAudio(long audioId);
    Observable<List<LocalAudio>> observeDownloadList();
    Observable<List<LocalAudio>> observeCompleted();
    Observable<int[]> observeProgress();
    /**
     * Returns a Completable, so removal is expressed as a deferred Rx operation that completes or
     * fails.
     */
    Completable removeAudios(List<LocalAudio> audios);

    void resumeAll();
    void pauseAll();
    void startAll();
    void cancelAll();

    Observable<Boolean> observeWifiOnly();
    Observable<LocalAudio> observeCurrentAudio();

    void refresh();

    /**
     * 网络是否可获取
     */
    Observable<Boolean> observeNetworkAvailable();


    String getMusicDirectory();

    String getPicDirectory();

    long getCurrentSongId();

    /**
     * Unlike getCurrentSongId, delivers the current audio asynchronously as a Single.
     */
    Single<LocalAudio> getCurrentAudio();

}
