/*
 * Builds in-memory download entries by scanning each storage directory that DownloadFacade
 * reports, reading per-page or per-episode entry JSON files, and collapsing duplicates found in
 * several directories. Scans go from the storage root to AV or season subdirectories (via
 * AvDirectory and BangumiDirectory), then to numeric page or episode folders, each holding one
 * entry file. Entries that cannot be read or fail isValid have their folder deleted during the
 * scan. Surviving entries get their dirty flag set from a completeness check, and the top-level
 * results are keyed by entry id so one copy per id is returned.
 */
package com.bilibili.videodownloader.model;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import android.support.v4.util.ArrayMap;
import app.player.AvDirectory;
import app.player.BangumiDirectory;
import app.player.StorageFile;
import app.player.DownloadLog;
import app.player.DownloadDispatcher;
import app.player.DownloadFacade;

import com.bilibili.videodownloader.utils.EntryChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;

public class VideoDownloadEntryFactory {
    private static final String TAG = "VideoDownloadEntryFactory";

    /**
     * Scans every non-null storage root and merges all AV and season entries by entry id. The
     * elapsed scan time, measured with nowNanos, is passed with the result to
     * DownloadDispatcher.addEntries before the list is returned.
     */
    public static ArrayList<VideoDownloadEntry> loadAllEntries(Context context) {
        final long beginTime = nowNanos();
        StorageFile[] dirs = DownloadFacade.getDirectories(context);
        ArrayMap<String, VideoDownloadEntry> out = new ArrayMap<>();
        ArrayList<VideoDownloadEntry> found;
        for (StorageFile dir: dirs) {
            if (dir != null) {
                found = loadEntriesFromDir(context, dir);
                if (found != null) {
                    mergeEntries(out, found);
                }
            }
        }
        ArrayList<VideoDownloadEntry> ret = new ArrayList<>(out.values());
        final long endTime = nowNanos();
        DownloadDispatcher.addEntries(context, ret, endTime - beginTime);
        return ret;
    }

    @Nullable
    public static ArrayList<VideoDownloadEntry> loadEntriesFromDir(Context context, StorageFile downloadDirectory) {
        // A null listing is treated as an unreadable or empty root, so callers get null rather
        // than an empty list and skip the merge.
        final String[] subEntries = downloadDirectory.list();
        if (subEntries == null) {
            DownloadLog.warnFormat(TAG, "entry factory download directory %s is empty", downloadDirectory);
            return null;
        }

        ArrayList<VideoDownloadEntry> entries = new ArrayList<>();
        ArrayList<VideoDownloadAVPageEntry> avEntries;
        ArrayList<VideoDownloadSeasonEpEntry> seEntries;

        long avId;
        String seasonId;

        for (String subDir: subEntries) {
            if (TextUtils.isEmpty(subDir)) {
                DownloadLog.errorFormat(TAG, "entry factory subDir is empty : %s", downloadDirectory.getUriString());
                continue;
            }

            // AvDirectory.resolveExtension signals a non-AV name with -1; any other value is taken
            // as the AV id and the subdirectory is not also tried as a season.
            if ((avId = AvDirectory.resolveExtension(subDir)) != -1) {
                avEntries = loadAvPages(context, downloadDirectory, avId);
                if (avEntries != null) {
                    entries.addAll(avEntries);
                }
                continue;
            }

            // BangumiDirectory.resolveExtension signals a non-season name with an empty string, so
            // only names yielding a non-empty id are scanned as seasons.
            if (!"".equals(seasonId = BangumiDirectory.resolveExtension(subDir))) {
                seEntries = loadSeasonEps(context, downloadDirectory, seasonId);
                if (seEntries != null) {
                    entries.addAll(seEntries);
                }
            }

        }

        return entries;
    }


    /**
     * Same cross-root scan and merge as loadAllEntries, limited to one season id and without
     * reporting timing to the dispatcher.
     */
    public static ArrayList<VideoDownloadEntry> loadSeasonEntries(Context context, String seasonId) {
        final StorageFile[] dirs = DownloadFacade.getDirectories(context);
        ArrayMap<String, VideoDownloadEntry> out = new ArrayMap<>();
        ArrayList<VideoDownloadSeasonEpEntry> found;
        for (StorageFile dir: dirs) {
            if (dir != null) {
                found = loadSeasonEps(context, dir, seasonId);
                if (found != null) {
                    mergeEntries(out, found);
                }
            }
        }
        return new ArrayList<>(out.values());
    }

    /**
     * AV counterpart of loadSeasonEntries: collects the pages of one AV id from every root and
     * merges them by entry id.
     */
    public static ArrayList<VideoDownloadEntry> loadAvEntries(Context context, long aid) {
        StorageFile[] dirs = DownloadFacade.getDirectories(context);
        ArrayMap<String, VideoDownloadEntry> out = new ArrayMap<>();
        ArrayList<VideoDownloadAVPageEntry> found;
        for (StorageFile dir: dirs) {
            if (dir != null) {
                found = loadAvPages(context, dir, aid);
                if (found != null) {
                    mergeEntries(out, found);
                }
            }
        }
        return new ArrayList<>(out.values());
    }

    @Nullable
    public static VideoDownloadAVPageEntry loadAvPageEntry(Context context, String dirName, long aid, int pageId) {
        StorageFile entryFile = AvDirectory.getEntryFile(context, dirName, aid, pageId);
        if (entryFile != null && entryFile.exists()) {
            try {
                return AvDirectory.loadEntry(entryFile, VideoDownloadAVPageEntry.class);
            } catch (IOException | JSONException e) {
                DownloadLog.logException(e);
            }
        }
        return null;
    }

    @Nullable
    public static VideoDownloadSeasonEpEntry loadSeasonEpEntry(Context context, String dirName, String seasonId, long epId) {
        StorageFile entryFile = BangumiDirectory.getEntryFile(context, dirName, seasonId, epId);
        if (entryFile != null && entryFile.exists()) {
            try {
                return BangumiDirectory.loadEntry(entryFile, VideoDownloadSeasonEpEntry.class);
            } catch (IOException | JSONException e) {
                DownloadLog.logException(e);
            }
        }
        return null;
    }

    /**
     * Keeps one entry per getEntryId. The first entry seen for an id stays unless it is unfinished
     * and a later one is finished. For example, unfinished in root A then finished in root B keeps
     * B, while finished in both keeps A.
     */
    private static void mergeEntries(Map<String, VideoDownloadEntry> from, Collection<? extends VideoDownloadEntry> newCompers) {
        String key;
        VideoDownloadEntry old;
        for (VideoDownloadEntry entry: newCompers) {
            key = entry.getEntryId();
            old = from.get(key);
            if (old == null) {
                from.put(key, entry);
            } else if (!old.isFinished()) {
                if (entry.isFinished()) {
                    from.put(key, entry);
                }
            }
        }
    }


    @Nullable
    private static ArrayList<VideoDownloadAVPageEntry> loadAvPages(Context ctx, StorageFile downloadDirectory, long aid) {
        // A null array from getAvDirectories means there is nothing to scan for this AV id in this
        // root.
        final StorageFile[] avDirs = AvDirectory.getAvDirectories(ctx, downloadDirectory.getUriString(), aid);
        if (avDirs == null) {
            return null;
        }

        String dirname;
        StorageFile entryJsonFile;
        ArrayList<VideoDownloadAVPageEntry> ret = new ArrayList<>();
        for (StorageFile avDir: avDirs) {
            // Only children whose isVirtual is true, and whose names are all digits, are treated
            // as page folders; anything else is left untouched.
            if (!avDir.isVirtual()) {
                continue;
            }

            dirname = avDir.getName();
            if (!TextUtils.isDigitsOnly(dirname)) {
                continue;
            }

            // av entry file not exist
            entryJsonFile = AvDirectory.getEntryJsonFile(avDir);
            if (entryJsonFile == null || !entryJsonFile.exists()) {
                continue;
            }

            VideoDownloadAVPageEntry entry = null;
            try {
                entry = AvDirectory.loadEntry(entryJsonFile, VideoDownloadAVPageEntry.class);
            } catch (IOException | JSONException e) {
                DownloadLog.logException(e);
            }
            // Children are deleted before the folder itself, and only those whose isVirtual is
            // true; the folder delete is attempted even if some children remain.
            if (entry == null || !entry.isValid()) {
                // entry unreadable or invalid, delete the page directory
                StorageFile[] contents = avDir.listFiles();
                if (contents != null) {
                    for (StorageFile file: contents) {
                        if (!file.isVirtual()) {
                            continue;
                        }
                        file.delete();
                    }
                }
                avDir.delete();
                continue;
            }

            // dirty ends up true only when the entry claims to be finished and EntryChecker
            // confirms the download is complete on storage; unfinished entries are never checked.
            entry.dirty = entry.isFinished();
            if (entry.dirty) {
                entry.dirty = EntryChecker.isDownloadComplete(ctx, entry);
            }

            ret.add(entry);
        }

        return ret;
    }

    @Nullable
    private static ArrayList<VideoDownloadSeasonEpEntry> loadSeasonEps(Context ctx, StorageFile downloadDirectory, String seasonId) {
        final StorageFile[] seDirs = BangumiDirectory.getSeasonDirectories(ctx, downloadDirectory.getUriString(), seasonId);
        if (seDirs == null) {
            return null;
        }

        String dirname;
        VideoDownloadSeasonEpEntry entry;
        StorageFile entryJsonFile;
        ArrayList<VideoDownloadSeasonEpEntry> ret = new ArrayList<>();
        for (StorageFile seDir: seDirs) {
            if (!seDir.isVirtual()) {
                continue;
            }

            dirname = seDir.getName();
            if (!TextUtils.isDigitsOnly(dirname)) {
                continue;
            }

            // entry file not exist
            entryJsonFile = BangumiDirectory.getEntryJsonFile(seDir);
            if (entryJsonFile == null || !entryJsonFile.exists()) {
                continue;
            }

            entry = null;
            try {
                entry = BangumiDirectory.loadEntry(entryJsonFile, VideoDownloadSeasonEpEntry.class);
            } catch (IOException | JSONException e) {
                DownloadLog.logException(e);
            }
            if (entry == null || !entry.isValid()) {
                // entry unreadable or invalid, delete the episode directory
                StorageFile[] contents = seDir.listFiles();
                if (contents != null) {
                    for (StorageFile file: contents) {
                        if (!file.isVirtual()) {
                            continue;
                        }
                        file.delete();
                    }
                }
                seDir.delete();
                continue;
            }

            entry.dirty = entry.isFinished();
            if (entry.dirty) {
                entry.dirty = EntryChecker.isDownloadComplete(ctx, entry);
            }

            ret.add(entry);
        }

        return ret;
    }

    /**
     * Both clocks are monotonic nanosecond sources, so only differences between two calls, like
     * the scan duration above, are meaningful.
     */
    public static long nowNanos() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return SystemClock.elapsedRealtimeNanos();
        } else {
            return System.nanoTime();
        }
    }
}
