package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import rx.Observable;

public interface PlayListProxy<T extends MediaSource> {
    PlayListType getDefaultType();

    FMPlayerList<T> getFmList();

    PlayListType getCurrentType();

    void setCurrentType(PlayListType type);

    Observable<PlayListType> observeType();
    /**
     * Values returned by getCurrentType() and emitted by observeType().
     */
    enum PlayListType {
        NORMAL,
        FM
    }
}
