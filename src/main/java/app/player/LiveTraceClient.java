/*
 * Lazily created singleton that sends trace events as GET requests through LiveTraceService,
 * choosing the CSV or JSON endpoint by a type code. Calls are enqueued asynchronously with
 * 6-second timeouts. Both exceptions raised while building a call and network failures end only in
 * a debug log line. The accessor and send method are protected, so callers in this package, such
 * as AnalyticsClient, reach them.
 */
package app.player;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.Call;
import tv.danmaku.android.log.BLog;

public class LiveTraceClient {

    private volatile static LiveTraceClient instance;

    /**
     * Double-checked locking on the class; volatile makes the constructed instance visible to
     * other threads.
     */
    protected static LiveTraceClient getInstance()
    {
        if (instance == null)
        {
            synchronized (LiveTraceClient.class)
            {
                if (instance == null)
                {
                    instance = new LiveTraceClient();
                }
            }
        }
        return instance;
    }

    private LiveTraceClient() {
        final OkHttpClient okHttpClient = createHttpClient();
        Retrofit retrofit = new Retrofit.Builder().client(okHttpClient).build();
        traceApi = retrofit.create(LiveTraceService.class);
    }

    private static OkHttpClient createHttpClient() {
        return HttpClientHolder.newBuilder().connectTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    private LiveTraceService traceApi;

    /**
     * Shared by every call; it only logs success or the failure message.
     */
    private Callback<Void> callback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            BLog.d("send trace event succ!");
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            BLog.d("send trace event failed:" + t.getMessage());
        }
    };

    protected void sendEvent(int type, String eventName, String eventParam) {
        LiveTraceService service = traceApi;
        try {
            // Nothing is sent when the service was not created.
            if (service != null) {
                // Type 0 selects CSV, and any other value, including negatives, selects JSON; the
                // event name fills the {token} path segment in both.
                if (type == 0) {
                    traceApi.sendEventByCsv(eventName, eventParam).enqueue(callback);
                } else {
                    traceApi.sendEventByJson(eventName, eventParam).enqueue(callback);
                }
            }
        } catch (Exception e) {
            // Exceptions thrown while creating or enqueueing the call are swallowed here, so they
            // never reach the caller.
            BLog.d("send trace event failed:" + e.getMessage());
        }
    }
}
