/*
 * Models the outcome of one HTTP download connection, together with the response factory that
 * fills it in. createConnectorFactory returns a handler that the requester calls either with a
 * live connection or with the exception that stopped it. With a connection, buildResponse reads
 * the status code, then checks length, chunking and Content-Range against the request. It records
 * an error code whenever the server's answer can't serve the requested range. Sessions from
 * earlier failed attempts can be attached to the final one with addFailure and exported as a JSON
 * array of ResultRecord snapshots.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.videodownloader.exceptions.DownloadException;
import com.bilibili.videodownloader.exceptions.DownloadUsualException;
import com.bilibili.videodownloader.utils.HttpByteRange;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadSession extends DownloadResponse<DownloadException> {
    /**
     * Full size of the resource. It is -1 until a 200 Content-Length or a 206 Content-Range
     * supplies it, and it stays -1 for chunked replies.
     */
    private long totalLength;
    private boolean chunked;
    /**
     * Byte offset that the server's Content-Range began at; it is also set when that offset
     * disagrees with the requested start, so the mismatch can be reported.
     */
    private long startRangeFromServer;
    private long contentLength2;
    private String connectIp;
    private int state;
    @Nullable
    private ArrayList<ResultRecord> failures;

    public DownloadSession() {
        startRangeFromServer = 0;
        totalLength = -1;
        contentLength2 = 0;
        chunked = false;
        connectIp = "";
        state = 1;
    }

    public DownloadSession(HttpRequest request, @Nullable HttpURLConnection response,int responseCode) {
        super(request, response,responseCode);
        startRangeFromServer = 0;
        totalLength = -1;
        contentLength2 = 0;
        chunked = false;
        connectIp = "";
    }

    public long getTotalLength() {
        return totalLength;
    }

    public boolean isChunked() {
        return chunked;
    }

    public long getStartRangeFromServer() {
        return startRangeFromServer;
    }

    public long getContentLength2() {
        return contentLength2;
    }

    public String getConnectIp() {
        // Falls back to an empty string if null was stored through setConnectIp.
        return connectIp == null ? "" : connectIp;
    }

    public int getState() {
        return state;
    }

    public int getErrorCode2() {
        // Zero means no error was recorded.
        return hasError() ? getError().getErrorCode() : 0;
    }

    @Nullable
    public String getErrorMessage() {
        return hasError() ? getError().getMessage() : "";
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    public void setStartRangeFromServer(long startRangeFromServer) {
        this.startRangeFromServer = startRangeFromServer;
    }

    public void setContentLength2(long contentLength2) {
        this.contentLength2 = contentLength2;
    }

    public void setConnectIp(String connectIp) {
        this.connectIp = connectIp;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Only sessions that ended in an error are kept, and the list is created on first use.
     */
    public void addFailure(DownloadSession session) {
        if (session.hasError()) {
            if (failures == null) {
                failures = new ArrayList<>();
            }
            failures.add(new ResultRecord(session));
        }
    }

    public String failuresJson() {
        // When no failure was recorded, the result is an empty string rather than an empty JSON
        // array.
        if (failures == null) {
            return "";
        }
        final JSONArray arr = new JSONArray();
        for (ResultRecord record : failures) {
            arr.put(record.toJson());
        }
        return arr.toString();
    }

    public int getFailureCount() {
        return failures == null? 0:failures.size();
    }

    public static HttpRequester.ResponseHandler createConnectorFactory() {
        return new HttpRequester.ResponseHandler() {
            @Override
            @NonNull
            public DownloadResponse createResponse(
                    final Context context,
                    @NonNull final HttpRequest request,
                    @NonNull final HttpURLConnection response) {

                return buildResponse(context, request, response);
            }

            @Override
            @NonNull
            public DownloadResponse createErrorResponse(
                    final Context context,
                    @NonNull final HttpRequest request,
                    final Exception e) {

                // No HTTP status was read, so the session keeps the initial response code -2233.
                // The error is chosen from the exception: certificate expiry or not-yet-valid at
                // the root of its cause chain gives 2004, a socket timeout gives 2008, and
                // anything else gives 2006.
                final DownloadSession errorResponse = new DownloadSession(request,null,-2233);
                errorResponse.setConnectIp(resolveIp(request));
                if (isCertificateError(e)) {
                    errorResponse.setError(new DownloadUsualException(2004, "failed to connect url", e));
                } else if (e instanceof SocketTimeoutException) {
                    errorResponse.setError(new DownloadUsualException(2008, e));
                } else {
                    errorResponse.setError(new DownloadUsualException(2006, "failed to connect url", e));
                }
                return errorResponse;
            }

            @NonNull
            public DownloadSession buildResponse(Context context, @NonNull HttpRequest request, @NonNull HttpURLConnection connection) {
                // Returns early with an error set when the status code can't be read; otherwise
                // the status selects the handler that validates the headers.
                final DownloadSession session = new DownloadSession(request, connection,-2233);
                if (!readResponseCode(context, session, connection)) {
                    return session;
                }
                switch (session.getResponseCode()) {
                    case 200:
                        handleOkResponse(connection, request, session);
                        break;
                    case 206:
                        handlePartialResponse(connection, request, session);
                        break;
                    default:
                        handleOtherResponse(connection, request, session);
                        break;
                }
                return session;
            }

            // Returns false after storing an error (2007 for security, 2009 for timeout, 2006 for
            // other I/O) so that buildResponse skips the header checks. SocketTimeoutException is
            // caught before IOException because it is a subclass of it.
            private boolean readResponseCode(Context context, DownloadSession response, HttpURLConnection connection) {
                try {
                    response.setResponseCode(connection.getResponseCode());
                    return true;
                } catch (SecurityException e) {
                    response.setError(new DownloadUsualException(2007, e));
                } catch (SocketTimeoutException e) {
                    response.setError(new DownloadUsualException(2009, e));
                } catch (IOException e) {
                    response.setError(new DownloadUsualException(2006, "failed to requestDownload", e));
                }
                return false;
            }

            private void handleOkResponse(final HttpURLConnection connection, final HttpRequest request, final DownloadSession response) {
                response.setConnectIp(resolveIp(request));
                response.setContentType(connection.getContentType());
                // A 200 reply to a ranged request means the whole body came back instead of the
                // requested part, so error 2014 is set. The retry loop reacts to that code by
                // dropping the Range header.
                if (request.hasRange()) {
                    response.setError(new DownloadUsualException(2014, "server may not support Content-Range"));
                } else {
                    final String transferEncoding = connection.getHeaderField("Transfer-Encoding");
                    // A chunked body has no usable Content-Length, so only the flag is set and no
                    // length is recorded.
                    if ("chunked".equals(transferEncoding)) {
                        response.setChunked(true);
                    } else {
                        final long contentLength = parseContentLength(connection);
                        // A missing or non-numeric header arrives here as -1; a zero length is
                        // rejected too, and both give error 2013.
                        if (contentLength <= 0) {
                            response.setError(new DownloadUsualException(2013, "invalid Content-Length : " + String.valueOf(contentLength)));
                        } else {
                            response.setContentLength(contentLength);
                            response.setTotalLength(contentLength);
                        }
                    }
                }
            }

            private void handlePartialResponse(final HttpURLConnection connection, final HttpRequest request, final DownloadSession response) {
                response.setConnectIp(resolveIp(request));
                response.setContentType(connection.getContentType());
                // This is the length of the partial body; the whole resource's size comes from
                // Content-Range below.
                final long contentLength = parseContentLength(connection);
                if (contentLength <= 0) {
                    response.setError(new DownloadUsualException(2013, "invalid Content-Length : " + String.valueOf(contentLength)));
                    return;
                }
                response.setContentLength(contentLength);
                final String rangeField = connection.getHeaderField("Content-Range");
                HttpByteRange range = null;
                if (rangeField != null) {
                    try {
                        // A parse failure is swallowed and leaves range null, which is reported
                        // the same way as a missing header.
                        range = HttpByteRange.parse(rangeField);
                    } catch (Exception ignored) {
                    }
                }
                if (range == null) {
                    response.setError(new DownloadUsualException(2014, "invalid Content-Range is null " + rangeField));
                    return;
                }
                // The server must start at the requested offset. For example, a request from 1000
                // answered with bytes 0-999/5000 stores 0 as the server start and fails with 2014.
                if (range.getStart() != request.getRangeStart()) {
                    response.setStartRangeFromServer(range.getStart());
                    response.setError(new DownloadUsualException(2014, "invalid Content-Range not match" + rangeField));
                    return;
                }
                // A known total wins: bytes 1000-1999/5000 for a request from 1000 sets the total
                // to 5000 and the server start to 1000.
                if (range.hasTotalLength()) {
                    response.setTotalLength(range.getTotalLength());
                    response.setStartRangeFromServer(range.getStart());
                    return;
                }
                // Without a total, the end offset supplies it only when the request had no end. A
                // range ending at 1999 gives a total of 2000; any other shape falls through to
                // error 2014.
                if (range.hasEnd() && request.getRangeEnd() <= 0) {
                    response.setTotalLength(range.getEnd() + 1);
                    response.setStartRangeFromServer(range.getStart());
                    return;
                }
                response.setError(new DownloadUsualException(2014, "invalid Content-Range " + rangeField));
            }

            private void handleOtherResponse(final HttpURLConnection connection, final HttpRequest request, final DownloadSession response) {
                response.setConnectIp(resolveIp(request));
                // Every status other than 200 and 206 becomes error 2012, with the code in its
                // message.
                response.setError(new DownloadUsualException(2012, "Response Code: " + String.valueOf(response.getResponseCode())));
            }

            private long parseContentLength(final HttpURLConnection connection) {
                try {
                    // A missing header passes null to Long.parseLong, which throws
                    // NumberFormatException, so absence and non-numeric text both map to -1.
                    return Long.parseLong(connection.getHeaderField("Content-Length"));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }

            private String resolveIp(HttpRequest request) {
                String ip = "";
                try {
                    URL url = request.getUrl();
                    // Does a DNS lookup of the request host to record an address; an unknown host
                    // is logged and leaves the empty string.
                    ip = InetAddress.getByName(url.getHost()).getHostAddress();
                } catch (UnknownHostException e) {
                    DownloadLog.logException(e);
                }
                return ip;
            }

            private boolean isCertificateError(final Throwable e) {
                final Throwable rootCause = findRootCause(e);
                return rootCause instanceof CertificateExpiredException || rootCause instanceof CertificateNotYetValidException;
            }

            private Throwable findRootCause(Throwable e) {
                final Throwable cause = e.getCause();
                // Recurses down getCause until a throwable has no cause, so a wrapper around a
                // CertificateExpiredException yields the latter.
                return cause != null ? findRootCause(cause) : e;
            }
        };
    }

    /**
     * Flat copy of a failed session's fields, taken at construction and reported as one JSON
     * object.
     */
    static class ResultRecord {
        public int errorCode;
        public int responseCode;
        public String url;
        public String contentType;
        public long connectingTime;
        public long contentLength;
        public String connectIp;
        public long totalLength;
        public long startRangeFromServer;
        public long startRangeFromLocal;
        public boolean chunked;

        ResultRecord(DownloadSession session) {
            // Assumes the session has an error; addFailure only builds records after checking
            // hasError.
            this.errorCode = session.getError().getErrorCode();
            this.responseCode = session.getResponseCode();
            this.url = session.getRequest().getUrl().toString();
            this.contentType = session.getContentType();
            this.connectingTime = session.getElapsedTime();
            this.contentLength = session.getContentLength();
            this.connectIp = session.getConnectIp();
            this.totalLength = session.getTotalLength();
            // Pairs the offset the client asked for with the one the server answered, so a
            // Content-Range mismatch shows in the report.
            this.startRangeFromLocal = session.getRequest().getRangeStart();
            this.startRangeFromServer = session.getStartRangeFromServer();
            this.chunked = session.isChunked();
        }

        public JSONObject toJson() {
            final JSONObject res = new JSONObject();
            // If a put throws, the exception is swallowed and the fields added so far are still
            // returned; chunked is written as 1 or 0.
            try {
                res.put("error_code", errorCode)
                        .put("response_code", responseCode)
                        .put("url", url)
                        .put("content_type", contentType)
                        .put("connecting_time", connectingTime)
                        .put("content_length", contentLength)
                        .put("connect_ip", connectIp)
                        .put("total_length", totalLength)
                        .put("start_range_from_server", startRangeFromServer)
                        .put("start_range_from_local", startRangeFromLocal)
                        .put("is_chunk", chunked ? 1 : 0);
            } catch (Exception ignored) {
            }
            return res;
        }
    }
}
