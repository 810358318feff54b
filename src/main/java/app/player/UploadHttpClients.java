package app.player;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UploadHttpClients {

    /**
     * volatile lets the double-checked lazy init publish a fully built client to other threads.
     */
    private static volatile OkHttpClient defaultClient;
    private static volatile OkHttpClient fastClient;

    /**
     * Each client is built at most once, on first use. Both getters share the class lock.
     */
    public static OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            synchronized (UploadHttpClients.class) {
                if (defaultClient == null) {
                    OkHttpClient.Builder builder = HttpClientHolder.createBuilder();
                    // All three settings take 30000 ms, against 9000 ms for the fast client.
                    builder.a(30000L, TimeUnit.MILLISECONDS)
                            .b(30000L, TimeUnit.MILLISECONDS)
                            .c(30000L, TimeUnit.MILLISECONDS);
                    builder.a().addAll(new ArrayList<>(5));
                    builder.b().addAll(new ArrayList<>(5));

                    defaultClient = builder.c();
                }
            }
        }
        return defaultClient;
    }

    public static OkHttpClient getFastClient() {
        if (fastClient == null) {
            synchronized (UploadHttpClients.class) {
                if (fastClient == null) {
                    OkHttpClient.Builder builder = HttpClientHolder.createBuilder();
                    builder.a(9000L, TimeUnit.MILLISECONDS)
                            .b(9000L, TimeUnit.MILLISECONDS)
                            .c(9000L, TimeUnit.MILLISECONDS);

                    fastClient = builder.c();
                }
            }
        }
        return fastClient;
    }
}
