package app.player;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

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
        String server = System.getProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            URL target = new URL(server);
            return new URL(target.getProtocol(), target.getHost(), target.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
