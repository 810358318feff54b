package app.player;

import java.io.IOException;
import java.net.Socket;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.android.log.BLog;

/**
 * The network interceptor of the API calls: logs the node (the host's CDN server) that answers
 * each request, its address and its cache state (the X-Cache header).
 */
public class CdnInterceptor implements Interceptor {
    private static final String TAG = "CdnInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Connection connection = chain.connection();
        Socket socket = connection == null ? null : connection.socket();
        String address = socket == null || socket.getInetAddress() == null ? null : socket.getInetAddress().getHostAddress();
        BLog.d(TAG, request.url().host() + " answered by " + address + ", cache " + response.header("X-Cache"));
        return response;
    }
}
