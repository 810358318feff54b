/*
 * Copies a response body of known length into the local segment file, stopping after exactly total
 * minus written bytes. copy drives the loop and readChunk moves at most one 4096-byte buffer per
 * call. Each chunk goes to reportProgress, and a RebalanceMonitor built on this object is updated
 * with the current time. isCancelled and reportSpeed read counters that copy sets, so they
 * describe only the latest copy call.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.exceptions.DownloadUsualException;
import com.bilibili.videodownloader.utils.RebalanceMonitor;
import com.bilibili.videodownloader.utils.SpeedTracker;
import com.bilibili.videodownloader.utils.TimeUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public class BreakpointFileBlock extends StreamCopier implements RebalanceMonitor.RebalanceListener {

    /**
     * Bytes still expected; zero means the whole declared length has been written.
     */
    private long remaining;
    private long writtenBytes;
    @Nullable
    private SpeedTracker speedTracker;


    public BreakpointFileBlock(ProgressListener listener) {
        super(listener);
    }


    @Override
    public boolean isCancelled() {
        // SegmentDownloader.finishDownload fails with code 8 unless this is true, so true here
        // means the declared length was fully copied.
        return remaining == 0;
    }

    @Override
    public boolean needsRebalance(long now, long lastRebalance) {
        // True when the clock moved backwards or more than 1000 TimeUtils units passed since the
        // last rebalance.
        return (now < lastRebalance)
                || (now > lastRebalance + 1000);
    }

    @Override
    public void reportSpeed() {
        reportTotal(speedTracker.calculate(writtenBytes));
    }

    @Override
    public void copy(InputStream in, FileOutputStream out, long total, long written)
            throws DownloadUsualException, DownloadAbortException, InterruptedException {
        try {
            RebalanceMonitor rebalance
                    = new RebalanceMonitor(this, TimeUtils.now());

            byte[] buffer = new byte[4096];
            speedTracker = new SpeedTracker(written);
            writtenBytes = written;
            // For total 10000 and written 4000, 6000 bytes remain, read as 4096 and then 1904.
            remaining = total - written;

            while (remaining > 0) {
                checkCancelled();

                long blockSize = readChunk(in, out, buffer, remaining);
                // End of stream before remaining reaches zero means the body was shorter than
                // declared; checkCancelled runs first so a stop request wins over this retryable
                // error.
                if (blockSize <= 0) {
                    checkCancelled();
                    throw new DownloadUsualException(8,
                            "block read not finished");
                }
                remaining -= blockSize;
                writtenBytes += blockSize;
                reportProgress(blockSize);

                rebalance.update(TimeUtils.now());
            }
        } finally {
            try {
                // Flushes written data to storage even when the loop threw, so a later resume
                // measures the length actually written; sync failures are ignored.
                out.getFD().sync();
            } catch (IOException e) {
                // mute it
            }

        }
    }

    private long readChunk(InputStream in, FileOutputStream out, byte[] buffer, long chunkLimit)
            throws InterruptedException, DownloadUsualException, DownloadAbortException{
        checkCancelled();

        int maxRead = (int) Math.min(chunkLimit, buffer.length);
        int readNum;
        long blockSize;
        try {
            readNum = in.read(buffer, 0, maxRead);
        } catch (SocketTimeoutException e) {
            // Read timeouts (2011) and other read failures (2010) become usual errors, which
            // SegmentDownloader retries; a failed write becomes abort error 8 instead.
            throw new DownloadUsualException(2011, e);
        } catch (IOException e) {
            checkCancelled();
            throw new DownloadUsualException(2010,
                    "failed to read from download stream", e);
        }
        if (readNum <= 0) {
            blockSize = readNum;
        } else {
            checkCancelled();

            try {
                out.write(buffer, 0, readNum);
                blockSize = readNum;
            } catch (IOException e) {
                DownloadLog.error("BreadPointFileBlock",e.toString());
                throw new DownloadAbortException(8,
                        "failed to write downloaded data to local file", e);
            }
        }

        return blockSize;
    }
}
