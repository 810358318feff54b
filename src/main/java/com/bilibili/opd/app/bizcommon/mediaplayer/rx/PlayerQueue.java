/*
 * Declares the playlist operations a player needs: reading the queue, current index and source,
 * finding sources by id, adding, inserting, replacing and clearing them, stepping to the next one,
 * and following the sources, play mode and current source as Rx streams. RxMediaPlayer extends it,
 * so a player implementation also serves as its own queue.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import app.player.PlaybackState;

import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.util.List;

import rx.Observable;

interface PlayerQueue<T extends MediaSource> {

    PlayMode getDefaultPlayMode();

    PlaybackState getQueue();

    int getCurrentIndex();

    int getNextIndex(int convert);

    T getCurrentSource();

    T getSourceById(long id, AudioQuality audioQuality);

    void addSource(T mediaSource);

    boolean addSources(List<T> mediaSources);

    boolean insertSources(List<T> mediaSources, long afterId);

    void replaceSources(List<T> mediaSources);

    T chooseSource(List<T> mediaSources);

    void playNext();

    int findIndexById(long id);

    void clear();

    Observable<List<T>> observeSources();

    PlayMode getPlayMode();

    Observable<PlayMode> observePlayMode();

    int getSongCount();

    void release();

    void setChangeListener(PlayChainNode<T> onAudioLoadListener);

    Observable<T> observeCurrentSource();
}
