/*
 * Keeps a process-wide registry of downloaded and in-progress audio tracks in audioMap, keyed by
 * sid and backed by the audio DAO and by files on disk, and runs their downloads through an RxJava
 * pipeline. The constructor loads the records on an IO thread (the first time it also migrates the
 * legacy DLSong tables) and releases initLatch, and almost every public method blocks on that
 * latch before reading audioMap. When loading completes, the main-thread callback creates the
 * DownloadExecutor: audios pushed into it are checked against the network and free storage, given
 * a CDN URL found by HEAD requests, and started as resumable downloads whose DownloadTaskListener
 * feeds state changes back through updateState. Several subjects broadcast list snapshots,
 * progress pulses, per-item updates and an error flag. A separate Single path, getCurrentAudio
 * followed by downloadSong, copies or downloads one file to the ringtone path.
 */
package com.bilibili.music.app.base.download;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import app.player.ActivityTracker2;
import app.player.AppDebug;
import app.player.AppResources11;
import app.player.SimpleDatabase;
import app.player.HttpClientHolder;
import app.player.ErrorReporter2;
import app.player.LongSparseArray2;
import app.player.NetworkMonitor;
import app.player.Pair2;

import com.bilibili.api.BiliApiException;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.downloader.DefaultDownloadProcessor;
import com.bilibili.lib.downloader.DownloadRequest;
import com.bilibili.lib.downloader.core.DownloadListener2;
import com.bilibili.lib.downloader.core.DownloadProcessor;
import com.bilibili.music.app.base.cache.CacheBean;
import com.bilibili.music.app.base.cache.CacheManager;
import com.bilibili.music.app.base.cache.DbCacheManager;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper;
import com.bilibili.music.app.base.mediaplayer.PlayerManager;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.base.utils.NumberFormatter;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.NullResponseDataException;
import com.bilibili.music.app.domain.song.Song;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality;
import com.bilibili.opd.app.bizcommon.mediaplayer.DynamicUrlProvider;
import com.bilibili.opd.app.bizcommon.mediaplayer.UrlResponseV2;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Completable;
import rx.Emitter;
import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

public class RxAudioDownloadManager implements DownloadManager {

    /**
     * volatile is required by the double-checked locking in getInstance, so that another thread
     * never sees a half-built instance.
     */
    private static volatile DownloadManager instance;

    /**
     * Builds the single instance lazily, with double-checked locking, and hands it the application
     * context so that no Activity is kept alive by the singleton.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RxAudioDownloadManager.class) {
                if (instance == null) {
                    instance = new RxAudioDownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Cache store built on the same database as the DAO; removeAudio gets its own DbCacheManager
     * for the same database instead of using this field.
     */
    private final CacheManager cacheStore;
    private final Context context;
    private final SimpleDatabase database;
    /**
     * Assigned only in the main-thread completion callback of loadDownloads, which runs after
     * initLatch has already been released, so it is null until that callback has run.
     */
    private DownloadExecutor executor;
    private SongRepositoryImpl songRepository;
    private final OkHttpClient httpClient;


    /**
     * Count of one, released in the finally block of loadDownloads even when loading throws, so
     * awaitInit cannot block forever after a failed load.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Holds one entry per sid. A concurrent map is used because the IO thread fills it during
     * load, the executor's IO thread reads it, and the main thread reads and writes it through the
     * public methods.
     */
    private Map<Long, LocalAudio> audioMap =
            new ConcurrentHashMap<>();

    /**
     * Limits the free-data toast to one per batch: downloadAudios sets it to true,
     * resolveFreeStream clears it after the first toast, and a FreeDataFailException sets it back
     * to true.
     */
    private boolean showFreeDataTip = true;
    /**
     * Filled when getCurrentAudio's Single is subscribed and cleared once that Single succeeds or
     * fails; downloadSong throws if it is still null.
     */
    private SingleSubscriber<? super LocalAudio> pendingSingle;

    /**
     * Set only when initialization fails with an SQLiteException; after that all DAO writes are
     * skipped and downloadAudios refuses new work with a toast.
     */
    private boolean databaseBroken;

    /**
     * Publish subject with no replay. It carries single-item lists from updateState and
     * removeAudios and whole batches from the pause and resume methods, and the init callback
     * reads it for the success statistic.
     */
    private PublishSubject<List<LocalAudio>> downloadSuccessSubject = PublishSubject.create();
    /**
     * Behavior subjects replay the last snapshot, so a screen that subscribes late gets the
     * current downloaded and unfinished lists at once.
     */
    private BehaviorSubject<List<LocalAudio>> downloadedSubject = BehaviorSubject.create();
    private BehaviorSubject<List<LocalAudio>> unfinishedSubject = BehaviorSubject.create();
    /**
     * Value-less pulse; each onNext makes observeProgress recount audioMap.
     */
    private BehaviorSubject<Void> changeSubject = BehaviorSubject.create();
    /**
     * Starts false, becomes true in downloadAudios and false in cancelAll; observeWifiOnly exposes
     * it.
     */
    private BehaviorSubject<Boolean> runningSubject = BehaviorSubject.create(false);
    /**
     * Becomes true whenever updateState moves an item to state 800 and false on refresh;
     * observeNetworkAvailable exposes it.
     */
    private BehaviorSubject<Boolean> errorSubject = BehaviorSubject.create(false);
    /**
     * Per-item stream fed by onProgress and onStart; observeCurrentAudio passes on only the items
     * in state 200.
     */
    private PublishSubject<LocalAudio> completedSubject = PublishSubject.create();

    /**
     * Returns before the records have loaded, because loadDownloads only schedules its work;
     * callers are protected by initLatch instead.
     */
    private RxAudioDownloadManager(Context context) {
        this.context = context;
        this.database = MusicContext.ensureTracker().getDataStore().build();
        this.cacheStore = DbCacheManager.getInstance(database);
        this.httpClient = HttpClientHolder.getInstance().getClient();
        loadDownloads();
    }

    /**
     * On an IO thread, either migrates once or loads the existing LocalAudio rows into audioMap,
     * then on the main thread publishes the lists and wires up the executor, the network watcher
     * and the success statistic. Errors go to the handler at the end, which can mark the database
     * as broken.
     */
    private void loadDownloads() {
        Completable.fromCallable(() -> {
            try {
                // Takes this branch only until the migration key has been recorded; it turns
                // legacy DLSong rows into LocalAudio rows and deletes files that no kept row
                // refers to.
                if (!MigrationPrefs.getInstance(context).isMigrated("05.17.00")) {
                    PathHelper.moveLegacyDirs(context);
                    List<DLSong> songList = queryDownloadSongs();
                    File musicFiles = PathHelper.getAudioMusicDir(context);
                    // Both file lists start as the full directory listing; each file matched to a
                    // kept row is taken off, and whatever is left is deleted. For example, with
                    // a.mp3 and b.mp3 on disk and only a.mp3 matching a downloaded row, b.mp3 is
                    // deleted.
                    ArrayList<File> musicFileList = new ArrayList<>();
                    if (musicFiles != null) {
                        File[] files = musicFiles.listFiles();
                        if (files != null && files.length > 0) {
                            musicFileList.addAll(Arrays.asList(files));
                        }
                    }
                    File picFiles = PathHelper.getAudioPicDir(context);
                    ArrayList<File> picFileList = new ArrayList<>();
                    if (picFiles != null) {
                        File[] files = picFiles.listFiles();
                        if (files != null && files.length > 0) {
                            picFileList.addAll(Arrays.asList(files));
                        }
                    }
                    // 迁移
                    for (DLSong dlSong : songList) {
                        if (dlSong.isDownloaded()) {
                            dlSong.coverPath = PathHelper.getPicPath(context, dlSong.cover);
                            // The path is rebuilt with song attribute 8 and a null URL, and the
                            // migrated row is stored with the same attribute 8, so later path
                            // lookups for that row agree with this one.
                            dlSong.filePath = PathHelper.getMusicPath(context, 8,
                                    dlSong.sid, dlSong.name, dlSong.author, null);
                            File localFile = new File(dlSong.filePath);
                            // A row is carried over only when its file exists, appears in the
                            // directory listing, does not end in "temp" and is not empty;
                            // otherwise no row is written and the file stays in the list to be
                            // deleted.
                            if (localFile.exists() && musicFileList.contains(localFile)
                                    && !localFile.getName().endsWith("temp")
                                    && localFile.length() > 0) {
                                MusicContext.ensureTracker().getDataStore().getAudioDao().insertOrReplace(
                                        new LocalAudio(dlSong.sid, dlSong.mid, dlSong.name,
                                                dlSong.upper, dlSong.url, dlSong.cover,
                                                dlSong.author, dlSong.lyrics, dlSong.addTimeMs,
                                                dlSong.filePath, dlSong.coverPath,
                                                dlSong.getDownloadState(), dlSong.totalSize,
                                                1, null, 8)
                                );
                                musicFileList.remove(localFile);
                            }
                            // The cover is kept whenever it passes the same checks, even if the
                            // audio file failed them and no row was written.
                            File coverFile = new File(dlSong.coverPath);
                            if (coverFile.exists() && picFileList.contains(coverFile)
                                    && !coverFile.getName().endsWith("temp")
                                    && coverFile.length() > 0) {
                                picFileList.remove(coverFile);
                            }
                        }
                    }
                    //删除没有用的文件
                    for (File file : musicFileList) {
                        if (file.exists()) {
                            FileIo.delete(file);
                        }
                    }

                    for (File file : picFileList) {
                        if (file.exists()) {
                            FileIo.delete(file);
                        }
                    }
                    // DELETE TABLE
                    database.deleteWhere(CacheBean.class, "");
                    database.deleteWhere(DLSong.class, "");

                    // QUERY TABLE
                    List<LocalAudio> queryLocalAudio =
                            MusicContext.ensureTracker().getDataStore().getAudioDao().queryBuilder().build().list();
                    // Right after migration every row is loaded into the map without the file
                    // checks of the normal branch.
                    for (LocalAudio e : queryLocalAudio) {
                        audioMap.put(e.getSid(), e);
                    }
                    // Recorded last, so an exception anywhere above leaves the key unset and the
                    // migration runs again on the next launch.
                    MigrationPrefs.getInstance(context).setMigrated("05.17.00");
                } else {
                    // Normal load: downloaded rows whose file has gone are dropped, and unfinished
                    // rows are kept with their state and progress restored.
                    List<LocalAudio> queryLocalAudio =
                            MusicContext.ensureTracker().getDataStore().getAudioDao().queryBuilder().build().list();
                    List<LocalAudio> localAudios = new ArrayList<>();
                    for (LocalAudio e : queryLocalAudio) {
                        // A downloaded row whose audio file no longer exists is deleted from the
                        // DB together with its cover file, so the map only holds downloaded
                        // entries whose file is present.
                        if (e.isDownloaded()) {
                            File localFile = new File(e.getFilePath());
                            if (localFile.exists()) {
                                localAudios.add(e);
                            } else {
                                MusicContext.ensureTracker().getDataStore().getAudioDao().delete(e);
                                File coverFile = new File(e.getCoverPath());
                                if (coverFile.exists()) {
                                    FileIo.delete(coverFile);
                                }
                            }
                        } else {
                            // No task from a previous run survives, since the new executor starts
                            // with an empty taskPool, so items left in 100 or 200 are changed to
                            // 1600 in memory; this change is not written back here.
                            if (e.getDownloadState() == 100
                                    || e.getDownloadState() == 200) {
                                e.setDownloadState(1600);
                            }
                            File audioFile = new File(PathHelper.getTempMusicPath(context, e.getSongAttr(),
                                    e.getSid(), e.getName(), e.getAuthor(), e.getUrl()));
                            // Progress is recovered from the partial temp file; for example a 3 MB
                            // temp file gives a progress of 3145728.
                            e.setProgress(audioFile.length());
                            localAudios.add(e);
                        }
                    }
                    for (LocalAudio localAudio : localAudios) {
                        audioMap.put(localAudio.getSid(), localAudio);
                    }
                }
            } finally {
                // In finally so that waiting callers are released even when the load throws.
                initLatch.countDown();
            }
            return null;
        }).subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                            // Runs after the latch has been released, so the awaitInit inside
                            // publishLists returns at once.
                            publishLists();
                            changeSubject.onNext(null);

                            executor = new DownloadExecutor();
                            songRepository = SongRepositoryImpl.getInstance(context);
                            // 网络状态或设置变化后，若网络不再允许下载，则暂停进行中的任务
                            Observable.combineLatest(
                                    NetworkStateObserver.getInstance().observeState(),
                                    MusicPreferences.getInstance().observeWifiSettings()
                                            .filter(p -> "cache_without_wifi".equals(p.first)),
                                    (state, p) -> Pair2.of(state, p.second))
                                    .skip(1)
                                    .subscribe(pair -> {
                                        // The skip(1) drops the first combined value, so this only
                                        // runs when the network state or the cache_without_wifi
                                        // setting changes. It pauses everything through
                                        // restartPending only when at least one item is in 100 or
                                        // 200 and the network is no longer allowed.
                                        boolean hasDownloadingMission = false;
                                        Iterator<Long> keyIterator = audioMap.keySet().iterator();
                                        while (keyIterator.hasNext()) {
                                            long sid = keyIterator.next();
                                            LocalAudio localAudio = audioMap.get(sid);
                                            if (localAudio != null &&
                                                    (localAudio.getDownloadState() == 200
                                                            || localAudio.getDownloadState() == 100)) {
                                                hasDownloadingMission = true;
                                                break;
                                            }
                                        }
                                        if (hasDownloadingMission && !isNetworkAllowed()) {
                                            restartPending();
                                        }
                                    }, RxErrorAction.create());

                            // Only single-item emissions in state 400 count as a successful
                            // download; batch lists from pause or resume and single items in other
                            // states are filtered out.
                            RxAudioDownloadManager.this.observeCompleted()
                                    .filter(localAudios -> {
                                        return localAudios.size() == 1 &&
                                                localAudios.get(0).getDownloadState() == 400;
                                    })
                                    .subscribe(localAudios -> {
                                        DataStatistics.getInstance().reportSongEvent(
                                                "song_download_success",
                                                localAudios.get(0).getSid(), localAudios.get(0).getMid());
                                    }, new RxErrorHandler("feedDownloadSuccessError"));
                        },
                        new RxErrorHandler("DownloadManagerInitError") {
                            @Override
                            public void call(Throwable throwable) {
                                // Forwards to report so that the SQLiteException check below also
                                // applies to errors arriving through call.
                                report((Throwable) throwable);
                            }

                            @Override
                            public void report(Throwable params) {
                                super.report(params);
                                // Any SQLite failure during initialization turns off every later
                                // DAO write for the rest of the process.
                                if (params instanceof SQLiteException) {
                                    databaseBroken = true;
                                }
                            }
                        });
    }

    /**
     * Splits audioMap by isDownloaded, sorts downloaded items with AudioComparator and unfinished
     * ones by LocalAudio's natural order, and emits both lists as read-only snapshots. It is
     * called from the main thread, from the IO thread of removeAudios and from the executor's
     * threads through updateState.
     */
    private void publishLists() {
        awaitInit();
        List<LocalAudio> downloadList = new ArrayList<>();
        List<LocalAudio> unfinishedList = new ArrayList<>();
        for (LocalAudio audio : audioMap.values()) {
            if (audio.isDownloaded()) {
                downloadList.add(audio);
            } else {
                unfinishedList.add(audio);
            }
        }
        Collections.sort(downloadList, LocalAudio.AudioComparator.instance);
        Collections.sort(unfinishedList);

        downloadedSubject.onNext(Collections.unmodifiableList(downloadList));
        unfinishedSubject.onNext(Collections.unmodifiableList(unfinishedList));
    }

    @Override
    public Observable<List<LocalAudio>> observeAllAudios() {
        // Gives the downloaded-list subject, so a new subscriber first gets the latest snapshot.
        return downloadedSubject.asObservable();
    }

    @Override
    public Observable<List<LocalAudio>> observeDownloadList() {
        // Gives the unfinished-list subject, which replays its latest snapshot in the same way.
        return unfinishedSubject.asObservable();
    }

    @Override
    public Observable<List<LocalAudio>> observeCompleted() {
        // Buffers instead of dropping, since bursts of single-item emissions from a batch pause or
        // from many finishing tasks can outrun a slow subscriber.
        return downloadSuccessSubject.asObservable().onBackpressureBuffer();
    }

    @Override
    public Observable<int[]> observeProgress() {
        // Each pulse is recounted into [total entries, entries in 100 or 200, entries in 400]; for
        // example five entries with two in 200, one in 100, one in 400 and one in 1600 give [5, 3,
        // 1]. onBackpressureLatest keeps only the newest pulse when the subscriber falls behind.
        return changeSubject.onBackpressureLatest()
                .map(aVoid -> {
                    int downloadingSize = 0;
                    int succeeded = 0;
                    for (long id : audioMap.keySet()) {
                        LocalAudio audio = audioMap.get(id);
                        if (audio != null) {
                            if (audio.getDownloadState() == 200
                                    || audio.getDownloadState() == 100) {
                                downloadingSize++;
                            } else if (audio.getDownloadState() == 400) {
                                succeeded++;
                            }
                        }
                    }
                    return new int[]{
                            audioMap.size(),
                            downloadingSize,
                            succeeded
                    };
                }).asObservable();
    }

    @Override
    public Observable<LocalAudio> observeCurrentAudio() {
        // Only updates for items in state 200 pass, which is the state startAudio sets on the
        // first progress callback.
        return completedSubject.asObservable()
                .filter(audio -> audio.getDownloadState() == 200);
    }

    @Override
    public boolean isDownloaded(long sid) {
        // Blocks until loading finishes, then asks the stored entry rather than the file system.
        awaitInit();
        LocalAudio localAudio = audioMap.get(sid);
        return localAudio != null && localAudio.isDownloaded();
    }

    @Override
    public LocalAudio getAudio(long sid) {
        awaitInit();
        return audioMap.get(sid);
    }

    @Override
    public boolean isDownloading(long sid) {
        // True for any sid present in audioMap, whatever its state, so finished downloads also
        // return true.
        awaitInit();
        return audioMap.get(sid) != null;
    }


    /**
     * Reads the legacy rows oldest first; a null result or any exception gives an empty list, so
     * the migration still runs and then only deletes unmatched files.
     */
    private List<DLSong> queryDownloadSongs() {
        List<DLSong> downloadedSongs;
        try {
            downloadedSongs = database.query(DLSong.class,
                    "select * from download_song_list order by addTimeMs ASC");
            if (downloadedSongs == null) {
                downloadedSongs = new ArrayList<>();
            }
        } catch (Exception e) {
            downloadedSongs = new ArrayList<>();
        }
        return downloadedSongs;
    }


    /**
     * Writes the row unless the database was marked broken during initialization.
     */
    private void updateAudioInDb(LocalAudio audio) {
        if (!databaseBroken) {
            MusicContext.ensureTracker().getDataStore().getAudioDao().update(audio);
        }
    }


    /**
     * Central state change: returns null for an unknown sid; when forFailure is set and the state
     * is unchanged it returns without a DB write or emission, so a repeated updateState(sid, 800,
     * true, true) does nothing. Otherwise the state is set, the state-specific side effects run,
     * the row is written, a single-item list is emitted if feedbackCallback is set, and state 800
     * raises the error flag.
     */
    private LocalAudio updateState(long sid, int newState, boolean feedbackCallback, boolean forFailure, String... restErrorMessage) {
        LocalAudio audio = audioMap.get(sid);
        if (audio == null) {
            BLog.d("RxAudioDownloadManager", "can not find the LocalAudio obj + " + sid + "  newState: " + newState);
            return null;
        }
        if (audio.getDownloadState() == newState && forFailure) {
            return audio;
        }
        audio.setDownloadState(newState);
        // State 400 republishes both lists so the item is regrouped by isDownloaded, and pulses
        // the progress count.
        if (newState == 400) {
            publishLists();
            changeSubject.onNext(null);
        }

        if (newState == 800) {
            changeSubject.onNext(null);
            // Only the first extra message is kept, as the error description; with no message the
            // description is cleared so an earlier error text does not stay on the item.
            if (restErrorMessage.length > 0) {
                audio.setErrorDesc(restErrorMessage[0]);
            } else {
                audio.setErrorDesc(null);
            }
        }

        if (!databaseBroken) {
            MusicContext.ensureTracker().getDataStore().getAudioDao().update(audio);
        }

        if (feedbackCallback) {
            downloadSuccessSubject.onNext(Collections.singletonList(audio));
        }
        // Raised after the DB write; observeNetworkAvailable suppresses repeated true values.
        if (newState == 800) {
            errorSubject.onNext(true);
        }

        return audio;
    }

    /**
     * Used by the listener for failure code 1201; it moves the item to 1600 with a single-item
     * emission and does nothing for an unknown sid.
     */
    private LocalAudio pauseAudio2(long sid) {
        LocalAudio audio = audioMap.get(sid);
        if (audio == null) {
            BLog.d("RxAudioDownloadManager", "can not find the LocalAudio obj to pause " + sid);
            return null;
        }
        updateState(audio.getSid(), 1600, true, true);
        return audio;
    }

    /**
     * Called on the first progress callback; size, progress and speed are set before the switch to
     * 200 so the emitted item already carries them.
     */
    private LocalAudio startAudio(long sid, long sizeByte, long progress, long speed) {
        LocalAudio audio = audioMap.get(sid);
        if (audio == null) {
            BLog.d("RxAudioDownloadManager", "can not find the LocalAudio obj to start " + sid + "  sizeByte: " + sizeByte);
            return null;
        }
        audio.setTotalSize(sizeByte);
        audio.setProgress(progress);
        audio.setSpeed(speed);
        this.updateState(audio.getSid(), 200, true, true);
        return audio;
    }

    @Override
    public synchronized Completable removeAudios(List<LocalAudio> audios) {
        awaitInit();

        final ArrayList<LocalAudio> argument = new ArrayList<>(audios);

        return Completable.fromCallable(() -> {
            List<LocalAudio> removedList = null;
            for (LocalAudio audio : argument) {
                LocalAudio removedAudio = removeAudio(audio.getSid());

                if (removedAudio != null) {
                    // State -1 goes out with the item's emission, and the pipeline also skips an
                    // item in -1 if it is still queued there.
                    removedAudio.setDownloadState(-1);
                    downloadSuccessSubject.onNext(Collections.singletonList(removedAudio));
                    if (removedList == null) {
                        removedList = new ArrayList<>();
                    }
                    removedList.add(removedAudio);
                }
            }
            // Lists are republished and progress pulsed only when at least one sid was actually
            // removed; the returned list is discarded by fromCallable.
            if (removedList != null) {
                publishLists();
                changeSubject.onNext(null);
            }
            return removedList;
        }).subscribeOn(RxSchedulers.ioScheduler());
    }

    /**
     * For a known sid, in this order: flags the running task, deletes the cached Song detail,
     * deletes the DB row, removes the map entry, then deletes the cover and music files together
     * with their temp counterparts.
     */
    private synchronized LocalAudio removeAudio(long sid) {
        LocalAudio localAudio = audioMap.get(sid);
        LocalAudio audio;
        if (localAudio != null) {
            executor.cancelTask(sid);

            final CacheManager cacheManager = DbCacheManager.getInstance(database);
            cacheManager.delete(cacheManager.generateKey(Song.class, sid + ""));
            if (!databaseBroken) {
                MusicContext.ensureTracker().getDataStore().getAudioDao().deleteByKey(sid);
            }
            audio = audioMap.remove(sid);
            // Files are deleted using whichever object is available, but the method returns only
            // what remove returned, so if another thread removed the entry in between the result
            // is null and removeAudios emits nothing for it.
            if (audio != null) localAudio = audio;
            if (!TextUtils.isEmpty(localAudio.getCoverPath())) {
                FileIo.delete(new File(localAudio.getCoverPath()));
                FileIo.delete(new File(PathHelper.getTempPicPath(context, localAudio.getCoverPath())));
            }
            if (!TextUtils.isEmpty(localAudio.getFilePath())) {
                FileIo.delete(new File(localAudio.getFilePath()));
                FileIo.delete(new File(PathHelper.getTempMusicPath(context, localAudio.getSongAttr(), localAudio.getSid(),
                        localAudio.getName(), localAudio.getAuthor(), localAudio.getUrl())));
            }
        } else {
            audio = null;
        }
        return audio;
    }

    /**
     * Stamps state 100 and the current time and puts the item in audioMap only when the DB insert
     * returns a non-negative id; otherwise it logs and returns null. Batch callers pass false so
     * the lists are published once at the end.
     */
    private synchronized LocalAudio addAudio(LocalAudio audio, boolean feedbackCallback) {
        audio.setDownloadState(100);
        audio.setAddTimeMs(System.currentTimeMillis());
        // add to DB
        if (!databaseBroken && MusicContext.ensureTracker().getDataStore().getAudioDao().insert(audio) >= 0) {
            audioMap.put(audio.getSid(), audio);
            if (feedbackCallback) {
                publishLists();
            }
        } else {
            BLog.d("RxAudioDownloadManager", "sid: " + audio.getSid() + " insert fail");
            audio = null;
        }
        return audio;
    }

    @Override
    public void downloadAudios(List<LocalAudio> audios, @Nullable AudioQuality audioQuality) {
        awaitInit();
        if (databaseBroken) {
            ToastUtils.showShort(context, "数据库不可用，下载失败");
        } else if (audios != null && audios.size() != 0) {
            setCallbacks(() -> {
                showFreeDataTip = true;
                runningSubject.onNext(true);

                // On the single-item path the quality is set before the duplicate check, so it is
                // changed even on an item that is already present; the batch path sets it only on
                // new items.
                if (audios.size() == 1) {
                    LocalAudio audio = audios.get(0);
                    if (audioQuality != null) {
                        audio.setQualityType(audioQuality.type);
                    }
                    if (audioMap.containsKey(audio.getSid())) {
                        BLog.d("RxAudioDownloadManager", "sid: " + audio.getSid() + " has add to local list");
                    } else {
                        if (addAudio(audio, true) != null) {
                            DataStatistics.getInstance().reportDownloadTimes(audio.getQualityType(), audio.getSid());
                            executor.emitAudio(audio);
                            // The state is already 100 after addAudio, so forFailure false is
                            // needed here to force the DB write and the single-item emission.
                            updateState(audio.getSid(), 100, true, false);
                            ToastUtils.showShort(context, AppResources11.StringRes2.music_toast_cache_add);
                        }
                    }
                } else {
                    boolean hasAdd = false;
                    for (LocalAudio audio : audios) {
                        if (audioMap.containsKey(audio.getSid())) {
                            BLog.d("RxAudioDownloadManager", "sid: " + audio.getSid() + " has add to local list");
                        } else {
                            if (audioQuality != null) {
                                audio.setQualityType(audioQuality.type);
                            }
                            if (addAudio(audio, false) != null) {
                                hasAdd = true;
                                DataStatistics.getInstance().reportDownloadTimes(audio.getQualityType(), audio.getSid());
                                executor.emitAudio(audio);
                            }
                        }
                    }
                    if (hasAdd)
                        ToastUtils.showShort(context, AppResources11.StringRes2.music_toast_cache_add);
                }

                // Final publish and pulse for both paths; in the batch path this is the only list
                // publish.
                publishLists();
                changeSubject.onNext(null);
            }, null);
        }
    }

    @Override
    public void pauseAll() {
        awaitInit();

        ArrayList<LocalAudio> pausedAudios = new ArrayList<>();
        ArrayList<LocalAudio> restartAudios = new ArrayList<>();
        // 暂停的时候只需要判断已经下载中或等待中的任务
        for (long sessionId : audioMap.keySet()) {
            LocalAudio audio = audioMap.get(sessionId);
            int state = audio.getDownloadState();
            if (state == 100
                    || state == 200) {
                pausedAudios.add(audio);
            } else if (state == 800
                    || state == 1600
                    || state == 3200) {
                restartAudios.add(audio);
            }
        }

        if (pausedAudios.size() != 0) {
            for (LocalAudio audio : pausedAudios) {
                // With a listener in taskPool the task is only flagged and the item gets 3200 in
                // memory with no DB write. Items without a listener, still queued in the pipeline,
                // go to 1600 instead, which makes the pipeline skip them. If executor is null the
                // 3200 branch runs.
                if (executor != null && !executor.cancelTask(audio.getSid())) {
                    updateState(audio.getSid(), 1600, false, true);
                } else {
                    audio.setDownloadState(3200);
                    downloadSuccessSubject.onNext(Collections.singletonList(audio));
                }
            }
            // Unsubscribes the pending cover-image downloads started by startDownload.
            executor.clearSubscriptions();

            // The batch list follows the single-item emissions so a subscriber can refresh
            // everything at once.
            downloadSuccessSubject.onNext(Collections.unmodifiableList(pausedAudios));
            changeSubject.onNext(null);
        } else {
            // 没有进行中的任务时，重新启动失败、取消或暂停的任务
            setCallbacks(() -> {
                // Restarts follow LocalAudio's natural order, the same order as the unfinished
                // list.
                Collections.sort(restartAudios);
                for (LocalAudio audio : restartAudios) {
                    // forFailure true is harmless here because none of these items is already in
                    // 100.
                    updateState(audio.getSid(), 100, false, true);
                    executor.emitAudio(audio);
                }

                downloadSuccessSubject.onNext(Collections.unmodifiableList(restartAudios));
                changeSubject.onNext(null);
            }, null);
        }
    }

    /**
     * 切换单个任务的暂停/启动状态
     */
    @Override
    public void pauseAudio(long sid) {
        // Toggles one item: 3200, a cancel still in progress, is ignored; 1600 and 800 are
        // requeued behind the network dialog; 100 and 200 are cancelled the same way as in
        // pauseAll.
        awaitInit();
        LocalAudio audio = getAudio(sid);
        if (audio != null) {
            int operateState = audio.getDownloadState();
            if (operateState == 3200) {
                return;
            }
            if (operateState == 1600
                    || operateState == 800) {
                setCallbacks(() -> {
                    updateState(audio.getSid(), 100, true, true);
                    executor.emitAudio(audio);
                    changeSubject.onNext(null);
                }, null);
            } else if (operateState == 200
                    || operateState == 100) {
                if (!executor.cancelTask(sid)) {
                    updateState(audio.getSid(), 1600, true, true);
                } else {
                    audio.setDownloadState(3200);
                    downloadSuccessSubject.onNext(Collections.singletonList(audio));
                }
                changeSubject.onNext(null);
            }
        }
    }

    @Override
    public void resumeAll() {
        awaitInit();

        ArrayList<LocalAudio> pausedAudios = new ArrayList<>();
        for (long sessionId : audioMap.keySet()) {
            LocalAudio audio = audioMap.get(sessionId);
            audio.setTempIgnoreNet(true);
            int state = audio.getDownloadState();
            if (state == 800
                    || state == 1600
                    || state == 3200) {
                pausedAudios.add(audio);
            }
        }

        Collections.sort(pausedAudios);
        for (LocalAudio audio : pausedAudios) {
            updateState(audio.getSid(), 100, false, true);
            executor.emitAudio(audio);
        }

        downloadSuccessSubject.onNext(Collections.unmodifiableList(pausedAudios));
        changeSubject.onNext(null);
    }

    /**
     * 暂停所有下载中或等待中的任务，并取消临时忽略网络的标记
     */
    @Override
    public void startAll() {
        // Unlike pauseAll there is no restart branch, and the network override is cleared on every
        // entry.
        awaitInit();

        ArrayList<LocalAudio> pausedAudios = new ArrayList<>();
        // 暂停的时候只需要判断已经下载中或等待中的任务
        for (long sessionId : audioMap.keySet()) {
            LocalAudio audio = audioMap.get(sessionId);
            audio.setTempIgnoreNet(false);
            int state = audio.getDownloadState();
            if (state == 100
                    || state == 200) {
                pausedAudios.add(audio);
            }
        }

        if (pausedAudios.size() != 0) {
            for (LocalAudio audio : pausedAudios) {
                // A listener is flagged and its item gets 3200 in memory; an item without one goes
                // to 1600 through updateState.
                if (executor.cancelTask(audio.getSid())) {
                    audio.setDownloadState(3200);
                    downloadSuccessSubject.onNext(Collections.singletonList(audio));
                } else {
                    updateState(audio.getSid(), 1600, false, true);
                }
            }
            executor.clearSubscriptions();

            downloadSuccessSubject.onNext(Collections.unmodifiableList(pausedAudios));
            changeSubject.onNext(null);
        }
    }

    @Override
    public void resumeAudio(long sid) {
        awaitInit();
        LocalAudio audio = getAudio(sid);
        if (audio != null) {
            int operateState = audio.getDownloadState();
            if (operateState == 3200) {
                return;
            }
            if (operateState == 1600
                    || operateState == 800) {
                audio.setTempIgnoreNet(true);
                updateState(audio.getSid(), 100, true, true);
                executor.emitAudio(audio);
                changeSubject.onNext(null);
            } else if (operateState == 200
                    || operateState == 100) {
                audio.setTempIgnoreNet(false);
                if (!executor.cancelTask(sid)) {
                    updateState(audio.getSid(), 1600, true, true);
                } else {
                    audio.setDownloadState(3200);
                    downloadSuccessSubject.onNext(Collections.singletonList(audio));
                }
                changeSubject.onNext(null);
            }
        }
    }

    /**
     * Called by the network watcher when downloading is no longer allowed. Despite the name it
     * only pauses items in 100 or 200 and clears every network override; clearSubscriptions and
     * the progress pulse run even when nothing was paused.
     */
    private void restartPending() {
        ArrayList<LocalAudio> pausedAudios = new ArrayList<>();
        // 暂停的时候只需要判断已经下载中或等待中的任务
        for (long sessionId : audioMap.keySet()) {
            LocalAudio audio = audioMap.get(sessionId);
            audio.setTempIgnoreNet(false);
            int state = audio.getDownloadState();
            if (state == 100
                    || state == 200) {
                pausedAudios.add(audio);
            }
        }

        if (pausedAudios.size() != 0) {
            for (LocalAudio audio : pausedAudios) {
                if (executor.cancelTask(audio.getSid())) {
                    audio.setDownloadState(3200);
                    downloadSuccessSubject.onNext(Collections.singletonList(audio));
                } else {
                    updateState(audio.getSid(), 1600, false, true);
                }
            }

            downloadSuccessSubject.onNext(Collections.unmodifiableList(pausedAudios));
        }

        executor.clearSubscriptions();

        changeSubject.onNext(null);
    }


    @Override
    public void setCallbacks(Runnable success, Runnable failure) {
        Activity activity = (Activity) ActivityTracker2.getInstance().getCurrentActivity().get();
        if (isNetworkAllowed()) {
            success.run();
        } else if (NetworkMonitor.getInstance().isOnlineNetwork()) {
            if (activity != null && !activity.isFinishing()) {
                // Accepting the dialog turns on cache-without-wifi before running success, so
                // later isNetworkAllowed checks pass on that network type.
                PlayerManager.showMobileNetDialog(activity, () -> {
                    if (success != null) {
                        MusicPreferences.getInstance().enableCacheWithoutWifi();
                        success.run();
                    }
                }, () -> {
                    if (failure != null) {
                        failure.run();
                    }
                });
            }
        } else {
            ToastUtils.showShort(context, "当前没有网络哦，请在网络环境下缓存><");
        }
    }

    @Override
    public LocalAudio findAudio(String lrc, long sid) {
        awaitInit();
        LocalAudio audio = audioMap.get(sid);
        if (audio == null) {
            BLog.d("RxAudioDownloadManager", "can not find the localAudio obj + " + sid + "  lrc: " + lrc);
            return null;
        }
        if (TextUtils.isEmpty(lrc)) {
            audio.setLyrics("");
        } else {
            audio.setLyrics(lrc);
        }
        if (!databaseBroken) {
            MusicContext.ensureTracker().getDataStore().getAudioDao().update(audio);
        }
        return audio;
    }

    @Override
    public void cancelAll() {
        runningSubject.onNext(false);
    }

    @Override
    public Observable<Boolean> observeWifiOnly() {
        return runningSubject.asObservable().distinctUntilChanged();
    }

    @Override
    public void refresh() {
        errorSubject.onNext(false);
    }

    @Override
    public Observable<Boolean> observeNetworkAvailable() {
        return errorSubject.asObservable().distinctUntilChanged();
    }

    @Override
    public String getMusicDirectory() {
        return NumberFormatter.formatCountDouble((double) getCacheSize());
    }

    public long getCacheSize() {
        return PathHelper.getAvailableSpace(context);
    }

    @Override
    public long getCurrentSongId() {
        long currentSongSize = 0;
        for (long id : audioMap.keySet()) {
            LocalAudio audio = audioMap.get(id);
            currentSongSize = audio != null ? audio.getTotalSize() + currentSongSize
                    : currentSongSize;
        }
        return currentSongSize;
    }

    @Override
    public String getPicDirectory() {
        File dlAudioDir = PathHelper.getAudioMusicDir(context);
        return dlAudioDir != null ? dlAudioDir.getAbsolutePath() : "";
    }


    /**
     * 下载某首歌曲的（铃声和通知音）
     */
    @Override
    public void downloadSong(Song song) {
        // getCurrentAudio must already be subscribed, since the result and any error are delivered
        // only through pendingSingle.
        if (pendingSingle == null) {
            throw new RuntimeException("subscribe ringtoneDownloadedSingle first!");
        }
        if (song != null) {
            final LocalAudio audio = LocalAudio.song2LocalAudio(song, AudioQuality.DEFAULT);
            // An already downloaded sid skips the network check because loadAudio will only copy
            // the file; otherwise declining the dialog fails the Single with type 5.
            if (isDownloaded(audio.getSid())) {
                executor.loadAudio(audio);
            } else {
                setCallbacks(() -> executor.loadAudio(audio), () ->
                        pendingSingle.onError(new DownloadException(5, "取消设置")));
            }
        }
    }

    @Override
    public Single<LocalAudio> getCurrentAudio() {
        // The Single stores its subscriber on subscribe and clears it on either terminal event; a
        // second subscription before completion replaces the first, and the first then never
        // receives a result.
        return Single.<LocalAudio>create(subscriber -> pendingSingle = subscriber)
                .doOnSuccess(ringtoneDownloaded -> {
                    pendingSingle = null;
                }).doOnError(throwable -> {
                    pendingSingle = null;
                });
    }

    private void deliverSuccess(LocalAudio audio) {
        // Called on the IO scheduler from loadAudio's subscription, and completes whichever
        // subscriber is pending at that moment.
        pendingSingle.onSuccess(audio);
    }


    private void deliverError(Throwable e) {
        pendingSingle.onError(e);
    }


    private void awaitInit() {
        // Blocks the caller, including the main thread, until loading finishes; an interrupt is
        // reported and the method returns without waiting.
        try {
            initLatch.await();
        } catch (InterruptedException e) {
            ErrorReporter2.report(e);
        }
    }

    private boolean isNetworkAllowed() {
        // Types 5 and 1 are always allowed; type 2 is allowed only in the free-data state or with
        // cache-without-wifi turned on.
        int networkType = NetworkMonitor.getInstance().getNetworkType();
        return networkType == 5
                || networkType == 1
                || (networkType == 2
                && (FreeStreamHelper.isFreeState() || MusicPreferences.getInstance().isCacheWithoutWifi()));
    }

    private boolean isNetworkAllowedNoFree() {
        // The same check without the free-data allowance, used after URL conversion has already
        // failed.
        int networkType = NetworkMonitor.getInstance().getNetworkType();
        return networkType == 5
                || networkType == 1
                || (networkType == 2
                && MusicPreferences.getInstance().isCacheWithoutWifi());
    }

    /**
     * 某个任务的下载对象
     */
    class DownloadTaskListener implements DownloadListener2 {
        private final long sid;
        private LongSparseArray2<DownloadTaskListener> taskMap;
        private final DownloadReporter reporter;
        /**
         * Set by cancelTask and reported to the downloader through isPaused.
         */
        private boolean cancelled;

        DownloadTaskListener(long sid, LongSparseArray2<DownloadTaskListener> taskMap) {
            this.sid = sid;
            this.taskMap = taskMap;
            reporter = new DownloadReporter(sid);
        }

        @Override
        public void onStart(DownloadRequest task) {
            LocalAudio audio = updateState(sid, 400, true, true);
            if (audio != null) {
                audio.setProgress(audio.getTotalSize());
                completedSubject.onNext(audio);
            } else {
                BLog.d("RxAudioDownloadManager", "can not find task to complete sid = " + sid);
            }
            reporter.onComplete(task, audio);

            taskMap.remove(sid);
        }

        @Override
        public void onFailure(DownloadRequest task, int code, String reason) {
            // Code 1201 takes the pause path to 1600; every other code fails the item with 800 and
            // records a failure statistic. Both paths remove the listener, so a later cancelTask
            // for this sid returns false.
            if (code == 1201) {
                LocalAudio audio = pauseAudio2(sid);
                if (audio != null) {
                    BLog.d("RxAudioDownloadManager", "pause sid: " + audio.getSid());
                } else {
                    BLog.d("RxAudioDownloadManager", "can not find task to cancel sid = " + sid);
                }
                reporter.onPause(task, audio);
            } else {
                LocalAudio audio = updateState(sid, 800, true, true);

                if (audio != null) {
                    DataStatistics.getInstance().reportDownloadFailure(audio.getQualityType() + "", sid, code + "");
                    BLog.d("RxAudioDownloadManager", "onFailed sid = " + sid + "\n errorCode = " + code + "  " + reason);
                } else {
                    BLog.d("RxAudioDownloadManager", "can not find task to fail sid = " + sid);
                }
                reporter.onError(task, audio, code, reason);
            }
            taskMap.remove(sid);
        }

        @Override
        public void onProgress(DownloadRequest task, long sizeByte, long downloadByte, int speed, long percent) {
            // The first callback, with no total yet or still in 100, goes through startAudio to
            // 200 and reports the start; later callbacks only refresh size, progress and speed.
            LocalAudio audio = getAudio(sid);
            if (audio != null) {
                if (audio.getTotalSize() == 0 || audio.getDownloadState() == 100) {

                    LocalAudio myAudio = startAudio(audio.getSid(), sizeByte, downloadByte, percent);
                    if (myAudio != null) {
                        completedSubject.onNext(audio);
                        reporter.onStart(task, sizeByte, downloadByte);
                    }
                    return;
                }
                audio.setTotalSize(sizeByte);
                // 暂停中的任务不再更新进度和速度
                if (audio.getDownloadState() != 3200) {
                    audio.setProgress(downloadByte);
                    audio.setSpeed(percent);
                }
                completedSubject.onNext(audio);
            }
        }

        @Override
        public boolean isPaused() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /**
     * Observe download requests and create and submit downloading tasks.
     * <p>
     * And handle the failing cases.
     */
    class DownloadExecutor implements Action1<Emitter<LocalAudio>> {
        /**
         * Set when setupPipeline subscribes, which calls call() on the subscribing thread;
         * emitAudio depends on it.
         */
        private Emitter<LocalAudio> emitter;
        /**
         * Tracks only the current ringtone job from loadAudio; each new call unsubscribes the
         * previous one.
         */
        private Subscription subscription;

        /**
         * Blocks the pipeline thread while the free-data dialog waits for the user; it is replaced
         * after each use so the next wait starts fresh.
         */
        private CountDownLatch lockLatch = new CountDownLatch(1);

        /**
         * mainDownloader takes the queued, resumable downloads from startDownload, and
         * backupDownloader the synchronous ringtone downloads from loadAudio.
         */
        private final DownloadProcessor mainDownloader = new DefaultDownloadProcessor();
        private final DownloadProcessor backupDownloader = new DefaultDownloadProcessor();
        private final CompositeSubscription subscriptions = new CompositeSubscription();
        private final DynamicUrlProvider urlFetcher;
        /**
         * Maps sid to the listener of each started task; entries are removed by the listener's
         * completion and failure callbacks.
         */
        private final LongSparseArray2<DownloadTaskListener> taskPool;

        /**
         * setupPipeline subscribes at once, which sets the emitter, so emitAudio can be used as
         * soon as the constructor returns.
         */
        DownloadExecutor() {
            mainDownloader.withContext(context);
            backupDownloader.withContext(context);

            urlFetcher = new DynamicUrlProvider();
            taskPool = new LongSparseArray2<>();

            setupPipeline();
        }

        @Override
        public void call(Emitter<LocalAudio> emitter) {
            setEmitter(emitter);
        }

        private void checkStorage() throws DownloadException {
            // Throws type 1 when PathHelper reports too little space.
            if (!PathHelper.hasEnoughSpace(context)) {
                throw new DownloadException(1, null);
            }
        }

        /**
         * Returns {URL, quality, size} as {String, Integer, Long}. The quality becomes the
         * server's urlType when it differs from the request, and the URL is the first CDN whose
         * HEAD response has a positive Content-Length. For example, if CDN A throws an IOException
         * and CDN B answers with 5242880, the result is {B, quality, 5242880}; if no CDN
         * qualifies, type 2 is thrown.
         */
        private Object[] fetchDownloadUrl(LocalAudio audio) throws NullResponseDataException,
                BiliApiParseException, BiliApiException, IOException, DownloadException {
            int quality = audio.getQualityType();

            GeneralResponse<UrlResponseV2> response =
                    RxApiUtils.executeAudio(urlFetcher.buildQueryCall(audio.getSid(),
                            1, audio.getQualityType()));

            if (response.data == null || !response.data.isValidForDownload()) {
                throw new NullResponseDataException();
            }

            if (response.data.urlType != audio.getQualityType()) {
                quality = response.data.urlType;
            }

            String pickedUrl = null;
            long fileSize = 0;

            for (String url : response.data.cdns) {
                try {
                    Request headRequest = new Request.Builder()
                            .url(url)
                            .head()
                            .build();

                    Response headResponse = httpClient.newCall(headRequest).execute();
                    String contentLength = headResponse.header("Content-Length");
                    // The header has already been read, so the response is closed before parsing;
                    // a missing header makes parseLong fail, which gives size 0 and a skip to the
                    // next CDN.
                    headResponse.close();
                    try {
                        fileSize = Long.parseLong(contentLength);
                    } catch (Exception e) {
                        fileSize = 0;
                        ErrorReporter2.report(e);
                    }
                    // invalid file
                    if (fileSize <= 0) {
                        BLog.d("RxAudioDownloadManager", "read head can not get file size!");
                        continue;
                    }
                    pickedUrl = url;
                    break;
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                }
            }
            if (TextUtils.isEmpty(pickedUrl)) {
                throw new DownloadException(2, null);
            }
            return new Object[]{pickedUrl, quality, fileSize};
        }

        /**
         * A converted free-data URL always wins, with one toast per batch when notifyUser is set.
         * Otherwise type 0 is thrown if the network is disallowed even ignoring the free state and
         * the device is offline or the item has no network override; in the remaining cases the
         * original URL is returned.
         */
        private String resolveFreeStream(LocalAudio audio, String url,
                                         boolean notifyUser) throws FreeStreamHelper.FreeDataFailException, DownloadException {
            String convertedUrl = FreeStreamHelper.convertUrl(url);
            String pickedUrl = url;
            // 免流
            if (convertedUrl != null) {
                if (notifyUser && showFreeDataTip) {
                    // Posted to the main scheduler because this code runs on the executor's IO
                    // thread.
                    Completable.fromAction(() -> ToastUtils.showShort(context,
                            AppResources11.StringRes2.music_free_data_download))
                            .subscribeOn(RxSchedulers.mainThreadScheduler())
                            .subscribe(() -> {
                            }, RxErrorAction.create());
                    showFreeDataTip = false;
                }

                pickedUrl = convertedUrl;
            } else if (!isNetworkAllowedNoFree()
                    && (!NetworkMonitor.getInstance().isOnlineNetwork()
                    || !audio.isTempIgnoreNet())) {
                throw new DownloadException(0, null);
            }

            return pickedUrl;
        }

        private void setupPipeline() {
            // BUFFER keeps every audio emitted from the main thread, and observeOn handles them
            // one at a time, so a slow URL lookup or a blocked free-data dialog holds back the
            // rest of the queue.
            Observable.create(this, Emitter.BackpressureMode.BUFFER)
                    .observeOn(RxSchedulers.ioScheduler())
                    .subscribe(
                            audio -> {
                                // Items paused, failed or removed after they were queued are
                                // dropped here without any state change.
                                if (audio.getDownloadState() == 1600
                                        || audio.getDownloadState() == 800
                                        || audio.getDownloadState() == -1) {
                                    return;
                                }
                                String pickedUrl = null;
                                try {
                                    // The same gate as resolveFreeStream but counting the
                                    // free-data state; type 0 is handled by handleError without a
                                    // state change, and then pickedUrl is still null, so the item
                                    // ends in 800 further down.
                                    if (!isNetworkAllowed()
                                            && (!NetworkMonitor.getInstance().isOnlineNetwork()
                                            || !audio.isTempIgnoreNet())) {
                                        throw new DownloadException(0, null);
                                    }
                                    checkStorage();
                                    Object[] result = fetchDownloadUrl(audio);
                                    // 服务端返回的音质与请求的不同时，以返回的为准
                                    if (result[1] != null && result[1] instanceof Integer && (Integer) result[1] != audio.getQualityType()) {
                                        audio.setQualityType((int) result[1]);
                                        updateAudioInDb(audio);
                                    }
                                    pickedUrl = (String) result[0];
                                    // 免流下载
                                    pickedUrl = resolveFreeStream(audio, pickedUrl, true);
                                } catch (FreeStreamHelper.FreeDataFailException e) {
                                    // pickedUrl already holds the CDN URL from fetchDownloadUrl,
                                    // so if the user accepts mobile data in handleError the
                                    // download continues with the unconverted URL; if they
                                    // decline, the item is already 800 and the check below
                                    // returns.
                                    ErrorReporter2.report(e);
                                    showFreeDataTip = true;
                                    handleError(audio, e);
                                } catch (BiliApiException e) {
                                    // The server's code and message are kept, so the message
                                    // becomes the item's error description.
                                    handleError(audio, new DownloadException(3, e.mCode, e.getMessage()));
                                } catch (Exception e) {
                                    pickedUrl = null;
                                    ErrorReporter2.report(e);
                                    handleError(audio, e);
                                }
                                // Stops when handleError, or a pause that arrived meanwhile, has
                                // already moved the item to 1600 or 800.
                                if (audio.getDownloadState() == 1600
                                        || audio.getDownloadState() == 800) {
                                    return;
                                }
                                if (TextUtils.isEmpty(pickedUrl)) {
                                    updateState(audio.getSid(), 800, true, true);
                                } else {
                                    audio.setUrl(pickedUrl);
                                    startDownload(audio);
                                }
                            },
                            new RxErrorHandler("DownloadExecutorBroken"));
        }

        /**
         * Returns whether a listener was registered and flags it; the taskPool entry is left for
         * the listener's own callbacks to remove.
         */
        boolean cancelTask(long sid) {
            DownloadTaskListener task = taskPool.get(sid);
            if (task == null) {
                BLog.d("RxAudioDownloadManager", "pause sid: " + sid + " can not find in tasks");
                return false;
            }
            BLog.d("RxAudioDownloadManager", "cancel task sid: " + sid);

            task.setCancelled(true);
            return true;
        }

        void clearSubscriptions() {
            // Unsubscribes the tracked cover downloads; CompositeSubscription.clear leaves the
            // composite usable for later additions.
            subscriptions.clear();
        }

        void emitAudio(LocalAudio audio) {
            // Pushes onto the buffered pipeline and returns immediately; the work happens later on
            // the IO scheduler.
            emitter.onNext(audio);
        }

        private void handleError(LocalAudio audio, Exception e) {
            // Free-data failures ask the user only when cache-without-wifi is off; with it already
            // on, nothing happens here and the pipeline goes on with the original URL.
            if (e instanceof FreeStreamHelper.FreeDataFailException) {
                if (!MusicPreferences.getInstance().isCacheWithoutWifi()) {
                    // The dialog is built on the main thread while the pipeline thread waits on
                    // lockLatch. Accepting turns on cache-without-wifi; declining, cancelling or
                    // having no live activity fails the item with 800.
                    Completable.create(subscriber -> {
                        Activity activity = (Activity) ActivityTracker2.getInstance().getCurrentActivity().get();
                        if (activity != null && !activity.isFinishing()) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(AppResources11.StringRes2.music_dialog_title_mobile_net_free_fail_switch)
                                    .setMessage(AppResources11.StringRes2.music_dialog_content_mobile_net_cache_switch)
                                    .setPositiveButton(AppResources11.StringRes2.music_dialog_positive_mobile_net_play_switch,
                                            (dialog, which) -> subscriber.onCompleted())
                                    .setNegativeButton(AppResources11.StringRes2.music_dialog_cache_negative,
                                            (dialog, which) -> {
                                                subscriber.onError(new Throwable());
                                            })
                                    .setOnCancelListener(dialog -> {
                                        subscriber.onError(new Throwable());
                                    })
                                    .show();
                        } else {
                            subscriber.onError(new Throwable());
                        }
                    })
                            .subscribeOn(RxSchedulers.mainThreadScheduler())
                            .subscribe(() -> {
                                // 开启了3G下载模式
                                MusicPreferences.getInstance().enableCacheWithoutWifi();
                                // Released and then replaced, so the next free-data failure waits
                                // on a new latch.
                                lockLatch.countDown();
                                lockLatch = new CountDownLatch(1);
                            }, throwable -> {
                                // 不使用3G下载
                                updateState(audio.getSid(), 800, true, true);
                                lockLatch.countDown();
                                lockLatch = new CountDownLatch(1);
                            });
                    try {
                        lockLatch.await();
                    } catch (InterruptedException e1) {
                        ErrorReporter2.report(e1);
                    }
                }
            } else if (e instanceof DownloadException) {
                // Type 0 leaves the state alone, type 3 stores the server message as the error
                // description, and any other type fails with a plain 800. The statistic uses the
                // server code when it is non-zero, and the type otherwise.
                int reason = ((DownloadException) e).type;
                switch (reason) {
                    case 0:
                        break;
                    case 3:
                        updateState(audio.getSid(), 800, true, true, e.getMessage());
                        break;
                    default:
                        updateState(audio.getSid(), 800, true, true);
                        break;
                }
                DataStatistics.getInstance().reportDownloadFailure(audio.getQualityType() + "", audio.getSid(),
                        (((DownloadException) e).extraCode != 0 ? ((DownloadException) e).extraCode + "" : reason + ""));
            } else {
                // Any other exception fails the item and is reported with the code "-1".
                updateState(audio.getSid(), 800, true, true);
                DataStatistics.getInstance().reportDownloadFailure(audio.getQualityType() + "", audio.getSid(), "-1");
            }
        }

        /**
         * In this order: warms the song detail and lyrics caches in the background, derives the
         * file path from the chosen URL, registers the listener, submits the resumable request,
         * and fetches the cover if it is missing.
         */
        private void startDownload(LocalAudio localAudio) {
            final LongSparseArray2<DownloadTaskListener> taskMap = taskPool;
            // A duplicate sid is only logged; the new listener below replaces the old one in
            // taskPool.
            if (taskMap.get(localAudio.getSid()) != null) {
                BLog.d("RxAudioDownloadManager", "sid: " + localAudio.getSid() + " already in tasks");
            }
            songRepository.fetchSong(localAudio.getSid()).subscribe(song -> {
                if (!TextUtils.isEmpty(song.lyricUrl)) {
                    songRepository.getLyrics(song.mSId, song.lyricUrl).subscribe(s -> {

                    }, RxErrorAction.createWithTag("DownloadManager cache lyric"));
                }
            }, RxErrorAction.createWithTag("DownloadManager cache song detail"));

            localAudio.setFilePath(PathHelper.getMusicPath(context, localAudio.getSongAttr(), localAudio.getSid(),
                    localAudio.getName(), localAudio.getAuthor(), localAudio.getUrl()));
            DownloadTaskListener listener = new DownloadTaskListener(localAudio.getSid(), taskMap);
            // Registered before the request is submitted, so cancelTask can find the task as soon
            // as it exists.
            taskMap.put(localAudio.getSid(), listener);

            final DownloadRequest request = new DownloadRequest(localAudio.getUrl())
                    .setResumable(true)
                    .setListener(listener)
                    .setDestPath(localAudio.getFilePath())
                    .setSynchronous(false);
            // The asynchronous request is passed to mainDownloader; its progress and outcome come
            // back through the listener.
            mainDownloader.getPriority(request);
            if (MusicPreferences.isTestEnvironment()) {
                MusicPreferences.showNotification(context, localAudio.getName() + " download url: ", localAudio.getUrl());
            }

            String picPath = PathHelper.getPicPath(context, localAudio.getCover());
            File picDir = new File(picPath);
            // The check uses the path for the raw cover URL; when that file is missing or empty,
            // coverPath is switched to the path for the extra-large image URL and saved before
            // that image is fetched.
            if (!picDir.exists() || picDir.length() <= 0) {
                if (TextUtils.isEmpty(localAudio.getCover())) {
                    RxErrorAction.createWithTag("DownloadCoverEmpty").handleError(
                            new IllegalStateException("mid: " + localAudio.getMid()));
                } else {
                    localAudio.setCoverPath(PathHelper.getPicPath(context,
                            ImageUrlUtils.toXLargeImageUrl(context, localAudio.getCover())));
                    updateAudioInDb(localAudio);
                    Subscription subscription = RxApiUtils.downloadImage(
                            ImageUrlUtils.toXLargeImageUrl(context, localAudio.getCover()),
                            localAudio.getCoverPath()
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(image -> {
                                if (AppDebug.isDebug()) {
                                    BLog.i("RxAudioDownloadManager", "download image success:" + image);
                                }
                            }, RxErrorAction.createWithTag("RxAudioDownloadManager"));
                    // Kept so that clearSubscriptions can stop this image download when tasks are
                    // paused.
                    subscriptions.add(subscription);
                }
            }

        }

        public void setEmitter(Emitter<LocalAudio> emitter) {
            // Called through call() when the pipeline is subscribed.
            this.emitter = emitter;
        }

        void loadAudio(LocalAudio audio) {
            // Only one ringtone job runs at a time; starting a new one unsubscribes the previous
            // job.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            LocalAudio result = RxAudioDownloadManager.this.getAudio(audio.getSid());
            //如果刚才下载好了
            if (result != null && RxAudioDownloadManager.this.isDownloaded(result.getSid())
                    && new File(result.getFilePath()).exists()) {
                // Copies the finished download to the ringtone path on the IO scheduler and points
                // the caller's audio at the copy.
                subscription = Observable.fromCallable(() -> {
                    File rt = new File(PathHelper.getRingtonePath(context, result.getSongAttr(), result.getSid(),
                            result.getName(), result.getAuthor(), result.getUrl()));
                    FileIo.copy(new File(result.getFilePath()), rt);
                    // 通知audio路径变了
                    audio.setFilePath(rt.getAbsolutePath());
                    return audio;
                })
                        .subscribeOn(RxSchedulers.ioScheduler())
                        .subscribe(RxAudioDownloadManager.this::deliverSuccess,
                                RxAudioDownloadManager.this::deliverError);
            }
            //否则没下载好或者没下载
            else {
                // Otherwise the file is fetched directly: check storage, choose a URL, reuse an
                // existing ringtone file if possible, else download it synchronously, then emit
                // the audio.
                Observable<LocalAudio> observable = Observable.<LocalAudio>create(emitter -> {
                    try {
                        checkStorage();
                        Object[] objects = fetchDownloadUrl(audio);
                        // 服务端返回的音质与请求的不同时，以返回的为准
                        if (objects[1] != null && objects[1] instanceof Integer && (Integer) objects[1] != audio.getQualityType()) {
                            audio.setQualityType((int) objects[1]);
                        }
                        String pickedUrl = (String) objects[0];
                        String path = PathHelper.getRingtonePath(context, audio.getSongAttr(), audio.getSid(),
                                audio.getName(), audio.getAuthor(), pickedUrl);
                        File file = new File(path);

                        // An existing ringtone file is reused when its length equals the HEAD
                        // Content-Length; for example a 5242880-byte file with a HEAD size of
                        // 5242880 is not downloaded again.
                        if (file.exists() && objects[2] != null && (objects[2] instanceof Long)
                                && (long) objects[2] == file.length()) {
                            audio.setUrl(pickedUrl);
                            audio.setFilePath(path);
                            emitter.onNext(audio);
                            emitter.onCompleted();
                            return;
                        }

                        String tempUrl = pickedUrl;
                        // notifyUser is false, so this path never shows the free-data toast.
                        tempUrl = resolveFreeStream(audio, tempUrl, false);
                        // 如果真的没有地址，就提前死
                        if (TextUtils.isEmpty(tempUrl)) {
                            throw new DownloadException(4,
                                    "can not get a download url, WTF");
                        }

                        // 保存下真实地址
                        audio.setUrl(tempUrl);

                        audio.setFilePath(PathHelper.getRingtonePath(context, audio.getSongAttr(), audio.getSid(),
                                audio.getName(), audio.getAuthor(), audio.getUrl()));
                        // Non-resumable and synchronous, so onNext below comes only after
                        // backupDownloader's call returns.
                        final DownloadRequest request = new DownloadRequest(audio.getUrl())
                                .setResumable(false)
                                .setDestPath(audio.getFilePath())
                                .setSynchronous(true);
                        // Set before the download starts, so that unsubscribing, for example from
                        // the next loadAudio call, can reach the running request.
                        emitter.setCancellation(RequestCanceller.create(request));
                        backupDownloader.getPriority(request);

                        emitter.onNext(audio);
                        emitter.onCompleted();
                    } catch (Exception e) {
                        // throwIfFatal rethrows fatal JVM errors instead of passing them to the
                        // subscriber.
                        Exceptions.throwIfFatal(e);
                        emitter.onError(e);
                    }
                }, Emitter.BackpressureMode.NONE)
                        .subscribeOn(RxSchedulers.ioScheduler());

                // Both the result and any error go to pendingSingle, which must still be set when
                // they arrive.
                subscription = observable.subscribe(RxAudioDownloadManager.this::deliverSuccess,
                        RxAudioDownloadManager.this::deliverError);

            }
        }
    }
}
