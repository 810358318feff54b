/*
 * Declares the presenter and view for one download list page. The presenter handles refresh,
 * clicks, batch selection and deletion. The view, which receives its presenter as a Callback,
 * shows lists, progress, counts and edit state.
 */
package com.bilibili.music.app.ui.download;

import android.support.annotation.Nullable;

import com.bilibili.music.app.base.Callback;
import com.bilibili.music.app.base.LifecyclePresenter;
import com.bilibili.music.app.base.db.dao.LocalAudio;

import java.util.List;

public interface DownloadPageContract {
    interface Presenter extends LifecyclePresenter {
        void refresh();

        void onAudioClick(LocalAudio audio);

        void startBatchEdit();

        void toggleAudioSelection(LocalAudio audio);

        void deleteSelected();

        void deleteAudio(@Nullable LocalAudio audio);

        void cancelEdit();

        boolean isEditing();
    }

    interface DownloadPageView extends Callback<Presenter> {
        void showEmpty();

        void showAudios(List<LocalAudio> audios);

        void showCachingAudios(List<LocalAudio> cachingAudios);

        void setRefreshing(boolean isRefreshing);

        void showLoading(boolean isLoading);

        void showCount(int count);

        /**
         * Progress updates are keyed by the audio id rather than the audio object.
         */
        void updateProgress(long id);

        void showEditMenu();

        void setAudioSelected(@Nullable LocalAudio audio, boolean isSelected);

        void notifyDataChanged();
    }
}
