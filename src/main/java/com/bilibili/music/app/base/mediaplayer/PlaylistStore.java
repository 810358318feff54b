/*
 * Persists the playback queue and the last playback state for the music player. The queue lives in
 * the MediaSourceDao from MusicContext's data store and is written asynchronously on the IO
 * scheduler. getPlaylist first moves any rows from the SimpleDatabase music_playlist_media table
 * into that DAO. Position, duration, index, song id and play mode go to the music_playlist
 * preferences through asynchronous writes. A failure while loading sets storageFailed, after which
 * clear, setPlaylist, addSource and addToPlaylist skip storage for the life of this object.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.content.Context;

import app.player.SimpleDatabase;
import app.player.ErrorReporter2;
import app.player.MediaPlaylist;
import app.player.PlaybackState;

import com.bilibili.music.app.base.db.dao.MediaSourceDao;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.PreferenceStore;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;

public class PlaylistStore implements MediaPlaylist<MediaSource> {

    private final PreferenceStore preferences;

    /**
     * Set only by a failed getPlaylist and never reset.
     */
    private boolean storageFailed;
    private SimpleDatabase database;

    public PlaylistStore(Context context, SimpleDatabase database) {
        this.database = database;
        preferences = PreferenceStore.open(context, "music_playlist");
    }

    @Override
    public void clear() {
        if (!storageFailed) {
            MusicContext.ensureTracker()
                    .getDataStore()
                    .getMediaSourceDao()
                    .rxPlain()
                    .deleteAll()
                    .subscribeOn(RxSchedulers.ioScheduler())
                    .subscribe((v) -> {
                    },RxErrorAction.createWithTag("storageDelAllError"));

        }
    }

    @Override
    public void setPlaylist(List<MediaSource> list) {
        // A null or empty list returns without touching storage, so the stored queue is kept
        // rather than cleared.
        if (list == null || list.isEmpty()) return;
        if (!storageFailed) {
            // Copies the list so later changes to the caller's list do not affect the pending
            // write. The MediaSource objects are shared, so the positions set below are visible to
            // the caller.
            list = new ArrayList<>(list);

            Completable completable = MusicContext.ensureTracker()
                    .getDataStore()
                    .getMediaSourceDao()
                    .rxPlain()
                    .deleteAll()
                    .toCompletable();

            // Positions are numbered from 10000 in list order, e.g. three sources get 10000, 10001
            // and 10002, which getPlaylist's ascending sort restores to the same order.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setPosition(i + 10000);
            }

            Completable replace = MusicContext.ensureTracker()
                    .getDataStore()
                    .getMediaSourceDao()
                    .rxPlain()
                    .insertOrReplaceInTx(list)
                    .toCompletable();
            // concat subscribes to the insert only after deleteAll completes, so the new rows are
            // not removed by the delete. Both run on the IO scheduler, and errors are reported
            // under the storageReplaceError tag.
            Completable.concat(completable, replace)
                    .subscribeOn(RxSchedulers.ioScheduler())
                    .subscribe(() -> {
                    }, RxErrorAction.createWithTag("storageReplaceError"));
        }
    }

    @Override
    public List<MediaSource> getPlaylist() {

        List<MediaSource> old = null;
        try {
            // Rows in the SimpleDatabase table are read in position order; a null result or any
            // error counts as no rows to move.
            old = database.query(MediaSource.class, "select * from music_playlist_media order by position ASC");
            if (old == null) {
                old = new ArrayList<>();
            }
        } catch (Exception ignore) {
            old = new ArrayList<>();
        }


        try {
            // The SimpleDatabase table is dropped before its rows are inserted into the DAO, so a
            // later call finds nothing left to move.
            if (!old.isEmpty()) {

                database.dropTable(MediaSource.class);
                MusicContext.ensureTracker()
                        .getDataStore()
                        .getMediaSourceDao()
                        .insertInTx(old);
            }

            return MusicContext.ensureTracker()
                    .getDataStore()
                    .getMediaSourceDao()
                    .queryBuilder()
                    .orderAsc(MediaSourceDao.Properties.position)
                    .build()
                    .list();
        } catch (Exception e) {
            // Any move or query error is reported, disables later writes through storageFailed and
            // yields an empty queue.
            ErrorReporter2.report(e);
            storageFailed = true;
            return new ArrayList<>();
        }
    }

    @Override
    public void addSource(MediaSource source) {
        if (!storageFailed) {
            try {
                // Updates the row for source through the rx DAO with no scheduler chosen here.
                // Exceptions thrown at call time are swallowed, and asynchronous errors go to
                // RxErrorAction.
                MusicContext.ensureTracker()
                        .getDataStore()
                        .getMediaSourceDao()
                        .rx()
                        .update(source)
                        .subscribe(s -> {
                        }, RxErrorAction.createWithTag("storageUpdateError"));
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void addToPlaylist(List<MediaSource> list) {
        if (list != null && !list.isEmpty() && !storageFailed) {
            list = new ArrayList<>(list);

            // Writes with updateInTx on the IO scheduler rather than inserting; the list is copied
            // first, as in setPlaylist.
            MusicContext.ensureTracker()
                    .getDataStore()
                    .getMediaSourceDao()
                    .rxPlain()
                    .updateInTx(list)
                    .toCompletable()
                    .subscribeOn(RxSchedulers.ioScheduler())
                    .subscribe(() -> {
                    }, RxErrorAction.createWithTag("storageUpdateError"));
        }
    }

    @Override
    public void setRepeatCount(int mCurrentPosition) {
        // Writes the songIndex key, which saveSongIndex and getSize also use, so whichever write
        // lands last wins.
        preferences.putAsync("songIndex", mCurrentPosition);
    }

    @Override
    public void setState(long position, long duration, int index, long songId) {

        // Each value is a separate asynchronous preference write.
        savePosition(position);
        saveDuration(duration);
        saveSongIndex(index);
        saveSongId(songId);

    }

    private void saveSongId(long songId) {
        preferences.putAsync("songid", songId);
    }

    private void savePosition(long position) {
        preferences.putAsync("songpostion", position);
    }

    private void saveDuration(long duration) {
        preferences.putAsync("songduration", duration);
    }

    private void saveSongIndex(int index) {
        preferences.putAsync("songIndex", index);
    }

    @Override
    public int getSize() {
        // Returns the stored songIndex, or 0 when none is saved.
        return preferences.get("songIndex", 0);

    }

    @Override
    public long getPlaylistDuration() {
        // Returns the stored songid, or -1 when none is saved.
        return preferences.get("songid", -1L);
    }

    @Override
    public PlaybackState.PlaybackStateSnapshot getState() {
        // Every key defaults to -1 when nothing is saved. The snapshot takes startPosition from
        // songpostion, endPosition from songduration, repeatCount from songIndex and duration from
        // songid.
        long position = preferences.get("songpostion", -1L);
        long duration = preferences.get("songduration", -1L);
        int index = preferences.get("songIndex", -1);
        long songId = preferences.get("songid", -1L);


        PlaybackState.PlaybackStateSnapshot snapshot = new PlaybackState.PlaybackStateSnapshot();

        snapshot.startPosition = position;
        snapshot.endPosition = duration;
        snapshot.repeatCount = index;
        snapshot.duration = songId;

        return snapshot;
    }

    @Override
    public void setPlayMode(PlayMode mode) {
        preferences.putAsync("playmode", mode.name());
    }

    @Override
    public PlayMode getPlayMode() {
        // The stored enum name is parsed back with valueOf; with no stored value, LIST_LOOP is
        // used.
        return PlayMode.valueOf(preferences.get("playmode", PlayMode.LIST_LOOP.name()));
    }

    @Override
    public void restoreState(PlaybackState.PlaybackStateSnapshot snapshot) {
        // Resets the snapshot and sets the saved position and duration to -1, leaving the saved
        // index and song id in place.
        snapshot.reset();
        savePosition(-1);
        saveDuration(-1);
    }
}
