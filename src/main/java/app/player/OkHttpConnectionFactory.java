/*
 * Chooses OkHttp's HttpURLConnection adapter by URL scheme, with both sharing the client held by
 * HttpClientHolder. A scheme other than http or https throws IllegalArgumentException, which
 * openGet and openPost catch and store on the response.
 */
package app.player;

import okhttp3.internal.huc.OkHttpURLConnection;
import okhttp3.internal.huc.OkHttpsURLConnection;

import java.net.HttpURLConnection;
import java.net.URL;

final class OkHttpConnectionFactory {

    static HttpURLConnection open(URL url) {
        String protocol = url.getProtocol();
        HttpURLConnection result;
        if ("http".equals(protocol)) {
            result = new OkHttpURLConnection(url, HttpClientHolder.getInstance().getClient());
        } else if ("https".equals(protocol)) {
            result = new OkHttpsURLConnection(url, HttpClientHolder.getInstance().getClient());
        } else {
            throw new IllegalArgumentException("Unexpected protocol: " + protocol);
        }
        return result;
    }
}
