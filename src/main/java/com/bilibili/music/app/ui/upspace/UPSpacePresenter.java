/*
 * Pages an uploader's audio list from UPSpaceRepository into the view, 300 items per request.
 * refresh and loadMore both go through loadAudios, where the loading flag allows only one request
 * at a time. The page field advances only on success, and the last response decides hasMore.
 * Callbacks update state even after detach but only touch the view while attached.
 */
package com.bilibili.music.app.ui.upspace;

import android.support.annotation.NonNull;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.upspace.AudioResponse;
import com.bilibili.music.app.domain.upspace.UPSpaceRepository;

public class UPSpacePresenter implements UPSpaceContract.Presenter {
    private UPSpaceContract.UPSpaceView view;
    private UPSpaceRepository repository;
    private long mid;
    /**
     * Next page to request: refresh resets it to 1 and each success increments it, so refresh
     * loads page 1 and the next loadMore loads page 2.
     */
    private int page;
    private boolean loading;
    // 0 while attached, 1 after detach
    private int attachState = 0;
    /**
     * Only the very first request shows the loading view; later refreshes and load-mores do not.
     */
    private boolean firstPage = true;
    /**
     * Starts as an empty response so hasMore has something to read before the first page arrives.
     */
    private AudioResponse response = new AudioResponse();

    public UPSpacePresenter(UPSpaceContract.UPSpaceView view, UPSpaceRepository repository, long mid) {
        this.view = view;
        this.repository = repository;
        this.mid = mid;
    }

    public void loadAudios(long uid, int page, int pageSize, final boolean refresh) {
        // A call made while a request is pending is dropped without notice.
        if (!loading) {
            loading = true;
            if (firstPage) {
                firstPage = false;
                view.showLoading();
            }
            repository.loadSpaceAudioList(uid, page, pageSize, new MusicApiCallback<AudioResponse>() {
                @Override
                public void onSuccess(@NonNull AudioResponse response) {
                    UPSpacePresenter.this.response = response;
                    // This increments the field, not the page parameter, which shadows it here.
                    UPSpacePresenter.this.page++;
                    loading = false;
                    if (isAttached()) {
                        view.hideLoading();
                        view.showAudios(UPSpacePresenter.this.response.list, refresh);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    loading = false;
                    if (isAttached()) {
                        // The refresh flag tells the view whether a refresh or a load-more failed.
                        view.showError(refresh);
                    }
                }
            });
        }
    }

    @Override
    public void refresh() {
        if (loading) {
            return;
        }
        page = 1;
        loadAudios(mid, page, 300, true);
    }

    @Override
    public void loadMore() {
        loadAudios(mid, page, 300, false);
    }

    @Override
    public void attach() {
        attachState = 0;
    }

    @Override
    public void detach() {
        attachState = 1;
    }

    private boolean isAttached() {
        return attachState == 0;
    }

    @Override
    public boolean hasMore() {
        return response.hasNextPage;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
