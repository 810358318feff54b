/*
 * Pairs a view that shows loading, error and pages of audios with a presenter that adds refresh to
 * load-more paging and lifecycle hooks.
 */
package com.bilibili.music.app.ui.upspace;

import app.player.LoadMoreScrollListener3;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.upspace.AudioResponse;

import java.util.List;

public class UPSpaceContract {
    interface UPSpaceView extends Callback<Presenter> {
        void showLoading();

        void hideLoading();

        void showError(boolean isError);

        void showAudios(List<AudioResponse.Audio> audios, boolean isRefresh);
    }

    interface Presenter extends LoadMoreScrollListener3.LoadMoreCallback, LifecyclePresenter {
        void refresh();
    }
}
