/*
 * Helpers for ranged HTTP downloads of APK blocks. openRangeConnection builds a GET for one byte
 * range with redirects turned off, so callers read a redirect target with getRedirectUrl. The
 * response is then checked with checkContentType, getContentLength and checkETagChanged, which
 * also saves the new ETag into the block. getErrorCode maps any failure thrown along this path to
 * a numeric code.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.exception.DownloadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class DownloadHttpHelper {
    /**
     * Only blocks whose type is 2 are compared; any other type returns false and its eTag field is
     * left untouched.
     */
    public static boolean checkETagChanged(HttpURLConnection urlConn, BlockInfo blockInfo) {
        if (blockInfo.type == 2) {
            String oldETag = blockInfo.eTag;
            String newETag = urlConn.getHeaderField("ETag");
            // The response tag is saved before comparing, even when it is null or empty, so the
            // next call compares against this response rather than an older one.
            blockInfo.eTag = newETag;
            // Counts as changed only when both tags are present and differ after their first 10
            // characters, or as a whole when one is shorter. A missing tag on either side counts as
            // unchanged.
            if (!TextUtils.isEmpty(newETag) && !TextUtils.isEmpty(oldETag) &&
                    (newETag.length() < 10 || oldETag.length() < 10
                            ? !TextUtils.equals(newETag, oldETag)
                            : !TextUtils.equals(newETag.substring(10), oldETag.substring(10)))) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static void checkContentType(HttpURLConnection urlConn)
            throws DownloadException.InvalidContentType {
        String contentType = urlConn.getContentType();
        // The header must equal one of the two MIME types exactly, so a value with parameters such
        // as a charset suffix, or a missing header (null), is rejected.
        if (!(TextUtils.equals("application/vnd.android.package-archive", contentType)
                || TextUtils.equals("application/octet-stream", contentType))) {
            throw new DownloadException.InvalidContentType("Invalid Content-Type: " + contentType);
        }
    }

    public static long getContentLength(HttpURLConnection urlConn) {
        final String strLength = urlConn.getHeaderField("Content-Length");
        // A missing or non-numeric Content-Length yields 0, so callers cannot tell an unknown
        // length from an empty body.
        long total = 0;
        if (strLength != null) {
            try {
                total = Long.parseLong(strLength);
            } catch (NumberFormatException ignored) {

            }
        }
        return total;
    }

    public static boolean isBlockFinished(BlockInfo blockInfo, long blockDownloadedSize) {
        // Exact equality: a block that has received more bytes than finishBlockLength does not
        // count as finished.
        return blockDownloadedSize == blockInfo.finishBlockLength;
    }


    public static URL getRedirectUrl(HttpURLConnection urlConn)
            throws DownloadException.RedirectURLError {
        // A missing Location gives new URL(null), and a relative one has no protocol; both throw
        // MalformedURLException and are reported as RedirectURLError.
        final String location = urlConn.getHeaderField("Location");
        try {
            return new URL(location);
        } catch (MalformedURLException error) {
            throw new DownloadException.RedirectURLError("redirect url error");
        }
    }

    /**
     * Returns null for a null URL. With refreshHost true the URL must be https, or the cast to
     * HttpsURLConnection throws. Both range ends are inclusive, so startRange 0 and endRange 1023
     * request 1024 bytes. Redirects are not followed here, so a 3xx response reaches the caller.
     */
    public static HttpURLConnection openRangeConnection(URL url, boolean refreshHost, String host, long startRange, long endRange)
            throws IOException {
        if (url == null) {
            return null;
        }
        final HttpURLConnection urlConn;
        if (refreshHost) {
            urlConn = (HttpsURLConnection) url.openConnection();
        } else {
            urlConn = (HttpURLConnection) url.openConnection();
        }
        urlConn.setRequestMethod("GET");
        urlConn.setConnectTimeout(10000);
        urlConn.setReadTimeout(10000);
        urlConn.setInstanceFollowRedirects(false);
        urlConn.setDoInput(true);
        urlConn.setDoOutput(false);
        // A non-empty host overrides the Host header, so the request can go to the address in the
        // URL while naming a different virtual host.
        if (!TextUtils.isEmpty(host)) {
            urlConn.addRequestProperty("Host", host);
        }
        urlConn.addRequestProperty("Range", "bytes=" + startRange + "-" + endRange);
        return urlConn;
    }

    public static void disconnectQuietly(HttpURLConnection urlConn) {
        if (urlConn != null) {
            urlConn.disconnect();
        }
    }

    /**
     * Checks run top to bottom and the first match wins. MalformedURLException,
     * SocketTimeoutException and SSLException are IOException subclasses, so they are tested
     * before the IOException catch-all that gives 201. Any other throwable, including null, gives
     * 1000.
     */
    public static int getErrorCode(Throwable error) {
        if (error instanceof DownloadException.NoConnection) {
            return 101;
        } else if (error instanceof DownloadException.TooMuchRedirects) {
            return 103;
        } else if (error instanceof DownloadException.OpenConnectionError) {
            return 104;
        } else if (error instanceof DownloadException.ServiceForbidden) {
            return 105;
        } else if (error instanceof DownloadException.InvalidHttpStatus) {
            return 106;
        } else if (error instanceof DownloadException.ApkSizeMisMatch) {
            return 111;
        } else if (error instanceof DownloadException.InvalidStorageSpace) {
            return 203;
        } else if (error instanceof DownloadException.InvalidStorage) {
            return 202;
        } else if (error instanceof DownloadException.InvalidContentType) {
            return 107;
        } else if (error instanceof DownloadException.NetworkDisConnection) {
            return 108;
        } else if (error instanceof DownloadException.RedirectURLError) {
            return 303;
        } else if (error instanceof MalformedURLException) {
            return 301;
        } else if (error instanceof SocketTimeoutException) {
            return 102;
        } else if (error instanceof SSLException) {
            return 112;
        } else if (error instanceof IOException) {
            return 201;
        }
        return 1000;
    }
}
