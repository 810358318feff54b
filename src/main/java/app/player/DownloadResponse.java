/*
 * Holds the outcome of one HTTP request: status code, content type and length, elapsed time, an
 * optional error, and the open connection whose body callers read. createDefaultHandler builds the
 * factory HttpRequester uses when none is set. That factory wraps a connected HttpURLConnection in
 * a response, or wraps an exception in a response carrying the error and no connection. close
 * releases the stream and the connection, and it logs when that takes more than a second.
 */
package app.player;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadResponse<T extends Exception> implements Closeable {
    @Nullable
    private InputStream inputStream;
    private String contentType = "";
    private int responseCode = 0;
    private long contentLength = -1;
    private long elapsedTime = 0;
    @Nullable
    private HttpURLConnection connection;
    @Nullable
    private T error;
    @Nullable
    private HttpRequest request;

    public DownloadResponse() {
        // This uses the same code the default handler reports when no status could be read or the
        // request failed.
        responseCode = -2233;
    }

    public DownloadResponse(HttpRequest request, @Nullable HttpURLConnection connection, int responseCode) {
        this.responseCode = responseCode;
        this.connection = connection;
        this.request = request;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public InputStream getInputStream() throws IOException {
        // When no stream has been stored, this reads from the connection's own input stream.
        return inputStream == null ? connection.getInputStream() : inputStream;
    }

    public String getContentType() {
        // connection.getContentType() can return null, which setContentType stores as given, so
        // the getter turns null into "".
        return contentType == null ? "" : contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public T getError() {
        return error;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setError(T error) {
        this.error = error;
    }

    public HttpRequest getRequest() {
        return request;
    }

    @Override
    public void close() throws IOException {
        // The duration is measured in finally, so a slow close is logged even when closing throws.
        // Each field is nulled once it is released, so a second close skips what is already done.
        long startTime = SystemClock.uptimeMillis();
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        } finally {
            long cost = SystemClock.uptimeMillis() - startTime;
            if (cost > 1000) {
                Log.e("DownloadResponse", "DownloadResponse Take " + cost + " ms time on closing connection!!!");
            }
        }
    }

    @NonNull
    static HttpRequester.ResponseHandler createDefaultHandler() {
        return new HttpRequester.ResponseHandler() {
            @NonNull
            @Override
            public DownloadResponse createErrorResponse(Context context, @NonNull HttpRequest request, Exception e) {
                DownloadResponse response = new DownloadResponse(request, null, -2233);
                response.setError(e);
                return response;
            }

            @NonNull
            @Override
            public DownloadResponse createResponse(Context context, @NonNull HttpRequest request, @NonNull HttpURLConnection connection) {
                DownloadResponse response = new DownloadResponse(request, connection, readResponseCode(connection));
                try {
                    response.setContentType(connection.getContentType());
                    // getHeaderField gives null when the header is absent, and
                    // Long.parseLong(null) throws NumberFormatException. That exception is caught,
                    // so contentLength stays -1 while the content type is already set. "1024"
                    // gives 1024.
                    response.setContentLength(Long.parseLong(connection.getHeaderField("Content-Length")));
                } catch (NumberFormatException e) {
                    // can't read it
                }
                return response;
            }

            private int readResponseCode(HttpURLConnection connection) {
                // An IOException while reading the status becomes -2233 rather than an exception,
                // so createResponse always returns a response.
                int code = -2233;
                try {
                    code = connection.getResponseCode();
                } catch (IOException e) {
                }
                return code;
            }
        };
    }
}
