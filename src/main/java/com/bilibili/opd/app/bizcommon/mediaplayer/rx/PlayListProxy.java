package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

import java.util.List;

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
    /** Adds the sources to the list (to the normal list when switchToNormal); the first one added, or null. */
    T appendSources(List<T> sources, boolean switchToNormal);

    enum PlayListType {
        NORMAL,
        FM
    }
}
