package app.player;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's shared OkHttp client; every client of the app is built from {@link #newBuilder()}.
 * When the system property {@value #API_SERVER_PROPERTY} names a server (such as
 * http://127.0.0.1:8080), every request goes to that server instead of its host, path and query
 * kept.
 */
public final class HttpClientHolder {
    public static final String API_SERVER_PROPERTY = "bili.api.server";

    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    private final OkHttpClient client;

    private HttpClientHolder() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new ApiServerInterceptor())
                .build();
    }

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public static OkHttpClient.Builder newBuilder() {
        return INSTANCE.client.newBuilder();
    }

    public static OkHttpClient.Builder createBuilder() {
        return newBuilder();
    }

    private static final class ApiServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = toApiServer(request.url());
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }

    /** The URL on the API server that the setting names (path and query kept), else the URL itself. */
    static HttpUrl toApiServer(HttpUrl url) {
        String server = System.getProperty(API_SERVER_PROPERTY);
        HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }
}
