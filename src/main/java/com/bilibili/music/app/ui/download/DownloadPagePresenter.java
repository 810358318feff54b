/*
 * Loads the audio list for one page type from the local store, keeps a copy of it plus the current
 * selection, and pushes results to the view on the main thread. attach puts that page type's
 * streams into one CompositeSubscription and detach clears it, so attach can run again later. The
 * allSelected flag acts as the edit-mode flag: deleteSelected flips it, and both play requests and
 * a completed insertAll check it.
 */
package com.bilibili.music.app.ui.download;

import android.support.annotation.Nullable;

import app.player.LocalAudioStore;

import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

public class DownloadPagePresenter implements DownloadPageContract.Presenter {
    private final CompositeSubscription subscriptions;

    private DownloadPageContract.DownloadPageView view;
    private LocalAudioStore repository;

    /**
     * Copy of the latest main list; selection size is compared against its size.
     */
    private List<LocalAudio> audios = new ArrayList<>();
    private List<LocalAudio> selectedAudios = new ArrayList<>();
    /**
     * Flipped by deleteSelected and passed to view.showLoading, so it mirrors the view's edit
     * mode.
     */
    private boolean allSelected = false;

    private int pageType;

    /**
     * True when the latest progress counts have a non-zero second entry; exposed through
     * isEditing.
     */
    private boolean hasActiveTasks;

    private RxMediaPlayer<MediaSource> player;

    DownloadPagePresenter(int pageType, DownloadPageContract.DownloadPageView view,
                          LocalAudioStore repository, RxMediaPlayer<MediaSource> player) {
        this.pageType = pageType;
        this.view = view;
        this.repository = repository;
        this.player = player;
        subscriptions = new CompositeSubscription();
        view.setPresenter(this);
    }

    @Override
    public void attach() {
        Observable<List<LocalAudio>> audiosOb = null;
        switch (pageType) {
            case 0:
                audiosOb = repository.getAllAudios();

                // Rebinds the rows for both ids in the pair so the playing indicator follows the
                // source; null sides are skipped.
                subscriptions.add(player.observeSourceChange().observeOn(RxSchedulers.mainThreadScheduler()).subscribe(pair -> {
                    if (pair.getLeft() != null) {
                        view.updateProgress(pair.getLeft().getId());
                    }
                    if (pair.getRight() != null) {
                        view.updateProgress(pair.getRight().getId());
                    }
                }, RxErrorAction.create()));
                // The first emission is dropped; later ones rebind the row with the pair's left
                // id.
                subscriptions.add(player.observeCollected().skip(1).observeOn(RxSchedulers.mainThreadScheduler()).
                        subscribe((pair) ->
                                view.updateProgress(pair.getLeft()), RxErrorAction.create()));
                break;
            case 1:
                audiosOb = repository.getDownloading();

                // Finished audios only update rows already shown, via ShowListAction.
                subscriptions.add(repository.getFinished().observeOn(RxSchedulers.mainThreadScheduler()).subscribe(ShowListAction.create(view), RxErrorAction.create()));
                subscriptions.add(repository.observeProgress().
                        observeOn(RxSchedulers.mainThreadScheduler()).subscribe((counts) -> {
                    // For example, counts [5, 2, 0] mean active tasks, so setRefreshing(false)
                    // shows pause-all; [5, 0, 0], null or fewer than three entries mean none.
                    hasActiveTasks = counts != null && (counts.length >= 3 && counts[1] != 0);
                    view.setRefreshing(!hasActiveTasks);

                }, new RxErrorHandler("DownloadPagePreActiveTaskCount")));

                // Each current audio updates only its own row and keeps that row's selection;
                // under backpressure only the latest is kept.
                subscriptions.add(repository.observeCurrent().onBackpressureLatest().observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe((audio) -> view.showCachingAudios(Collections.singletonList(audio)), RxErrorAction.create()));

                break;
            default:
                break;
        }

        if (audiosOb != null) {
            // An empty list shows the empty state; otherwise the rows are shown.
            subscriptions.add(audiosOb.doOnSubscribe(ShowLoadingAction.create(view)).onBackpressureLatest().observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe((audios) -> {
                        this.audios.clear();
                        this.audios.addAll(audios);
                        if (this.audios.size() == 0) {
                            view.showEditMenu();
                        } else {
                            view.showAudios(audios);
                        }
                    }, RxErrorAction.create()));
        }
    }

    @Override
    public void detach() {
        // clear unsubscribes every stream but leaves the composite usable for a later attach.
        subscriptions.clear();
    }

    @Override
    public void refresh() {
        // An empty selection does nothing; otherwise, once insertAll completes in edit mode,
        // deleteSelected leaves edit mode.
        if (selectedAudios.size() != 0) {
            subscriptions.add(repository.insertAll(selectedAudios).observeOn(RxSchedulers.mainThreadScheduler()).
                    subscribe(() -> {
                        if (allSelected) deleteSelected();
                    }, RxErrorAction.createWithTag("downloadDS deleteAll fail")));
        }
    }


    @Override
    public void onAudioClick(LocalAudio audio) {
        // When the selection reaches the list size, e.g. the third of three, selectAll ticks every
        // row and the select-all box; when it drops to zero, clearSelection resets the view.
        if (!selectedAudios.contains(audio)) {
            selectedAudios.add(audio);
            view.setAudioSelected(audio, true);
        } else {
            selectedAudios.remove(audio);
            view.setAudioSelected(audio, false);
        }
        if (selectedAudios.size() >= audios.size()) {
            selectAll();
        } else if (selectedAudios.size() <= 0) {
            clearSelection();
        }
        view.showCount(selectedAudios.size());
    }

    @Override
    public void startBatchEdit() {
        // With an empty list 0 >= 0 holds, so this only clears.
        if (selectedAudios.size() >= audios.size()) {
            clearSelection();
        } else {
            selectAll();
        }
    }

    private void selectAll() {
        selectedAudios.clear();
        selectedAudios.addAll(audios);
        view.setAudioSelected(null, true);
        view.showCount(selectedAudios.size());
    }

    private void clearSelection() {
        selectedAudios.clear();
        view.setAudioSelected(null, false);
        view.showCount(selectedAudios.size());
    }

    @Override
    public void deleteSelected() {
        // The selection is cleared before the mode change so the view rebinds with every row
        // unticked.
        allSelected = !allSelected;
        clearSelection();
        view.showLoading(allSelected);
    }

    @Override
    public void cancelEdit() {
        repository.clearAll();
    }

    @Override
    public boolean isEditing() {
        return hasActiveTasks;
    }

    @Override
    public void toggleAudioSelection(LocalAudio audio) {
        repository.removeById(audio.getSid());
    }

    @Override
    public void deleteAudio(@Nullable LocalAudio audio) {
        // Ignored in edit mode; otherwise the whole list goes to the player in order with the
        // tapped sid or -1, and the view navigates only if the player reports it handled the list.
        if (!allSelected) {

            final List<MediaSource> sources = new ArrayList<>(audios.size());
            for (LocalAudio audioV : audios) {
                sources.add(MediaSourceUtils.fromLocalAudio(audioV));
            }

            final boolean handled = audio != null ? player.playList(sources,
                    audio.getSid()) : player.playList(sources, -1);
            if (handled) {
                view.notifyDataChanged();
            }
        }

    }

}
