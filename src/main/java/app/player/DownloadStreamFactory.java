/*
 * Opens a download connection starting at a byte offset and retries once after a failed attempt.
 * Every attempt's session is kept. After an error, the request may be rewritten according to the
 * error code, the thread waits, and connectivity is checked before the next try. The last session
 * is returned, with any earlier failed ones attached for reporting.
 */
package app.player;

import android.content.Context;

import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.utils.EntryChecker;

import java.net.URL;
import java.util.ArrayList;

public class DownloadStreamFactory {

    public static DownloadSession downloadWithRetry(Context context, String url, String referer, long from, ProgressCallback progressCallback) {
        HttpRequest validRequest = new HttpRequest.Builder()
                .setUrl(url)
                .setKeepAlive(false)
                .setUserAgent(referer)
                .setRangeStart(from)
                .build();

        ArrayList<DownloadSession> sessions = new ArrayList<>();

        int tryCount = 0;
        // At most two attempts are made. waitBeforeRetry returns the current count to continue, so
        // 0 becomes 1; it returns 1 to stop, which pushes the count to 2 and ends the loop.
        while (tryCount < 2) {
            HttpRequester requester = new HttpRequester.Builder(validRequest)
                    .setResponseFactory(DownloadSession.createConnectorFactory())
                    .build();
            final DownloadSession session = (DownloadSession) requester.execute(context);
            sessions.add(session);
            if (!session.hasError()) {
                break;
            }
            DownloadLog.warnFormat("VideoDownloadConnection", "video connection prepare retry count [%d]", tryCount);
            validRequest = adjustRequest(session.getError().getErrorCode(), validRequest);
            int result = waitBeforeRetry(context, session, tryCount, progressCallback);
            DownloadLog.warnFormat("VideoDownloadConnection", "video connection retry count [%d]", result);
            tryCount = result + 1;
        }
        return pickBestResult(sessions);
    }

    /**
     * The last session is the result. All earlier sessions failed, because the loop stops on the
     * first success, so they are attached as failures.
     */
    private static DownloadSession pickBestResult(ArrayList<DownloadSession> sessions) {
        DownloadSession res;
        if (sessions.size() == 1) {
            res = sessions.get(0);
        } else {
            res = sessions.get(sessions.size() - 1);
            for (int k = 0; k < sessions.size() - 1; k++) {
                res.addFailure(sessions.get(k));
            }
        }
        return res;
    }

    private static HttpRequest adjustRequest(int errorCode, HttpRequest validRequest) {
        switch (errorCode) {
            // A certificate-date failure retries over plain http, and a range the server did not
            // honour retries without the Range header. Any other code reuses the request
            // unchanged.
            case 2004:
                validRequest = withHttpScheme(validRequest);
                break;
            case 2014:
                validRequest = withRangeRemoved(validRequest);
                break;
        }

        return validRequest;
    }

    private static HttpRequest withHttpScheme(HttpRequest request) {
        HttpRequest.Builder builder = request.newBuilder();
        URL url = request.getUrl();
        String protocol = url.getProtocol();
        builder.setUrl(url.toString().replace(protocol, "http"));
        return builder.build();
    }

    private static HttpRequest withRangeRemoved(HttpRequest request) {
        HttpRequest.Builder builder = request.newBuilder();
        builder.removeHeader("Range");
        return builder.build();
    }

    // Returns 1 when retrying should stop (interrupted or aborted), otherwise the current try count.
    private static int waitBeforeRetry(Context context, DownloadSession session, int tryCount, ProgressCallback progressCallback) {
        try {
            progressCallback.throttle();
        } catch (InterruptedException e) {
            return 1;
        }
        try {
            // An interrupted sleep restores the interrupt flag instead of stopping, so the network
            // check still runs.
            Thread.sleep(2500);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }

        try {
            EntryChecker.checkNetworkConnected(context);
        } catch (DownloadAbortException e) {
            // Storing the abort on the session makes it the error the caller sees in the returned
            // result.
            session.setError(e);
            return 1;
        }
        return tryCount;
    }
}
