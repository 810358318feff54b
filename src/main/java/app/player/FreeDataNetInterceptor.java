/*
 * Routes each OkHttp request through a free-data rewrite when the free-data state monitor reports
 * a free network, and otherwise passes it on unchanged. The monitor's net type picks the rewriter:
 * type 4 goes to TelecomRequestRewriter, type 1 goes to FreeDataRequestInterceptor, and any other
 * type skips rewriting. A rewriter that returns null also falls back to the original request, so
 * the chain proceeds exactly once either way.
 */
package app.player;

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataStateMonitor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 免流量网络请求拦截器
 */

public class FreeDataNetInterceptor implements Interceptor {

    private static FreeDataNetInterceptor instance;

    private FreeDataNetInterceptor() {
    }

    /**
     * Lazily creates the one shared interceptor. The second null check inside the class lock stops
     * two threads that both saw null from each building an instance.
     */
    public static FreeDataNetInterceptor getInstance() {
        if (instance == null) {
            synchronized (FreeDataNetInterceptor.class) {
                if (instance == null) {
                    instance = new FreeDataNetInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        boolean isFreeDataAvailable = FreeDataStateMonitor.getInstance().isFreeNet();
        if (FreeDataConfigs.isDebug()) {
            FreeDataConfigs.getLogger().info("FreeDataNetInterceptor"
                    , "intercept isFreeDataAvailable : %s "
                    , isFreeDataAvailable);
        }

        if (isFreeDataAvailable) {
              /*
              若免流量可用
              */
            int freeNetType = FreeDataStateMonitor.getInstance().getNetType();
            if (FreeDataConfigs.isDebug()) {
                FreeDataConfigs.getLogger().info("FreeDataNetInterceptor"
                        , "intercept free data net Type : %s "
                        , freeNetType);
            }

            Request redirectRequest = null;

            // An IOException thrown by either rewriter is not caught here, so it fails the call
            // instead of falling back to the original request.
            switch (freeNetType) {

                case 4: {
                    redirectRequest = TelecomRequestRewriter.rewriteRequest(request);
                    break;
                }
                case 1: {
                    redirectRequest = FreeDataRequestInterceptor.rewriteRequest(request);
                    break;
                }
                default:
            }
            if (redirectRequest != null) {
                return chain.proceed(redirectRequest);
            }
        }
        if (FreeDataConfigs.isDebug()) {
            FreeDataConfigs.getLogger()
                    .debug("FreeDataNetInterceptor", "skip interceptor : " + request.url().toString());
        }
        return chain.proceed(request);
    }

}
