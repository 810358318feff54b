/*
 * Defines the contract for the rank list page: the view shows loading, error, list and dialog
 * states and starts playback, and the presenter loads on attach and plays a whole menu on request.
 */
package com.bilibili.music.app.ui.ranklist;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.domain.ranklist.RankListBean;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.List;

public interface RankListContract {
    /**
     * The view receives its presenter through the Callback it extends.
     */
    interface RankListView extends Callback<Presenter> {
        void showLoading();
        void showError();
        void showRankList(List<RankListBean> list);
        void playMediaList(List<MediaSource> list);
        void showLoadingDialog();
        void hideLoadingDialog();
    }

    /**
     * attach and detach come from LifecyclePresenter.
     */
    interface Presenter extends LifecyclePresenter {
        void playAll(long menuId);
    }
}
