/*
 * Downloads one block of a package as a Callable and reports the outcome to the DownloadManager as
 * handler messages. doDownload first rewrites or tags the block's URLs according to the active
 * network type and free-data condition. It then holds wake and Wi-Fi locks while ConnectionOpener
 * opens the connection and writeStream copies the response to disk. Finally it reports an
 * interrupted, error or finished result. The cancelled and finished flags and the recorded thread
 * are shared with cancel(), which may run on another thread; doDownload re-checks cancellation
 * between steps. Subclasses change where bytes go by overriding writeStream and getFileLength.
 */
package app.player;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.WorkSource;
import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.game.FreeDataHelper;
import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.exception.DownloadException;
import com.bilibili.commons.io.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.util.LegacyLogger;

public class BlockDownloadTask implements Callable {
    /**
     * Set only by cancel(); doDownload and the stream writers poll it between steps.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Set by cancel(), reportError and onFinished, so it becomes true on every reported outcome
     * except an interrupted run.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    protected Context context;
    /**
     * Volatile because cancel() and the writers may read the block from threads other than the one
     * running doDownload.
     */
    protected volatile BlockInfo blockInfo;
    protected DownloadManager service;
    /**
     * Recorded at the start of doDownload so cancel() can interrupt it and the writers can restore
     * its interrupt flag.
     */
    public Thread thread;

    public BlockDownloadTask(Context context, DownloadManager service, BlockInfo blockInfo) {
        this.context = context;
        this.blockInfo = blockInfo;
        this.service = service;
    }

    @Override
    public Object call() throws Exception {
        return doDownload();
    }

    public Void doDownload() throws Exception {
        LegacyLogger.debug("BlockTask", "prepare to start task...");
        // Until this assignment runs, cancel() sees a null thread and sends the interrupted
        // message itself.
        thread = Thread.currentThread();
        int networkType = DownloadUtils.getActiveNetworkType(context);
        BufferedInputStream stream = null;
        HttpURLConnection connection = null;
        // Only network type 0 consults the free-data condition; type 1 tags the block with the
        // operator type of a null condition, and any other type leaves freeDataType untouched.
        if (networkType == 0) {
            FreeDataCondition condition = FreeDataManager.getInstance().getTrafficCondition(context);
            if (condition != null && condition.enabled) {
                // Every URL must be rewritten for free data, otherwise the task is cancelled
                ArrayList<String> rewriteUrls = new ArrayList<>(blockInfo.urls.size());
                // The first URL that yields a null or empty replacement stops the whole task
                // before any connection: freeDataType is set to 0, the task is cancelled and
                // interrupted is reported, and blockInfo.urls keeps its original entries.
                for (String url : blockInfo.urls) {
                    String replacedUrl = FreeDataHelper.getFreeDataValue(context, url);
                    if (!TextUtils.isEmpty(replacedUrl)) {
                        rewriteUrls.add(replacedUrl);
                    } else {
                        blockInfo.freeDataType = 0;
                        cancel();
                        reportInterrupted();
                        return null;
                    }
                }
                // The rewritten list replaces the URLs only once every entry succeeded, and host
                // is cleared.
                blockInfo.urls = rewriteUrls;
                blockInfo.host = null;
                blockInfo.freeDataType = FreeDataHelper.toOperatorType(condition);
            } else {
                blockInfo.freeDataType = FreeDataHelper.toOperatorType(condition);
            }
        } else if (networkType == 1) {
            blockInfo.freeDataType = FreeDataHelper.toOperatorType((FreeDataCondition) null);
        }
        // A cancel that arrives before the locks are taken ends the task with only the interrupted
        // message.
        if (isCancelled()) {
            reportInterrupted();
        } else {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // Both locks are held for the whole transfer; the finally block releases them on every
            // exit from the try, including the early returns.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(1, context.getPackageName() + "BlockTask");
            wakeLock.setWorkSource(new WorkSource());
            wakeLock.acquire();
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wm.createWifiLock("WIFI LOCK : BlockTask");
            wifiLock.acquire();
            Exception error = null;
            reportStarted();
            try {
                ConnectionOpener opener = new ConnectionOpener(service, this);
                connection = opener.connect();
                if (isCancelled()) {
                    reportInterrupted();
                    return null;
                }
                // A null connection is reported with error code 110.
                if (connection == null) {
                    reportError(110);
                    return null;
                }
                try {
                    stream = new BufferedInputStream(connection.getInputStream());
                } catch (IOException e) {
                    LegacyLogger.info("BlockTask", "network error");
                    reportError(109);
                    return null;
                }
                if (isCancelled()) {
                    reportInterrupted();
                    return null;
                }
                writeStream(stream);
            } catch (DownloadException.NoConnection | DownloadException.TooMuchRedirects | DownloadException.OpenConnectionError | DownloadException.ServiceForbidden | DownloadException.InvalidHttpStatus | DownloadException.InvalidStorageSpace | DownloadException.InvalidStorage | DownloadException.InvalidContentType | DownloadException.ApkSizeMisMatch | DownloadException.NetworkDisConnection | DownloadException.RedirectURLError | IOException e) {
                error = e;
            } finally {
                IoUtils.closeQuietly(stream);
                wakeLock.release();
                wifiLock.release();
                DownloadHttpHelper.disconnectQuietly(connection);
            }
            // The writers return normally when they notice cancellation, so this check is what
            // turns a cancelled copy into an interrupted report rather than a finished one.
            if (isCancelled()) {
                reportInterrupted();
            } else if (error != null) {
                if (blockInfo != null) {
                    blockInfo.errorMsg = DownloadStats.buildErrorMessage(context, null, error);
                }
                // The stored message and the numeric code are both derived from the captured
                // exception.
                reportError(DownloadHttpHelper.getErrorCode(error));
            } else {
                onFinished();
            }
        }
        return null;
    }

    protected void writeStream(InputStream inputStream)
            throws DownloadException.ApkSizeMisMatch, DownloadException.NetworkDisConnection, DownloadException.InvalidStorage, DownloadException.InvalidStorageSpace, DownloadException.NoConnection, IOException {
        BlockStreamWriter writer = new BlockStreamWriter(context, service, this);
        writer.writeStream((BufferedInputStream) inputStream);
    }

    private void reportStarted() {
        DownloadUtils.sendHandlerMessage(service, -1, 0, blockInfo.pkgName);
    }

    private void reportCancelled() {
        DownloadUtils.sendHandlerMessage(service, -3, 0, blockInfo.pkgName);
    }

    private void reportInterrupted() {
        DownloadUtils.sendHandlerMessage(service, -4, 0, blockInfo.pkgName);
    }

    /**
     * Completion is judged by size: if finishBlockLength is 1,048,576 but getFileLength returns
     * 1,000,000, reportErrorLength becomes 1,000,000 and error code 208 is sent instead of the -5
     * success message.
     */
    protected void onFinished() {
        finished.getAndSet(true);
        long length = getFileLength();
        if (length == blockInfo.finishBlockLength) {
            DownloadUtils.sendHandlerMessage(service, -5, 0, blockInfo.pkgName);
            return;
        }
        blockInfo.reportErrorLength = length;
        DownloadUtils.sendHandlerMessage(service, -7, 208, blockInfo.pkgName);
    }

    /**
     * Measures the bytes actually on disk in the block file; ResumableBlockTask replaces this.
     */
    protected long getFileLength() {
        return blockInfo.blockFile.length();
    }

    private void reportError(int errorCode) {
        finished.getAndSet(true);
        DownloadUtils.sendHandlerMessage(service, -7, errorCode, blockInfo.pkgName);
    }

    /**
     * When no thread is recorded yet, the interrupted message is sent right away. A thread still
     * in NEW state is left alone. Otherwise it is interrupted, which also wakes a writer sleeping
     * between retries.
     */
    public void cancel() {
        cancelled.getAndSet(true);
        finished.getAndSet(true);
        reportCancelled();
        if (thread == null) {
            reportInterrupted();
        } else if (thread.getState() != Thread.State.NEW) {
            LegacyLogger.warn("BlockTask", "try to interrupt thread...");
            thread.interrupt();
        }
    }

    public BlockInfo getBlockInfo() {
        return blockInfo;
    }

    public boolean isFinished() {
        return finished.get();
    }

    public boolean isCancelled() {
        return cancelled.get();
    }

}
