/*
 * Puts one fixed User-Agent on every request passing through the OkHttp chain.
 */
package app.player;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自定义UA
 */

public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;
    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // header replaces any existing User-Agent instead of adding a second one.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
