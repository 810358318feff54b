/*
 * Downloads images for the Fresco pipeline over OkHttp. fetch wraps each request in a FetchTask,
 * which runs on the thread pool of the client's own dispatcher. The task maps the URI, sends a
 * synchronous GET and hands the response stream to the pipeline callback. A cancellation hook on
 * the producer context stops the task. Timing flows through the shared FetchState: the task
 * records the start, a network interceptor's header can move it later, finish stores the total and
 * passes the state to an optional FetchCallback, and getExtraMap reports it. createFetchState
 * places a format check between the fetcher and the next consumer.
 */
package com.bilibili.lib.image;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.HttpClientHolder;

import com.facebook.common.logging.FLog;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.common.BytesRange;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.NamedRunnable;

public final class NetworkFetcher extends BaseNetworkFetcher<NetworkFetcher.FetchState> {
    /**
     * Sent on every request. The no-store directive tells HTTP caches not to keep image responses.
     */
    private static final CacheControl cacheControl = new CacheControl.Builder().noStore().build();

    @NonNull private final OkHttpClient client;
    @NonNull private final ExecutorService executorService;
    @Nullable
    private FetchCallback callback;
    private static NetworkFetcher instance = null;
    @Nullable
    private UriMapper uriMapper;

    /**
     * Not synchronized. The config is used on the first call only and ignored afterwards.
     */
    public static NetworkFetcher getInstance(@NonNull FetcherConfig config) {
        if (instance == null) {
            instance = new NetworkFetcher(config);
        }
        return instance;
    }

    /**
     * Rewrites a request URI before download. If it throws, or yields null or empty text, the
     * original URI is used.
     */
    public interface UriMapper {
        Uri map(Uri uri);
    }

    /**
     * Timeouts of zero or less, the default, become 10 s connect and 15 s read in the fetcher
     * constructor. A null interceptor becomes the pass-through or request-time one. The public
     * constructor leaves the network interceptor null, so the request-time interceptor still
     * applies unless setNetworkInterceptor sets another.
     */
    public static class FetcherConfig {

        private int connectTimeout;
        private int readTimeout;
        private Interceptor applicationInterceptor;
        private Interceptor networkInterceptor;

        public FetcherConfig(Interceptor interceptor) {
            this.applicationInterceptor = interceptor;
        }

        FetcherConfig() {
            this.applicationInterceptor = new PassThroughInterceptor();
            this.networkInterceptor = new RequestTimeInterceptor();
        }

        public Interceptor getApplicationInterceptor() {
            return applicationInterceptor;
        }

        /**
         * in seconds, precision is second
         * @param connectTimeout
         */
        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        /**
         *
         * @param readTimeout in seconds, precision is second
         */
        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        public Interceptor getNetworkInterceptor() {
            return networkInterceptor;
        }

        public void setNetworkInterceptor(Interceptor networkInterceptor) {
            this.networkInterceptor = networkInterceptor;
        }
    }

    /**
     * Builds the client from HttpClientHolder's builder, with a pool keeping at most 3 idle
     * connections for 1 minute, a custom dispatcher and no event listener. The dispatcher's
     * executor becomes executorService, so FetchTask work and the client's asynchronous calls
     * share one pool.
     */
    private NetworkFetcher(@NonNull FetcherConfig config) {

        final long connectTimeout = config.connectTimeout > 0 ?
                config.connectTimeout : 10L;

        final long readTimeout = config.readTimeout > 0 ? config.readTimeout : 15L;

        final Interceptor interceptor = config.getApplicationInterceptor() != null
                ? config.getApplicationInterceptor() : new PassThroughInterceptor();

        final Interceptor networkInterceptor = config.getNetworkInterceptor() != null ? config.getNetworkInterceptor() : new RequestTimeInterceptor();

        client = HttpClientHolder.newBuilder().connectionPool(new ConnectionPool(3, 1, TimeUnit.MINUTES))
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .dispatcher(DispatcherFactory.createDispatcher())
                .addInterceptor(interceptor).addNetworkInterceptor(networkInterceptor)
                .eventListener(EventListener.NONE).build();
        executorService = client.dispatcher().executorService();
    }

    /**
     * Wraps the pipeline consumer in FormatCheckConsumer, so a final result of unknown format
     * becomes a failure.
     */
    @NonNull
    @Override
    public FetchState createFetchState(@NonNull Consumer<EncodedImage> consumer, @NonNull ProducerContext context) {
        return new FetchState(new FormatCheckConsumer(consumer), context);
    }

    /**
     * The task captures the current FetchCallback and UriMapper. A later setCallback affects only
     * fetches started afterwards.
     */
    @Override
    public void fetch(final FetchState fetchState, com.facebook.imagepipeline.producers.NetworkFetcher.Callback callback) {
        final FetchTask fetchTask = new FetchTask(client, fetchState, callback,
                executorService, this.callback, uriMapper);
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                fetchTask.cancel();
            }
        });
        fetchTask.execute();
    }

    /**
     * total_time is in elapsedRealtime milliseconds, and image_size is the byte count Fresco
     * passes in.
     */
    @Override
    public Map<String, String> getExtraMap(FetchState fetchState, int byteSize) {
        Map<String, String> extraMap = new HashMap<>(2);
        extraMap.put("total_time", Long.toString(fetchState.totalTime));
        extraMap.put("image_size", Integer.toString(byteSize));
        return extraMap;
    }

    /**
     * Overwrites the header-derived length with the byte count the pipeline actually received.
     */
    @Override
    public void onFetchCompletion(FetchState fetchState, int byteSize) {
        fetchState.contentLength = byteSize;
    }

    /**
     * statusCode holds the HTTP code, or -100 when no response arrived. startTime and totalTime
     * are elapsedRealtime milliseconds.
     */
    public static class FetchState extends com.facebook.imagepipeline.producers.FetchState {

        public int statusCode;
        public long contentLength;
        public long totalTime;

        long startTime;

        public FetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            super(consumer, producerContext);
        }
    }

    /**
     * One download. cancelled is guarded by the fetchState lock. call is set when the request is
     * issued and cleared by finish.
     */
    private static class FetchTask {
        final FetchState fetchState;
        final com.facebook.imagepipeline.producers.NetworkFetcher.Callback consumer;
        final Executor executor;
        final Call.Factory callFactory;
        @Nullable Call call;
        boolean cancelled;
        final FetchCallback callback;
        final UriMapper uriMapper;

        FetchTask(Call.Factory callFactory,
                         FetchState fetchState,
                         com.facebook.imagepipeline.producers.NetworkFetcher.Callback consumer,
                         Executor executor,
                         FetchCallback callback,
                         UriMapper uriMapper) {
            this.callFactory = callFactory;
            this.fetchState = fetchState;
            this.consumer = consumer;
            this.executor = executor;
            this.callback = callback;
            this.uriMapper = uriMapper;
        }

        /**
         * Runs on the executor and returns at once if call is already set. Any exception while
         * building or running the request, such as a malformed URL, is passed to the pipeline
         * consumer.
         */
        void execute() {
            executor.execute(() -> {
                if (call != null) {
                    return;
                }
                Uri uri = fetchState.getUri();
                String url = null;
                try {
                    if (uriMapper != null) {
                        Uri  u = uriMapper.map(uri);
                        url = u != null ? u.toString() : null;
                    }
                } catch (Exception e) {
                    // fall back to the original uri
                }
                // TextUtils.isEmpty covers both null and empty mapped text, so either falls back
                // to the original URI.
                try {
                    if (TextUtils.isEmpty(url)) {
                        url = uri.toString();
                    }
                    final Request.Builder builder = new Request.Builder()
                            .cacheControl(cacheControl)
                            .url(url).get();

                    // A byte range on the image request becomes a Range header, which can bring a
                    // 206 reply.
                    BytesRange range = fetchState.getContext().getImageRequest().getBytesRange();
                    if (range != null) {
                        builder.addHeader("Range", range.toHttpRangeHeaderValue());
                    }
                    executeRequest(builder.build());
                } catch (Exception e) {
                    consumer.onFailure(e);
                }
            });
        }

        /**
         * Executes the call synchronously on the current executor thread. Once the call is
         * created, the outer finally closes the response and calls finish on every path, failures
         * included, so timing and the completion callback run for errors too.
         */
        private void executeRequest(Request request) {
            if (isCancelled()) {
                return;
            }

            call = callFactory.newCall(request);

            Response response = null;
            try {
                try {
                    // startTime is taken just before execute, so totalTime includes connection and
                    // transfer.
                    fetchState.startTime = SystemClock.elapsedRealtime();
                    response = call.execute();
                } catch (IOException ex) {
                    // no HTTP status: the request failed before a response arrived
                    fetchState.statusCode = -100;
                    onFailure(ex);
                    return;
                }

                int responseCode = response.code();

                // The header is read from response.request(), the request as sent after network
                // interceptors, where RequestTimeInterceptor stamped elapsedRealtime. A stamp
                // later than startTime becomes the start, so totalTime leaves out the time before
                // that interceptor ran. For example, a start of 1000 and a stamp of 1040 make 1040
                // the start.
                String serverTimeHeaderStr = response.request().header("X-Bili-Img-Request");
                if (serverTimeHeaderStr != null) {
                    long serverTimeHeader = Long.parseLong(serverTimeHeaderStr);
                    if (serverTimeHeader > fetchState.startTime) {
                        fetchState.startTime = serverTimeHeader;
                    }
                }
                fetchState.statusCode = responseCode;
                // Only 200 and 206 are accepted. Anything else, say 404, fails with the response
                // text in the message.
                if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    onFailure(new IOException("Unexpected HTTP code " + response));
                    return;
                }

                if (isCancelled()) {
                    return;
                }
                // For 206, the Content-Range is applied only when it does not cover the whole
                // image. A range from 0 to Integer.MAX_VALUE counts as full and leaves the result
                // non-partial.
                if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    BytesRange range =
                            BytesRange.fromContentRangeHeader(response.header("Content-Range"));
                    if (range != null && (range.from != 0 || range.to != Integer.MAX_VALUE)) {
                        fetchState.setResponseBytesRange(range);
                        fetchState.setOnNewResultStatusFlags(Consumer.IS_PARTIAL_RESULT);
                    }
                }
                //if Content-Length not available, using -1 instead.
                final ResponseBody body = response.body();
                long contentLength = body.contentLength();
                if (contentLength < 0L) {
                    contentLength = -1L;
                }
                fetchState.contentLength = contentLength;

                try {
                    // An unknown length arrives as -1 after the cast. An IOException while the
                    // consumer reads the stream goes to the consumer, and the body is closed
                    // either way.
                    consumer.onResponse(body.byteStream(), (int) contentLength);
                } catch (IOException ex) {
                    consumer.onFailure(ex);
                } finally {
                    body.close();
                }
            } finally {
                if (response != null) {
                    response.close();
                }
                finish();
            }
        }

        /**
         * Sets the flag under the fetchState lock, then notifies the consumer and cancels any
         * running call. Off the main thread this is done directly. On the main thread it is posted
         * to the executor, so the main thread does not run it.
         */
        void cancel() {
            synchronized (fetchState) {
                cancelled = true;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                consumer.onCancellation();
                if (call != null) {
                    call.cancel();
                }
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        consumer.onCancellation();
                        if (call != null) {
                            call.cancel();
                        }
                    }
                });
            }
        }

        boolean isCancelled() {
            synchronized (fetchState) {
                return cancelled;
            }
        }

        /**
         * A cancelled task only logs: it sets no totalTime, calls no callback and leaves call as
         * it is. Otherwise totalTime is now minus startTime; a start of 1040 and an end of 1300
         * give 260 ms.
         */
        void finish() {
            if (isCancelled()) {
                FLog.d("NetworkFetcher", "Finish on cancelled %s", fetchState.getUri());
                return;
            }

            fetchState.totalTime = SystemClock.elapsedRealtime() - fetchState.startTime;
            if (callback != null) {
                callback.onFetchCompleted(fetchState);
            }
            call = null;
        }

        /**
         * Skips failures after cancellation, because the consumer was already told of the
         * cancellation.
         */
        private void onFailure(Exception ex) {
            if (!cancelled) {
                consumer.onFailure(ex);
            }
        }
    }

    private static class DispatcherFactory {

        private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
        private static final int MAX_THREADS = Math.max(CPU_COUNT, 4);

        /**
         * Core threads are max(CPU count, 4) and the maximum is twice that, so 2 cores give 4 and
         * 8, and 8 cores give 8 and 16. The queue holds 108 tasks. A ThreadPoolExecutor adds
         * threads beyond the core only once that queue is full, and idle extra threads end after
         * 30 seconds.
         */
        private static Dispatcher createDispatcher() {
            final ThreadPoolExecutor executorService = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS * 2,
                    30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(108),
                    new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);
                        @Override
                        public Thread newThread(Runnable runnable) {
                            return new Thread(runnable, "ExecutorDispatcher #" + threadCount.getAndIncrement());
                        }
                    }, (r, executor) -> {
                // Runs when every thread is busy and the queue is full. While the pool is running,
                // the oldest queued task is removed and never runs, and the rejected task is
                // submitted again. If the removed task is an OkHttp NamedRunnable, its request
                // method is called reflectively to log the URL; a reflection error is only
                // printed. After shutdown the rejected task is simply dropped.
                if (!executor.isShutdown()) {
                    // drop the oldest queued task to make room for the rejected one
                    Runnable dropped = executor.getQueue().poll();
                    executor.execute(r);
                    if (dropped instanceof NamedRunnable) {
                        Class clazz = dropped.getClass();
                        try {
                            Method method = clazz.getDeclaredMethod("request");
                            method.setAccessible(true);
                            Request request = (Request) method.invoke(dropped);
                            FLog.e("NetworkFetcher", "rejected request url = " + request.url().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            Dispatcher dispatcher = new Dispatcher(executorService);
            // Limits the calls this dispatcher schedules to 96 at once across all hosts and 12 per
            // host.
            dispatcher.setMaxRequests(96);
            dispatcher.setMaxRequestsPerHost(12);
            return dispatcher;
        }

    }

    /**
     * Stamps each outgoing request with the current elapsedRealtime in the header that
     * executeRequest compares with startTime.
     */
    static class RequestTimeInterceptor implements Interceptor {
        @Override
        public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            Request request = chain.request().newBuilder()
                    .header("X-Bili-Img-Request", String.valueOf(SystemClock.elapsedRealtime())).build();
            return chain.proceed(request);
        }
    }

    /**
     * Default application interceptor, which forwards the request unchanged.
     */
    static class PassThroughInterceptor implements Interceptor {
        @Override
        public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request);
        }
    }

    private static class FormatCheckConsumer extends DelegatingConsumer<EncodedImage, EncodedImage> {
        FormatCheckConsumer(Consumer<EncodedImage> consumer) {
            super(consumer);
        }

        @Override
        protected void onNewResultImpl(EncodedImage newResult, int status) {
            // Only a non-null last result with UNKNOWN format becomes a failure. Intermediate
            // results and results of a known format pass through unchanged.
            if (newResult != null && isLast(status) && newResult.getImageFormat() == ImageFormat.UNKNOWN) {
                // a final result whose format could not be recognised fails the request
                IllegalArgumentException exception = new IllegalArgumentException("unknown image format");
                FLog.e("NetworkFetcher", "Unsupported format!", exception);
                getConsumer().onFailure(exception);
            } else {
                getConsumer().onNewResult(newResult, status);
            }
        }
    }

    /**
     * The callback is read when fetch creates a task, so set it before the fetches whose
     * completion should be reported.
     */
    public void setCallback(FetchCallback callback) {
        this.callback = callback;
    }

    /**
     * Called from finish on the executor thread after each fetch whose request was issued and not
     * cancelled, success or failure, with the filled FetchState.
     */
    public interface FetchCallback {
        void onFetchCompleted(FetchState state);
    }


}
