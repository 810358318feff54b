package app.player;

import android.net.TrafficStats;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The API calls' sockets count under the app's own traffic tag in the system's network statistics
 * (the thread that runs the call is tagged while it does).
 */
public class TrafficInterceptor implements Interceptor {
    static final int TRAFFIC_TAG = 0xB111;

    @Override
    public Response intercept(Chain chain) throws IOException {
        TrafficStats.setThreadStatsTag(TRAFFIC_TAG);
        try {
            return chain.proceed(chain.request());
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }
}
