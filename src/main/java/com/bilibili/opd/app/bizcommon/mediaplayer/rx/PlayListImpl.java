/*
 * Holds a playback queue as an ordered list plus a shuffled list of the same items, along with the
 * current position, the current item and the play mode, and publishes each of these through Rx
 * subjects. Position changes are not applied directly. playNext, release, getNextIndex,
 * chooseSource and insertSources push a MoveRequest into one pipeline. That pipeline skips items
 * refused by active PlayChainNodes, moves a directly picked item to just after the current one in
 * random mode, and then sets playIndex, currentMedia and an attr flag. Subscribers set up in the
 * constructor write mode, index and list changes back to the MediaPlaylist storage.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.util.Pair;

import app.player.LongSparseArray2;
import app.player.MediaPlaylist;
import app.player.PlaybackState;

import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSourceCallback;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

/**
 * 该类包含播放的基本状态数据
 * <br>实现播放列表的播放，替换，删除，更改曲目与播放模式
 */
class PlayListImpl<T extends MediaSource> implements PlayerQueue<T> {
    /**
     * Behavior subjects replay their latest value, so a late subscriber to the item, index, mode
     * or list streams gets the current state at once.
     */
    private BehaviorSubject<T> currentMediaSubject = BehaviorSubject.create();
    private BehaviorSubject<Integer> indexSubject = BehaviorSubject.create();
    private BehaviorSubject<PlayMode> playModeSubject = BehaviorSubject.create();
    private BehaviorSubject<List<T>> playListSubject = BehaviorSubject.create();
    /**
     * Move requests are not replayed; each one is handled once by the pipeline built in
     * observeResponses.
     */
    private PublishSubject<MoveRequest> moveRequestSubject = PublishSubject.create();

    /**
     * These are written from the move pipeline and from caller methods, so volatile makes each
     * write visible to readers on other threads.
     */
    private volatile PlayMode playMode;
    /**
     * Position of the current item in orderedList, or -1 when nothing is selected.
     */
    private volatile int playIndex = -1;
    private volatile T currentMedia;
    /**
     * Filled through setChangeListener without duplicates; availableChainNodes is rebuilt from the
     * active ones on each move request.
     */
    private List<PlayChainNode<T>> chainNodes = new ArrayList<>();
    private List<PlayChainNode<T>> availableChainNodes = new ArrayList<>();

    private MediaPlaylist<T> storage;
    /**
     * orderedList and shuffledList are kept in step with the same items; orderedList is the one
     * that is published and stored.
     */
    private List<T> orderedList;
    private List<T> shuffledList;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Restores mode, list and position from storage, then wires the subscribers; the index and
     * list subscribers skip the value seeded here, so the restored state is not written straight
     * back.
     */
    PlayListImpl(MediaPlaylist<T> storage, MediaSourceCallback sourceCallback) {
        this.storage = storage;
        this.playMode = storage.getPlayMode();
        playModeSubject.onNext(playMode);

        List<T> medias = storage.getPlaylist();
        if (medias == null) {
            medias = new ArrayList<>();
        }

        // An empty playlist still gets fresh synchronized lists, so later adds work on mutable
        // lists.
        if (medias.size() == 0) {
            playListSubject.onNext(Collections.<T>emptyList());
            orderedList = Collections.synchronizedList(new ArrayList<T>());
            shuffledList = Collections.synchronizedList(new ArrayList<T>());
        } else {
            for (T item : medias) {
                if (sourceCallback != null) {
                    sourceCallback.accepts(item);
                }
            }

            playListSubject.onNext(Collections.unmodifiableList(medias));
            // synchronizedList wraps medias itself, so orderedList changes that same list object,
            // while the shuffled list is a separate shuffled copy.
            orderedList = Collections.synchronizedList(medias);
            List<T> shuffledSources = new ArrayList<>(medias);
            Collections.shuffle(shuffledSources); //支持随机播放
            shuffledList = Collections.synchronizedList(shuffledSources);
        }

        // storage.getSize() is read as the saved position and getPlaylistDuration() as the id of
        // the saved current item.
        int lastSavedIndex = storage.getSize();
        long currentId = storage.getPlaylistDuration();

        // -1 means no saved position: start at 0 unless the list is empty. A saved position past
        // the end falls back to the first item. Otherwise a saved id that is found wins, e.g.
        // saved position 2 with the id found at 5 selects 5; with no id, or an id not in the list,
        // the saved position is used.
        if (lastSavedIndex == -1) {
            if (getSongCount() == 0) {
                playIndex = -1;
                currentMedia = null;
            } else {
                playIndex = 0;
                currentMedia = orderedList.get(playIndex);
            }
        } else if (lastSavedIndex >= getSongCount()) {
            playIndex = getSongCount() == 0 ? -1 : 0;
            currentMedia = getSongCount() == 0 ? null : orderedList.get(0);
        } else if (currentId > 0) {
            int sid = findIndexById(currentId);
            if (sid == -1) {
                playIndex = lastSavedIndex;
                currentMedia = orderedList.get(lastSavedIndex);
            } else {
                playIndex = sid;
                currentMedia = orderedList.get(playIndex);
            }
        } else {
            playIndex = lastSavedIndex;
            currentMedia = orderedList.get(lastSavedIndex);
        }
        indexSubject.onNext(playIndex);
        currentMediaSubject.onNext(currentMedia);

        observeResponses();
        observeSong();
        observeState();
        observeFavoriteResults();
        loadInitial();
    }

    /**
     * skip(1) drops the value replayed on subscribe, and debounce waits until the quality has
     * stayed unchanged for 2 seconds, so several quick changes cause one rewrite. The loop holds
     * the lock that the synchronized orderedList itself uses, so other calls on that list wait
     * until every item is updated and saved.
     */
    private void loadInitial() {
        subscriptions.add(MusicPreferences.getInstance().observeDefaultQuality()
                .skip(1)    //忽略初始值
                .debounce(2, TimeUnit.SECONDS)
                .subscribe(tier -> {
                    synchronized (orderedList) {
                        for (T source : orderedList) {
                            // tier is a Pair; the type of its second element is written into each
                            // queued item.
                            source.setQualityType(tier.second.type);
                        }
                        storage.addToPlaylist(orderedList);
                    }
                },new RxErrorHandler("RxPlayListImpl handleDefaultPlayQualityChange")));
    }

    /**
     * Each index change after the seeded one is saved through storage.setRepeatCount, which here
     * receives the playing position.
     */
    private void observeFavoriteResults() {
        indexSubject.skip(1)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        saveIndex(integer);
                    }

                    private void saveIndex(Integer integer) {
                        storage.setRepeatCount(integer);
                    }
                },new RxErrorHandler("RxPlayListImpl handleIndexChange savePlayListIndex"));
    }

    /**
     * Each playlist emission after the seeded one is saved; an empty list clears storage rather
     * than storing an empty list.
     */
    private void observeState() {
        playListSubject.skip(1)
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> ts) {
                        saveMedias(ts);
                    }
                    private void saveMedias(List<T> medias) {
                        if (medias.size() == 0) {
                            storage.clear();
                        } else {
                            storage.setPlaylist(medias);
                        }
                    }
                },new RxErrorHandler("RxPlayListImpl handleMediasChange save playlist"));
    }

    /**
     * distinctUntilChanged drops repeated equal modes, so a reshuffle happens only on a switch
     * into RANDOM; there is no skip here, so the seeded mode is written as well.
     */
    private void observeSong() {
        observePlayMode().distinctUntilChanged()
                .subscribe(new Action1<PlayMode>() {
                    @Override
                    public void call(PlayMode mode) {
                        savePlayMode(mode);
                    }
                    private void savePlayMode(PlayMode mode) {
                        storage.setPlayMode(mode);
                        //洗牌
                        if (mode == PlayMode.RANDOM) {
                            Collections.shuffle(shuffledList);
                        }
                    }
                },new RxErrorHandler("RxPlayListImpl handlePlayModeChange save playMode and re shuffle"));
    }

    private void observeResponses() {
      //响应实际move请求，检查当前媒体的媒体链，索引也根据对应情况进行调整
        moveRequestSubject.map(new Func1<MoveRequest, MoveRequest>() {
            @Override
            public MoveRequest call(MoveRequest moveRequest) {
                return resolveMove(moveRequest);
            }
            // Reads the target item from the current list. If every active node returns 0 for it,
            // the request passes unchanged; otherwise it searches for the next item that all nodes
            // accept, in the request's direction. When none is found, the node that refused the
            // most items during the search gets onRejected, and the request keeps its index but is
            // marked needsReselect.
            private MoveRequest resolveMove(MoveRequest moveRequest) {
                List<T> medias = currentList();
                T current = medias.get(moveRequest.index);
                // availableChainNodes is reused for each request, so findPlayable's weight array
                // lines up with this same node order.
                availableChainNodes.clear();
                for (PlayChainNode<T> node : chainNodes) {
                    if (node.isActive()) {
                        availableChainNodes.add(node);
                    }
                }

                boolean changesBackedBySource = false;
                for (PlayChainNode node : availableChainNodes) {
                    if (node.matchMedia(current) != 0) {
                        changesBackedBySource = true;
                        break;
                    }
                }

                if (changesBackedBySource) {
                    Pair<Integer, int[]> tuple = findPlayable(medias, moveRequest.index, moveRequest.direction, availableChainNodes);
                    // first below 0 means no item in the searched cycle was accepted; second is
                    // null only when the list is empty.
                    if (tuple.first < 0) {
                        if (tuple.second != null) {
                            int[] weight = tuple.second;
                            int max = 0;
                            int index = 0;
                            // Only a strictly larger weight replaces max, so ties go to the lower
                            // node index; with a single item the search checks nothing, every
                            // weight stays 0, and the first node is told.
                            for (int i = 0; i < weight.length; i++) {
                                int w = weight[i];
                                if (w > max) {
                                    max = w;
                                    index = i;
                                }
                            }
                            availableChainNodes.get(index).onRejected();
                        }
                        moveRequest.needsReselect = true;
                    } else {
                        // The found position replaces the target; it is still a position in the
                        // current list.
                        moveRequest.index = tuple.first;
                    }
                }
                return moveRequest;
            }
        })
                .map(new Func1<MoveRequest, MoveRequest>() {
                    @Override
                    public MoveRequest call(MoveRequest moveRequest) {
                        return applyRandomSwap(moveRequest);
                    }

                    private MoveRequest applyRandomSwap(MoveRequest moveRequest) {
                        //随机播放时，把指定的曲目换到当前曲目的下一位
                        if (moveRequest.direction == 0 && playMode == PlayMode.RANDOM) {
                            List<T> list = currentList();
                            // Direction 0 comes only from getNextIndex, which is a direct pick.
                            // For example, with 5 items, the current item at shuffled position 1
                            // and target 3, the items at 2 and 3 swap and the request index
                            // becomes 2, so the next forward step continues the shuffled order
                            // from the pick. With nothing playing, the current position is -1, so
                            // the pick is swapped to position 0.
                            if (shuffledIndexOfCurrent() != moveRequest.index) {
                                Collections.swap(list, (shuffledIndexOfCurrent() + 1) % getSongCount(), moveRequest.index);
                                moveRequest.index = (shuffledIndexOfCurrent() + 1) % getSongCount();
                            }
                        }
                        return moveRequest;
                    }
                })
                .subscribe(new Action1<MoveRequest>() {
                    @Override
                    public void call(MoveRequest moveRequest) {
                        applyMove(moveRequest);
                    }
                    // Converts the current-list position back to an orderedList position for
                    // playIndex. The item is republished on every move even when it did not
                    // change, and it is emitted before the index.
                    private void applyMove(MoveRequest moveRequest) {
                        T selected = currentList().get(moveRequest.index);

                        playIndex = toShuffledIndex(moveRequest.index);
                        currentMedia = selected;
                        if (moveRequest.needsReselect) {
                            // Bit 1 of attr marks an item that no chain node accepted, so it must
                            // be chosen again; any later accepted move clears it.
                            currentMedia.attr |= 1;
                            currentMediaSubject.onNext(currentMedia);
                        } else {
                            currentMedia.attr &= ~1;
                            currentMediaSubject.onNext(currentMedia);
                        }
                        indexSubject.onNext(playIndex);
                    }
                },new RxErrorHandler("RxPlayListImpl handleMovePositionRequest current media chain"));
    }

    /**
     * Going forward, it checks size-1 items starting after initialPosition and wrapping, and never
     * the start itself; e.g. size 4 from 2 checks 3, 0, 1. Going backward, it checks size items
     * starting one before and wrapping below 0, so the start comes last; e.g. size 4 from 2 checks
     * 1, 0, 3, 2. weight[j] counts the items node j refused, and the result pairs the first
     * position that every node accepts, or -1, with these counts.
     */
    private Pair<Integer, int[]> findPlayable(List<T> medias, int initialPosition, int direction,
                                              List<PlayChainNode<T>> availables) {
        if (medias.isEmpty()) {
            return Pair.create(-1, null);
        }
        int[] weight = new int[availables.size()];
        int index = -1;
        if (direction >= 0) {
            for (int i = initialPosition + 1; i < medias.size() + initialPosition ; i++) {
                int position = i % medias.size();
                T item = medias.get(position);
                int resultValue = 0;
                for (int j = 0; j < availables.size(); j++) {
                    PlayChainNode<T> node = availables.get(j);
                    boolean matched =  node.matchMedia(item) == 0;
                    resultValue += matched? 1 : 0;
                    if (!matched) {
                        weight[j]++;
                    }
                }

                if (resultValue == availables.size()) {
                    index = position;
                    break;
                }
            }
        } else {
            int from = initialPosition - 1;
            for (int i = 0; i < medias.size(); i++) {
                if (from < 0) {
                    from = medias.size() - 1;
                }
                int position = from;
                T item = medias.get(position);
                int resultValue = 0;
                for (int j = 0; j < availables.size(); j++) {
                    PlayChainNode<T> node = availables.get(j);
                    boolean matched = node.matchMedia(item) == 0;
                    resultValue += matched? 1 : 0;

                    if (!matched) {
                        weight[j]++;
                    }
                }

                if (resultValue == availables.size()) {
                    index = position;
                    break;
                }

                from--;
            }
        }

        return Pair.create(index, weight);
    }

    /**
     * index is a position in currentList() when the request is resolved; direction is 1 for
     * forward, -1 for backward and 0 for a direct pick.
     */
    static class MoveRequest {
        int index;
        int direction;
        boolean needsReselect = false;

        MoveRequest(int i, int d) {
            index = i;
            direction = d;
        }
    }

    @Override
    public Observable<T> observeCurrentSource() {
        // onBackpressureLatest keeps only the newest value for a slow subscriber.
        return currentMediaSubject.asObservable().
                onBackpressureLatest();
    }
    @Override
    public T getCurrentSource() {
        return currentMedia;
    }

    @Override
    public int getCurrentIndex() {
        return playIndex;
    }

    @Override
    public Observable<PlayMode> observePlayMode() {
        return playModeSubject.asObservable().onBackpressureLatest();
    }

    @Override
    public PlayMode getPlayMode() {
        return playMode;
    }

    @Override
    public PlaybackState getQueue() {
        return storage;
    }

    @Override
    public PlayMode getDefaultPlayMode() {
        // Steps to the next PlayMode constant as (ordinal + 1) % count, so the last constant wraps
        // to the first, and publishes it, which may trigger a reshuffle.
        playMode = PlayMode.values()[(playMode.ordinal() + 1) % PlayMode.values().length];
        playModeSubject.onNext(playMode);
        return playMode;
    }

    /**
     * Moves forward from the current position in the current list, wrapping from the end to 0;
     * with nothing selected it requests position 0, and with an empty list it does nothing.
     */
    @Override
    public void playNext() {
        if (playIndex!=-1){
            int current = toOrderedIndex(playIndex);
            requestMove((current + 1) % getSongCount(), 1);
        } else if (getSongCount() != 0) {
            requestMove(0, 1);
        }
    }
    /**
     * Requests a backward move to the position before the current one in the current list,
     * wrapping from 0 to the last item; with nothing selected it requests the last item. If that
     * target is refused, the pipeline searches further back from it.
     */
    @Override
    public void release() {
        if (playIndex !=-1) {
            int current = toOrderedIndex(playIndex);
            int prev = current - 1;
            if (prev < 0) {
                prev = getSongCount() - 1;
            }
            requestMove(prev, -1);
        } else if (getSongCount() != 0) {
            requestMove(getSongCount() - 1, -1);
        }
    }

    @Override
    public Observable<List<T>> observeSources() {
        return playListSubject.asObservable().
                onBackpressureLatest();
    }

    /**
     * Returns the position just before the current one in the current list, wrapping to the last,
     * or -1 when nothing is selected.
     */
    private int previousIndex() {
        int previous = -1;
        if (playIndex!=-1) {
            previous = toOrderedIndex(playIndex);
            previous = previous - 1;
            if (previous < 0) {
                previous = getSongCount() - 1;
            }
        }
        return previous;
    }


    /**
     * Maps an orderedList position to the same item's position in the current list. In RANDOM mode
     * it looks the item up in shuffledList; otherwise it returns the index unchanged. E.g. with
     * ordered [A,B,C] and shuffled [C,A,B], 0 maps to 1.
     */
    private int toOrderedIndex(int index) {
        return  (playMode == PlayMode.RANDOM) ? shuffledList.indexOf(orderedList.get(index)) : index;
    }

    /**
     * Reverse of toOrderedIndex: with the lists above, current-list position 1 maps back to
     * ordered position 0; -1 passes through.
     */
    private int toShuffledIndex(int index) {
        if (index == -1) {
            return -1;
        }
        return (playMode == PlayMode.RANDOM) ? orderedList.indexOf(shuffledList.get(index)) : index;
    }

    /**
     * Gives the shuffled slot of the current item whatever the mode, for code that must update
     * shuffledList directly.
     */
    private int shuffledIndexOfCurrent() {
        return (playIndex != -1) ? shuffledList.indexOf(orderedList.get(playIndex)) : -1;
    }


    /**
     * Moves resolve positions against this list, so the same index names different items in
     * different modes.
     */
    private List<T> currentList() {
        return (playMode == PlayMode.RANDOM) ? shuffledList : orderedList;
    }

    /**
     * Takes an orderedList position, converts it to the current list and requests a direct pick.
     * It returns 3 for an out-of-range index and 0 otherwise; the pipeline has no scheduler
     * operator, so the move runs on the calling thread before the return.
     */
    @Override
    public int getNextIndex(int index) {
        if (index < 0 || index >= getSongCount()) {
            BLog.e("RxPlayListImpl", "playIndex(int index): index out of bound!!");
            return 3;
        }
        index = toOrderedIndex(index);
        requestMove(index, 0);
        return 0;
    }

    //index的索引永远是orderList, 但位置是shuffledList,move和index关系由toOrderedIndex和toShuffledIndex解决
    private void requestMove(int index, int direction) {
        moveRequestSubject.onNext(new MoveRequest(index, direction));
    }

    /**
     * Appends at the end and returns the orderedList position where the added items begin, or -1.
     */
    public int appendMedias(List<T> medias) {
        return addMedias(medias, false);
    }

    /**
     * Drops invalid items, and returns -1 when none remain or when the only one left equals the
     * current item. Items already queued are moved rather than duplicated: their old copy is
     * removed, except the current item, which stays where it is and is not added again. The rest
     * go after the current item or at the end. Returns the orderedList position where the added
     * run starts.
     */
    private int addMedias(List<T> medias, boolean addAfterCurrent) {
        if (medias == null || medias.size() == 0) {
            return -1;
        }

        //去掉失效的媒体
        List<T> a = new ArrayList<>();
        for (T i : medias) {
            if (!i.isInvalid()) {
                a.add(i);
            }
        }
        if (a.size() == 0) {
            return -1;
        }

        if (a.size() == 1 && a.get(0).equals(currentMedia)) {
            return -1;
        }

        int position = -1;
        // An empty queue takes every item with no duplicate check, starting at position 0.
        if (getSongCount() == 0) {
            orderedList.addAll(a);
            position = 0;
        } else {
            int index = playIndex;
            boolean changeCurrentMedia = false;
            for (T t : a) {
                // indexOf and remove here rely on equals, so duplicates are whatever the media
                // type treats as equal.
                int i = orderedList.indexOf(t);
                if (i != -1) {
                    if (t.equals(currentMedia)) {
                        changeCurrentMedia = true;
                    } else {
                        orderedList.remove(i);
                    }
                }
            }

            if (changeCurrentMedia) {
                a.remove(currentMedia);
            }

            if (addAfterCurrent) {
                // position is computed after the removals, so it points just past the current
                // item's new slot.
                position = orderedList.indexOf(currentMedia) + 1;
                orderedList.addAll(position, a);
            } else {
                position = orderedList.size();
                orderedList.addAll(a);
            }
            // Removing earlier duplicates can shift the current item, so playIndex is recomputed
            // by id; e.g. current at 4 with one earlier duplicate removed becomes 3.
            int newIndex = findIndexById(currentMedia.getId());
            if (index != newIndex) {
                playIndex = newIndex;
                indexSubject.onNext(playIndex);
            }
        }

        // shuffledList gets its own shuffled copy under the same duplicate rules, so the new items
        // are in random order among themselves but sit as a block after the current item or at the
        // end.
        List<T> b = new ArrayList<>(a);
        Collections.shuffle(b);
        boolean changeCurrentMedia = false;
        if (shuffledList.size() == 0) {
            shuffledList.addAll(b);
        } else {
            for (T t : b) {
                int i = shuffledList.indexOf(t);
                if (i != -1) {
                    if (t.equals(currentMedia)) {
                        changeCurrentMedia = true;
                    } else {
                        shuffledList.remove(i);
                    }
                }
            }
            if (changeCurrentMedia) {
                b.remove(currentMedia);
            }
            if (addAfterCurrent) {
                int p = shuffledList.indexOf(currentMedia) + 1;
                shuffledList.addAll(p, b); //插在当前曲目之后
            } else {
                shuffledList.addAll(b);
            }
        }

        if (position != -1) { //通知播放列表变化
            // unmodifiableList gives subscribers a read-only view of orderedList, not a snapshot.
            playListSubject.onNext(Collections.unmodifiableList(orderedList));
        }
        return position;
    }

    /**
     * Inserts the items right after the current one and moves forward to the first of them; the
     * returned item is read from orderedList at the insert position, whichever item the pipeline
     * actually selects.
     */
    @Override
    public T chooseSource(List<T> medias) {
        int position = addMedias(medias, true);
        if (position == -1) {
            return null;
        } else {
            requestMove(toOrderedIndex(position), 1);
            return orderedList.get(position);
        }
    }

    /**
     * Removes each given item found in the queue from both lists. Items removed before the current
     * ordered position shift playIndex down by one. If the queue empties, it is cleared and the
     * method returns without publishing here.
     */
    @Override
    public void replaceSources(List<T> medias) {
        if (medias==null || medias.size() == 0 || getSongCount() == 0 || playIndex == -1 ) {
            return;
        }

        List<T> list = currentList();
        for (T t : medias) {
            int i = orderedList.indexOf(t);
            if (i != -1) {
                // When the current item is removed, the item before it becomes current for a
                // moment and playNext then steps past it, which lands on the item that followed
                // the removed one. When the current item is first, previous wrapped to the last
                // slot, which drops by one after the removal; e.g. with [A,B,C] playing A and A
                // removed, previous goes 2 to 1, C becomes current, and playNext moves to B.
                int previous = previousIndex();
                if (previous > toOrderedIndex(playIndex)) {
                    previous--;
                }
                orderedList.remove(t);
                shuffledList.remove(t);

                if (getSongCount() == 0) {
                    clear();
                    return;
                } else if (t.equals(currentMedia)) {
                    currentMedia = list.get(previous);
                    playIndex = orderedList.indexOf(currentMedia);
                    playNext();
                } else if (i < playIndex) {
                    playIndex--;
                    indexSubject.onNext(playIndex);
                }
            }
        }

        playListSubject.onNext(Collections.unmodifiableList(orderedList));
    }

    @Override
    public boolean addSources(List<T> medias) {
        return insertSources(medias, -1);
    }

    /**
     * Replaces the whole queue with the valid given items, so any active chain node can veto the
     * list, and the call then returns false. The old current item is kept in a local because
     * resetQueue clears the field.
     */
    @Override
    public boolean insertSources(List<T> medias, long initialId) {
        if (medias == null || medias.size() == 0) {
            return false;
        }


        for (PlayChainNode node : chainNodes) {
            if (node.isActive() && !node.acceptMedias(medias)) {
                return false;
            }
        }

        List<T> tarList = new ArrayList<>();
        for (T media: medias) {
            if (!media.isInvalid()) {
                tarList.add(media);
            }
        }

        if (tarList.size() == 0) {
            return false;
        }

        T currentMedia = this.currentMedia;

        // Items whose quality differs from the default are collected by id, new items first and
        // old queue items after, so an old item overwrites a new one with the same id. Each
        // collected item then takes the place of the first new item with its id, with attr reset
        // to 0, so an item with a non-default quality keeps that quality across the replacement.
        LongSparseArray2<T> sparseArray = new LongSparseArray2<>();
        for (T t : tarList) {
            if (t.getQualityType() != MusicPreferences.getInstance().getDefaultPlayQuality().type) {
                sparseArray.put(t.getId(), t);
            }
        }

        for (T t : orderedList) {
            if (t.getQualityType() != MusicPreferences.getInstance().getDefaultPlayQuality().type) {
                sparseArray.put(t.getId(), t);
            }
        }

        for (int i = 0; i < sparseArray.size(); i++) {
            T o = sparseArray.valueAt(i);
            for (int j = 0; j < tarList.size(); j++) {

                if (o.getId() == tarList.get(j).getId()) {
                    o.attr = 0;
                    tarList.set(j, o);
                    break;
                }
            }
        }

        // resetQueue clears the current item and position; they are set again below, directly or
        // through a move request.
        resetQueue();
        orderedList.addAll(tarList);
        shuffledList.addAll(tarList);
        Collections.shuffle(shuffledList);
        playListSubject.onNext(Collections.unmodifiableList(orderedList));

        // With no initialId, the old current item is kept without a move only if its id matches
        // the new first item; otherwise position 0 is requested. With an id, the old current item
        // is kept if its id matches; otherwise the matching item is requested, or position 0 when
        // the id is not found.
        if (initialId == -1) {  //initialId的作用是保持原有currentMedia播放
            if (currentMedia != null) {
                if(orderedList.get(0).getId() == currentMedia.getId()) {
                    this.currentMedia = currentMedia;
                    playIndex = 0;
                    indexSubject.onNext(0);
                } else {
                    requestMove(0, 1);
                }
            } else {
                requestMove(0, 1);
            }
        } else {
            if (currentMedia !=null && currentMedia.getId() == initialId) {
                this.currentMedia = currentMedia;
                playIndex =orderedList.indexOf(this.currentMedia);
                indexSubject.onNext(playIndex);
            } else {
                int sourceId = findIndexById(initialId);
                if (sourceId == -1) {
                    requestMove(toOrderedIndex(0), 1);
                } else {
                    requestMove(toOrderedIndex(sourceId), 1);
                }
            }
        }
        return true;
    }

    /**
     * Linear scan of orderedList by id; the first match wins, and the result is -1 when there is
     * none.
     */
    @Override
    public int findIndexById(long id) {
        int index = -1;
        for (int i = 0; i < orderedList.size(); i++) {
            if (orderedList.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The count used for every wrap-around modulo in this class.
     */
    @Override
    public synchronized int getSongCount() {
        return orderedList.size();
    }

    /**
     * Unlike resetQueue, publishes the emptied state: a null item, index -1 and an empty list;
     * through the subscribers this clears storage and saves -1 as the position.
     */
    @Override
    public void clear() {
        resetQueue();
        currentMediaSubject.onNext(currentMedia);
        indexSubject.onNext(playIndex);
        playListSubject.onNext(Collections.unmodifiableList(orderedList));
    }

    private void resetQueue() {
        currentMedia = null;
        playIndex = -1;
        orderedList.clear();
        shuffledList.clear();
    }

    /**
     * Registers a node once; nodes take part in moves only while isActive() is true, which is
     * checked on each request.
     */
    @Override
    public void setChangeListener(PlayChainNode<T> chainNode) {
        if (!chainNodes.contains(chainNode)) {
            chainNodes.add(chainNode);
        }
    }

    /**
     * id 0 means the current item: a clone gets the new quality plus the current cover uri and url
     * response, bit 4 of attr is set, and it replaces the current item in both lists and is saved.
     * Any other id updates the matching item's quality in place and saves it; that branch returns
     * null, as do a missing id and a failed clone.
     */
    @Override
    public T getSourceById(long id, AudioQuality tier) {
        if (id == 0) {
            if (currentMedia == null) {
                return null;
            }
            try {
                T source = (T)currentMedia.clone();
                source.setQualityType(tier.type);
                source.setLocalCoverUri(currentMedia.getLocalCoverUri());
                source.urlResponse = currentMedia.urlResponse;
                currentMedia = source;

                currentMedia.attr |= 4;

                orderedList.set(playIndex, currentMedia);
                shuffledList.set(shuffledIndexOfCurrent(), currentMedia);
                storage.addSource(currentMedia);
                return currentMedia;
            } catch (CloneNotSupportedException e) {
                return null;
            }
        } else {
            int index = findIndexById(id);
            if (index == -1) {
                return null;
            }
            T source = orderedList.get(index);
            source.setQualityType(tier.type);
            storage.addSource(source);
            return null;
        }
    }

    /**
     * Acts only when source equals the current item: it copies extra info from source into the
     * queue's own instance and saves that instance.
     */
    @Override
    public void addSource(T source) {
        if (currentMedia != null && currentMedia.equals(source)) {
            currentMedia.copyExtraInfo(source);
            storage.addSource(currentMedia);
        }
    }
}
