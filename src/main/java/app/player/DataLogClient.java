/*
 * Lazily created process-wide singleton that posts request bodies to DataLogService through
 * Retrofit, with 6-second connect, read and write timeouts. sendEvent enqueues each call
 * asynchronously. The shared callback only writes a debug log, so failures are neither retried nor
 * reported back to the caller.
 */
package app.player;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import tv.danmaku.android.log.BLog;

public class DataLogClient {

    private volatile static DataLogClient instance;

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static DataLogClient getInstance()
    {
        if (instance == null)
        {
            synchronized (DataLogClient.class)
            {
                if (instance == null)
                {
                    instance = new DataLogClient();
                }
            }
        }
        return instance;
    }

    private DataLogClient() {
        final OkHttpClient okHttpClient = createHttpClient();
        // Built once per instance, so every event goes through the same OkHttp client and its
        // connection pool.
        Retrofit retrofit = new Retrofit.Builder().client(okHttpClient).build();
        logApi = retrofit.create(DataLogService.class);
    }

    private static OkHttpClient createHttpClient() {
        // 6 * 1000 ms gives 6 seconds each for connect, read and write.
        return HttpClientHolder.newBuilder().connectTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    private DataLogService logApi;

    /**
     * One callback object is shared by every enqueued call and keeps no per-call state.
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

    public void sendEvent(RequestBody body) {
        if (logApi != null) {
            logApi.sendEvent(body).enqueue(callback);
        }
    }
}
