/*
 * Downloads one DASH track of a video entry, video or audio as chosen by type, into a temporary
 * file, then renames it to the target file once it is complete and checked. download sets up both
 * files and skips all work when the target already holds more than 4096 bytes; otherwise it runs
 * up to maxRetries attempts, each resolving a fresh URL and calling downloadSegment.
 * downloadSegment resumes from the temp file's current size and aligns the file to the offset the
 * server returned. It copies through a BreakpointFileBlock that calls back onProgress, onTotal and
 * checkCancelled, then verifies the MD5 and renames.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.exceptions.DownloadException;
import com.bilibili.videodownloader.exceptions.DownloadUsualException;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.utils.EntryChecker;
import com.bilibili.videodownloader.utils.TimelineWrapper;
import com.bilibili.videodownloader.utils.TimeUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.NoSuchAlgorithmException;

public class DashMediaDownloader implements StreamCopier.ProgressListener, SegmentTask {

    /**
     * Values for type; they decide whether prepareFiles asks for the video or the audio file.
     */
    public static int TYPE_VIDEO = 0, TYPE_AUDIO = 1;
    private DownloadMediaResolver urlResolver;
    private DashMediaIndex mediaIndex;
    private int index, type;
    private VideoSingleDownloader.ProgressCallback progressTracker;
    private String localPath;
    private Context context;
    private Handler handler;
    private VideoDownloadEntry entry;
    @Nullable
    private StorageFile targetFile;
    @Nullable
    private StorageFile tempFile;
    private String segmentUrl;
    private VideoEntryFile storageSelector;
    /**
     * True when the temp file's path fails isPathWritable; tracks of 4 GiB or more are then
     * refused.
     */
    private boolean limitFileSize;
    /**
     * Set to the finished file's size by isAlreadyDownloaded, or to the server's total length by
     * prepareStream, which may be -1.
     */
    private long totalBytes;
    /**
     * Counts attempts, not extra retries: attempts run for i = 0 to 3, and waitForRetry rethrows
     * after the failure at i = 3.
     */
    private int maxRetries = 4;

    @Override
    public Void call() throws Exception {
        return download();
    }

    public DashMediaDownloader(Context context, DownloadMediaResolver urlResolver, Handler handler, VideoEntryFile storageSelector, VideoDownloadEntry entry, DashMediaIndex mediaIndex, String localPath, int type, int index, VideoSingleDownloader.ProgressCallback progressTracker) {
        this.context = context;
        this.urlResolver = urlResolver;
        this.handler = handler;
        this.storageSelector = storageSelector;
        this.entry = entry;
        this.mediaIndex = mediaIndex;
        this.index = index;
        this.type = type;
        this.localPath = localPath;
        this.progressTracker = progressTracker;
    }


    @Override
    public long getDownloadedBytes() {
        return totalBytes;
    }

    @Override
    public int getSegmentIndex() {
        return index;
    }


    @Override
    public void onProgress(long progress) {
        // progress is added, not assigned, so each call must carry only the bytes since the
        // previous call.
        entry.mDownloadedBytes += progress;
    }


    @Override
    public void onTotal(long time) {
        DownloadLog.infoFormat("DashMediaDownloader", "segment download speed %s", "" + time);
        // Stores the copier's reported value as lastProgressTime and posts message 10016 on the
        // handler.
        entry.lastProgressTime = time;
        EntryChecker.sendEntryMessage(handler, entry, 10016);
    }

    @Override
    public void checkCancelled() throws InterruptedException {
        // The tracker's throttle may throw InterruptedException, which lets the copier stop
        // mid-stream.
        progressTracker.throttle();
    }

    public Void download() throws Exception {
        prepareFiles();

        // A target finished by an earlier run means nothing is fetched.
        if (!isAlreadyDownloaded()) {
            for (int i = 0; i < maxRetries; i++) {
                try {
                    progressTracker.throttle();
                    resolveUrl();
                    downloadSegment();
                    // Success is judged by the target file, not by downloadSegment returning. A
                    // renamed file of 4096 bytes or less is deleted, and the next attempt starts
                    // at once without waitForRetry. If every attempt ends that way, the method
                    // still returns normally.
                    if (isAlreadyDownloaded()) {
                        return null;
                    }
                } catch (DownloadUsualException e) {
                    DownloadLog.warnFormat("DashMediaDownloader", "segment retry count[%d], reason: %s", i, e.toString());
                    waitForRetry(e, i);
                }
            }
        }
        return null;
    }

    /**
     * A failed file lookup aborts with 7, and a target or temp path that is a directory aborts
     * with 6.
     */
    private void prepareFiles() throws DownloadAbortException {
        boolean noFatFS = false;
        try {
            if (type == TYPE_VIDEO)
                targetFile = storageSelector.getVideoFile(context, true);
            else
                targetFile = storageSelector.getAudioFile(context, true);
        } catch (IOException e) {
            throw new DownloadAbortException(7, e);
        }
        tempFile = storageSelector.getBdlFile(context, targetFile);

        if (targetFile.isVirtual() || tempFile.isVirtual())
            throw new DownloadAbortException(6, "fail file type for necessary file");

        String filePath = Uri.parse(tempFile.getUriString()).getPath();
        // The initial false of noFatFS is always overwritten here, and the value only feeds
        // limitFileSize.
        noFatFS = DownloadFacade.isPathWritable(context, filePath);

        limitFileSize = !noFatFS;
    }

    private boolean isAlreadyDownloaded() {
        if (targetFile.exists()) {
            long size = targetFile.length();
            // Example: a 4096-byte target counts as invalid and is deleted, while 4097 bytes
            // counts as complete and sets totalBytes.
            if (size > 4096L) {
                totalBytes = size;
                DownloadLog.infoFormat("DashMediaDownloader", "dash verify is completed: %s", entry.describe());
                return true;
            } else {
                DownloadLog.errorFormat("DashMediaDownloader", "dash delete invalid local file: %s", entry.describe());
                TimelineWrapper.delete(targetFile);
            }
        }

        return false;
    }

    private void resolveUrl() throws DownloadException {
        // Called on every attempt, so a retry uses a freshly resolved base URL.
        segmentUrl = urlResolver.resolveDashIndex(context, entry, mediaIndex).getBaseUrl();
    }

    private void downloadSegment() throws DownloadException, InterruptedException {
        progressTracker.throttle();

        FileOutputStream outputStream = null;

        // Starts as an empty session so the finally block always has one to pass to updateEntry
        // and close, even when validation fails first.
        DownloadSession downloadSession = new DownloadSession();

        try {

            validateUrl(segmentUrl);

            outputStream = openOutputStream();

            // The temp file is opened for append, so its size is the byte offset already held and
            // is sent as the resume point.
            final long localPointer = getLocalSize(outputStream);

            progressTracker.throttle();

            EntryChecker.checkNetworkConnected(context);

            EntryChecker.checkNetworkSafe(context, entry.extraInfo);

            // The session moves through states 2 to 5 as the request, length check, copy and
            // verify stages pass. An error stored in the session is thrown at once.
            downloadSession = DownloadStreamFactory.downloadWithRetry(context, segmentUrl, localPath, localPointer, progressTracker);

            downloadSession.setState(2);

            if (downloadSession.hasError()) {
                throw downloadSession.getError();
            }

            downloadSession.setState(3);

            final long streamStartAt = downloadSession.getStartRangeFromServer();
            final long streamEndAt = downloadSession.getTotalLength();

            // The limit is computed in long: 1024 * 1024 * 1024 * 4 = 4,294,967,296 bytes. Without
            // the cast, int arithmetic would overflow.
            if (limitFileSize && streamEndAt >= (long) 1024 * 1024 * 1024 * 4) {
                throw new DownloadAbortException(19, "sdcard file must < 4G");
            }

            prepareStream(outputStream, streamStartAt, streamEndAt, localPointer);

            progressTracker.throttle();

            EntryChecker.checkNetworkConnected(context);

            EntryChecker.checkNetworkSafe(context, entry.extraInfo);

            // Network and free space are checked again once the server's length is known, just
            // before the copy starts.
            EntryChecker.checkAvailableSpace(context, storageSelector, entry);

            EntryChecker.sendEntryMessage(handler, entry, 10010);

            downloadSession.setState(4);

            StreamCopier mediaSegmentStream = new BreakpointFileBlock(this);

            transfer(downloadSession, mediaSegmentStream, outputStream, streamEndAt, streamStartAt);

            downloadSession.setState(5);

            verifyAndRename(mediaSegmentStream);

            // The entry is saved only after the renamed file is in place.
            EntryChecker.saveTask(context, storageSelector, entry);

        } catch (Throwable e) {
            EntryChecker.saveTaskAndSyncTime(context, storageSelector, entry);
            throw e;
        } finally {
            // Runs on both success and failure, recording the session and URL for this segment
            // index before the stream and session are closed.
            DownloadDispatcher.updateEntry(context, downloadSession, entry, segmentUrl, index);
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(downloadSession);
        }

    }

    /**
     * Sleeps 2500 ms before the next attempt; an interrupt ends the sleep early and restores the
     * thread's interrupt flag. After the last allowed attempt, retryCount 3 with maxRetries 4, the
     * original exception is rethrown.
     */
    private void waitForRetry(DownloadUsualException ex, int retryCount) throws DownloadException {
        try {
            int timeout = 2500;
            Thread.sleep(timeout);
        } catch (InterruptedException ie) {
            DownloadLog.logException(ie);
            Thread.currentThread().interrupt();
        }

        // This runs from download's catch block, so if the check throws, that exception leaves
        // download in place of ex.
        EntryChecker.checkNetworkConnected(context);

        if (retryCount == maxRetries - 1) {
            throw ex;
        }
    }

    /**
     * Unparsable URLs and those with an empty protocol or host both abort with 2003, so they are
     * not retried.
     */
    private void validateUrl(String url) throws DownloadAbortException {
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            throw new DownloadAbortException(2003, url);
        }
        String scheme = uri.getProtocol();
        String authority = uri.getHost();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(authority)) {
            throw new DownloadAbortException(2003, url);
        }
    }

    @NonNull
    private FileOutputStream openOutputStream() throws DownloadUsualException {
        FileOutputStream outputStream;
        try {
            // FileNotFoundException is caught before the IOException it extends, and only that
            // case deletes the temp file before failing with 9.
            EntryChecker.checkTargetFile(tempFile, true);
            outputStream = tempFile.openOutputStream(true);
        } catch (FileNotFoundException e) {
            tempFile.delete();
            throw new DownloadUsualException(9, "failed to create local temp file", e);
        } catch (IOException e) {
            throw new DownloadUsualException(9, "failed to create local temp file", e);
        }
        return outputStream;
    }

    private long getLocalSize(FileOutputStream outputStream) throws DownloadAbortException {
        long localSize;
        try {
            localSize = outputStream.getChannel().size();
            DownloadLog.infoFormat("DashMediaDownloader", "dash %s break point: %s", type == TYPE_VIDEO ? "video" : "audio", String.valueOf(localSize));
        } catch (IOException e) {
            throw new DownloadAbortException(3, e);
        }
        return localSize;
    }

    private void prepareStream(FileOutputStream outputStream, long streamStartAt, long streamEndAt, long localPointer) throws DownloadAbortException {
        if (localPointer != streamStartAt) {
            DownloadLog.warnFormat("DashMediaDownloader", "stream start position: %d, local break point: %s", streamStartAt, localPointer);
            try {
                FileChannel channel = outputStream.getChannel();
                // Example: the local break point is 5000 but the server starts at 0. The channel
                // is moved to 0 and truncated, so the whole track is written again.
                channel.position(streamStartAt);
                channel.truncate(streamStartAt);
            } catch (IOException e) {
                throw new DownloadAbortException(5, "failed to seek to breakpoint in local file", e);
            }
        }

        totalBytes = streamEndAt;
        // Overall progress restarts from the bytes of earlier segments plus this segment's start
        // offset, e.g. 1,000,000 + 5000 = 1,005,000.
        entry.mDownloadedBytes = progressTracker.getSegmentBytesBefore(index) + streamStartAt;
        // A total of -1 is not reported to the tracker.
        if (streamEndAt != -1)
            progressTracker.reportSegmentBytes(index, streamEndAt);
    }

    private void transfer(DownloadSession downloadSession, StreamCopier mediaSegmentStream_dash, FileOutputStream outputStream, long streamEndAt, long streamStartAt) throws DownloadException, InterruptedException {
        try {
            InputStream inputStream = downloadSession.getInputStream();
            long startConsumTime = TimeUtils.now();
            mediaSegmentStream_dash.copy(inputStream, outputStream, streamEndAt, streamStartAt);
            long stopTime = TimeUtils.now();
            long consume = stopTime - startConsumTime;
            // The copy's duration, in TimeUtils.now units, is stored on the session.
            downloadSession.setContentLength2(consume);
        } catch (DownloadUsualException | DownloadAbortException | InterruptedException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw new DownloadUsualException(2011, "failed to create DownloadInputStream", e);
        } catch (IOException ioException) {
            // The throttle may itself throw InterruptedException in place of the 2010 error.
            progressTracker.throttle();
            throw new DownloadUsualException(2010, "failed to create DownloadInputStream", ioException);
        } catch (Exception e) {
            // Anything else becomes DownloadUsualException -1, so it is retried.
            throw new DownloadUsualException(-1, e);
        }
    }


    private void verifyAndRename(StreamCopier mediaSegmentStream) throws DownloadUsualException, DownloadAbortException {
        // The copier's isCancelled must return true for the copy to count as finished; otherwise
        // error 8 is raised and retried.
        boolean ok = mediaSegmentStream.isCancelled();
        if (!ok) {
            throw new DownloadUsualException(8, "stream not finished");
        }

        String md5 = mediaIndex.getMd5();

        if (!TextUtils.isEmpty(md5)) {
            try {
                // If the MD5 cannot be computed, the check counts as passed. A real mismatch
                // deletes the temp file and aborts with 18, which is not retried.
                ok = TimelineWrapper.checkMd5(tempFile, md5);
            } catch (NoSuchAlgorithmException | IOException e) { // in case failure of getting file's md5
                ok = true;
            }

            if (!ok) {
                TimelineWrapper.delete(tempFile);
                throw new DownloadAbortException(18, "md5 inconsistent");
            }
        }

        try {
            // A failed rename aborts with 4.
            TimelineWrapper.rename(tempFile, targetFile);
        } catch (IOException e) {
            throw new DownloadAbortException(4, "failed to rename downloaded file", e);
        }
    }

}
