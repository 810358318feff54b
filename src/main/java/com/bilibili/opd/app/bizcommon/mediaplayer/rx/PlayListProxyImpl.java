/*
 * Routes every playlist operation to one of several queues: the first queue whose mapped
 * PlayListType equals the current type. Callers see a single queue whose contents change when the
 * type is switched. The current type is restored from preferences at construction, published
 * through a BehaviorSubject and saved again on each switch. Switching to FM also marks the FM
 * queue active and may trigger its initial load. Per-queue observables are merged but filtered at
 * emission time, so only the active queue's emissions pass. When no queue matches, methods fall
 * back to a fixed default such as -1, null, 0, false or LIST_LOOP.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.content.Context;

import app.player.EmptyMediaPlaylist;
import app.player.PlaybackState;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public class PlayListProxyImpl<T extends MediaSource> implements PlayListProxy<T>, PlayerQueue<T> {

  /**
   * proxies takes the map's keys in the map's iteration order, and that order decides which queue
   * wins when several map to the same type. The stored ordinal restores the last chosen type, with
   * NORMAL when nothing is stored. The initial value is pushed into the subject before
   * subscribeChanges runs, so that subscription can skip it.
   */
  PlayListProxyImpl(Map<PlayerQueue<T>, PlayListProxy.PlayListType> proxyTypes,
      Context context, RxMediaPlayer<T> player) {
    this.context = context;
    this.player = player;
    proxies.addAll(proxyTypes.keySet());
    this.proxyTypes = proxyTypes;
    this.subscriptions = new CompositeSubscription();
    int storedType = PreferenceStore.getInstance(context).get("play_list_type",
        PlayListType.NORMAL.ordinal());
    this.currentType = PlayListType.values()[storedType];
    this.previousType = currentType;
    if (currentType == PlayListType.FM) {
      FMPlayerList fmList = getFmList();
      fmList.setActive(true);
    }
    this.playListTypeSubject.onNext(currentType);
    subscribeChanges();
  }

  /**
   * Owns the playlist-type and play-mode subscriptions made in subscribeChanges.
   */
  private CompositeSubscription subscriptions;

  private BehaviorSubject<PlayListType> playListTypeSubject = BehaviorSubject.create();
  /**
   * Type that was active before the latest switch; getDefaultType returns it.
   */
  private PlayListType previousType;
  private PlayListType currentType;

  /**
   * Fed both by the merged per-queue play-mode streams and by setCurrentType right after a switch.
   */
  private BehaviorSubject<PlayMode> playModeSubject = BehaviorSubject.create();

  private Context context;

  private final Map<PlayerQueue<T>, PlayListType> proxyTypes;

  private final List<PlayerQueue<T>> proxies = new ArrayList<>(2);

  private RxMediaPlayer<T> player;

  /**
   * Same lookup as getPlayMode, used right after currentType changes so observers get the new
   * list's mode even if that queue emits nothing.
   */
  private PlayMode resolvePlayMode() {
    PlayMode playMode = PlayMode.LIST_LOOP;
    for (PlayerQueue<T> proxy : proxyTypes.keySet()) {
      if (proxyTypes.get(proxy) == currentType) {
        playMode = proxy.getPlayMode();
        break;
      }
    }
    return playMode;
  }

  private void subscribeChanges() {
    // skip(1) drops the value the BehaviorSubject replays on subscribe, which is the one set in
    // the constructor, so only later switches run this. currentType is already updated when it
    // runs, so getSongCount reads the new list. On a switch to FM, an empty FM queue loads its
    // first batch; otherwise getNextIndex is called from the current index and its result is
    // unused.
    final Subscription playListSub = playListTypeSubject.skip(1)
        .subscribe((current) -> {
          if (current == PlayListType.FM) {
            FMPlayerList list = getFmList();
            if (getSongCount() == 0 && list != null) {
              list.loadInitial();
            } else {
              getNextIndex(getCurrentIndex());
            }
          }
        }, RxErrorAction.createWithTag("PlayListProxyImpl Handle playlist type failed"));
    // Each queue's play-mode stream is filtered by the type active at emission time. After a
    // switch, the old queue's changes stop passing and the new queue's start, without
    // resubscribing.
    final Subscription playModeSub = Observable.from(proxies)
        .map(proxy -> proxy.observePlayMode()
            .filter(mode -> proxyTypes.get(proxy) == getActiveType()))
        .toList()
        .flatMap(modes -> Observable.merge(modes))
        .subscribe(playModeSubject);
    subscriptions.addAll(playListSub, playModeSub);
  }

  /**
   * Choosing the already active type only matters for FM: with no current song it loads the FM
   * list, otherwise it resumes playback.
   */
  @Override public void setCurrentType(PlayListType playListType) {
    if (playListType == getActiveType()) {//已经是当前播放列表
      if (playListType == PlayListType.FM) {
        FMPlayerList list = getFmList();
        if (list.getCurrentSong() == null) {
          list.loadInitial();
        } else {
          player.play();
        }
      }
    } else {
      // Runs while currentType still names the old list.
      if (player.getState() == RxMediaPlayer.PlayerState.STARTED) {
        player.next();
      }
      this.previousType = this.currentType;
      this.currentType = playListType;

      // The FM queue's active flag is set before the subject emits, so it is already set when the
      // subscribeChanges handler runs.
      getFmList().setActive(playListType == PlayListType.FM);
      playListTypeSubject.onNext(currentType);
      playModeSubject.onNext(resolvePlayMode());
      // putSync writes the ordinal that the constructor reads back on the next start.
      PreferenceStore.getInstance(context).putSync("play_list_type", playListType.ordinal());
    }
  }

  @Override public PlayListType getCurrentType() {
    return currentType;
  }

  @Override public PlayListType getDefaultType() {
    return previousType;
  }

  @Override public FMPlayerList<T> getFmList() {
    for (PlayerQueue<T> proxy : proxies) {
      if (proxy instanceof FMPlayerList) {
        return (FMPlayerList<T>) proxy;
      }
    }
    return null;
  }

  @Override public Observable<T> observeCurrentSource() {
    return Observable.from(proxies)
        .map(proxy -> proxy.observeCurrentSource()
            .filter(source -> proxyTypes.get(proxy) == getActiveType()))
        .toList()
        .flatMap(sources -> Observable.merge(sources));
  }

  @Override public T getCurrentSource() {
    T currentSource = null;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        currentSource = proxy.getCurrentSource();
        break;
      }
    }
    return currentSource;
  }

  @Override public int getCurrentIndex() {
    int index = -1;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        index = proxy.getCurrentIndex();
        break;
      }
    }
    return index;
  }

  /**
   * distinctUntilChanged drops repeats, e.g. when setCurrentType pushes the same mode the queue
   * just emitted.
   */
  @Override public Observable<PlayMode> observePlayMode() {
    return playModeSubject.asObservable().distinctUntilChanged();
  }

  @Override public PlayMode getPlayMode() {
    PlayMode mode = PlayMode.LIST_LOOP;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        mode = proxy.getPlayMode();
        break;
      }
    }
    return mode;
  }

  @Override public PlaybackState getQueue() {
    PlaybackState playlist = new EmptyMediaPlaylist<>();
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        playlist = proxy.getQueue();
        break;
      }
    }
    return playlist;
  }

  /**
   * Skips FM, so while FM is active this returns LIST_LOOP.
   */
  @Override public PlayMode getDefaultPlayMode() {
    PlayMode result = PlayMode.LIST_LOOP;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType() &&
          proxyTypes.get(proxy) != PlayListType.FM) {
        result = proxy.getDefaultPlayMode();
        break;
      }
    }
    return result;
  }

  @Override public void playNext() {
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        proxy.playNext();
        break;
      }
    }
  }

  @Override public void release() {
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        proxy.release();
        break;
      }
    }
  }

  @Override public Observable<List<T>> observeSources() {
    return Observable.from(proxies)
        .map(proxy -> proxy.observeSources()
            .filter(sources -> proxyTypes.get(proxy) == getActiveType()))
        .toList()
        .flatMap(ts -> Observable.merge(ts));
  }

  @Override public T chooseSource(List<T> sources) {
    T source = null;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        source = proxy.chooseSource(sources);
        break;
      }
    }
    return source;
  }

  @Override public int getNextIndex(int startFrom) {
    // Starting value is returned only when no queue maps to the active type.
    int result = 3;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        result = proxy.getNextIndex(startFrom);
        break;
      }
    }
    return result;
  }

  /**
   * With no break, this reaches every queue mapped to the active type, unlike the single-target
   * methods.
   */
  @Override public void replaceSources(List<T> sources) {
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        proxy.replaceSources(sources);
      }
    }
  }

  /**
   * Like replaceSources, this reaches every queue mapped to the active type.
   */
  @Override public void clear() {
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        proxy.clear();
      }
    }
  }

  /** Switches to the normal list first when asked; the first source when the active list took them. */
  @Override public T appendSources(List<T> sources, boolean switchToNormal) {
    // Switching first makes addSources target the queue mapped to NORMAL.
    if (switchToNormal) {
      setCurrentType(PlayListType.NORMAL);
    }
    // The && order means addSources is never called with null or an empty list.
    return sources != null && !sources.isEmpty() && addSources(sources) ? sources.get(0) : null;
  }

  @Override public boolean addSources(List<T> sources) {
    boolean result = false;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        result = proxy.addSources(sources);
        break;

      }
    }
    return result;
  }

  @Override public boolean insertSources(List<T> sources, long afterSourceId) {
    boolean result = false;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        result = proxy.insertSources(sources, afterSourceId);
        break;

      }
    }
    return result;
  }

  @Override public int findIndexById(long id) {
    int index = -1;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        index = proxy.findIndexById(id);
        break;
      }
    }
    return index;
  }

  @Override public int getSongCount() {
    int count = 0;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        count = proxy.getSongCount();
        break;
      }
    }
    return count;
  }

  /**
   * Sent to every queue regardless of type, so each one has the listener whether active or not.
   */
  @Override public void setChangeListener(PlayChainNode<T> source) {
    for (PlayerQueue<T> proxy : proxies) {
      proxy.setChangeListener(source);
    }
  }

  @Override public T getSourceById(long id, AudioQuality maxQuality) {
    T result = null;
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        result = proxy.getSourceById(id, maxQuality);
        break;
      }
    }
    return result;
  }

  /**
   * Like replaceSources, this reaches every queue mapped to the active type.
   */
  @Override public void addSource(T source) {
    for (PlayerQueue<T> proxy : proxies) {
      if (proxyTypes.get(proxy) == getActiveType()) {
        proxy.addSource(source);
      }
    }
  }

  public PlayListType getActiveType() {
    return currentType;
  }

  /**
   * onBackpressureLatest keeps only the newest type for slow subscribers.
   */
  @Override public Observable<PlayListType> observeType() {
    return playListTypeSubject.asObservable().onBackpressureLatest();
  }
}
