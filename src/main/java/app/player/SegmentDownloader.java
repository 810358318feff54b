/*
 * Downloads one segment of a video entry into a temporary file, resumes from whatever that file
 * already holds, then checks the file and renames it onto the segment file. download prepares both
 * files and returns at once if the segment file already counts as complete. Otherwise it makes up
 * to maxRetries attempts of resolve, transfer and verify, waiting between attempts that fail with
 * a usual error. transferSegment asks the server for data from the saved length, aligns the file
 * with the offset the server actually returned, and hands the stream to a copier chosen by whether
 * the response is chunked. This object is the copier's ProgressListener, adding each chunk to the
 * entry's downloaded bytes.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.media.resource.Segment;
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

public class SegmentDownloader implements StreamCopier.ProgressListener, SegmentTask {
    private static final String TAG = "SegmentDownloader";

    private Context context;
    private DownloadMediaResolver indexResolver;
    private VideoEntryFile fileManager;
    private Segment segment;
    private Handler handler;
    private VideoDownloadEntry entry;
    private int segmentIndex;
    /**
     * Size of the finished segment: the local file length from verifyLocalFile or the server's
     * total from seekToBreakpoint; getDownloadedBytes returns it.
     */
    private long verifiedBytes;
    private VideoSingleDownloader.ProgressCallback progressCallback;

    @Nullable
    private StorageFile segmentFile;
    @Nullable
    private StorageFile tempFile;
    /**
     * Set when DownloadFacade.isPathWritable rejects the temp file's path; such a target refuses
     * server files of 4 GiB or more.
     */
    private boolean onSdcard;
    @Nullable
    private String userAgent;

    private int maxRetries = 4;


    @Override
    public Void call() throws Exception {
        return download();
    }

    SegmentDownloader(Context context, DownloadMediaResolver indexResolver, Handler handler, VideoEntryFile fileManager,
                             VideoDownloadEntry entry, String userAgent, int segmentIndex, VideoSingleDownloader.ProgressCallback progressCallback) {
        this.context = context;
        this.indexResolver = indexResolver;
        this.fileManager = fileManager;
        this.handler = handler;
        this.entry = entry;
        this.userAgent = userAgent;
        this.segmentIndex = segmentIndex;
        this.progressCallback = progressCallback;
    }

    public Void download() throws Exception{
        prepareFiles();

        // An existing segment file larger than 4096 bytes is accepted as done, so no request is
        // made.
        if (verifyLocalFile()) {
            return null;
        }

        // Only DownloadUsualException is caught here; any other exception, including
        // InterruptedException from throttle, leaves the loop at once.
        for (int i = 0; i < maxRetries; ++i) {
            try {
                progressCallback.throttle();
                resolveSegment();
                transferSegment();
                if (!verifyLocalFile()) {
                    throw new DownloadUsualException(-1, "segment file size check failed");
                }
                return null;
            } catch (DownloadUsualException e) {
                DownloadLog.warnFormat(TAG, "segment retry count[%d], reason: %s", i, e.toString());
                waitAndRetry(e, i);
            }
        }
        // 重试超过最大次数
        return null;
    }

    /**
     * Waits 2.5 s and rechecks connectivity, which may throw its own error. On the final attempt
     * it rethrows the original error. An interrupt during the sleep is logged and kept, so the
     * next attempt's throttle stops the download.
     */
    private void waitAndRetry(DownloadUsualException e, int i) throws DownloadException{
        try {
            Thread.sleep(2500);
        } catch (InterruptedException interExc) {
            DownloadLog.logException(interExc);
            Thread.currentThread().interrupt();
        }

        // check network
        EntryChecker.checkNetworkConnected(context);
        // i counts from zero, so with maxRetries 4 the original error is rethrown after the fourth
        // failed attempt.
        if (i == maxRetries - 1) {
            throw e;
        }
    }


    /** 1. prepare **/
    public void prepareFiles() throws DownloadAbortException{
        segmentFile = openSegmentFile(segmentIndex);
        // The temp file is derived from the segment file, so prepareFiles must run before
        // openTempStream and verifyLocalFile.
        tempFile = fileManager.getBdlFile(context, segmentFile);
        if (segmentFile.isVirtual() || tempFile.isVirtual()) {
            throw new DownloadAbortException(6,
                    "fail file type for necessary file");
        }
        String path = Uri.parse(tempFile.getUriString()).getPath();
        onSdcard = !DownloadFacade.isPathWritable(context, path);
    }

    /** 2. resolve **/
    private void resolveSegment() throws InterruptedException, DownloadException{
        segment = indexResolver.getSegment(context, segmentIndex);
    }

    private void transferSegment() throws DownloadException, InterruptedException{
        progressCallback.throttle();

        FileOutputStream out = null;
        DownloadSession session = new DownloadSession();

        try {
            validateUrl(segment.url);

            out = openTempStream();
            // The temp file's current size is the resume point and is sent to the server as the
            // starting offset.
            long originBytes = recoverOffset(out);
            progressCallback.throttle();

            // check again
            EntryChecker.checkNetworkConnected(context);
            EntryChecker.checkNetworkSafe(context, entry.extraInfo);

            // request an input stream from the server
            session = DownloadStreamFactory.downloadWithRetry(context, segment.url, userAgent, originBytes, progressCallback);
            // The state is raised step by step (2, 3, 4, 5), so the session passed to updateEntry
            // on either path shows how far this attempt got.
            session.setState(2);

            if (session.hasError()) {
                throw session.getError();
            }
            session.setState(3);

            long startRangeFromServer = session.getStartRangeFromServer();
            long totalLengthFromServer = session.getTotalLength();
            // 4096 × 1024 × 1024 is 4,294,967,296 bytes; a total of that size or more aborts when
            // the target is on the card.
            if (onSdcard && totalLengthFromServer >= ((long) 4096 * 1024 * 1024)) {
                throw new DownloadAbortException(19, "sdcard file must < 4G");
            }
            // Must come before the copy, because the copier counts its progress from
            // startRangeFromServer.
            seekToBreakpoint(out, startRangeFromServer, totalLengthFromServer, originBytes);

            //check again, and write the stream data to local file
            progressCallback.throttle();
            EntryChecker.checkNetworkConnected(context);
            EntryChecker.checkNetworkSafe(context, entry.extraInfo);
            EntryChecker.checkAvailableSpace(context, fileManager, entry);
            EntryChecker.sendEntryMessage(handler, entry, 10010);
            session.setState(4);

            StreamCopier transferer;
            // A chunked response is copied until end of stream; otherwise exactly total minus
            // start bytes are copied.
            if (session.isChunked()) {
                transferer = new StreamFileBlock(this);
            } else {
                transferer = new BreakpointFileBlock(this);
            }
            streamData(session, transferer, out, totalLengthFromServer, startRangeFromServer);

            // download finished
            session.setState(5);
            finishDownload(transferer);
            EntryChecker.saveTask(context, fileManager, entry);
        } catch (Throwable throwable) {
            // Any failure, checked or not, saves the task, records the session, closes both
            // streams and is rethrown unchanged; download then retries only usual errors.
            EntryChecker.saveTaskAndSyncTime(context, fileManager, entry);
            DownloadDispatcher.updateEntry(context, session, entry, segment.url, segmentIndex);

            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(session);

            throw throwable;
        }

        DownloadDispatcher.updateEntry(context, session, entry, segment.url, segmentIndex);

        IoUtils.closeQuietly(out);
        IoUtils.closeQuietly(session);
    }

    public boolean verifyLocalFile() throws Exception {
        if (segmentFile.exists()) {
            long localFileSize = segmentFile.length();
            // Files of 4096 bytes or less are deleted rather than trusted, so the next transfer
            // rebuilds the segment.
            if (localFileSize > 4 * 1024) {
                verifiedBytes = localFileSize;
                DownloadLog.infoFormat(TAG, "segment verify is completed: %s", entry.describe());
                return true;
            }
            DownloadLog.errorFormat(TAG, "segment delete invalid local file: %s", entry.describe());
            TimelineWrapper.delete(segmentFile);
        }
        return false;
    }


    @Override
    public long getDownloadedBytes() {
        return verifiedBytes;
    }

    @Override
    public int getSegmentIndex() {
        return segmentIndex;
    }

    @Override
    public void onProgress(long delta) {
        // Adds each chunk size reported by the copier, so the entry's downloaded count grows
        // during the transfer.
        entry.mDownloadedBytes += delta;
    }

    @Override
    public void onTotal(long speed) {
        DownloadLog.infoFormat(TAG, "segment download speed %s", speed + "");
        // The speed value is stored in lastProgressTime as given, and message 10016 is sent for
        // it.
        entry.lastProgressTime = speed;
        EntryChecker.sendEntryMessage(handler,entry,10016);
    }

    @Override
    public void checkCancelled() throws InterruptedException {
        // Cancellation is whatever throttle signals by throwing InterruptedException.
        progressCallback.throttle();
    }


    //***********   openFile   ***************//

    private StorageFile openSegmentFile(int segmentIndex) throws DownloadAbortException {
        try {
            return fileManager.findMediaFile(context, segmentIndex, true);
        } catch (IOException ioExc) {
            // An I/O failure while locating the segment file aborts instead of retrying.
            throw new DownloadAbortException(7, ioExc);
        }
    }

    private void validateUrl(String url) throws DownloadAbortException {

        URL urlObj;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            throw new DownloadAbortException(2003, url);
        }
        String protocol = urlObj.getProtocol();
        String host = urlObj.getHost();

        // A url that parses but has no host, such as file:/x, fails with the same code 2003 as a
        // malformed one.
        if (TextUtils.isEmpty(protocol) || TextUtils.isEmpty(host)) {
            throw new DownloadAbortException(2003, url);
        }
    }

    @NonNull
    private FileOutputStream openTempStream() throws DownloadUsualException {
        try {
            EntryChecker.checkTargetFile(tempFile, true);
            return tempFile.openOutputStream(true);

        } catch (FileNotFoundException exc) {
            // A temp file that cannot be opened is deleted so the next attempt recreates it; both
            // failures are usual errors and so are retried.
            tempFile.delete();
            throw new DownloadUsualException(
                    9, "failed to create local temp file", exc);
        } catch (IOException e) {
            throw new DownloadUsualException(
                    9, "failed to create local temp file", e);
        }
    }


    private long recoverOffset(FileOutputStream out) throws DownloadAbortException {
        try {
            // For example, 1,048,576 bytes left from an earlier attempt make the request start at
            // that offset.
            long savedBytes = out.getChannel().size();
            DownloadLog.infoFormat(TAG,"segment recover download bytes: %s", savedBytes + "");
            return savedBytes;
        } catch (IOException ioe) {
            throw new DownloadAbortException(3, ioe);
        }
    }

    private void seekToBreakpoint(FileOutputStream out, long start, long total, long originPos)
            throws DownloadAbortException {
        // If the server starts elsewhere, say at 0 while the file holds 500,000 bytes, the file is
        // cut back to the server's start so its bytes line up with the stream.
        if (originPos != start) {
            DownloadLog.warnFormat(TAG,"segment seek position: %s, origin position: %s" , start + "", originPos + "");
            try {
                FileChannel ch = out.getChannel();
                ch.position(start);
                ch.truncate(start);
            } catch (IOException ioe) {
                throw new DownloadAbortException(
                        5,
                        "failed to seek to breakpoint in local file", ioe);
            }
        }

        this.verifiedBytes = total;
        // With earlier segments summing to 3,000,000 and start 200,000, the entry shows 3,200,000
        // downloaded before copying begins.
        entry.mDownloadedBytes = progressCallback.getSegmentBytesBefore(segmentIndex) + start;
        // A total of -1 is not reported, so the callback keeps whatever size it already had for
        // this index.
        if (total != -1) {
            progressCallback.reportSegmentBytes(segmentIndex, total);
        }
    }

    /** 3. transfer **/
    private void streamData(DownloadSession session, StreamCopier transfer,
                              FileOutputStream out, long total, long start) throws DownloadException, InterruptedException {
        try {
            InputStream input = session.getInputStream();
            long startTime = TimeUtils.now();
            transfer.copy(input, out, total, start);
            session.setContentLength2(TimeUtils.now() - startTime);
        } catch (DownloadUsualException | DownloadAbortException | InterruptedException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw new DownloadUsualException(2011,
                    "failed to create DownloadInputStream", e);
        } catch (IOException e) {
            // throttle runs first, so a stop request surfaces as InterruptedException instead of a
            // read error.
            progressCallback.throttle();
            throw new DownloadUsualException(2010,
                    "failed to create DownloadInputStream", e);
        } catch (Exception e){
            // Any other exception becomes a usual error and is therefore retried.
            throw new DownloadUsualException(-1, e);
        }
    }

    /** 4. finish **/
    private void finishDownload(StreamCopier transfer) throws DownloadUsualException, DownloadAbortException {
        // For both copiers isCancelled is true only after the whole stream arrived, so a short
        // copy fails with code 8 and is retried.
        if (! transfer.isCancelled()) {
            throw new DownloadUsualException(8,
                    "stream not finished");
        }
        String md5 = segment.md5;
        if (! TextUtils.isEmpty(md5)) {
            try {
                // A mismatch deletes the temp file and aborts with code 18; if the hash cannot be
                // computed, the file is renamed without the check.
                if (TimelineWrapper.checkMd5(tempFile, md5)) {
                } else {
                    TimelineWrapper.delete(tempFile);
                    throw new DownloadAbortException(18,
                            "md5 inconsistent");
                }
            } catch (NoSuchAlgorithmException e) {
                // mute it
            }catch (IOException e){
                // mute it
            }
        }
        try {
            TimelineWrapper.rename(tempFile, segmentFile);
        } catch (IOException e) {
            throw new DownloadAbortException(4,
                    "failed to rename downloaded file", e);
        }
    }

}
