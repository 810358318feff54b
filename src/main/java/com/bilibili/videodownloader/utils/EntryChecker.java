/*
 * Static checks and file operations for one video download task, built on a VideoDownloadEntry and
 * the VideoEntryFile that locates its files. getTaskDirectory resolves that VideoEntryFile from
 * the entry's localPath or from the default directory, and writes the resolved root back into
 * localPath. The check, clear and save methods then work on that VideoEntryFile. The check methods
 * and saveTask report trouble by throwing DownloadAbortException with a numeric code, while the
 * clear and quiet-save methods log failures and carry on. isTaskFinished judges completion from
 * the files present on storage, not from the entry's byte counters.
 */
package com.bilibili.videodownloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.DownloadDispatcher;
import app.player.DownloadFacade;
import app.player.DownloadLog;
import app.player.StorageFile;
import app.player.VideoEntryFile;
import app.player.VideoFileFactory;

import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryChecker {
    /**
     * Uses the strict connected test, unlike checkNetworkConnected, which also passes while a
     * connection is still being set up.
     */
    public static boolean isNetworkAvailable(Context context) {
        return DownloadDispatcher.isNetworkConnected(context);
    }

    /**
     * Three rules are tried in order: free space at or under 16 MiB; known total size not
     * reachable with the downloaded bytes plus free space; then a guessed total of at most 1 GiB
     * checked the same way. Example: 100 MiB downloaded, 500 MiB total and 300 MiB free gives 400
     * <= 500, so it aborts with "not enough by total".
     */
    public static void checkAvailableSpace(Context context, @NonNull VideoEntryFile entryFile, VideoDownloadEntry entry) throws DownloadAbortException {
        long availableSpace = entryFile.getCacheSize(context);
        // 16777216 bytes is 16 MiB; being exactly at the limit also counts as too little.
        if (availableSpace <= 16777216L) { // min available space left
            DownloadLog.error("VideoDownloadUtils", "utils check available space");
            throw new DownloadAbortException(1, "not enough by min");
        } else if (entry.mTotalBytes > 0 && entry.mDownloadedBytes + availableSpace <= entry.mTotalBytes) {
            DownloadLog.error("VideoDownloadUtils", "utils check available space");
            throw new DownloadAbortException(1, "not enough by total");
        } else if (entry.mGuessedTotalBytes > 0
                // the guessed total is only checked when it is at most 1 GiB
                && entry.mGuessedTotalBytes <= 1073741824L
                && entry.mDownloadedBytes + availableSpace <= entry.mGuessedTotalBytes) {
            DownloadLog.error("VideoDownloadUtils", "utils check available space");
            throw new DownloadAbortException(1, "not enough by guessed");
        }
    }

    /**
     * Passes while a connection is still being established, not only once it is fully connected.
     */
    public static void checkNetworkConnected(Context context) throws DownloadAbortException {
        if (!DownloadDispatcher.isNetworkConnectedOrConnecting(context)) {
            DownloadLog.error("VideoDownloadUtils", "utils check network connecting");
            throw new DownloadAbortException(1001, "no connection");
        }
    }

    /**
     * Whether the current network may be used is decided per URL by
     * DownloadDispatcher.isAllowedForUrl; a refusal aborts with the "metered network" code.
     */
    public static void checkNetworkSafe(Context context, String url) throws DownloadAbortException {
        if (!DownloadDispatcher.isAllowedForUrl(context, url)) {
            DownloadLog.error("VideoDownloadUtils", "utils check network safe");
            throw new DownloadAbortException(1002, "metered network");
        }
    }

    /**
     * The bdl file is located from the audio file, and each file is deleted only if writable. An
     * IOException from either lookup is logged, and any file not yet reached stays in place.
     */
    public static void clearDashAudioFiles(Context context, VideoEntryFile entryFile) {
        try {
            StorageFile audioFile = entryFile.getAudioFile(context, false);
            StorageFile bdlFile = entryFile.getBdlFile(context, audioFile);
            //noinspection ConstantConditions
            if (audioFile.canWrite())
                audioFile.delete();
            //noinspection ConstantConditions
            if (bdlFile.canWrite())
                bdlFile.delete();
        } catch (IOException e) {
            DownloadLog.errorFormat("VideoDownloadUtils", "utils clear dash audio files failed, dir: %s, reason: %s",
                    entryFile.getDescription(), e.toString());
        }
    }

    /**
     * Deletes the type directory and everything in it, but only when it is writable; a null
     * entryFile does nothing.
     */
    public static void clearTypeTagDir(Context context, VideoEntryFile entryFile) {
        try {
            if (entryFile != null) {
                StorageFile typeDir = entryFile.getTypeDir(context, false);
                if (typeDir.canWrite()) {
                    DownloadLog.warnFormat("VideoDownloadUtils", "utils clear type tag dir, dir: %s", entryFile.getDescription());
                    TimelineWrapper.deleteRecursively(typeDir);
                }
            }
        } catch (IOException e) {
            DownloadLog.errorFormat("VideoDownloadUtils", "utils clear type tag dir failed, dir: %s, reason: %s",
                    entryFile.getDescription(), e.toString());
        }
    }

    /**
     * Returns true for a null entryFile, since clear starts true. The parent of the root directory
     * is also deleted unless the recursive delete reported failure; any IOException yields false.
     */
    public static boolean clearTaskDir(Context context, VideoEntryFile entryFile) {
        boolean clear = true;
        try {
            if (entryFile != null) {
                DownloadLog.warnFormat("VideoDownloadUtils", "utils clear task dir, dir: %s", entryFile.getDescription());
                StorageFile rootDir = entryFile.getRootDir(context, false);
                //noinspection ConstantConditions
                if (rootDir.canWrite()) {
                    clear = TimelineWrapper.deleteRecursively(rootDir);
                }
                // Skipped only when deleteRecursively returned false.
                if (clear) {
                    rootDir.getParentFile().delete();
                }
            }
        } catch (IOException e) {
            clear = false;
            DownloadLog.errorFormat("VideoDownloadUtils", "utils clear task failed, dir: %s, reason: %s",
                    entryFile.getDescription(), e.toString());
        }
        return clear;
    }

    /**
     * Stamps updateTime with the current clock before writing. Catch order matters:
     * FileNotFoundException is a subclass of IOException and must come first to get its own code
     * 11. JSONException gets 12, and any other IOException gets 10.
     */
    public static void saveTask(Context context, VideoEntryFile entryFile, VideoDownloadEntry entry) throws DownloadAbortException {
        try {
            if (entry != null && entryFile != null) {
                DownloadLog.infoFormat("VideoDownloadUtils", "utils save task: %s", entryFile.getDescription());
                StorageFile tmp = entryFile.getEntryFile(context, true);
                entry.updateTime = System.currentTimeMillis();
                VideoEntryFile.writeEntry(entry, tmp);
            }
        } catch (FileNotFoundException e) {
            throw new DownloadAbortException(11, e);
        } catch (JSONException e) {
            throw new DownloadAbortException(12, e);
        } catch (IOException e) {
            throw new DownloadAbortException(10, e);
        }
    }

    /**
     * Does the same write as saveTask, but failures are only logged, never thrown. With
     * refreshUpdateTime false, updateTime is copied from the entry file's last-modified time
     * instead of the clock.
     */
    public static void saveTaskQuietly(Context context, VideoEntryFile entryFile, boolean refreshUpdateTime, VideoDownloadEntry entry) {
        try {
            if (entry != null && entryFile != null) {
                DownloadLog.warnFormat("VideoDownloadUtils", "utils save task quietly: %s", entryFile.getDescription());
                StorageFile tmp = entryFile.getEntryFile(context, true);
                if (!refreshUpdateTime) {
                    entry.updateTime = tmp.lastModified();
                } else {
                    entry.updateTime = System.currentTimeMillis();
                }
                VideoEntryFile.writeEntry(entry, tmp);
            }
        } catch (JSONException e) {
            DownloadLog.logException(e);
        } catch (IOException e) {
            DownloadLog.logException(e);
        }
    }

    /**
     * Saves quietly, with updateTime taken from the entry file's existing last-modified time.
     */
    public static void saveTaskAndSyncTime(Context context, VideoEntryFile entryFile, VideoDownloadEntry entry) {
        saveTaskQuietly(context, entryFile, false, entry);
    }


    // Helper methods
    @Nullable
    public static VideoEntryFile getTaskDirectory(Context context, VideoDownloadEntry entry) {
        // Uses the directory DownloadFacade finds for the entry when localPath is set, else the
        // default directory. The root's URI is then written to entry.localPath, so later calls
        // land in the same place. Null is returned only if an IOException occurs before the
        // VideoEntryFile is built.
        VideoEntryFile entryFile = null;
        try {
            StorageFile dir;
            // Short-circuit evaluation runs the assignment only for a non-empty localPath; an
            // empty path or a null lookup both fall back to the default directory.
            if (TextUtils.isEmpty(entry.localPath) || (dir =
                    DownloadFacade.getDirectoryForEntry(context, entry)) == null)
                dir = DownloadFacade.getDefaultDirectory(context);
            entryFile = VideoFileFactory.create(dir, entry);
            // cache task path
            entry.localPath = entryFile.getRootDir(context, false).getUriString();
        } catch (IOException e) {
            DownloadLog.logException(e);
        }
        return entryFile;
    }

    /**
     * A virtual StorageFile is rejected as a directory. With checkParent, the parent must be
     * readable or virtual, and the file must be writable or newly creatable; without it only the
     * virtual test runs.
     */
    public static void checkTargetFile(@NonNull StorageFile file, boolean checkParent)
            throws IOException {
        if (file.isVirtual()) {
            throw new IOException("target file is a directory " + file.getUriString());
        }
        if (checkParent) {
            StorageFile parent = file.getParentFile();
            if (parent != null && !parent.canRead() && !parent.isVirtual()) {
                throw new IOException("parent directory does not exist " + parent.getUriString());
            }
            // A missing file is created here, so the write that follows has a file to open.
            if (!file.canWrite() && !file.createNewFile()) {
                throw new IOException("target file create failed " + file.getUriString());
            }
        }
    }

    /**
     * Resolving the task directory first also updates entry.localPath as a side effect.
     */
    public static boolean isDownloadComplete(Context context, VideoDownloadEntry entry) {
        return isTaskFinished(context, entry, getTaskDirectory(context, entry));
    }

    /**
     * A finished remux counts as done at once. Otherwise non-FLV media need a play index with
     * segments and a media file for each segment number, while FLV needs the video file plus, when
     * mHasDashAudio is set, the audio file. Example: an index listing 3 segments requires media
     * files 0, 1 and 2. Any exception, such as bad index JSON, yields false, as does a null
     * entryFile.
     */
    public static boolean isTaskFinished(Context context, VideoDownloadEntry entry, VideoEntryFile entryFile) {
        boolean finished = false;
        if (entryFile != null) {
            if (entryFile.isRemuxComplete(context)) {
                return true;
            }
            try {
                int segsCount = 0;
                if (entry.mMediaType != VideoDownloadEntry.MEDIA_TYPE_FLV) {
                    StorageFile indexFile = entryFile.getIndexFile(context, false);
                    if (indexFile.exists()) {
                        PlayIndex playIndex = new PlayIndex("downloaded",
                                entry.mTypeTag);
                        String str = TimelineWrapper
                                .readText(indexFile);
                        playIndex.fromJson(new JSONObject(str));
                        // A missing index file or an index without segments leaves segsCount at 0,
                        // so the task counts as unfinished.
                        if (!playIndex.hasNoSegments()) {
                            segsCount = playIndex.segments.size();
                        }
                    }
                    if (segsCount == 0) {
                        return false;
                    }
                    for (int i = 0; i < segsCount; i++) {
                        StorageFile media = null;
                        // A lookup that throws is treated like a missing file and ends the check
                        // with false.
                        try {
                            media = entryFile.findMediaFile(context, i, false);
                        } catch (IOException ignore) { }
                        if (media == null || !media.exists())
                            return false;
                    }
                } else {
                    StorageFile videoFile = entryFile.getVideoFile(context, false);
                    if (videoFile == null || !videoFile.exists()) {
                        return false;
                    }
                    if (entry.mHasDashAudio) {
                        StorageFile audioFile = entryFile.getAudioFile(context, false);
                        if (audioFile == null || !audioFile.exists())
                            return false;
                    }
                }
                finished = true;
            } catch (Exception e) {
                DownloadLog.logException(e);
            }
        }
        return finished;
    }

    /**
     * Falls back to a fixed default string when there is no index or its userAgent is null or
     * empty.
     */
    public static String getIndexDisplayName(@Nullable PlayIndex index) {
        return (index == null || TextUtils.isEmpty(index.userAgent))
                ? "Bilibili Freedoooooom/MarkII" : index.userAgent;
    }


    /**
     * Message.obtain reuses a pooled Message; obj carries only the entry id, so the receiver gets
     * an id rather than the entry.
     */
    public static void sendEntryMessage(Handler handler, VideoDownloadEntry entry, int message) {
        Message msg = Message.obtain();
        msg.what = message;
        msg.obj = entry.getEntryId();
        handler.sendMessage(msg);
    }
}
