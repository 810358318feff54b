/*
 * Opens an HTTP range connection for one download block, with retries, redirect following and
 * resume checks. connect resets the retry and redirect budgets, parses the block URL and calls
 * connectInternal up to three times, sleeping 1.5 s after each failed attempt. connectInternal
 * checks network and storage and opens a ranged request. It then either returns a connection ready
 * to read, follows a redirect by recursing, or resets the block file and returns null so that the
 * next attempt starts over. Pause or cancel requests on the BlockDownloadTask2 end both paths.
 * Inside the try, failures throw only on the last attempt when strict is set; otherwise they
 * become null.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.ADDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadException;
import com.bilibili.base.BiliContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.SSLException;

import tv.danmaku.android.log.BLog;

public class HttpConnectionLoader {

    /**
     * Attempts per connect call; shouldStop sets it to -1 so the retry loop exits.
     */
    private int retryCount = 3;
    /**
     * Remaining redirects, shared by every attempt in one connect call because only connect resets
     * it.
     */
    private int redirectLimit = 8;
    private boolean isHttps = false;
    private boolean strict = false;
    /**
     * True during the final retry; together with strict it decides whether a failure throws
     * instead of returning null.
     */
    private boolean lastAttempt = false;
    private ConnectivityManager connectivity;
    /**
     * Redirects overwrite this, so later retries in the same connect call go to the last redirect
     * target rather than the block URL.
     */
    private URL url;
    private BlockDownloadTask2 task;
    private ADBlockInfo blockInfo;
    private ADDownloadManager downloadManager;

    public HttpConnectionLoader(ADDownloadManager downloadManager, BlockDownloadTask2 task) {
        this.downloadManager = downloadManager;
        this.task = task;
        this.blockInfo = task.getBlockInfo();
        // Without an application, connectivity stays null and is passed that way to the network
        // check.
        if (BiliContext.getApplication() != null) {
            connectivity = (ConnectivityManager) BiliContext.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public HttpURLConnection connect() throws Exception {
        HttpURLConnection conn;
        String urlStr = blockInfo.url;
        // Budgets are restored on each call, so every connect gets three attempts and eight
        // redirects.
        redirectLimit = 8;
        retryCount = 3;

        if (shouldStop()) {
            return null;
        }

        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            ErrorReporter2.report(e);
            return null;
        }

        // Only a scheme equal to http after lowercasing counts as plain: HTTP gives false, while
        // https or any other scheme gives true.
        isHttps = TextUtils.equals(url.getProtocol().toLowerCase(Locale.getDefault()), "http")
            ? false
            : true;

        BLog.i("ADHttpConnectionLoader", "start , name is " + blockInfo.position
            + " /" + blockInfo.pkgName);

        for (int i = 0; i < retryCount; i++) {
            // With retryCount 3, attempts i = 0, 1 and 2 run, and only i = 2 is the last attempt.
            lastAttempt = i == retryCount - 1;

            conn = connectInternal();
            if (conn != null) {
                return conn;
            } else {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    BLog.w("ADHttpConnectionLoader", "cause exception while sleep: ", e);
                    // The interruption is forwarded to task.workerThread; the loop itself goes on.
                    task.workerThread.interrupt();
                }
            }
        }

        return null;
    }

    private HttpURLConnection connectInternal() throws Exception {
        HttpURLConnection conn = null;

        // Each redirect hop recurses here after decrementing the limit. The ninth hop within one
        // connect call fails.
        if (redirectLimit <= 0) {
            if (lastAttempt && strict) {
                throw new ADDownloadException.TooMuchRedirects("too much redirects");
            }
            return null;
        }

        if (shouldStop()) {
            return null;
        }

        // These checks sit outside the try, so whatever they throw reaches the caller on any
        // attempt, whatever strict is.
        IntentResolver.checkNetworkConnected(connectivity);

        // The first argument is the bytes still missing from the block; e.g. finishBlockLength
        // 10000 and currentBlockLength 4000 give 6000.
        IntentResolver.checkStorage(
            blockInfo.finishBlockLength - blockInfo.currentBlockLength,
            downloadManager.getDownloadedLength(blockInfo.finishBlockLength));

        BLog.i("ADHttpConnectionLoader", "begin to connect , range offset is "
            + blockInfo.currentBlockLength + ", url is " + url);

        try {
            conn = HttpConnectionUtils.openRangeConnection(
                url, isHttps, blockInfo.host, blockInfo.startRange, blockInfo.endRange);

            int code = conn.getResponseCode();
            // Recorded on the block even when this attempt ends up returning null.
            blockInfo.httpCode = code;
            BLog.i("ADHttpConnectionLoader", "http status code is " + code);
            if (code <= 0) {
                if (lastAttempt && strict) {
                    throw new ADDownloadException.OpenConnectionError("open connection error");
                }
                return null;
            } else if (shouldStop()) {
                return null;
            } else {
                switch (code) {
                    case HttpURLConnection.HTTP_OK: {
                        // a full response is only usable for the first block starting from zero
                        if (blockInfo.currentBlockLength != 0 || blockInfo.position > 1) {
                            // The partial block is discarded and this attempt returns null, so the
                            // next attempt starts from an empty block.
                            resetBlock();
                            break;
                        }

                        HttpConnectionUtils.hasETagChanged(conn, blockInfo);

                        HttpConnectionUtils.checkContentType(conn);

                        long contentLength = HttpConnectionUtils.getContentLength(conn);
                        // A passing size check hands the open connection to the caller; a mismatch
                        // falls through to disconnect and null.
                        if (!HttpConnectionUtils.isBlockFinished(blockInfo, contentLength)) {
                            if (lastAttempt && strict) {
                                throw new ADDownloadException.ApkSizeMisMatch(
                                    "apk size mismatch");
                            }
                        } else {
                            return conn;
                        }
                        break;
                    }
                    case HttpURLConnection.HTTP_PARTIAL: {
                        // When hasETagChanged reports true, the stored part is discarded and this
                        // attempt returns null.
                        if (HttpConnectionUtils.hasETagChanged(conn, blockInfo)) {
                            resetBlock();
                            break;
                        }

                        HttpConnectionUtils.checkContentType(conn);

                        long contentLength = HttpConnectionUtils.getContentLength(conn);
                        // A 206 body holds only the rest of the block, so the bytes already stored
                        // are added: 6000 received plus 4000 stored gives the 10000 that is
                        // checked.
                        contentLength += blockInfo.currentBlockLength;
                        if (!HttpConnectionUtils.isBlockFinished(blockInfo, contentLength)) {
                            if (lastAttempt && strict) {
                                throw new ADDownloadException.ApkSizeMisMatch(
                                    "apk size mismatch");
                            }
                        } else {
                            return conn;
                        }
                        break;
                    }
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307: {
                        // Each hop disconnects the old connection before recursing with one fewer
                        // redirect; the recursive result becomes this call's result.
                        url = HttpConnectionUtils.getRedirectUrl(conn);
                        redirectLimit--;
                        HttpConnectionUtils.disconnectQuietly(conn);
                        return connectInternal();
                    }
                    case HttpURLConnection.HTTP_FORBIDDEN: {
                        if (lastAttempt && strict) {
                            throw new ADDownloadException.ServiceForbidden(
                                "service connection forbidden");
                        }
                        break;
                    }
                    case HttpURLConnection.HTTP_PRECON_FAILED:
                    // 412 and 416 mean the precondition or requested range no longer fits, so the
                    // block restarts from empty.
                    case 416: {
                        resetBlock();
                        break;
                    }
                    default: {
                        if (lastAttempt && strict) {
                            throw new ADDownloadException.InvalidHttpStatus(
                                "http response code: " + code, code);
                        }
                        break;
                    }
                }
            }
        } catch (InterruptedException ex) {
            HttpConnectionUtils.disconnectQuietly(conn);
            BLog.w("ADHttpConnectionLoader", "cause exception while sleep: ", ex);
            task.workerThread.interrupt();
        } catch (SocketTimeoutException e) {
            ErrorReporter2.report(e);
            HttpConnectionUtils.disconnectQuietly(conn);
            if (lastAttempt && strict) {
                throw e;
            }
        } catch (SSLException e) {
            ErrorReporter2.report(e);
            HttpConnectionUtils.disconnectQuietly(conn);
            if (lastAttempt && strict) {
                throw e;
            }
        } catch (IOException e) {
            // Other I/O failures are reported and, when strict on the last attempt, rethrown as
            // OpenConnectionError instead of the raw exception.
            ErrorReporter2.report(e);
            HttpConnectionUtils.disconnectQuietly(conn);
            if (lastAttempt && strict) {
                throw new ADDownloadException.OpenConnectionError("open connection error");
            }
        } catch (Exception e) {
            HttpConnectionUtils.disconnectQuietly(conn);
            if (lastAttempt && strict) {
                throw e;
            }
        }

        // Every path that leaves the switch by break, or swallows an exception, ends here: it
        // disconnects and returns null so connect can retry.
        HttpConnectionUtils.disconnectQuietly(conn);
        return null;
    }

    private boolean shouldStop() {
        if (task.isPauseRequested() || task.isCancelRequested()) {
            // With retryCount at -1 the condition i < retryCount fails, so connect stops after the
            // current attempt.
            retryCount = -1;
            return true;
        }
        return false;
    }

    private void resetBlock() {
        IntentResolver.deleteFile(blockInfo.blockPath);
        blockInfo.currentBlockLength = 0;
    }
}
