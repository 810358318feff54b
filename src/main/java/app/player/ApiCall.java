package app.player;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.anno.CacheControl;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * The call that the app's API services return. It sends its request with the client and parses
 * the body as its response type (JSON through fastjson; a String, a ResponseBody or Void as they
 * are); a body that can't be parsed is a {@link BiliApiParseException}. A GET whose method carries
 * {@link CacheControl} is answered from the disk cache while the kept answer is younger than its
 * value (milliseconds); a successful answer from the network is kept. {@link #enqueue} hands the
 * result to the callback on the main thread, with no Call (null).
 */
public class ApiCall<T> {
    private static final String EXPIRED_TIME = "Bili-Cache-Expired-Time";

    protected final Request request;
    protected final Type responseType;
    protected final Annotation[] annotations;
    protected final OkHttpClient client;
    @Nullable
    protected final DiskCache cache;
    protected final Executor callbackExecutor = OkRetroManager.getDispatcher();
    protected Converter<ResponseBody, ? extends T> parser;
    @Nullable
    protected ResponseTransformer transformer;
    @Nullable
    private volatile okhttp3.Call rawCall;
    private volatile boolean executed;
    private volatile boolean canceled;
    private boolean networkOnly;

    public ApiCall(Request request, Type responseType, Annotation[] annotations, OkHttpClient client,
                   @Nullable DiskCache cache) {
        this.request = request;
        this.responseType = responseType;
        this.annotations = annotations;
        this.client = client;
        this.cache = cache;
    }

    public Type getResponseType() {
        return responseType;
    }

    /** Parses the body with this converter instead of as the response type. */
    public ApiCall<T> setParser(Converter<ResponseBody, ? extends T> parser) {
        this.parser = parser;
        return this;
    }

    public ApiCall<T> setConverter(Converter<ResponseBody, ? extends T> converter) {
        return setParser(converter);
    }

    public ApiCall<T> withConverter(Converter<ResponseBody, ? extends T> converter) {
        return setParser(converter);
    }

    /** Rewrites the request (headers, signed parameters) just before it is sent. */
    public void setTransformer(@Nullable ResponseTransformer transformer) {
        this.transformer = transformer;
    }

    public Response<T> execute() throws IOException, BiliApiParseException {
        executed = true;
        Request sent = transformer == null ? request : transformer.transform(request);
        long maxAge = cacheMaxAge(sent);
        if (maxAge > 0 && !networkOnly) {
            okhttp3.Response cached = cache.get(sent);
            if (cached != null) {
                return parse(cached);
            }
        }
        okhttp3.Call call = client.newCall(sent);
        rawCall = call;
        if (canceled) {
            call.cancel();
        }
        okhttp3.Response raw = call.execute();
        if (maxAge > 0 && raw.isSuccessful() && raw.body() != null) {
            ResponseBody body = raw.body();
            MediaType type = body.contentType();
            byte[] bytes = body.bytes();
            cache.put(raw.newBuilder().request(sent)
                    .header(EXPIRED_TIME, String.valueOf(System.currentTimeMillis() + maxAge))
                    .body(ResponseBody.create(type, bytes)).build());
            raw = raw.newBuilder().body(ResponseBody.create(type, bytes)).build();
        }
        return parse(raw);
    }

    /** A null callback sends the request and drops its answer, as enqueue() does. */
    public void enqueue(final Callback<T> callback) {
        if (callback == null) {
            enqueue();
            return;
        }
        OkRetroManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response<T> response = execute();
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(null, response);
                        }
                    });
                } catch (final IOException | BiliApiParseException | RuntimeException e) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(null, e);
                        }
                    });
                }
            }
        });
    }

    /** Sends the request and drops its answer. */
    public void enqueue() {
        OkRetroManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (IOException | BiliApiParseException | RuntimeException ignored) {
                }
            }
        });
    }

    /** How long the answer may be kept: the method's {@link CacheControl}, for a GET with a cache. */
    private long cacheMaxAge(Request sent) {
        if (cache == null || !"GET".equals(sent.method())) {
            return 0;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof CacheControl) {
                return ((CacheControl) annotation).value();
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    protected Response<T> parse(okhttp3.Response raw) throws IOException, BiliApiParseException {
        ResponseBody body = raw.body();
        if (!raw.isSuccessful()) {
            return Response.error(body != null ? body : ResponseBody.create(null, new byte[0]),
                    raw.newBuilder().body(null).build());
        }
        okhttp3.Response bare = raw.newBuilder().body(null).build();
        if (body != null && parser != null) {
            try {
                return Response.success((T) parser.convert(body), bare);
            } catch (RuntimeException e) {
                throw new BiliApiParseException(e);
            } finally {
                body.close();
            }
        }
        if (body == null || responseType == ResponseBody.class) {
            return Response.success((T) body, bare);
        }
        try {
            if (responseType == Void.class) {
                return Response.success(null, bare);
            }
            String text = body.string();
            if (responseType == String.class) {
                return Response.success((T) text, bare);
            }
            return Response.success((T) JSON.parseObject(text, responseType), bare);
        } catch (JSONException e) {
            throw new BiliApiParseException(e);
        } finally {
            body.close();
        }
    }

    /** This call reads the network, not the kept answer; a fresh answer is still kept. */
    public void forceNetwork() {
        networkOnly = true;
    }

    public boolean isExecuted() {
        return executed;
    }

    public void cancel() {
        canceled = true;
        okhttp3.Call call = rawCall;
        if (call != null) {
            call.cancel();
        }
    }

    /** Sent and not cancelled (a finished call counts too: cancelling it then does nothing). */
    public boolean isRunning() {
        return executed && !canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public ApiCall<T> clone() {
        ApiCall<T> copy = new ApiCall<T>(request, responseType, annotations, client, cache).setParser(parser);
        copy.setTransformer(transformer);
        return copy;
    }

    public Request request() {
        return request;
    }
}
