/*
 * Re-sends the same request down the OkHttp chain while the response is unsuccessful and retries
 * remain, closing each failed response first and logging each retry.
 */
package app.player;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    public final int maxRetries;

    /**
     * Per interceptor instance, it accumulates across every request this instance handles.
     */
    private int retryCount = 0;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        response = chain.proceed(request);
        // 重试逻辑
        while (!response.isSuccessful() && retryCount < maxRetries) {
            retryCount++;
            UploadLog.logError("RetryIntercepter","-----"+retryCount);
            // The failed response's body is closed before the chain is asked for another response.
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
