/*
 * Copies a response body of unknown length into the local file until the stream ends, used for
 * chunked responses. Each buffer read is written, counted and passed to reportProgress, and a
 * RebalanceMonitor built on this object is updated with the current time. The finished flag, set
 * only on reaching end of stream, is what isCancelled reports to the caller.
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

public class StreamFileBlock extends StreamCopier implements RebalanceMonitor.RebalanceListener {

    private boolean finished = false;
    private long writtenBytes;
    @Nullable
    private SpeedTracker speedTracker;


    public StreamFileBlock(ProgressListener listener) {
        super(listener);
    }


    @Override
    public boolean isCancelled() {
        // True only after copy read to end of stream; a copy that threw leaves it false.
        return finished;
    }

    @Override
    public boolean needsRebalance(long now, long lastRebalance) {
        return (now < lastRebalance)
                || (now > lastRebalance + 1000);
    }

    @Override
    public void reportSpeed() {
        reportTotal(speedTracker.calculate(writtenBytes));
    }

    @Override
    public void copy(InputStream in, FileOutputStream out, long total, long written)
            throws DownloadUsualException, DownloadAbortException, InterruptedException{
        int len;
        RebalanceMonitor rebalance = new RebalanceMonitor(this, TimeUtils.now());

        byte[] buffer = new byte[4096];
        speedTracker = new SpeedTracker(written);
        writtenBytes = written;

        try {
            // InputStream.read returns -1 only at end of stream, so the loop runs until the server
            // closes the body.
            while ((len = in.read(buffer)) != -1) {
                checkCancelled();

                try {
                    out.write(buffer, 0, len);
                } catch (IOException e) {
                    // Write failures abort, while read failures below become usual, retryable
                    // errors.
                    throw new DownloadAbortException(
                            8, "failed to write downloaded data to local file", e);
                }
                writtenBytes += len;
                reportProgress(len);

                rebalance.update(TimeUtils.now());
            }
            finished = true;

        } catch (SocketTimeoutException e) {
            throw new DownloadUsualException(2011, e);
        } catch (IOException e) {
            // checkCancelled may throw first, so a stop request wins over the read error.
            checkCancelled();

            throw new DownloadUsualException(2010,
                    "failed to read from download stream", e);
        }
    }
}
