/*
 * Sends plain GET requests through the shared OkHttp client and returns the raw body string on the
 * main thread. send builds the request, decorates it with a new CommonParamsInterceptor and
 * enqueues it. ResponseCallback checks the HTTP status, that a body exists and the JSON code
 * field, then passes the unparsed string to RequestCallback. Every listener call, success or
 * failure, is posted to the main looper, so callers may touch the UI directly.
 */
package com.mall.base.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.player.AppDebug;
import app.player.HttpClientHolder;
import app.player.UiUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.android.log.BLog;

public class MallRequest {

    /**
     * volatile is required for the double-checked locking below, so that no thread sees a partly
     * built instance.
     */
    private static volatile MallRequest instance;


    public static MallRequest getInstance() {
        // Double-checked Locking
        if (instance == null) {
            synchronized (MallRequest.class) {
                if (instance == null) {
                    instance = new MallRequest();
                }
            }
        }
        return instance;
    }

    public void send(String url, RequestCallback requestCallback) {
        Request request = new Request.Builder()
            .url(url)
            .build();
        // A new interceptor per send makes access_key reflect the login state at send time.
        request = new CommonParamsInterceptor().intercept(request);
        HttpClientHolder
            .getInstance()
            .getClient()
            .newCall(request)
            .enqueue(new ResponseCallback(requestCallback));
    }

    /**
     * A new handler bound to the main looper is created for each post.
     */
    static class MainThreadHandler extends Handler {
        MainThreadHandler(Looper looper) {
            super(looper);
        }
    }

    public static class ResponseCallback implements Callback {

        RequestCallback listener;

        ResponseCallback(RequestCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onFailure(final Call call, final IOException exception) {
            Log.e("MallRequest", "onFailure:", exception);
            // OkHttp calls this on a background thread, so the toast and the listener call are
            // moved to the main thread.
            new MainThreadHandler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (exception != null) {
                            UiUtils.showToast(exception.getMessage());
                        }
                        listener.onFailure(call, exception);
                    }
                });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.d("MallRequest", "onResponse:" + response.toString());
            if (!response.isSuccessful()) {
                // Closing the response releases the connection, since its body is never read on
                // this path.
                response.close();
                onFailure(call, new IOException("!response.isSuccessful()"));
                return;
            }

            if (response.body() == null) {
                onFailure(call, new IOException("response is null"));
                return;
            }

            // string() reads the whole body and can be called only once, so this one string is
            // used for both parsing and delivery.
            String responseStr = response.body().string();
            MallResponse mallResponse;
            try {
                // Parsed only to check code and message; the parsed object is then discarded.
                mallResponse = JSON.parseObject(responseStr, MallResponse.class);
            } catch (JSONException e) {
                onFailure(call, new IOException("parse response is failed", e));
                return;
            }
            // A nonzero code fails with the server's message; for example, -400 also logs a hint
            // in debug builds.
            if ( mallResponse != null && mallResponse.code != 0 ) {
                if (AppDebug.isDebug() && mallResponse.code == -400) {
                    BLog.e("BiliApi", "WTF?! Check your parameters!");
                }
                onFailure(call, new IOException(mallResponse.message));
                return;
            }
            if ( mallResponse == null) {
                onFailure(call, new IOException("parse response is failed"));
                return;
            }
            // The original JSON string is delivered, so the caller does its own parsing.
            deliverResult(responseStr);
        }

        private void deliverResult(final String result) {
            new MainThreadHandler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
        }
    }

}
