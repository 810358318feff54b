/*
 * Passes an emitted list to the view's showCachingAudios, which updates the matching rows in
 * place; the raw Object is cast to a list of local audios.
 */
package com.bilibili.music.app.ui.download;

import com.bilibili.music.app.base.db.dao.LocalAudio;

import java.util.List;

import rx.functions.Action1;

final class ShowListAction implements Action1 {
    private final DownloadPageContract.DownloadPageView view;

    static Action1 create(DownloadPageContract.DownloadPageView view) {
        return new ShowListAction(view);
    }

    private ShowListAction(DownloadPageContract.DownloadPageView view) {
        this.view = view;
    }

    @Override
    public void call(Object list) {

        this.view.showCachingAudios((List<LocalAudio>) list);
    }
}
