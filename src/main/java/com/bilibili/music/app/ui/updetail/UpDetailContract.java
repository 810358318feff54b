/*
 * Defines the contract between the up detail page and its presenter. The view receives its
 * presenter through Callback.setPresenter and gets results back: loading and error states, the
 * up's profile, the follow state and its outcome, song pages, and favorite results. The presenter
 * exposes loading calls and the user's actions: follow, play all, open space and collect songs.
 */
package com.bilibili.music.app.ui.updetail;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.favorite.FavoriteFolder;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.domain.updetail.SongsPage;

import java.util.ArrayList;
import java.util.List;

public interface UpDetailContract {
    /**
     * Implemented by UpDetailFragment; all calls arrive on the main thread through the presenter's
     * observeOn.
     */
    interface UpDetailView extends Callback<Presenter> {

        void showLoading();

        void showError(String errorMessage);

        void showUpInfo(UserInfo userInfo);

        void setFollowed(boolean isFollowed);

        /**
         *
         * @param isSuccess 关注/取消关注成功
         * @param isUpperLimit true, 已经达到关注总数上限
         * @param isUnFollow true, 本次操作为取消关注
         */
        void showFollowResult(boolean isSuccess, boolean isUpperLimit, boolean isUnFollow);

        void openMusicDetail();

        void showUnfollowConfirm(Runnable ok);

        void openChat(long mid, String toUserName);

        void showLoginDialog();

        void showNoNetwork();

        void onCollectFinished(boolean isSuccess, Throwable error);

        void showSongs(SongsPage songs);

        void showSongsError(String errorMessage);
    }

    /**
     * attach starts loading, and detach must be called before the view goes away.
     */
    interface Presenter extends LifecyclePresenter {

        void loadUpInfo();

        void toggleFollow();

        void playAll();

        void openSpace();

        void collectSongs(ArrayList<SongDetail> ids, List<FavoriteFolder> folders);

        void loadSongs();
    }
}
