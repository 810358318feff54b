/*
 * Defines the two sides of the song detail info screen: a presenter that the view drives through
 * user actions, and a view that the presenter pushes results to. The presenter also takes
 * audio-quality changes and attach/detach lifecycle calls through its parent interfaces. The view,
 * as a Callback of the presenter, is handed its presenter through onResult when SongInfoPresenter
 * is built.
 */
package com.bilibili.music.app.ui.detail.info;

import app.player.AudioQualityListener;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.privilege.ValidationResult;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.ArrayList;
import java.util.List;

public interface SongInfoContract {
    interface Presenter extends AudioQualityListener, LifecyclePresenter {
        void toggleFollowUpper();

        void selectTab(int tab);

        void removeLocalAudio(long id);

        void checkFavoriteState(long id, long songId);

        void bindSong(Song song);

        void bindMediaSource(MediaSource mediaSource);

        void updateFavoriteFolders(List<FavoriteFolder> folders, long songId, boolean isFavorite);

        void requestDownloadQuality();
    }

    interface SongInfoView extends Callback<Presenter> {
        void setTab(int selectedItemId);

        void setFollowed(boolean isFollowed);

        void showMenu(MenuListPage.Menu menu);

        /**
         * The last flag is the follow state held before the request, so false means a follow was
         * attempted and true means an unfollow was attempted.
         */
        void showFollowResult(boolean isSuccess, boolean isUpperNumLimit, boolean intendFollow);

        void showCollectResult(boolean isOk, boolean ifCollect);

        void showLoginRequired();

        /**
         * In SongInfoPresenter, the download state passed to these methods is -1 when the local
         * audio store has no record for the audio.
         */
        void updateDownloadState(Song song, int downloadState, boolean hasWifi);

        void showNetworkError();

        void showQualityOptions(ArrayList<AudioQuality> qualities, int defaultQuality);

        void showPrivilegeDenied(Song song, ValidationResult validationResult);

        void showMediaState(MediaSource mediaSource, int downloadState, boolean hasWifi);

        void showDownloadState(Song song, int downloadState, boolean hasWifi);

        void dismissDialog();

        void setFavorited(boolean isFavorite);

        void showCollectCount(boolean isFavorite, long count);

        void refreshDownloadState(Song song, int downloadState, boolean hasWifi);

        void runAfterLogin(Runnable runnable);
    }
}
