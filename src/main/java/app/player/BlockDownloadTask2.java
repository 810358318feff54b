/*
 * Runs one block download as a Callable on a worker thread, holding a partial wake lock and a
 * Wi-Fi lock while it transfers. call() opens a connection through HttpConnectionLoader and hands
 * its stream to InputStreamLoader.writeBlock. Every outcome goes to the ADDownloadManager through
 * IntentResolver.sendMessage as a status code, an error code and the block URL. pause() and
 * cancel() are called from other threads: they set atomic flags and interrupt the worker, and
 * call() polls those flags between blocking steps through checkAndHandleStop.
 */
package app.player;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.WorkSource;

import com.bilibili.adcommon.apkdownload.ADDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadException;
import com.bilibili.commons.io.IoUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.log.BLog;

/**
 * 广告管家 -- 下载任务对象
 */
public class BlockDownloadTask2 implements Callable<Void> {
    private static final String TAG = "ADBlockTask";
    private Context appContext;
    /**
     * Volatile because the report methods read it both on the worker thread and on the threads
     * that call pause() or cancel().
     */
    private volatile ADBlockInfo blockInfo;

    /**
     * When both flags are set, checkAndHandleStop takes the pause path, because it tests pause
     * first.
     */
    private AtomicBoolean cancelRequested = new AtomicBoolean(false);
    private AtomicBoolean pauseRequested = new AtomicBoolean(false);

    /**
     * Set when an error or completion is reported, or when pause() is called; cancel() leaves it
     * unchanged.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    private ADDownloadManager downloadHandle;

    public BlockDownloadTask2(Context context, ADDownloadManager downloadHandle, ADBlockInfo blockInfo) {
        this.appContext = context;
        this.blockInfo = blockInfo;
        this.downloadHandle = downloadHandle;
    }

    /**
     * Only NetworkDisConnection uses up an attempt; any other failure ends the loop, so there are
     * at most 3 connects.
     */
    private int maxRetries = 3;

    /**
     * Stays null until call() starts, which lets pause() and cancel() report directly for a task
     * that has not yet run.
     */
    public Thread workerThread;

    @Override
    public Void call() throws Exception {
        BLog.d(TAG, "prepare to start task...");

        workerThread = Thread.currentThread();

        // Checked before reportStart, so a task stopped while still queued never sends the start
        // message.
        if (checkAndHandleStop()) {
            return null;
        }

        reportStart();
        WifiManager.WifiLock wifiLock = null;
        PowerManager.WakeLock wakeLock = null;
        Exception error = null;

        try {
            PowerManager pm = (PowerManager) appContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                wakeLock.setWorkSource(new WorkSource());
                // Times out after 600000 ms (10 minutes); the finally block releases it sooner if
                // the download ends first.
                wakeLock.acquire(10 * 60 * 1000);
            }
            WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiLock = wifiManager.createWifiLock("WIFI LOCK : " + TAG);
                wifiLock.acquire();
            }
            // The labeled block lets success and non-retryable errors jump past the remaining
            // attempts with break loop.
            loop:
            {
                for (int i = 0; i < maxRetries; i++) {
                    HttpURLConnection connection = null;
                    BufferedInputStream connectionInputStream = null;
                    try {
                        // The stop flags are polled around each blocking step, because the work
                        // can only end between those steps.
                        if (checkAndHandleStop()) {
                            return null;
                        }
                        connection = new HttpConnectionLoader(downloadHandle, this).connect();
                        if (checkAndHandleStop()) {
                            return null;
                        }

                        // A null connection is reported as error 110 at once, with no retry.
                        if (connection == null) {
                            reportError(110);
                            return null;
                        }

                        // An IOException here is reported as 109 and returns; it never reaches the
                        // outer IOException catch.
                        try {
                            connectionInputStream = new BufferedInputStream(connection.getInputStream());
                        } catch (IOException ex) {
                            BLog.i(TAG, "network error");
                            reportError(109);
                            return null;
                        }
                        if (checkAndHandleStop()) {
                            return null;
                        }
                        new InputStreamLoader(appContext, downloadHandle, this).writeBlock(connectionInputStream);
                        // Clears the error left by an earlier failed attempt, so a retry that
                        // succeeds reports completion.
                        error = null;
                        break loop;
                    } catch (ADDownloadException.NetworkDisConnection ex) {
                        // 网络断开，稍等后重试
                        error = ex;
                        try {
                            // Waits 500 ms before the next attempt; if the last attempt also
                            // fails, the stored exception is reported after the loop.
                            Thread.sleep(500);
                        } catch (InterruptedException interrupted) {
                            // Restores the interrupt flag and returns without reporting an error.
                            workerThread.interrupt();
                            return null;
                        }
                    } catch (ADDownloadException.NoConnection
                            | ADDownloadException.TooMuchRedirects
                            | ADDownloadException.OpenConnectionError
                            | ADDownloadException.ServiceForbidden
                            | ADDownloadException.InvalidHttpStatus
                            | ADDownloadException.InvalidStorageSpace
                            | ADDownloadException.InvalidStorage
                            | ADDownloadException.InvalidContentType
                            | ADDownloadException.ApkSizeMisMatch
                            | ADDownloadException.RedirectURLError
                            | IOException ex) {
                        // These failures are not retried; the stored exception is mapped to an
                        // error code after the locks are released.
                        error = ex;
                        break loop;
                    } finally {
                        // Runs on every exit from an attempt, including the early returns, so each
                        // attempt's stream and connection are closed.
                        IoUtils.closeStream(connectionInputStream);
                        HttpConnectionUtils.disconnectQuietly(connection);
                    }
                }
                // 重试次数用尽，上报错误
                break loop;
            }
        } finally {
            // Releases both locks on every path out of the try, including returns from inside the
            // loop.
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (wifiLock != null) {
                wifiLock.release();
            }
        }
        // A pause or cancel that arrived during the transfer is reported in place of the
        // transfer's result.
        if (checkAndHandleStop()) {
            return null;
        }
        if (error != null) {
            reportError(HttpConnectionUtils.toErrorCode(error));
        } else {
            reportComplete();
        }
        return null;
    }

    /**
     * A pause sends -4 through reportCancel and a cancel sends -8 through reportAbort; the caller
     * must return when this gives true.
     */
    private boolean checkAndHandleStop() {
        if (isPauseRequested()) {
            reportCancel();
            return true;
        } else if (isCancelRequested()) {
            reportAbort();
            return true;
        }
        return false;
    }

    private void reportStart() {
        IntentResolver.sendMessage(downloadHandle, -1, 0, blockInfo.url);
    }

    private void reportPause() {
        IntentResolver.sendMessage(downloadHandle, -3, 0, blockInfo.url);
    }

    private void reportCancel() {
        IntentResolver.sendMessage(downloadHandle, -4, 0, blockInfo.url);
    }

    private void reportAbort() {
        IntentResolver.sendMessage(downloadHandle, -8, 0, blockInfo.url);
    }

    private void reportComplete() {
        finished.getAndSet(true);
        // The written file must match finishBlockLength exactly: with 1000 expected and 900
        // written, 900 is stored in reportErrorLength and -7 is sent with 208.
        long fileLength = blockInfo.blockFile.length();
        if (fileLength == blockInfo.finishBlockLength) {
            // 下载完成
            IntentResolver.sendMessage(downloadHandle, -5, 0, blockInfo.url);
        } else {
            // 流提前结束，异常
            blockInfo.reportErrorLength = fileLength;
            IntentResolver.sendMessage(downloadHandle, -7, 208, blockInfo.url);
        }
    }

    private void reportError(int errorCode) {
        finished.getAndSet(true);
        IntentResolver.sendMessage(downloadHandle, -7, errorCode, blockInfo.url);
    }

    /**
     * Interrupts a running worker so that a sleep or blocking I/O can end early. If call() has not
     * started yet, -8 is sent right away.
     */
    public void cancel() {
        cancelRequested.getAndSet(true);
        if (workerThread != null) {
            if (workerThread.getState() != Thread.State.NEW) {
                workerThread.interrupt();
            }
        } else {
            reportAbort();
        }
    }

    /**
     * Marks the task finished and sends -3 right away. It then interrupts the worker, or sends -4
     * if call() has not started yet.
     */
    public void pause() {
        pauseRequested.getAndSet(true);
        finished.getAndSet(true);
        reportPause();
        if (workerThread != null) {
            if (workerThread.getState() != Thread.State.NEW) {
                BLog.w(TAG, "try to interrupt thread...");
                workerThread.interrupt();
            }
        } else {
            reportCancel();
        }
    }

    public ADBlockInfo getBlockInfo() {
        return blockInfo;
    }

    public boolean isFinished() {
        return finished.get();
    }

    public boolean isPauseRequested() {
        return pauseRequested.get();
    }

    public boolean isCancelRequested() {
        return cancelRequested.get();
    }
}
