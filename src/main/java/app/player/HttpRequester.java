/*
 * Opens and connects one HttpURLConnection for an HttpRequest and wraps the result in a
 * DownloadResponse through a ResponseHandler. If none is set, the handler comes from
 * DownloadResponse.createDefaultHandler. openConnection applies timeouts, the redirect policy, the
 * request's headers and then the optional interceptor before connecting. execute does not
 * propagate exceptions: failures become error responses and their connection is disconnected.
 * Otherwise the caller owns the open connection through the response and must close it.
 */
package app.player;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequester {

    private HttpRequest request;
    private ResponseHandler responseHandler;
    private int connectTimeout;
    private int readTimeout;
    private boolean followRedirects;
    private ConnectionInterceptor interceptor;

    public interface ConnectionInterceptor {
       void configure(@NonNull HttpURLConnection consumer, HttpRequest request);
    }

    public interface ResponseHandler {

        @NonNull
        DownloadResponse createResponse(Context context, @NonNull HttpRequest request, @NonNull HttpURLConnection connection);

        @NonNull
        DownloadResponse createErrorResponse(Context context, @NonNull HttpRequest request, Exception e);
    }

    private HttpRequester(Builder builder) {
        this.request = builder.request;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.followRedirects = builder.followRedirects;
        this.interceptor = builder.interceptor;
        // A null handler falls back to the default factory, so execute always has a handler to
        // call.
        this.responseHandler = builder.responseHandler == null ? DownloadResponse.createDefaultHandler() : builder.responseHandler;
    }

    @NonNull
    public DownloadResponse execute(Context context) {
        HttpURLConnection connection = null;
        long startTime = 0L;
        DownloadResponse response = null;
        try {
            // The elapsed time covers opening, connecting and building the response, and it is
            // recorded only on the success path.
            startTime = SystemClock.elapsedRealtime();
            connection = openConnection(this.request);
            response = responseHandler.createResponse(context, this.request, connection);
            response.setElapsedTime(SystemClock.elapsedRealtime() - startTime);
        } catch (Exception e) {
            response = responseHandler.createErrorResponse(context, this.request, e);
        } finally {
            // A successful response keeps its connection open for reading. One the handler marked
            // as an error is disconnected here, and a failed connect has already been
            // disconnected, leaving connection null.
            if (response != null && response.hasError()) disconnectQuietly(connection);
        }
        return response;
    }

    protected HttpURLConnection openConnection(HttpRequest request) throws IOException {
        HttpURLConnection connection;
        if (request.isHttps()) {
            // For https the connection is cast to HttpsURLConnection, so a URL whose handler
            // returns another type throws ClassCastException, which execute turns into an error
            // response.
            connection = (HttpsURLConnection) request.getUrl().openConnection();
        } else {
            connection = (HttpURLConnection) request.getUrl().openConnection();
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(followRedirects);

        String[] headers = request.getHeaders();
        int len = headers != null ? headers.length : 0;

        // Headers are added in pairs with addRequestProperty, which appends rather than replaces;
        // an odd-length array adds none.
        if (len > 0 && len % 2 == 0) {
            for (int i = 0; i < len; i += 2) {
                connection.addRequestProperty(headers[i], headers[i + 1]);
            }
        }

        // The interceptor runs after the request headers, so it can adjust them, and it runs
        // before connect.
        if (interceptor != null) {
            interceptor.configure(connection, request);
        }

        try {
            connection.connect();
        } catch (IOException e) {
            // A failed connect disconnects before rethrowing, so execute builds an error response
            // without leaking the connection.
            disconnectQuietly(connection);
            throw e;
        }
        return connection;
    }


    private void disconnectQuietly(@Nullable HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static class Builder {
        @Nullable
        ResponseHandler responseHandler;
        @Nullable
        ConnectionInterceptor interceptor;
        HttpRequest request;
        /**
         * Both timeouts are in milliseconds and default to 10 seconds.
         */
        int connectTimeout = 10000;
        int readTimeout = 10000;
        boolean followRedirects = true;

        public Builder(HttpRequest request) {
            this.request = request;
        }

        public Builder setResponseFactory(ResponseHandler responseHandler) {
            this.responseHandler = responseHandler;
            return this;
        }

        public HttpRequester build() {
            return new HttpRequester(this);
        }
    }

}
