/*
 * Holds one lazily created OkHttpClient, built from HttpClientHolder's builder with 5-second read,
 * write and connect timeouts.
 */
package app.player;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpManager {

    private static OkHttpManager instance;
    private final OkHttpClient client;

    private OkHttpManager() {
        client = HttpClientHolder.newBuilder()
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized on the class, so concurrent first calls create just one instance.
     */
    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
