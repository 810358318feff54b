package app.player;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpUrlConnectionFactory
 */
final class ConnectionFactory {
    private static final boolean useOkHttp = detectOkHttp();

    private static boolean detectOkHttp() {
        try {
            Class.forName("b.era");
            Class.forName("b.erb");
            return true;
        } catch (ClassNotFoundException ignore) {
            return false;
        }
    }

    public static HttpURLConnection open(URL url) {
        return useOkHttp ? OkHttpConnectionFactory.open(url) : DefaultConnectionFactory.open(url);
    }
}
