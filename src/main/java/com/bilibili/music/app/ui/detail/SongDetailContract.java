/*
 * Pairs the song detail screen's view with its presenter. The presenter hands itself to the view
 * through the Callback result. It then drives the view's show and hide calls for song data,
 * qualities, download and permission states. The presenter handles song info and lyrics, playback,
 * retry, quality switching, download and playback speed.
 */
package com.bilibili.music.app.ui.detail;

import app.player.AudioQualityListener;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;

public class SongDetailContract {

    public interface SongDetailView extends Callback<Presenter> {

        void showContent();

        void showEmpty();

        void showSongId(Long sid);

        void showSong(Song song);

        void showLocalAudio(LocalAudio audio);

        void showSource(MediaSource source);

        void showQualityList(ArrayList<AudioQuality> list, int qualityType);

        void showQuality(AudioQuality quality);

        /**
         * The presenter passes 0 or 1 as the type from its quality matching, and -1 with a null
         * quality to clear it.
         */
        void showQualityWithType(AudioQuality quality, int qualityType);

        void showNoQuality();

        void showError(String message);

        void hideError();

        void showPending();

        void showPendingNone();

        void showDownloading();

        void showWaiting();

        /**
         * Receives the song's limitation value, its limit description and the song id.
         */
        void showDownloadInfo(int limitation, String msg, long sId);

        void showLoginRequired();

        void showNoPermission();

        /**
         * Fed the validation result's type and status for a paid song that is already downloaded.
         */
        void showProgress(int type, int status);

        void setFavorite(boolean favorite);

        void showValidation(Song song, ValidationResult result);

        void showTimeoutStart();

        void hideTimeoutLoading();

        void showTimeoutError();

        void switchToCommentTab();
    }

    public interface Presenter extends AudioQualityListener, LifecyclePresenter {

        void loadSongInfo(long songId, String lyricsUrl);

        void play(boolean force);

        /**
         * Reloads the current source only after a failed song fetch.
         */
        void retry();

        void loadAudio(long songId);

        void adjustSpeed(float speed);

        Song getSong();

        void showQualities();

        boolean isOffShelf();
    }
}
