/*
 * Static helpers for APK block downloads: they open ranged GET connections, read and check
 * response headers, compare ETags with stored block info, probe a file's length with a HEAD
 * request, and map download failures to numeric error codes. None of them keep state; the only
 * write to a passed-in object is hasETagChanged storing the new ETag in the block info.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.bean.ADBlockInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import tv.danmaku.android.log.BLog;

/**
 * Http工具类
 */
public class HttpConnectionUtils {

    /**
     * 检查APK的etag是否有变化,判断APK是否发生了更新
     *
     * @param connection http请求
     * @param blockInfo  block信息
     * @return true, etag发生了变化. false, etag一样
     */
    public static boolean hasETagChanged(HttpURLConnection connection, ADBlockInfo blockInfo) {
        // Only blocks of type 1 are checked; for any other type the ETag is neither compared nor
        // stored.
        boolean result = false;
        if (blockInfo.type == 1) {
            String newTag = connection.getHeaderField("ETag");
            if (TextUtils.isEmpty(newTag) || TextUtils.isEmpty(blockInfo.eTag)) {
                result = false;
            } else {
                // When both tags have at least 10 characters, only the part from index 10 on is
                // compared, so tags that differ only at index 3 count as unchanged; shorter tags
                // are compared whole.
                if (newTag.length() < 10 || blockInfo.eTag.length() < 10
                        ? !TextUtils.equals(newTag, blockInfo.eTag)
                        : !TextUtils.equals(newTag.substring(10), blockInfo.eTag.substring(10))) {
                    result = true;
                } else {
                    result = false;
                }
            }
            // The new tag is stored even when it is empty, and it replaces the saved one for the
            // next comparison.
            blockInfo.eTag = newTag;
        }
        return result;
    }

    /**
     * 当Content-Type为apk或octet-stream的时候才能下载,否则报下载异常
     *
     * @throws ADDownloadException.InvalidContentType
     */
    public static void checkContentType(HttpURLConnection conn) throws ADDownloadException.InvalidContentType {
        // The header is matched exactly, so a value with parameters added, such as a charset,
        // fails the check.
        String contentType = conn.getContentType();
        if (!TextUtils.equals("application/vnd.android.package-archive", contentType)
                && !TextUtils.equals("application/octet-stream", contentType)) {
            throw new ADDownloadException.InvalidContentType("Invalid Content-Type: " + contentType);
        }
    }

    /**
     * 获取Content-Length
     * @param connection HttpURLConnection
     * @return Content-Length
     */
    public static long getContentLength(HttpURLConnection connection) {
        // A missing or unparsable header gives 0, the same as a real zero length.
        long fileSize = 0L;
        String contentLength = connection.getHeaderField("Content-Length");
        if (contentLength != null) {
            try {
                fileSize = Long.parseLong(contentLength);
            } catch (NumberFormatException ignored) {
            }
        }
        return fileSize;
    }

    /**
     * 探测文件长度
     *
     * @param urlStr   下载的文件url
     * @param callback 回调
     */
    public static void probeFileLength(String urlStr, DownloadCallback callback) {
        // Each path that returns normally calls exactly one of the two callbacks: onProgress for a
        // positive length, onFinish for everything else.
        if (TextUtils.isEmpty(urlStr)) {
            callback.onFinish();
            return;
        }
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            callback.onFinish();
            return;
        }
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("HEAD");
            // getContentLength gives -1 when the length is unknown and also for sizes above
            // Integer.MAX_VALUE; both end in onFinish.
            int length = httpURLConnection.getContentLength();
            BLog.d("file length :" + length);
            if (length > 0) {
                callback.onProgress(length);
            } else {
                callback.onFinish();
            }
        } catch (IOException e) {
            callback.onFinish();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    //检查各个Block是否下载完, true 代表完成，false 没有完成
    public static boolean isBlockFinished(ADBlockInfo blockInfo, long finishProgress) {
        // Exact equality, so progress beyond the block length also counts as not finished.
        return finishProgress == blockInfo.finishBlockLength;
    }

    public static URL getRedirectUrl(HttpURLConnection conn) throws ADDownloadException.RedirectURLError {
        // A malformed Location value is reported as RedirectURLError.
        String redirectedURL = conn.getHeaderField("Location");
        try {
            return new URL(redirectedURL);
        } catch (MalformedURLException e) {
            throw new ADDownloadException.RedirectURLError("redirect url error");
        }
    }

    /**
     * Returns null for a null URL. Redirects are not followed, which leaves 3xx responses and
     * their Location header to the caller (getRedirectUrl reads it). The Range is inclusive at
     * both ends, so start 0 and end 1023 asks for 1024 bytes.
     */
    public static HttpURLConnection openRangeConnection(URL url, boolean isHttps, String host, long startPosition, long endPosition) throws IOException {
        if (url == null)
            return null;
        HttpURLConnection httpURLConnection;
        if (isHttps) {
            //HTTPS
            httpURLConnection = (HttpsURLConnection) url.openConnection();
        } else {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        }
        //设置请求类型
        httpURLConnection.setRequestMethod("GET");
        //设置连接超时
        httpURLConnection.setConnectTimeout(10000);
        //设置读取超时
        httpURLConnection.setReadTimeout(10000);
        //设置是否重定向
        httpURLConnection.setInstanceFollowRedirects(false);
        //开启http输入
        httpURLConnection.setDoInput(true);
        //禁止http输出
        httpURLConnection.setDoOutput(false);
        //设置HOST
        if (!TextUtils.isEmpty(host)) {
            // A non-empty host replaces the Host header the URL would otherwise imply.
            httpURLConnection.addRequestProperty("Host", host);
        }
        //设置请求的字节范围
        httpURLConnection.addRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
        return httpURLConnection;
    }

    public static void disconnectQuietly(HttpURLConnection httpURLConnection) {
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Checks run top to bottom and the first match wins, so the specific IOException subclasses
     * must stay above the general IOException branch; e.g. a SocketTimeoutException gives 102, not
     * 201.
     */
    public static int toErrorCode(Throwable e) {
        // 1000 is kept for any throwable that no branch below matches.
        int retCode = 1000;
        if (e instanceof ADDownloadException.NoConnection) {
            retCode = 101;
        } else if (e instanceof ADDownloadException.TooMuchRedirects) {
            retCode = 103;
        } else if (e instanceof ADDownloadException.OpenConnectionError) {
            retCode = 104;
        } else if (e instanceof ADDownloadException.ServiceForbidden) {
            retCode = 105;
        } else if (e instanceof ADDownloadException.InvalidHttpStatus) {
            retCode = 106;
        } else if (e instanceof ADDownloadException.ApkSizeMisMatch) {
            retCode = 111;
        } else if (e instanceof ADDownloadException.InvalidStorageSpace) {
            retCode = 203;
        } else if (e instanceof ADDownloadException.InvalidStorage) {
            retCode = 202;
        } else if (e instanceof ADDownloadException.InvalidContentType) {
            retCode = 107;
        } else if (e instanceof ADDownloadException.NetworkDisConnection) {
            retCode = 108;
        } else if (e instanceof ADDownloadException.RedirectURLError) {
            retCode = 303;
        } else if (e instanceof MalformedURLException) {
            retCode = 301;
        } else if (e instanceof SocketTimeoutException) {
            retCode = 102;
        } else if (e instanceof SSLException) {
            retCode = 112;
        } else if (e instanceof IOException) {
            retCode = 201;
        }
        return retCode;
    }
}
