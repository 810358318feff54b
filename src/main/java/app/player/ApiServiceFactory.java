/*
 * Builds Retrofit service proxies that all share one lazily created Retrofit and one OkHttpClient.
 * createService goes through getRetrofit, which on first use calls getClient. getClient copies
 * timeouts and interceptor lists from the static config into a new client, and getRetrofit wraps
 * that client with the base URL and the call adapter factory. Both instances are built once under
 * the class lock and then reused, so config changes and timeout arguments only matter before the
 * first service is created.
 */
package app.player;

import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.biligame.api.call.BiliGameCallAdapterFactory;
import com.bilibili.biligame.helper.HostFallbackInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Makes the game center's API services: their calls go to its API host, through HostFallbackInterceptor. */
public class ApiServiceFactory {
    private static final String BASE_URL = "https://line1-h5-mobile-api.biligame.com/";

    /**
     * Shared, mutable settings that getClient reads once; interceptors added to it after the
     * client exists are never applied.
     */
    public static HttpClientConfig config;

    private static volatile Retrofit retrofit;
    private static volatile OkHttpClient client;

    static {
        config = new HttpClientConfig();
    }

    public static <T> T createService(Class<T> clazz) {
        // A timeout of 0 selects the configured defaults, which are 3000 ms for connect and 6000
        // ms for read and write.
        return createService(clazz, 0);
    }

    public static <T> T createService(Class<T> clazz, long timeout) {
        // The timeout only reaches the client on the first call in the process. For example, a
        // first call with 5000 sets all three timeouts to 5000 ms, and a later call with 1000
        // still gets that same client.
        return getRetrofit(timeout).create(clazz);
    }

    private static Retrofit getRetrofit(long timeout) {
        if (retrofit == null) {
            synchronized (ApiServiceFactory.class) {
                if (retrofit == null) {
                    // The client is built first so the same instance backs both the call adapter
                    // factory and the Retrofit builder.
                    OkHttpClient client = getClient(timeout);

                    retrofit = new Retrofit.Builder()
                            .baseUrl(BASE_URL)
                            .addCallAdapterFactory(new BiliGameCallAdapterFactory(client, OkRetroManager.getCache()))
                            .client(client)
                            .build();
                }
            }
        }
        return retrofit;
    }


    private static OkHttpClient getClient(long timeout) {

        if (client == null) {
            synchronized (ApiServiceFactory.class) {
                if (client == null) {
                    // This is appended after any interceptors already in config, so it runs after
                    // them in the application chain; it is added only once because this block runs
                    // once.
                    config.addInterceptor(new HostFallbackInterceptor());
                    OkHttpClient.Builder builder = HttpClientHolder.newBuilder();
                    // A positive timeout overrides all three config timeouts together; zero or a
                    // negative value uses the config's values.
                    if(timeout > 0){
                        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
                        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
                        builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
                    }else{
                        builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
                        builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
                        builder.writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
                    }
                    // The builder's interceptor lists are mutable, so addAll registers the
                    // configured interceptors in list order.
                    builder.interceptors()
                            .addAll(config.getInterceptors());
                    builder.networkInterceptors()
                            .addAll(config.getNetworkInterceptors());
                    client = builder.build();
                }
            }
        }
        return client;
    }

    public static class HttpClientConfig {
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;
        private List<Interceptor> interceptors;
        private List<Interceptor> networkInterceptors;

        public HttpClientConfig() {
            // Timeouts are in milliseconds, because getClient passes them with
            // TimeUnit.MILLISECONDS.
            connectTimeout = 3000;
            readTimeout = 6000;
            writeTimeout = 6000;
            interceptors = new ArrayList<>(5);
            networkInterceptors = new ArrayList<>(5);
        }

        public HttpClientConfig addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public long getConnectTimeout() {
            return connectTimeout;
        }

        public long getReadTimeout() {
            return readTimeout;
        }

        public long getWriteTimeout() {
            return writeTimeout;
        }

        /**
         * Returns the live list rather than a copy, so callers can add to it before the client is
         * built.
         */
        public List<Interceptor> getInterceptors() {
            return interceptors;
        }

        public List<Interceptor> getNetworkInterceptors() {
            return networkInterceptors;
        }
    }
}
