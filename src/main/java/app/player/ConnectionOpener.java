package app.player;

import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.exception.DownloadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a block task's ranged connection: tries the block's URLs in turn, follows redirects itself
 * (at most MAX_REDIRECTS) and hands back the connection once the server answers 200 or 206 with
 * an apk or binary body. The status and the URL that answered go on the block for the reports.
 */
public class ConnectionOpener {
    private static final int MAX_REDIRECTS = 5;

    private final DownloadManager service;
    private final BlockDownloadTask task;

    public ConnectionOpener(DownloadManager service, BlockDownloadTask task) {
        this.service = service;
        this.task = task;
    }

    /**
     * Null when the task has no URL or is cancelled on the way.
     */
    public HttpURLConnection connect() throws DownloadException.TooMuchRedirects, DownloadException.OpenConnectionError,
            DownloadException.ServiceForbidden, DownloadException.InvalidHttpStatus, DownloadException.InvalidContentType,
            DownloadException.RedirectURLError, IOException {
        BlockInfo blockInfo = task.getBlockInfo();
        if (blockInfo.urls == null || blockInfo.urls.isEmpty()) {
            return null;
        }
        IOException lastError = null;
        for (String url : blockInfo.urls) {
            try {
                return open(blockInfo, new URL(url));
            } catch (IOException e) {
                // an unreachable host: the next URL is tried
                lastError = e;
            }
        }
        throw new DownloadException.OpenConnectionError(String.valueOf(lastError));
    }

    private HttpURLConnection open(BlockInfo blockInfo, URL url) throws IOException, DownloadException.TooMuchRedirects,
            DownloadException.ServiceForbidden, DownloadException.InvalidHttpStatus, DownloadException.InvalidContentType,
            DownloadException.RedirectURLError {
        for (int redirects = 0; !task.isCancelled(); redirects++) {
            HttpURLConnection connection = DownloadHttpHelper.openRangeConnection(url, false, blockInfo.host,
                    blockInfo.startRange, blockInfo.endRange);
            int code = connection.getResponseCode();
            blockInfo.httpCode = code;
            blockInfo.reportUrl = url.toString();
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    DownloadHttpHelper.checkContentType(connection);
                    return connection;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                case 308:
                    URL location = DownloadHttpHelper.getRedirectUrl(connection);
                    DownloadHttpHelper.disconnectQuietly(connection);
                    if (redirects >= MAX_REDIRECTS) {
                        throw new DownloadException.TooMuchRedirects("too many redirects: " + url);
                    }
                    url = location;
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    DownloadHttpHelper.disconnectQuietly(connection);
                    throw new DownloadException.ServiceForbidden("forbidden: " + url);
                default:
                    DownloadHttpHelper.disconnectQuietly(connection);
                    throw new DownloadException.InvalidHttpStatus("http status " + code, code);
            }
        }
        return null;
    }
}
