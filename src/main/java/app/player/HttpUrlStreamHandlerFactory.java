package app.player;

import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import okhttp3.OkUrlFactory;

/**
 * Sends the process's http and https URL connections through the app's client, with its
 * interceptors; other protocols keep the platform's handlers.
 */
public final class HttpUrlStreamHandlerFactory implements URLStreamHandlerFactory {
    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new OkUrlFactory(HttpClientHolder.getInstance().getClient()).open(url);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) {
                return new OkUrlFactory(HttpClientHolder.getInstance().getClient().newBuilder().proxy(proxy).build()).open(url);
            }

            @Override
            protected int getDefaultPort() {
                return "http".equals(protocol) ? 80 : 443;
            }
        };
    }
}
