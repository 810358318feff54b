/*
 * Runs one update of a mod resource on a worker thread and reports each stage to a Handler as a
 * Message carrying a Bundle. It first resolves the remote entry, fetching it from the server with
 * retries when the given entry is invalid, or is an increment whose local base is not intact. It
 * then compares versions and, when an update is needed, hands the work to a full or an incremental
 * downloader. The downloader downloads to a preinstall or patch file, verifies size and MD5,
 * merges a patch when incremental, and installs into the data location before the entry is stored
 * through the cache accessor. A single DownloadSession, status2, is shared with the downloaders
 * and filled in for reporting. Failures become ModException codes that drive the final status,
 * file cleanup and the finished message.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ResponseHelper;
import app.player.ZipPatchMerger;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.commons.ObjectUtils;
import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.lib.mod.utils.DownloadSession;
import com.bilibili.lib.mod.utils.ModDownloader;
import com.bilibili.lib.mod.utils.ModJsonUtils;
import com.bilibili.lib.mod.utils.ModResponseStream;
import com.bilibili.lib.mod.utils.ModRetryConfig;
import com.bilibili.lib.mod.utils.NetworkStatus;
import com.bilibili.okretro.ServiceFactory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Task for downloading a {@link ModResourceInfo}
 */

public class ModDownloadEntryTask extends PriorityTask {
    private Context context;
    private String entryName;
    @Nullable private ModResourceInfo localEntry; // could be null/invalid
    private ModResourceInfo remoteEntry;
    private ModCacheAccessor listener;
    private ModEnvHelper envHelper;
    private Handler handler;
    private boolean silent;
    private DownloadSession status2; // report data

    ModDownloadEntryTask(@NonNull Context context, @NonNull Handler handler, @NonNull String key,
                         @NonNull ModCacheAccessor listener, @NonNull ModEnvHelper helper,
                         @Nullable ModResourceInfo entry, @NonNull ModResourceInfo remote) {
        this.context = context;
        this.handler = handler;
        entryName = key;
        this.listener = listener;
        envHelper = helper;
        localEntry = ObjectUtils.clone(entry);
        remoteEntry = ObjectUtils.clone(remote);
        status2 = new DownloadSession(remoteEntry.getName(), remoteEntry.getGroup());
        // When the given remote entry is already valid, the task counts as silent, so
        // notifyPending posts nothing; the same flag is recorded in status2 as isFromCache.
        silent = remoteEntry.isValid();
        status2.isFromCache = silent;
    }

    @Override
    public void run() {
        String modName = remoteEntry.getName();
        String resName = remoteEntry.getGroup();
        try {
            notifyStarted(modName, resName);
            ModReportTracker.trackX86Ijk(modName, resName, 3); // start
            // From here on remoteEntry may be the freshly fetched entry rather than the one passed
            // in, and performUpdate and cleanupDirs both work on this value.
            remoteEntry = resolveEntry(localEntry, remoteEntry);
            // The update is skipped when the local version compares equal to or higher than the
            // remote one; for example, equal versions give 0, so this branch logs and reports 7
            // instead of downloading.
            if (localEntry != null && localEntry.getVersion().compareVersion(remoteEntry.getVersion()) >= 0) {
                ModLog.warn("ModDownloadEntryTask", "remote entry don't need to update: " + entryName);
                ModReportTracker.trackX86Ijk(modName, resName, 7); // finish update with updated
            } else {
                performUpdate(modName, resName); // update
                ModReportTracker.trackX86Ijk(modName, resName, 6); // finish update with success
            }
        } catch (Exception e) {
            onFailure(e);
            // The report carries the ModException code as text, or the exception message for any
            // other exception type.
            ModReportTracker.trackX86Ijk(modName, resName, 8, "error", // finish update with error
                        e instanceof ModException ? ("" + ((ModException) e).getCode()) : e.getMessage()); // report
        } finally {
            // The code passed here is the one onFailure wrote into status2.attempt, and
            // cleanupDirs only acts on codes 0, 212 and 213.
            cleanupDirs(remoteEntry.isIncrement(), status2.attempt);
        }
        notifyFinished(status2.attempt, modName, resName);
    }

    /**
     * Maps the error code to the task status: 0 and 10000 both give 3, so an aborted task is
     * counted as finished, and any other code, such as 205, gives 4. The bundle also carries
     * getFlags(), which includes 64 when resolveEntry ran for a cancelled task.
     */
    private void notifyFinished(int errorCode, String modName, String resName) {
        // 3: finished, 4: failed
        setStatus(errorCode != 0 && errorCode != 10000 ? 4 : 3);
        Message msg = Message.obtain(handler, 104); // notify finished
        Bundle bundle = new Bundle();
        bundle.putString("bundle_mod_pool", modName);
        bundle.putString("bundle_mod_resource", resName);
        bundle.putInt("bundle_error_code", errorCode);
        bundle.putInt("bundle_flag", getFlags());
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void notifyStarted(String modName, String resName) { // notify start
        setStatus(2); // running
        Bundle bundle = new Bundle();
        bundle.putString("bundle_mod_pool", modName);
        bundle.putString("bundle_mod_resource", resName);
        // Progress starts at 0 and uses the same message what, 108, that notifyProgress sends
        // later, so receivers treat the start as zero progress.
        bundle.putFloat("bundle_progress", 0);
        Message msg = Message.obtain(handler, 108);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Sends message 118 with the pool and resource names, only for tasks that are not silent.
     */
    private void notifyPending(String modName, String resName) {
        if (silent) return; // not notify for silent update
        // notify pending
        Bundle bundle = new Bundle();
        bundle.putString("bundle_mod_pool", modName);
        bundle.putString("bundle_mod_resource", resName);
        Message msg = Message.obtain(handler, 118);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Turns any exception into a numeric code: the ModException code, or -1 for every other type.
     * Code 10000 marks the session as aborted. The cover-result report gets the local major
     * version, or -1 when there is no local entry.
     */
    private void onFailure(Exception e) {
        status2.attempt = e instanceof ModException ? ((ModException) e).getCode() : -1;
        status2.lastError = e;
        status2.isAborted = status2.attempt == 10000;
        // report
        ModReportTracker.trackUpdateFailure(status2);
        ModReportTracker.trackCoverResult(status2, false,
                localEntry != null ? localEntry.getVersion().getMajor() : -1);
        ModLog.error("ModDownloadEntryTask", "remote entry download failed("
                + entryName + "), code: " + status2.attempt);
    }

    private void performUpdate(String modName, String resName) throws Exception {
        notifyPending(modName, resName); // notify pending
        // download
        status2.isSuccess = remoteEntry.isNetworkStateRequired();
        // Fails with 213 when the entry requires a particular network state and either the device
        // is on Wi-Fi but ModUtils.prepareMod returns false, or the network is metered. For
        // example, a required entry on a metered network fails no matter what prepareMod would
        // return. Code 213 also lets cleanupDirs remove leftover files.
        if (remoteEntry.isNetworkStateRequired() &&
                ((NetworkStatus.isWifi() && !ModUtils.prepareMod(context, remoteEntry))
                        || NetworkStatus.isMetered())) { // network state is required for wifi
            ModLog.error("ModDownloadEntryTask", "remote entry requires to update only for wifi state");
            throw new ModException(213, remoteEntry.toString());
        }
        status2.isNetworkChanged = remoteEntry.hasDistinctBackupUrl();
        final ModDownloadEntryTask.Downloader downloader;
        // The incremental path is taken only when a local entry exists and the remote entry is an
        // increment; every other case uses the full downloader.
        if (localEntry != null && remoteEntry.isIncrement())
            downloader = new ModDownloadEntryTask.ModIncrementDownloader(context,
                    this, localEntry, remoteEntry, envHelper, handler, status2);
        else
            downloader = new ModDownloadEntryTask.ModNormalDownloader(context,
                    this, localEntry, remoteEntry, envHelper, handler, status2);
        downloader.execute(); // execute update strategy
        // putMod is reached only after execute returns without throwing, so a failed download or
        // install leaves the cached entry unchanged.
        listener.putMod(remoteEntry); // update cache
        // notify success
        ModReportTracker.trackUpdateSuccess(status2);
        ModReportTracker.trackCoverResult(status2, true, remoteEntry.getVersion().getMajor());
        ModLog.info("ModDownloadEntryTask", "remote entry update success (" + downloader.getName()
                + ") :" + entryName + "/" + remoteEntry.getVersion());
    }

    /**
     * Returns remoteEntry as it is, unless it is invalid or it is an increment whose local base
     * fails envHelper.isIntact. Only in those cases is the server asked, through
     * ModUtils.retryTask with the API retry interval and count. A cancelled task still fetches,
     * but it adds flag 64 and passes cancelled on, which changes the version sent and parsed in
     * fetchRemoteEntry.
     */
    @NonNull
    private ModResourceInfo resolveEntry(@Nullable ModResourceInfo localEntry, @NonNull ModResourceInfo remoteEntry) throws ModException {
        final String name = remoteEntry.getName();
        final String group = remoteEntry.getGroup();
        ModResourceInfo ret = remoteEntry;
        if (!remoteEntry.isValid() || (remoteEntry.isIncrement() && !envHelper.isIntact(localEntry))) {
            boolean flag = isCancelled();
            if (flag)
                addFlag(64); // mark the request as made by a cancelled task
            final boolean cancelled = flag;
            // read from remote
            ret = ModUtils.retryTask(new ModUtils.RetryTask<ModResourceInfo>() {
                // Lives in the anonymous task instance, so it carries over from one isFatal call
                // to the next across retries.
                boolean stopRetry = false;

                @Override
                public void prepare() throws ModException {
                    // Records the current network type in status2 before each attempt, then
                    // checkInterrupted lets an interrupted task stop before touching the network.
                    status2.state = NetworkStatus.getNetworkType();
                    checkInterrupted();
                }

                @Override
                public ModResourceInfo execute() throws ModException {
                    ModResourceInfo entry = fetchRemoteEntry(localEntry, ModDownloadEntryTask.this.remoteEntry, cancelled);
                    ModReportTracker.trackListSuccess(status2); // report
                    try { // json response
                        // Building or reporting the response text is wrapped so that a failure
                        // there cannot turn a fetched entry into an error.
                        ModReportTracker.trackX86Ijk(name, group, 4, "response", entry.toString());
                    } catch (Exception ignored) {
                    }
                    return entry;
                }

                @Override
                public boolean isFatal(ModException e) throws ModException {
                    // Trace: the first 212 sets stopRetry but returns false, which allows one more
                    // attempt; any error after that returns true. Code 10000 returns true at once.
                    // Every other code returns false while stopRetry is still unset.
                    if (stopRetry) return true; // fatal once entry abandoned
                    if (e.getCode() == 212) {
                        stopRetry = true; // retry once more after entry abandoned
                        return false;
                    } else if (e.getCode() == 10000) {
                        stopRetry = true;
                    }
                    return stopRetry;
                }

                @Override
                public void onRetry(ModException e, int retry) throws ModException {
                    if (stopRetry)
                        ModLog.error("ModDownloadEntryTask", "stop retry by" + e.getCode()
                                + ", retry count: " + (retry + 1));
                    // Reports the list failure, then rethrows the same exception in every case,
                    // after logging only when retrying has been stopped.
                    ModReportTracker.trackListFailure(status2); // report
                    try { // json response
                        ModReportTracker.trackX86Ijk(name, group, 5, "response",
                                localEntry != null ? localEntry.toString() : "", "error", e.getCode() + "");
                    } catch (Exception ignored) {
                    }
                    throw e;
                }

                @Override
                public String getName() {
                    return remoteEntry.toString();
                }
            }, ModRetryConfig.getApiRetryInterval(),
                    ModRetryConfig.getApiRetryCount());
        }
        return ret;
    }

    /**
     * ret starts as localEntry, so a -304 answer keeps the local entry as the result. The version
     * sent is the local major version when the local entry is intact and the task is not
     * cancelled, and 0 otherwise; for example, an intact local entry with major 3 sends 3, while a
     * cancelled task sends 0.
     */
    private ModResourceInfo fetchRemoteEntry(@Nullable ModResourceInfo localEntry, @NonNull ModResourceInfo remoteEntry, boolean cancelled) throws ModException {
        long startTimeMills = System.currentTimeMillis();
        ModResourceInfo ret = localEntry;
        // read
        try { // network response
            int verInc = envHelper.isIntact(localEntry) && !cancelled ? localEntry.getVersion().getMajor() : 0;
            retrofit2.Response response = ServiceFactory.createService(ModApiService.class)
                    .getResourceMod(new ModApiService.ResourceModParams(
                            remoteEntry.getName(), remoteEntry.getGroup(), verInc))
                    .execute();
            // The general body is cast to a JSONObject and its text is checked against the MD5 in
            // the response headers before it is parsed.
            final JSONObject data = (JSONObject) ResponseHelper.getGeneralBody(response);
            ModApiService.ResourceParams.checkParamsMd5(
                    response.headers(), data.toString(), false); // check response
            // The local version is passed to the parser only when the task is cancelled and a
            // local entry exists; otherwise null is passed.
            ret = ModJsonUtils.parseResource(
                    remoteEntry.getName(), remoteEntry.getGroup(), data,
                    cancelled && ret != null ? ret.getVersion() : null);
        } catch (Exception e) {
            // Maps errors to ModException codes: an API -304 falls through with ret unchanged, an
            // API -404 becomes 212, which resolveEntry allows one more attempt for, and any other
            // API code becomes 202. A ModException thrown inside the try is passed on unchanged,
            // and any other exception becomes 202.
            if (e instanceof BiliApiException) {
                switch (((BiliApiException) e).mCode) {
                    case -304: // use local
                        break;
                    case -404: // stop retry while res404
                        ModLog.error("ModDownloadEntryTask", "remote entry has been abandoned: "
                                + entryName);
                        throw new ModException(212, ModDownloadEntryTask.this.remoteEntry.toString());
                    default:
                        throw new ModException(202, e);
                }
            } else if (e instanceof ModException)
                throw (ModException) e;
            else
                throw new ModException(202, e);
        }
        // A null result, for example a -304 answer with no local entry, fails with 210; a parsed
        // but invalid entry fails with 204.
        if (ret == null) {
            ModLog.error("ModDownloadEntryTask", "remote entry not found: " + entryName);
            throw new ModException(210, ModUtils.buildModUri(
                    remoteEntry.getName(), remoteEntry.getGroup()));
        } else if (!ret.isValid()) {
            ModLog.error("ModDownloadEntryTask", "remote entry update failed: " + entryName);
            throw new ModException(204, ModDownloadEntryTask.this.remoteEntry.toString());
        }

        // The connect time is recorded only for a fetch that produced a valid entry.
        status2.connectTimeMs = System.currentTimeMillis() - startTimeMills;
        return ret;
    }

    /**
     * For codes 0, 212 and 213 only, it cleans the patch directory and the preinstall directory of
     * the current version. In each call the current version's file is passed as the second
     * argument. The patch file is passed only for incremental updates, and null is passed
     * otherwise.
     */
    private void cleanupDirs(boolean isIncrement, int code) {
        // cleanup unneeded files
        if (code == 0 || code == 212 || code == 213) {
            final String modName = remoteEntry.getName();
            final String resName = remoteEntry.getGroup();
            final ModResourceInfo.Version version = remoteEntry.getVersion();
            final File cacheFile = envHelper.getPatchFile(modName, resName, version);
            final File dstFile = envHelper.getPreinstallFile(modName, resName, version);
            final File cacheDir = cacheFile.getParentFile();
            final File dstDir = dstFile.getParentFile();
            ModUtils.cleanUnnecessaryFiles(cacheDir, isIncrement ? cacheFile : null);
            ModUtils.cleanUnnecessaryFiles(dstDir, dstFile);
        }
    }

    /**
     * One update strategy; execute does the whole download-verify-install sequence and getName
     * labels the strategy in the success log.
     */
    private interface Downloader {
        void execute() throws Exception;
        String getName();
    }

    static class ModNormalDownloader implements ModDownloadEntryTask.Downloader {
        Context context;
        ModDownloadEntryTask owner;
        ModResourceInfo entry;
        ModEnvHelper envHelper;
        Handler handler;
        DownloadSession status;

        /**
         * Fills the shared session with the entry's flags and the source and target versions
         * before execute runs, so these values are set even when the download later fails.
         */
        ModNormalDownloader(Context context, ModDownloadEntryTask owner, @Nullable ModResourceInfo src, ModResourceInfo target,
                            ModEnvHelper envHelper, Handler handler, DownloadSession status) {
            this.context = context;
            this.owner = owner;
            this.handler = handler;
            entry = target;
            this.envHelper = envHelper;
            this.status = status;
            this.status.isRetry = target.isIncrement();
            this.status.finished = target.needsUnzip();
            // With no local entry, the source version is reported as ModResourceInfo.Version.zero().
            this.status.sourceState = src == null ? ModResourceInfo.Version.zero() : src.getVersion();
            this.status.targetState = target.getVersion();
            this.status.startTimeMs = target.getSizeBytes();
            this.status.endTimeMs = target.getSize();
        }

        @Override
        public void execute() throws Exception {
            // set display name
            entry.setDisplayName(ModUtils.getUrlFileName(entry));
            File file = envHelper.getPreinstallFile(
                    entry.getName(), entry.getGroup(), entry.getVersion());
            status.saveSession(envHelper.getDlInfoFile(envHelper.getPreinstallDir(),
                    entry.getName(), entry.getGroup()));
            status.state = NetworkStatus.getNetworkType();
            prepareFile(file, entry); // check previous file and download if fail
            notifyInstalling(); // notify installing
            verifyFile(file, entry); // verify downloaded file
            downloadEntry(entry); // reads file and move it to data dir
        }

        @Override
        public String getName() {
            return "ModNormalDownloader";
        }

        /**
         * Checks the given file is completed, otherwise downloads again.
         */
        void prepareFile(@NonNull File file, @NonNull ModResourceInfo entry) throws ModException {
            // The interrupt check, directory creation and free-space check all happen before any
            // bytes are requested.
            owner.checkInterrupted();
            final File dir = file.getParentFile();
            ModUtils.forceMkdir(dir);
            ModUtils.checkFreeSpace(dir.getPath());
            // A file that already has the right size and MD5 from an earlier run is reused without
            // downloading.
            if (!isFileComplete(file, entry)) // download if needed
                downloadWithRetry(file, entry);
        }

        /**
         * Verifies given file.
         */
        void verifyFile(File file, @NonNull ModResourceInfo entry) throws ModException {
            // A missing file, a wrong length or an MD5 that differs from getEffectiveMd5 deletes
            // the file and fails with 205, so the next run downloads from scratch. The elapsed
            // time is recorded only when the check passes.
            long timeMs = System.currentTimeMillis();
            if (!file.isFile() || file.length() != entry.getSizeBytes() // failed, clean invalid mod
                    || !ModUtils.computeMd5(file).equals(entry.getEffectiveMd5())) {
                FileIo.deleteQuietly(file);
                throw new ModException(205,
                        entry.getKey() + ", ver:" + entry.getVersion());
            }
            status.elapsedMs = System.currentTimeMillis() - timeMs;
        }

        /**
         * Install file, mkdirs and extract file from tmp to data dir.
         */
        void downloadEntry(@NonNull ModResourceInfo entry) throws ModException {
            // Installs from the preinstall file: a zip entry is unpacked into a cache directory,
            // while any other entry is moved to a file named after its display name.
            owner.checkInterrupted();
            long time = System.currentTimeMillis();
            final String name = entry.getName();
            final String group = entry.getGroup();
            final ModResourceInfo.Version version = entry.getVersion();
            File fileSrc = envHelper.getPreinstallFile(name, group, version);
            if (entry.needsUnzip()) {
                File dstDir = envHelper.getCacheFile(name, group, version);
                File tmpDir = envHelper.getTempDir(name, group);
                installDirectory(fileSrc, dstDir, tmpDir); // install if unzip needed
            } else {
                File dstFile = envHelper.resolveFile(name, group, version, entry.getDisplayName());
                installFile(fileSrc, dstFile); // install single file
            }
            status.sizeBytes = System.currentTimeMillis() - time;
        }

        /**
         * Deletes the destination and temp directories first, so nothing from an earlier install
         * mixes in. It then unzips into the clean temp directory and copies the result to the
         * destination. A missing or empty destination directory fails with 245.
         */
        void installDirectory(File fileSrc, File dstDir, File tmpDir) throws ModException {
            FileIo.deleteQuietly(dstDir);
            FileIo.deleteQuietly(tmpDir); // clean tmp
            ModUtils.forceMkdir(tmpDir);
            ModUtils.unzipFile(fileSrc, tmpDir); // unzip
            ModUtils.copyFile(tmpDir, dstDir);
            if (!dstDir.isDirectory()
                    || dstDir.list() == null
                    || dstDir.list().length == 0) {
                throw new ModException(245,
                        " check entry dir is not valid after renaming dir");
            }
        }

        /**
         * The preinstall file is moved rather than copied, and a missing or zero-length result
         * fails with 245.
         */
        void installFile(File fileSrc, File dstFile) throws ModException {
            FileIo.deleteQuietly(dstFile);
            ModUtils.forceMkdir(dstFile.getParentFile());
            ModUtils.moveFile(fileSrc, dstFile); // rename file
            if (!dstFile.isFile()
                    || dstFile.length() == 0) {
                throw new ModException(245,
                        " check entry single file is not valid after renaming file");
            }
        }

        /**
         * Returns false for an invalid entry whatever the file holds; otherwise both the size and
         * the effective MD5 must match.
         */
        boolean isFileComplete(File file, @NonNull ModResourceInfo entry) throws ModException {
            return file.isFile()
                    && entry.isValid() && file.length() == entry.getSizeBytes() // check size
                    && ModUtils.computeMd5(file).equals(entry.getEffectiveMd5());
        }

        /**
         * Resumes a partial file: when the file holds more than 0 bytes but fewer than the
         * expected size, it requests from its current length. For example, 300 bytes of 1000 gives
         * a request from 300. A file that is empty, or already at or above the full size but not
         * accepted earlier, is truncated and fetched again from 0.
         */
        void downloadToFile(File file, @NonNull ModResourceInfo entry) throws ModException {
            if (!entry.isValid()) return;
            boolean isContinuous = false;
            ModResponseStream stream = null;
            RandomAccessFile raf = null;
            try {
                // Check breakpoint
                final long fileSize = file.length();
                if (file.isFile() && fileSize > 0 && fileSize < entry.getSizeBytes()) {
                    isContinuous = true;
                }

                // Request, from the backup url when one is set
                stream = ModDownloader.open(entry.hasDistinctBackupUrl() ? entry.getBackupUrl() : entry.getUrl(), isContinuous ? fileSize : 0);
                ModUtils.ensureFileExists(file); // create file if not exists
                raf = new RandomAccessFile(file, "rw");
                if (!isContinuous)
                    raf.setLength(0); // drop stale bytes before writing from the start
                // Writes begin at the position the stream reports as its range start.
                raf.seek(stream.getRangeStart());

                boolean notified = false;
                long timeMs = SystemClock.elapsedRealtime();
                long offset = isContinuous ? fileSize : 0;

                // Saves to file
                byte[] buff = new byte[8192];
                InputStream is = stream.getStream();
                int bytesRead;
                // The loop ends on the first read that returns 0 or less, which covers end of
                // stream.
                while ((bytesRead = is.read(buff)) > 0) {
                    raf.write(buff, 0, bytesRead);

                    offset += bytesRead;

                    // Sends progress msg at most once a second
                    long newTime = SystemClock.elapsedRealtime();
                    // The interrupt check and the progress message both run only once more than a
                    // second has passed since the last one. When the whole download fits in one
                    // second, a single progress message is sent after the loop instead.
                    if (newTime - timeMs > 1000L) {
                        owner.checkInterrupted(); // abort if interrupted
                        notified = true;
                        notifyProgress(offset, entry.getSizeBytes()); // progress
                        timeMs = newTime;
                    }
                }
                if (!notified) {
                    notifyProgress(offset, entry.getSizeBytes()); // progress
                }
            } catch (Exception e) {
                // A ModException, such as one from checkInterrupted, passes through unchanged; any
                // other failure, including I/O errors, becomes 216.
                if (e instanceof ModException)
                    throw (ModException) e;
                else
                    throw new ModException(216, e);
            } finally {
                // Whether this attempt resumed is recorded even when the attempt fails, and both
                // streams are closed on every path.
                status.isCacheHit = isContinuous;
                if (stream != null)
                    status.startTimeMs = entry.getSizeBytes() - stream.getRangeStart();
                IoUtils.closeQuietly(stream);
                IoUtils.closeQuietly(raf);
            }
        }

        /**
         * Sends the downloaded fraction from ModUtils.computeRatio under message what 108, the
         * same message used for the start.
         */
        void notifyProgress(long sizeDownloaded, long total) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_mod_pool", entry.getName());
            bundle.putString("bundle_mod_resource", entry.getGroup());
            bundle.putFloat("bundle_progress", ModUtils.computeRatio(sizeDownloaded, total));
            Message msg = Message.obtain(handler, 108);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        /**
         * Message what 110 tells receivers the download part is done and installation is starting.
         */
        void notifyInstalling() {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_mod_pool", entry.getName());
            bundle.putString("bundle_mod_resource", entry.getGroup());
            Message msg = Message.obtain(handler, 110);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        /**
         * Retries downloadToFile with the per-resource download interval and count from
         * ModRetryConfig. Each new attempt resumes from whatever the previous one wrote.
         */
        private void downloadWithRetry(@NonNull final File file, @NonNull final ModResourceInfo entry) throws ModException {
            final String name = entry.getName();
            final String group = entry.getGroup();
            ModUtils.retryTask(new ModUtils.RetryTask<Void>() {
                boolean stopRetry = false;

                @Override
                public void prepare() throws ModException {
                    status.state = NetworkStatus.getNetworkType();
                    owner.checkInterrupted();
                }

                @Override
                public Void execute() throws ModException {
                    long time = System.currentTimeMillis();
                    downloadToFile(file, entry);
                    // The read time is recorded only when downloadToFile returns without throwing.
                    status.readTimeMs = System.currentTimeMillis() - time;
                    return null;
                }

                @Override
                public boolean isFatal(ModException e) {
                    // Unlike the fetch retry, only code 10000 stops retrying here, and the flag is
                    // recomputed on every error.
                    stopRetry = e.getCode() == 10000;
                    return stopRetry;
                }

                @Override
                public void onRetry(ModException e, int retry) throws ModException {
                    if (stopRetry)
                        ModLog.error("ModDownloadEntryTask", "stop retry by" + e.getCode()
                                + ", retry count: " + (retry + 1));
                    throw e;
                }

                @Override
                public String getName() {
                    return entry.toString();
                }
            }, ModRetryConfig.getDownloadRetryInterval(name, group),
                    ModRetryConfig.getDownloadRetryCount(name, group));
        }
    }

    /**
     * Updates by downloading a patch and merging it with the base file of the local entry.
     * performUpdate only builds it when a local entry exists, and that entry is kept as baseEntry.
     */
    public static class ModIncrementDownloader extends ModDownloadEntryTask.ModNormalDownloader {
        private ModResourceInfo baseEntry;

        ModIncrementDownloader(Context context, ModDownloadEntryTask owner,
                               @NonNull ModResourceInfo srcEntry, @NonNull ModResourceInfo dstEntry,
                               ModEnvHelper envHelper, Handler handler, DownloadSession status) {
            super(context, owner, srcEntry, dstEntry, envHelper, handler, status);
            baseEntry = srcEntry;
        }

        @Override
        public void execute() throws Exception {
            entry.setDisplayName(baseEntry.getDisplayName()); // inherit display name
            // The session is saved to the download-info file in the patch directory, not the
            // preinstall one.
            status.saveSession(envHelper.getDlInfoFile(envHelper.getPatchDir(), entry.getName(), entry.getGroup()));
            // When the merged preinstall file for the target already matches its MD5, for example
            // after a merge that finished before a failed install, the patch download and merge
            // are skipped.
            if (isTargetValid(entry)) {
                // skip download if the merged target file is already valid
                notifyInstalling(); // notify installing
                downloadEntry(entry);
            } else {
                // download cache file
                final File cacheFile = envHelper.getPatchFile(
                        entry.getName(), entry.getGroup(), entry.getVersion());
                // The patch goes to the patch file path and is checked the same way as a full
                // download, before the merge uses it.
                prepareFile(cacheFile, entry); // check previous file and download if fail
                notifyInstalling(); // notify installing
                verifyFile(cacheFile, entry); // verify patch file
                mergeIncremental(baseEntry, entry); // merge patch with base file
                downloadEntry(entry); // reads file and move it to data dir
            }
        }

        private boolean isTargetValid(ModResourceInfo target) throws ModException {
            final File pre = envHelper.getPreinstallFile(
                    target.getName(), target.getGroup(), target.getVersion());
            // Compares against getMd5, the MD5 of the merged result, rather than getEffectiveMd5,
            // which verifyFile uses for the downloaded file.
            return pre.isFile() && ModUtils.computeMd5(pre).equals(target.getMd5());
        }

        /**
         * Needs an intact base; otherwise the base file is deleted and the merge fails with 244. A
         * merged file with a wrong MD5 fails with 209. On any ModException both the base and the
         * target files are deleted. The patch file is deleted in every case, so a failed merge
         * needs a fresh patch next time.
         */
        private void mergeIncremental(@NonNull final ModResourceInfo src, @NonNull final ModResourceInfo target)
                throws ModException {
            final long startTimeMs = System.currentTimeMillis();
            owner.checkInterrupted();
            final File fileSrc = envHelper.getPreinstallFile(
                    src.getName(), src.getGroup(), src.getVersion());
            if (!envHelper.isIntact(src)) {
                FileIo.deleteQuietly(fileSrc);
                throw new ModException(244,
                        "can' find origin file or not valid"); // failed to update
            }
            final File fileIncrno = envHelper.getPatchFile(
                    target.getName(), target.getGroup(), target.getVersion());
            final File fileDst = envHelper.getPreinstallFile(
                    target.getName(), target.getGroup(), target.getVersion());
            // The old target file is removed and its directory created before the merge writes the
            // new file.
            FileIo.deleteQuietly(fileDst);
            ModUtils.forceMkdir(fileDst.getParentFile());
            try {
                // The merge result is stored in the shared session before the output is checked.
                status.errorCode = ZipPatchMerger.merge(fileSrc, fileDst, fileIncrno); // merge
                if (!fileDst.isFile()
                        || !ModUtils.computeMd5(fileDst).equals(target.getMd5()))
                    throw new ModException(209,
                            "merge zip is invalid"); // failed to merge
            } catch (ModException e) {
                FileIo.deleteQuietly(fileSrc);
                FileIo.deleteQuietly(fileDst);
                throw e;
            } finally {
                FileIo.deleteQuietly(fileIncrno);
            }
            // The entry's size is set to the merged file's length, so the entry that putMod later
            // stores describes the merged file.
            target.setSize(fileDst.length());

            status.endTimeMs = target.getSize();
            status.downloadedBytes = System.currentTimeMillis() - startTimeMs;
        }

        @Override
        public String getName() {
            return "ModIncrementDownloader";
        }
    }
}
