package app.player;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's shared OkHttp client; every client of the app is built from {@link #newBuilder()}.
 * When the system property {@value #API_SERVER_PROPERTY} names a server (such as
 * http://127.0.0.1:8080), every request goes to that server instead of its host, path and query
 * kept. The start of each process sets it up with {@code with}: its interceptors, dispatcher, DNS,
 * cookies and call listeners.
 */
public final class HttpClientHolder {
    public static final String API_SERVER_PROPERTY = "bili.api.server";

    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    /** What the start sets up; the API server's rewrite is added after it, as the last interceptor. */
    private final OkHttpClient.Builder setup = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS);
    private volatile OkHttpClient client;

    private HttpClientHolder() {
        build();
    }

    private void build() {
        client = setup.build().newBuilder().addInterceptor(new ApiServerInterceptor()).build();
    }

    public synchronized HttpClientHolder with(Interceptor interceptor) {
        replace(setup.interceptors(), interceptor);
        build();
        return this;
    }

    /** An interceptor that sees each connection's network request (the host's CDN node answering). */
    public synchronized HttpClientHolder withCdn(Interceptor interceptor) {
        replace(setup.networkInterceptors(), interceptor);
        build();
        return this;
    }

    public synchronized HttpClientHolder with(Dispatcher dispatcher) {
        setup.dispatcher(dispatcher);
        build();
        return this;
    }

    public synchronized HttpClientHolder with(Dns dns) {
        setup.dns(dns);
        build();
        return this;
    }

    public synchronized HttpClientHolder with(CookieJar cookieJar) {
        setup.cookieJar(cookieJar);
        build();
        return this;
    }

    public synchronized HttpClientHolder with(EventListener.Factory listeners) {
        setup.eventListenerFactory(listeners);
        build();
        return this;
    }

    /**
     * One interceptor of a kind: the setup of a later start in the same JVM (a test run starts the
     * app once a test) replaces the one before instead of adding to it.
     */
    private static void replace(List<Interceptor> interceptors, Interceptor interceptor) {
        for (Iterator<Interceptor> it = interceptors.iterator(); it.hasNext(); ) {
            if (it.next().getClass() == interceptor.getClass()) {
                it.remove();
            }
        }
        interceptors.add(interceptor);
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
