/*
 * Wraps an ApiCall so its request runs over the shared OkHttp client and comes back as a retrofit2
 * Response, with a fallback to the HTTP cache when the network call or parsing fails. enqueue runs
 * execute on OkRetroManager's executor and passes the result to the retrofit Callback through the
 * dispatcher. execute tries executeRemote first, then parseCachedResponse on a cached entry.
 * executeRemote checks ErrorCache before any network traffic; after a real call it hands the body
 * to parseResponse, which writes server codes back into ErrorCache and stores successful bodies
 * through withCacheHeaders. Events for each network request go to the Reporter3 tracker, and the
 * executed flag allows only one network execution per instance.
 */
package com.bilibili.pegasus.widgets;

import android.os.Process;

import app.player.ApiCall;
import app.player.BaseHeaderInterceptor;
import app.player.ErrorCache;
import app.player.HttpClientHolder;
import app.player.NoOpReporterProvider;
import app.player.Reporter3;
import common.ResponseConverterFactory;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.okretro.BaseResponse;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Callback;

public class CacheAwareCall<T> {
    /**
     * Supplies the request, the response type for conversion and the cancel state, and is shared
     * with the call adapter below.
     */
    private final ApiCall<T> api;
    /**
     * Set under synchronized(this) in executeRemote's network branch; the adapter's isExecuted
     * reads it.
     */
    private boolean executed = false;
    /**
     * Receives timing, byte, error and close events for every network request this instance sends.
     */
    private final Reporter3 tracker = new NoOpReporterProvider().get();

    /**
     * Handed to retrofit callbacks. Only the cancel state, the executed flag and request() are
     * backed by api; enqueue, execute and clone throw.
     */
    private retrofit2.Call<T> call = new retrofit2.Call<T>() {
        @Override
        public void enqueue(Callback<T> callback) {
            throw new UnsupportedOperationException();
        }

        @Override
        public retrofit2.Response<T> execute() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            api.cancel();
        }

        @Override
        public boolean isCanceled() {
            return api.isCanceled();
        }

        @Override
        public Request request() {
            return api.request();
        }

        @Override
        public retrofit2.Call<T> clone() {
            throw new UnsupportedOperationException();
        }
    };

    public CacheAwareCall(ApiCall<T> api) {
        this.api = api;
    }

    /**
     * Asynchronous entry point: any Throwable from execute, including runtime errors, reaches
     * onFailure instead of being lost on the executor thread.
     */
    public void enqueue(Callback<T> callback) {
        OkRetroManager.getExecutor().execute(() -> {
            // Lowers the executor thread to background priority, since execute blocks on network
            // I/O.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            retrofit2.Response<T> response;
            try {
                response = execute();
            } catch (Throwable t) {
                notifyFailure(callback, t);
                return;
            }
            notifySuccess(callback, response);
        });
    }

    /**
     * Network first, cache second. If executeRemote throws IOException or BiliApiParseException, a
     * cached entry for api.request() is parsed. A missing entry or a null parsed body rethrows the
     * original exception. An exception thrown by parseCachedResponse itself propagates in its
     * place.
     */
    public retrofit2.Response<T> execute() throws IOException, BiliApiParseException {
        retrofit2.Response<T> response;
        try {
            response = executeRemote();
        } catch (IOException | BiliApiParseException e) {
            Response cacheResponse = OkRetroManager.getCache().get(api.request());
            if (cacheResponse == null) {
                throw e;
            }

            // Only the converted body is kept; the cached response's headers and status are
            // dropped and a fresh success response is built.
            T data = parseCachedResponse(cacheResponse).body();
            if (data != null) {
                return retrofit2.Response.success(data);
            }

            // No data
            throw e;
        }
        return response;
    }

    /**
     * Takes one of three paths, chosen by the ErrorCache code stored for the request URL. A
     * positive code becomes an HTTP error response without touching the network. A negative code
     * becomes a synthetic API body. Zero performs the real call.
     */
    @SuppressWarnings("unchecked")
    public retrofit2.Response<T> executeRemote() throws IOException, BiliApiParseException {
        retrofit2.Response<T> response;
        int errorCode = ErrorCache.getInstance().getErrorCode(api.request().url().toString());
        // A stored 500, for example, returns Response.error(500, ...) immediately; retrofit's
        // Response.error rejects codes below 400.
        if (errorCode > 0) {
            response = retrofit2.Response.error(errorCode, ResponseBody.create(null, "local api restriction"));
        } else if (errorCode < 0) {
            String json = "{\"code\":" + errorCode + ",\"message\":\"local api restriction\"}";
            ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), json);
            Object info = ResponseConverterFactory.INSTANCE.responseBodyConverter(api.getResponseType(), null, null).convert(body);
            response = retrofit2.Response.success((T) info);
        } else {
            Request request = api.request();
            // Headers are added only to the request sent over the wire; ErrorCache and the HTTP
            // cache are always keyed by api.request().
            request = new BaseHeaderInterceptor().intercept(request);
            Call call;

            // The flag check and call creation are atomic, so a second execution on this instance
            // throws IllegalStateException rather than sending the request twice.
            synchronized (this) {
                if (executed) throw new IllegalStateException("Already executed.");
                executed = true;
                call = HttpClientHolder.getInstance().getClient().newCall(request);
            }

            // A cancel that came before the OkHttp call existed is carried over, so call.execute
            // fails with an IOException.
            if (api.isCanceled()) {
                call.cancel();
            }

            // Stays 0 without a body; a body of unknown length reports -1.
            long size = 0;
            if (request.body() != null) {
                size = request.body().contentLength();
            }
            tracker.reportTiming(request.method(), request.url().toString(), size);
            long start = System.currentTimeMillis();

            Response raw;
            try {
                raw = call.execute();
            } catch (IOException e) {
                long stop = System.currentTimeMillis();
                tracker.onFailure(stop - start, -1, e);
                tracker.onClose();
                throw e;
            }

            // Duration is taken from OkHttp's sent and received timestamps, not from start.
            long stop = raw.receivedResponseAtMillis() - raw.sentRequestAtMillis();
            tracker.onFailure(stop, raw.code(), null);
            tracker.onMessage(raw.request().url().toString());

            // The HTTP status is recorded against the URL, and later calls to executeRemote
            // consult it.
            ErrorCache.getInstance().cacheServerError(raw.code(), api.request().url().toString());

            // For 304 with a cache entry the body is taken from the HTTP cache, otherwise from the
            // raw response.
            Response cached = raw.code() == 304 ? OkRetroManager.getCache().get(api.request()) : null;
            if (cached != null) {
                tracker.onClose();
                response = parseCachedResponse(cached);
            } else {
                response = parseResponse(raw);
            }
        }

        return response;
    }

    @SuppressWarnings("unchecked")
    private retrofit2.Response<T> parseResponse(Response rawResponse) throws IOException, BiliApiParseException {
        retrofit2.Response<T> response;

        int statusCode = rawResponse.code();
        if (statusCode == 204 || statusCode == 205) {
            tracker.onClose();
            return retrofit2.Response.success((T) null, rawResponse);
        } else if (statusCode < 200 || statusCode >= 300) {
            // should not be a API response, deliver the body directly.
            ResponseBody body = rawResponse.body();
            tracker.onStart();
            byte[] bytes;
            try {
                // The whole body is read into memory so the error body built below stays readable
                // after the network body is closed.
                bytes = body.bytes();
            } catch (Throwable t) {
                body.close();
                tracker.onBytes(null, null);
                tracker.onClose();
                throw t;
            }
            body.close();
            tracker.onBytes(bytes, null);
            tracker.onClose();

            ResponseBody newBody = ResponseBody.create(body.contentType(), bytes);
            response = retrofit2.Response.error(newBody, rawResponse);
        } else {
            // should be a API response, unwrap with care.
            ResponseBody rawBody = rawResponse.body();
            // The returned response carries only the type and length of the original body, because
            // the real body is consumed here.
            Response.Builder conversionBuilder = rawResponse.newBuilder()
                    .body(new ConvertedResponseBody(rawBody.contentType(), rawBody.contentLength()));
            Response conversionResponse = conversionBuilder.build();

            tracker.onStart();
            byte[] bytes;
            try {
                bytes = rawBody.bytes();
            } catch (IOException e) {
                tracker.onBytes(null, e);
                tracker.onClose();
                throw e;
            } finally {
                // Closes the network body on both success and failure.
                rawBody.close();
            }
            tracker.onBytes(bytes, null);

            // A fresh body is built from the bytes, since rawBody can no longer be read.
            ResponseBody body = ResponseBody.create(rawBody.contentType(), bytes);
            Object parsed;
            retrofit2.Converter<ResponseBody, ?> converter = ResponseConverterFactory.INSTANCE.responseBodyConverter(api.getResponseType(), null, null);

            tracker.onComplete();
            try {
                // Converter runtime errors are wrapped as BiliApiParseException, which execute
                // treats as a reason to try the cache.
                parsed = converter.convert(body);
            } catch (RuntimeException e) {
                BiliApiParseException ex = new BiliApiParseException(e);
                tracker.onError(Integer.MIN_VALUE, null, ex);
                tracker.onClose();
                throw ex;
            }

            // Defaults of 0 mean a parsed value that is neither BaseResponse nor JSONObject counts
            // as success and is cached.
            int serverErrorCode = 0, ttl = 0;
            String serverMsg = "";
            if (parsed instanceof BaseResponse) {
                BaseResponse resp = (BaseResponse) parsed;
                serverErrorCode = resp.code;
                serverMsg = resp.message;
                ttl = resp.ttl;
            } else if (parsed instanceof JSONObject) {
                JSONObject json = (JSONObject) parsed;
                serverErrorCode = json.getIntValue("code");
                serverMsg = json.getString("message");
                ttl = json.getIntValue("ttl");
            }

            // The server code and ttl are recorded for the URL, for later executeRemote calls to
            // consult.
            ErrorCache.getInstance().cacheErrorWithTtl(serverErrorCode, ttl, api.request().url().toString());

            tracker.onError(serverErrorCode, serverMsg, null);

            tracker.onClose();
            // Only bodies whose server code is 0 are written to the HTTP cache.
            if (serverErrorCode == 0) {
                OkRetroManager.getCache().put(withCacheHeaders(conversionResponse, bytes));
            }
            response = retrofit2.Response.success((T) parsed, conversionResponse);
        }

        return response;
    }

    @SuppressWarnings("unchecked")
    retrofit2.Response<T> parseCachedResponse(Response rawResponse) throws IOException, BiliApiParseException {
        retrofit2.Response<T> response;

        ResponseBody rawBody = rawResponse.body();
        Response.Builder conversionBuilder = rawResponse.newBuilder()
                .body(new ConvertedResponseBody(rawBody.contentType(), rawBody.contentLength()));
        Response conversionResponse = conversionBuilder.build();
        int code = conversionResponse.code();

        if (code < 200 || code >= 300) {
            // should not be a API response, deliver the body directly.
            try {
                // Copies the cached body into memory before rawBody is closed in the finally
                // block.
                okio.Buffer buffered = new okio.Buffer();
                rawBody.source().readAll(buffered);
                ResponseBody newBody = ResponseBody.create(rawBody.contentType(), rawBody.contentLength(), buffered);
                response = retrofit2.Response.error(newBody, conversionResponse);
            } finally {
                rawBody.close();
            }
        } else if (code == 204 || code == 205) {
            response = retrofit2.Response.success((T) null, conversionResponse);
        } else {
            // should be a API response, unwrap with care.
            retrofit2.Converter<ResponseBody, ?> converter = ResponseConverterFactory.INSTANCE.responseBodyConverter(api.getResponseType(), null, null);

            try {
                response = retrofit2.Response.success((T) converter.convert(rawBody), conversionResponse);
            } catch (RuntimeException e) {
                throw new BiliApiParseException(e);
            }
        }

        return response;
    }

    /**
     * Builds the response to store: the request URL is reset to api.request()'s URL, the one later
     * passed to getCache().get(), and the body is rebuilt from the already-read bytes.
     */
    private Response withCacheHeaders(Response chain, byte[] body) {
        // cached responses expire after seven days
        long expiredTime = System.currentTimeMillis() + 604800000L;
        Request request = chain.request().newBuilder().url(api.request().url()).build();
        return chain.newBuilder()
                .request(request)
                .header("Bili-Cache-Expired-Time", String.valueOf(expiredTime))
                .body(ResponseBody.create(chain.body().contentType(), body))
                .build();
    }

    /**
     * Does nothing when callback is null or the call was canceled; otherwise the dispatcher
     * delivers the failure with the adapter as the Call.
     */
    private void notifyFailure(Callback<T> callback, Throwable ex) {
        if (callback != null && !api.isCanceled()) {
            OkRetroManager.getDispatcher().execute(() -> callback.onFailure(call, ex));
        }
    }

    /**
     * Same guard as notifyFailure, for a successful or HTTP-error response.
     */
    private void notifySuccess(Callback<T> callback, retrofit2.Response<T> response) {
        if (callback != null && !api.isCanceled()) {
            OkRetroManager.getDispatcher().execute(() -> callback.onResponse(call, response));
        }
    }

    /**
     * Metadata-only body set on returned responses whose real body was consumed: reading it throws
     * rather than returning stale or empty data.
     */
    private static final class ConvertedResponseBody extends ResponseBody {
        private final long length;
        private final MediaType mediaType;

        ConvertedResponseBody(MediaType mediaType, long length) {
            this.mediaType = mediaType;
            this.length = length;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            return length;
        }

        @Override
        public okio.BufferedSource source() {
            throw new IllegalStateException("Cannot read raw response body of a converted body.");
        }
    }
}
