/*
 * Stand-in for Cronet's Java implementation: the engine. Its HTTP transport is the app's OkHttp
 * client (app.player.HttpClientHolder): a connection that it opens is OkHttp's. Like Cronet's own
 * Java implementation it has no bidirectional streams, and it keeps no net log or metrics.
 */
package org.chromium.net.impl;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.UrlRequest;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.Executor;

import app.player.HttpClientHolder;
import okhttp3.OkUrlFactory;

final class JavaCronetEngine extends ExperimentalCronetEngine {
    private final String userAgent;

    JavaCronetEngine(String userAgent) {
        this.userAgent = userAgent;
    }

    private OkUrlFactory factory() {
        return new OkUrlFactory(HttpClientHolder.getInstance().getClient());
    }

    @Override
    public String getVersionString() {
        return "Cronet/" + org.chromium.net.ApiVersion.getCronetVersion() + " (Java, on OkHttp)";
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void startNetLogToFile(String fileName, boolean logAll) {
    }

    @Override
    public void stopNetLog() {
    }

    @Override
    public byte[] getGlobalMetricsDeltas() {
        return new byte[0];
    }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        URLConnection connection = factory().open(url);
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }

    @Override
    public URLStreamHandlerFactory createURLStreamHandlerFactory() {
        return factory();
    }

    @Override
    public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) {
        throw new UnsupportedOperationException("The Java implementation of Cronet has no bidirectional streams");
    }

    @Override
    public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        throw new UnsupportedOperationException("Requests go through openConnection here");
    }
}
