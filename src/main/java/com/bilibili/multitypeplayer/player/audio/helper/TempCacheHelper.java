/*
 * Rewrites stream responses so that audio already downloaded plays from a local file, and
 * otherwise hands out a path where a new download can be cached. processResponse fills in a
 * missing size with a HEAD request, then looks the source id up in the LRU map and either points
 * the response at the file or asks createCachePath for a new path. A FileObserver adds each newly
 * created "<id>_<size>" file to the map and rewrites the journal. The map's entryRemoved deletes
 * the file of any entry that is replaced, removed or evicted. The constructor reconciles the
 * journal with the directory before watching starts.
 */
package com.bilibili.multitypeplayer.player.audio.helper;

import android.content.Context;
import android.os.FileObserver;
import android.os.StatFs;
import android.support.annotation.WorkerThread;
import android.util.Log;

import android.support.v4.util.LruCache;
import app.player.HttpClientHolder;
import app.player.ErrorReporter2;

import com.bilibili.commons.SerializationUtils;
import com.bilibili.commons.io.FileIo;
import com.bilibili.multitypeplayer.api.audio.UrlResponseV2;
import com.bilibili.multitypeplayer.player.audio.AudioSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Temporary on-disk cache for streamed audio, keyed by source id. Each file is named
 * "<id>_<size>". LruCache caps the total at cacheHardLimit bytes, and a serialized journal in the
 * same directory lets entries survive a restart.
 */
public class TempCacheHelper implements FreeStreamProcessor {

    private static final String cacheDirName = File.separator + "music_audio_tmp_cache" + File.separator;

    private static final String TAG = "TempCacheHelper";
    private static final String journalName = "temp_cache_journal";

    /**
     * This is both the byte budget of the map and the free-space threshold used by hasEnoughSpace.
     */
    private static final int cacheHardLimit = 200 * 1024 * 1024;
    /**
     * Downloads larger than 52,428,800 bytes are never given a cache path.
     */
    private static final int singleCacheLimit = 50 * 1024 * 1024;

    private final OkHttpClient httpClient;
    private final File cacheDir;

    private FileObserver fileObserver;
    private LruCache<Long, TempCacheObj> cache;

    public TempCacheHelper(Context context) {
        httpClient = HttpClientHolder.getInstance().getClient();
        cacheDir = getCacheDirectory(context);

        if (!cacheDir.exists()) {
            if (!cacheDir.mkdir()) {
                BLog.e(TAG, "create temp cache dir failed");
                // Returning here leaves fileObserver and cache null, so lookups, invalidations and
                // journal writes return without effect.
                return;
            }
        }

        fileObserver = new FileObserver(cacheDir.getAbsolutePath(), FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String file) {
                try {
                    synchronized (TempCacheHelper.class) {
                        // saveJournal recreates the journal, which fires CREATE too; skipping that
                        // name avoids failing to parse it and saving again.
                        if (journalName.equals(file)) {
                            return;
                        }
                        // Names follow createCachePath, e.g. "42_1048576" gives id 42 and
                        // 1,048,576 bytes; any other name throws and is reported below.
                        int separatorIndex = file.lastIndexOf("_");
                        long id = Long.parseLong(file.substring(0, separatorIndex));
                        int contentLength = Integer.parseInt(file.substring(separatorIndex + 1));

                        if (id != 0 && contentLength > 0) {
                            TempCacheObj existCache = cache.get(id);
                            TempCacheObj fileCache = new TempCacheObj(id, cacheDir.getAbsolutePath() + File.separator + file, contentLength);
                            // An identical entry is not put again, because LruCache would call
                            // entryRemoved for the replaced value and delete the file just
                            // created. A different entry under the same id replaces the old one
                            // and deletes its file.
                            if (existCache == null || !existCache.equals(fileCache)) {
                                TempCacheObj cacheObj = new TempCacheObj(id, cacheDir.getAbsolutePath() + File.separator + file, contentLength);
                                cache.put(id, cacheObj);
                                BLog.d(TAG, TempCacheHelper.this.hashCode() + ": create temp cache file :" + file);
                                saveJournal();
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
        };

        // sizeOf makes the limit count bytes, not entries.
        cache = new LruCache<Long, TempCacheObj>(cacheHardLimit) {
            @Override
            protected int sizeOf(Long id, TempCacheObj cacheObj) {
                return cacheObj.contentLength;
            }

            @Override
            protected void entryRemoved(boolean evicted, Long id, TempCacheObj cacheObj, TempCacheObj newValue) {
                // Runs for eviction, explicit removal and replacement alike, so every entry that
                // leaves the map takes its file with it.
                synchronized (TempCacheHelper.class) {
                    File cacheFile = new File(cacheObj.path);
                    if (cacheFile.exists()) {
                        boolean deleted = FileIo.deleteQuietly(cacheFile);
                        BLog.d(TAG, TempCacheHelper.this.hashCode() + ": delete temp cache file :" + cacheFile.getAbsolutePath());
                        if (!deleted) {
                            BLog.e(TAG, TempCacheHelper.this.hashCode() + ": delete temp cache file failed");
                        }
                    }
                }
            }
        };

        // load cache and do clean work;
        File journalFile = loadJournal();
        // Stays null when there is no journal or it fails to deserialize; in that case the whole
        // directory is wiped below.
        Map<Long, TempCacheObj> cacheObjMap = null;
        try {
            if (journalFile != null) {
                cacheObjMap = (Map<Long, TempCacheObj>) SerializationUtils.deserialize(new FileInputStream(journalFile));
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e(TAG, "SerializationUtils deserialize cache error");
            if (journalFile != null) {
                FileIo.deleteQuietly(journalFile);
                BLog.e(TAG, "SerializationUtils deserialize cache error: delete file");
            }
        }

        File[] cacheFiles = cacheDir.listFiles();
        List<File> validFiles = new ArrayList<>();

        if (cacheObjMap == null && cacheDir.exists()) {
            try {
                BLog.d(TAG, "cache JournalFile can not access or do not exist, so clear cache dir");
                FileIo.cleanDirectory(cacheDir);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }

        if (cacheObjMap != null) {
            for (Map.Entry<Long, TempCacheObj> entry :
                    cacheObjMap.entrySet()) {
                File cacheFile = new File(entry.getValue().path);
                // A journal entry is kept only if its file exists, is non-empty and has the
                // recorded length; kept entries are marked valid again and put back in the
                // journal's order, which may evict entries past the byte limit.
                if (cacheFile.exists() && cacheFile.length() > 0 && cacheFile.length() == entry.getValue().contentLength) {
                    entry.getValue().valid = true;
                    cache.put(entry.getKey(), entry.getValue());
                    validFiles.add(cacheFile);
                }
            }
        }

        if (cacheFiles != null && cacheFiles.length > 0) {
            for (File cacheFile : cacheFiles
                    ) {
                // Anything the journal does not account for, other than the journal itself, is
                // deleted so that disk and map agree.
                if (!validFiles.contains(cacheFile) && !cacheFile.getName().contains(journalName)) {
                    if (!cacheFile.delete()) {
                        BLog.d(TAG, "delete invalid cache file failed" + cacheFile);
                    }
                }
            }
        }

        // Watching starts last, so that events only arrive once the map exists and is loaded.
        fileObserver.startWatching();
    }

    /**
     * A hit needs the file to exist, be non-empty, match the recorded length, still be valid and
     * match the requested size. A mismatch removes the entry, which deletes its file through
     * entryRemoved. A missing file leaves the entry in place. get also marks the entry as most
     * recently used.
     */
    private String findCachedPath(long id, int size) {
        if (cache == null) {
            return null;
        }

        TempCacheObj cacheObj = cache.get(id);
        if (cacheObj != null) {
            File cacheFile = new File(cacheObj.path);
            if (cacheFile.exists()) {
                if (cacheFile.length() > 0 && cacheObj.contentLength == cacheFile.length() && cacheObj.valid && cacheObj.contentLength == size) {
                    return cacheObj.path;
                } else {
                    cache.remove(id);
                }
            }
        }

        return null;
    }

    private String createCachePath(long id, int size) {
        if (cache == null || size > singleCacheLimit || size <= 0) {
            return null;
        }

        if (hasEnoughSpace(cacheDir)) {
            return new File(cacheDir, id + "_" + size).getAbsolutePath();
        } else {
            // With too little free space, the map is trimmed so that this file fits within what it
            // already held. For example, with 180 MiB cached and a 30 MiB request,
            // least-recently-used entries are evicted until at most 150 MiB remain, and then free
            // space is checked again. If the request is not smaller than the cached total, nothing
            // is trimmed and null is returned.
            long cached = cache.size();
            long reserve = cached - size;
            if (reserve > 0) {
                cache.trimToSize((int) reserve);
                if (hasEnoughSpace(cacheDir)) {
                    return new File(cacheDir, id + "_" + size).getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Blocking HEAD request that reads Content-Length. A missing or non-numeric header makes
     * parseLong throw, which is reported and leaves the length at 0. The method then throws
     * IOException, just as it does for any zero or negative length.
     */
    @WorkerThread
    int requestContentLength(String url) throws IOException {
        long start = System.currentTimeMillis();
        Request.Builder builder = new Request.Builder().url(url);

        long contentLen = 0;
        Request request = builder.head().build();
        String fileSize;
        try (Response response = this.httpClient.newCall(request).execute()) {
            fileSize = response.header("Content-Length");
        }

        try {
            contentLen = Long.parseLong(fileSize);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        if (contentLen <= 0) {
            throw new IOException("read head can not get file size!");
        }

        Log.d("BBB", "content len duration: " + (System.currentTimeMillis() - start));
        return (int) contentLen;
    }

    private synchronized void saveJournal() {
        if (cache == null) {
            return;
        }

        // The instanceof check guards the cast to the LinkedHashMap that serialize is given.
        Map<Long, TempCacheObj> snapshot = cache.snapshot();
        if (!(snapshot instanceof LinkedHashMap<?, ?>)) {
            return;
        }

        // The file is deleted and created anew, which also fires the observer's CREATE event that
        // onEvent ignores.
        File file = createJournalFile();
        if (file == null) {
            return;
        }

        try {
            SerializationUtils.serialize((LinkedHashMap) snapshot, new FileOutputStream(file));
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e(TAG, "SerializationUtils Serializer cache error");
        }
    }

    private synchronized File loadJournal() {
        File journalFile = new File(cacheDir, journalName);
        if (journalFile.exists()) {
            // An empty journal is deleted and treated as absent, which makes the constructor clear
            // the directory.
            if (journalFile.length() <= 0) {
                FileIo.deleteQuietly(journalFile);
            } else {
                return journalFile;
            }
        }
        return null;
    }

    private synchronized File createJournalFile() {
        File journalFile = new File(cacheDir, journalName);

        try {
            if (journalFile.exists()) {
                FileIo.deleteQuietly(journalFile);
                if (!journalFile.createNewFile()) {
                    return null;
                }
            } else {
                if (!journalFile.createNewFile()) {
                    return null;
                }
            }
        } catch (IOException e) {
            ErrorReporter2.report(e);
            BLog.e(TAG, "get cache error");
            return null;
        }

        return journalFile;
    }

    /**
     * Requires more than 200 MiB free whatever size is about to be written; a missing directory
     * counts as no space.
     */
    private boolean hasEnoughSpace(File targetDir) {
        if (targetDir.exists()) {
            StatFs statFs = new StatFs(targetDir.getPath());
            long left = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            return left > cacheHardLimit;
        }

        return false;
    }

    /**
     * Applies only when the player's data source starts with the checked prefix. If speed times
     * elapsed is below minTime, the entry is marked invalid, so the next findCachedPath removes it
     * and deletes its file. For example, speed 2 and elapsed 300 against minTime 1000 give 600 <
     * 1000, which invalidates the entry.
     */
    public <T extends AudioSource> void invalidateOnSlowPlayback(IMediaPlayer player, T source, long elapsed, int speed, long minTime) {
        if (cache == null) {
            return;
        }

        if (player.getDataSource().startsWith("async:ijkio:cache:httphook:ffio:") && speed * elapsed < minTime) {
            TempCacheObj cacheObj = cache.get(source.getId());
            if (cacheObj != null) {
                cacheObj.valid = false;
            }
        }
    }

    /**
     * Marks the entry invalid unconditionally; a null source or an unknown id does nothing.
     */
    public <T extends AudioSource> void invalidateSource(T source) {
        if (cache == null || source == null) {
            return;
        }

        TempCacheObj cacheObj = cache.get(source.getId());
        if (cacheObj != null) {
            cacheObj.valid = false;
        }
    }

    private static File getCacheDirectory(Context context) {
        final File cacheBaseDirectory = context.getCacheDir();
        return new File(cacheBaseDirectory, cacheDirName);
    }

    @Override
    public UrlResponseV2 processResponse(UrlResponseV2 urlResponse, boolean streamContainer) {
        // Invalid responses, non-stream containers and URLs that already start with "file" pass
        // through unchanged.
        if (!urlResponse.isValid() || !streamContainer || UrlResponseV2.getCurrentUrl(urlResponse).startsWith("file")) {
            return urlResponse;
        }

        // If the HEAD request fails, size keeps its non-positive value, and createCachePath then
        // returns null for it.
        if (urlResponse.size <= 0) {
            try {
                urlResponse.size = requestContentLength(UrlResponseV2.getCurrentUrl(urlResponse));
            } catch (IOException e) {
                ErrorReporter2.report(e);
            }
        }

        String cachePath = findCachedPath(urlResponse.sid, urlResponse.size);
        if (cachePath != null) {
            File cached = new File(cachePath);
            // On a hit, the file's URI becomes the only URL, with the longest possible timeout,
            // and the size is taken from the file itself.
            urlResponse.cdns = Collections.singletonList(cached.toURI().toString());
            urlResponse.timeout = Integer.MAX_VALUE;
            urlResponse.indexOfUrlToUse = 0;
            urlResponse.size = (int) cached.length();
        } else {
            // On a miss, the response carries a path named "<id>_<size>", so the observer can
            // parse it once the file is created; null means this response is not cached.
            urlResponse.tempCachePath = createCachePath(urlResponse.sid, urlResponse.size);
        }

        return urlResponse;
    }

    @Override
    public int getStreamType() {
        return -1;
    }

    /**
     * equals and hashCode cover id, path and contentLength but not valid, so onEvent treats an
     * invalidated entry for the same file as identical.
     */
    public static class TempCacheObj implements Serializable {
        /**
         * A journal deserializes only into a class with this same serialVersionUID.
         */
        private static final long serialVersionUID = 5563109091148416498L;

        public long id;
        public String path;
        int contentLength;
        boolean valid = true;

        TempCacheObj(long id, String path, int contentLength) {
            this.id = id;
            this.path = path;
            this.contentLength = contentLength;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TempCacheObj cacheObj = (TempCacheObj) o;

            if (id != cacheObj.id) return false;
            if (contentLength != cacheObj.contentLength) return false;
            return path != null ? path.equals(cacheObj.path) : cacheObj.path == null;
        }

        @Override
        public int hashCode() {
            int result = (int) (id ^ (id >>> 32));
            result = 31 * result + (path != null ? path.hashCode() : 0);
            result = 31 * result + contentLength;
            return result;
        }
    }
}
