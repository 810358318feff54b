package app.player;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.HttpUrl;

/**
 * HttpUrlConnectionFactory
 */
final class ConnectionFactory {
    private static final boolean useOkHttp = detectOkHttp();

    private static boolean detectOkHttp() {
        try {
            Class.forName("okhttp3.internal.huc.OkHttpURLConnection");
            Class.forName("okhttp3.internal.huc.OkHttpsURLConnection");
            return true;
        } catch (ClassNotFoundException ignore) {
            return false;
        }
    }

    public static HttpURLConnection open(URL url) {
        url = toApiServer(url);
        return useOkHttp ? OkHttpConnectionFactory.open(url) : DefaultConnectionFactory.open(url);
    }

    /**
     * With the API server setting given (HttpClientHolder.API_SERVER_PROPERTY), every connection
     * goes to that server instead of its host, path and query kept, as the OkHttp calls do.
     */
    private static URL toApiServer(URL url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        return httpUrl == null ? url : HttpClientHolder.toApiServer(httpUrl).url();
    }
}
