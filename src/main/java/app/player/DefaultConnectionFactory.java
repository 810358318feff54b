package app.player;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The platform's own connection, where OkHttp's is not there.
 */
final class DefaultConnectionFactory {

    static HttpURLConnection open(URL url) {
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw new IllegalStateException("can not open " + url, e);
        }
    }
}
