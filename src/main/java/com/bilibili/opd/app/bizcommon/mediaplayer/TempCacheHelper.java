/*
 * Redirects track URLs to local temporary cache files kept under the app cache directory. adapt
 * looks up a cached file by sid and byte size; on a hit the response is pointed at the file, on a
 * miss it gets a new path named "<sid>_<size>" for the player to write into. A FileObserver
 * notices each file created there, parses its name, registers it in an LRU cache weighted by byte
 * length and rewrites a serialized journal; evicting or replacing an entry deletes its file. The
 * constructor rebuilds the cache from the journal and deletes files it does not vouch for.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.content.Context;
import android.os.FileObserver;
import android.os.StatFs;
import android.support.annotation.WorkerThread;
import android.util.Log;

import app.player.ErrorReporter2;
import app.player.HttpClientHolder;
import android.support.v4.util.LruCache;

import com.bilibili.commons.SerializationUtils;
import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.android.log.BLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TempCacheHelper implements UrlAdapter {
    private static final String CACHE_DIR_SUFFIX = "" + File.separator + "music_tmp_cache" + File.separator;
    private static final String JOURNAL_FILE_NAME = "temp_cache_journal";

    private final OkHttpClient httpClient = HttpClientHolder.getInstance().getClient();

    /**
     * Keyed by sid and weighted by contentLength; stays null if the cache directory cannot be
     * created, and the methods that check for null rely on that.
     */
    private LruCache<Long, TempCacheObj> cache;
    private final File cacheDir;
    private FileObserver fileObserver;

    /**
     * Journal record for one cached file; it is written with Java serialization, so its fields and
     * serialVersionUID define the journal format.
     */
    public static class TempCacheObj implements Serializable {
        private static final long serialVersionUID = -1049017746597168502L;

        public long id;
        public String path;
        int contentLength;
        /**
         * Cleared by the invalidate methods; the next getCachedPath for that sid then drops the
         * entry and its file. Not part of equals or hashCode.
         */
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

            TempCacheObj that = (TempCacheObj) o;

            if (id != that.id) return false;
            if (contentLength != that.contentLength) return false;
            return path != null ? path.equals(that.path) : that.path == null;

        }

        @Override
        public int hashCode() {
            int result = (int) (id ^ (id >>> 32));
            result = 31 * result + (path != null ? path.hashCode() : 0);
            result = 31 * result + contentLength;
            return result;
        }
    }

    public TempCacheHelper(Context cxt) {
        cacheDir = getCacheDir(cxt);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdir()) {
                BLog.e("TempCacheHelper", "create temp cache dir failed");
                return;
            }
        }
        // Reacts only to CREATE events, which fire when a writer first creates a file, so the
        // recorded length comes from the file name, not from what has been written.
        fileObserver = new FileObserver(cacheDir.getAbsolutePath(), FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String s) {
                try {
                    synchronized (TempCacheHelper.class) {
                        // openJournal deletes and recreates the journal, which itself raises
                        // CREATE; skipping it keeps saveJournal from triggering another save.
                        if (JOURNAL_FILE_NAME.equals(s)) {
                            return;
                        }
                        // cache files are named "<sid>_<contentLength>"
                        int indexS = s.lastIndexOf("_");
                        // A name such as 12345_4000000 gives id 12345 and length 4000000; names
                        // without this shape throw and are reported by the catch below.
                        long tId = Long.parseLong(s.substring(0, indexS));
                        int temLength = Integer.parseInt(s.substring(indexS + 1));
                        if (tId != 0 && temLength > 0) {
                            TempCacheObj tempCacheObj = cache.get(tId);
                            TempCacheObj newTempCacheObj =
                                    new TempCacheObj(tId, cacheDir.getAbsolutePath() + File.separator + s, temLength);
                            // Only a new or changed record is stored: a put over an existing sid
                            // makes entryRemoved delete the older record's file, so re-putting an
                            // identical record would delete the file just created.
                            if (tempCacheObj == null || !tempCacheObj.equals(newTempCacheObj)) {
                                cache.put(tId, new TempCacheObj(tId, cacheDir.getAbsolutePath() + File.separator + s,
                                        temLength));
                                BLog.d("TempCacheHelper", TempCacheHelper.this.hashCode() + ": create temp cache file :" + s);
                                saveJournal();
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
        };
        // Limit is 50 * 1024 * 1024 * 4 = 209,715,200, compared against the sum of contentLength
        // values, so about 200 MiB of recorded files.
        cache = new LruCache<Long, TempCacheObj>(50 * 1024 * 1024 * 4) {
            @Override protected int sizeOf(Long aLong, TempCacheObj tempCacheObj) {
                return tempCacheObj.contentLength;
            }

            @Override
            protected void entryRemoved(boolean evicted, Long key, TempCacheObj oldValue, TempCacheObj newValue) {
                synchronized (TempCacheHelper.class) {
                    File f = new File(oldValue.path);
                    if (f.exists()) {
                        boolean success = FileIo.delete(f);
                        BLog.d("TempCacheHelper", TempCacheHelper.this.hashCode() + ": delete temp cache file :" + f.getAbsolutePath());
                        if (!success) {
                            BLog.e("TempCacheHelper", TempCacheHelper.this.hashCode() + ": delete temp cache file failed");
                        }
                    }
                }
            }
        };
        Map<Long, TempCacheObj> hashMap = null;
        // A journal that cannot be deserialized is deleted, which leaves hashMap null and leads to
        // the directory being emptied below.
        File f = readJournal();
        if (f != null) {
            try {
                FileInputStream is = new FileInputStream(f);
                hashMap = (Map<Long, TempCacheObj>) SerializationUtils.deserialize(is);
            } catch (Exception e) {
                ErrorReporter2.report(e);
                BLog.e("TempCacheHelper", "SerializationUtils deserialize cache error");
                FileIo.delete(f);
                BLog.e("TempCacheHelper", "SerializationUtils deserialize cache error: delete file");
            }
        }
        File[] fileList = cacheDir.listFiles();
        ArrayList<File> validCaches = new ArrayList<>();
        if (hashMap == null && cacheDir.exists()) {
            try {
                BLog.d("TempCacheHelper", "cache JournalFile can not access or do not exist, so clear cache dir");
                FileIo.cleanDirectory(cacheDir);
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
        if (hashMap != null) {
            for (Map.Entry<Long, TempCacheObj> cache : hashMap.entrySet()) {
                File temp = new File(cache.getValue().path);
                // A record is kept only if its file exists, is non-empty and has exactly the
                // recorded length; partial downloads fail this and are deleted below.
                if (temp.exists() && temp.length() > 0
                        && temp.length() == cache.getValue().contentLength) {
                    cache.getValue().valid = true;
                    this.cache.put(cache.getKey(), cache.getValue());
                    validCaches.add(temp);
                }
            }
        }
        if (fileList != null && fileList.length > 0) {
            for (File cacheFile : fileList) {
                if (!validCaches.contains(cacheFile) && !cacheFile.getName().contains(JOURNAL_FILE_NAME)) {
                    if (!cacheFile.delete()) {
                        BLog.d("TempCacheHelper", "delete invalid cache file failed" + cacheFile);
                    }
                }
            }
        }
        fileObserver.startWatching();
    }

    /**
     * Returns a path only when the record exists, its file exists with the recorded length, the
     * record is still valid and its length equals the requested size; a record failing any of
     * these is removed, deleting its file through entryRemoved, so a 4000000 record with a
     * 3000000-byte file is dropped. A record whose file is missing is left in place.
     */
    private String getCachedPath(long sid, int size) {
        if (cache == null) {
            return null;
        }
        TempCacheObj cache = this.cache.get(sid);
        if (cache != null) {
            File file = new File(cache.path);
            if (file.exists()) {
                if ((file.length() <= 0 || cache.contentLength != file.length())
                        || !cache.valid
                        || cache.contentLength != size) {
                    this.cache.remove(sid);
                    return null;
                }
                return cache.path;
            }
        }
        return null;
    }

    /**
     * Refuses sizes above 50 MiB (52,428,800) or not positive. The file name matches the shape the
     * observer parses.
     */
    private String createCachePath(long sid, int size) {
        if (cache == null || size > 50 * 1024 * 1024 || size <= 0) {
            return null;
        }
        if (hasEnoughSpace(cacheDir)) {
            File file = new File(cacheDir, sid + "_" + size);
            return file.getAbsolutePath();
        } else {
            // shrink the cache by the needed size and check the free space again
            int originSize = this.cache.size();
            if (originSize > size) {
                // Evicts least recently used records, deleting their files, until the total is at
                // most originSize - size: 150 MiB cached and a 10 MiB request leave about 140 MiB.
                // If the cache holds no more than size, nothing is trimmed and null is returned.
                this.cache.trimToSize(originSize - size);
                if (hasEnoughSpace(cacheDir)) {
                    File file = new File(cacheDir, sid + "_" + size);
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Blocks on a HEAD request. A missing or non-numeric Content-Length is reported and leaves the
     * length 0, which becomes an IOException, as does any value of 0 or less.
     */
    @WorkerThread int fetchContentLength(String urlString) throws IOException {
        long start = System.currentTimeMillis();
        Request request = new Request.Builder().url(urlString).head().build();
        // only the Content-Length header of the response is used
        String contentLenStr;
        try (Response httpResponse = httpClient.newCall(request).execute()) {
            contentLenStr = httpResponse.header("Content-Length");
        }
        long contentLength = 0;
        try {
            contentLength = Long.parseLong(contentLenStr);
        } catch (Exception ignored) {
            ErrorReporter2.report(ignored);
        }
        if (contentLength <= 0) {
            throw new IOException("read head can not get file size!");
        }
        Log.d("BBB", "content len duration: " + (System.currentTimeMillis() - start));
        return (int) contentLength;
    }

    /**
     * Writes a copy of the cache in LRU order; openJournal first replaces the old journal with an
     * empty file, so a failed write leaves it empty, and readJournal then deletes it on the next
     * start.
     */
    private synchronized void saveJournal() {
        if (cache == null) {
            return;
        }
        Map<Long, TempCacheHelper.TempCacheObj> cacheSnapshot = cache.snapshot();
        if (!(cacheSnapshot instanceof LinkedHashMap)) {
            return;
        }
        File f = openJournal();
        if (f != null) {
            try {
                FileOutputStream os = new FileOutputStream(f);
                SerializationUtils.serialize((LinkedHashMap<Long, TempCacheHelper.TempCacheObj>) cacheSnapshot, os);
            } catch (Exception e) {
                ErrorReporter2.report(e);
                BLog.e("TempCacheHelper", "SerializationUtils Serializer cache error");
            }
        }
    }

    /**
     * Returns the journal only when it exists and is non-empty; an empty one is deleted and
     * treated as missing.
     */
    private synchronized File readJournal() {
        File file = new File(cacheDir, JOURNAL_FILE_NAME);
        if (file.exists()) {
            if (file.length() <= 0) {
                FileIo.delete(file);
            } else {
                return file;
            }
        }
        return null;
    }

    /**
     * Either way the result is a freshly created empty file, or null if creation fails.
     */
    private synchronized File openJournal() {
        File file = new File(cacheDir, JOURNAL_FILE_NAME);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                ErrorReporter2.report(e);
                BLog.e("TempCacheHelper", "get cache error");
            }
        } else {
            FileIo.delete(file);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                ErrorReporter2.report(e);
                BLog.e("TempCacheHelper", "get cache error");
            }
        }
        return null;
    }

    private boolean hasEnoughSpace(File dir) {
        if (dir.exists()) {
            StatFs freeSpace = new StatFs(dir.getPath());
            // Needs more than 209,715,200 bytes free; both factors are widened to long before
            // multiplying so large volumes do not overflow int.
            return (long) freeSpace.getBlockSize() * (long) freeSpace.getAvailableBlocks() > 50 * 1024 * 1024 * 4;
        }
        return false;
    }

    /**
     * Marks the record invalid only when the data source starts with the given prefix and
     * retryCount * percent is below testSpeed: retryCount 2 and percent 30 give 60, under a
     * testSpeed of 100. The record and file stay until the next getCachedPath for that sid.
     */
    public <T extends MediaSource> void invalidateSlowCache(IMediaPlayer player, T mediaSource, long percent, int retryCount, long testSpeed) {
        if (cache == null) return;
        String dataSource = player.getDataSource();
        if (dataSource.startsWith("async:ijkio:cache:httphook:ffio:") && ((retryCount * percent) < testSpeed)) {
            TempCacheHelper.TempCacheObj cache = this.cache.get(mediaSource.getId());
            if (cache != null) {
                cache.valid = false;
            }
        }
    }

    public <T extends MediaSource> void invalidateCache(T m) {
        if (cache == null || m == null) return;
        TempCacheHelper.TempCacheObj cache = this.cache.get(m.getId());
        if (cache != null) {
            cache.valid = false;
        }
    }

    private static File getCacheDir(Context cxt) {
        return new File(cxt.getCacheDir(), CACHE_DIR_SUFFIX);
    }

    public long getCacheSize(Context cxt) {
        File dir = getCacheDir(cxt);
        return dir.exists() ? FileIo.sizeOf(dir) : 0;
    }

    public void clearCache(Context cxt) {
        File dir = getCacheDir(cxt);
        if (dir.exists() && dir.isDirectory()) {
            try {
                // evictAll deletes every tracked file through entryRemoved before the directory
                // sweep removes the rest, including the journal.
                cache.evictAll();
                FileIo.cleanDirectory(dir);
            } catch (Exception e) {
                ErrorReporter2.report(e);
                BLog.w("TempCacheHelper", "clearCacheDir fail");
            }
        }
    }

    @Override public UrlResponseV2 adapt(UrlResponseV2 response, boolean canRedirect) {
        // Responses that are invalid, may not be redirected, or already point at a file URL are
        // returned untouched; isValid ensures getCurrentUrl is non-null below.
        if (!response.isValid()) return response;
        if (!canRedirect) return response;
        if (UrlResponseV2.getCurrentUrl(response).startsWith("file")) return response;
        // If the size cannot be fetched it stays 0 or less, so the lookup misses and
        // createCachePath returns null.
        if (response.size <= 0) {
            try {
                response.size = fetchContentLength(UrlResponseV2.getCurrentUrl(response));
            } catch (IOException e) {
                ErrorReporter2.report(e);
            }
        }
        String tmpCache = getCachedPath(response.sid, response.size);
        if (tmpCache != null) {
            File cacheFile = new File(tmpCache);
            // On a hit the response plays only the local file: the list becomes its single file
            // URI at index 0, with the largest int timeout and the file's actual length.
            response.cdns = Collections.singletonList(cacheFile.toURI().toString());
            response.timeout = Integer.MAX_VALUE;
            response.indexOfUrlToUse = 0;
            response.size = (int) cacheFile.length();
        } else {
            String newTempCacheFile = createCachePath(response.sid, response.size);
            // May be null when the size is out of range or no space can be freed.
            response.tempCachePath = newTempCacheFile;
        }
        return response;
    }

    @Override public int getPriority() {
        return -1;
    }
}
