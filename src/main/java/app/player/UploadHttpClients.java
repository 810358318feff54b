/*
 * Lazily creates and shares two OkHttp clients for upload requests, both from HttpClientHolder's
 * builder: a default one with 30-second connect, read and write timeouts, and a fast one with
 * 9-second timeouts.
 */
package app.player;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class UploadHttpClients {

    /**
     * volatile lets the double-checked locking publish a fully built client, and the second null
     * check inside the lock stops two threads from each building one.
     */
    private static volatile OkHttpClient defaultClient;
    private static volatile OkHttpClient fastClient;

    public static OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            synchronized (UploadHttpClients.class) {
                if (defaultClient == null) {
                    OkHttpClient.Builder builder = HttpClientHolder.createBuilder();
                    builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                            .readTimeout(30000L, TimeUnit.MILLISECONDS)
                            .writeTimeout(30000L, TimeUnit.MILLISECONDS);
                    builder.interceptors().addAll(new ArrayList<>(5));
                    builder.networkInterceptors().addAll(new ArrayList<>(5));

                    defaultClient = builder.build();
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
                    builder.connectTimeout(9000L, TimeUnit.MILLISECONDS)
                            .readTimeout(9000L, TimeUnit.MILLISECONDS)
                            .writeTimeout(9000L, TimeUnit.MILLISECONDS);

                    fastClient = builder.build();
                }
            }
        }
        return fastClient;
    }
}
