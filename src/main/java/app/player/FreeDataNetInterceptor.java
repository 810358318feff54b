package app.player;

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataStateMonitor;

import java.io.IOException;

/**
 * 免流量网络请求拦截器
 */

public class FreeDataNetInterceptor implements okhttp3.t {

    private static FreeDataNetInterceptor instance;

    private FreeDataNetInterceptor() {
    }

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
    public okhttp3.aa intercept(okhttp3.t.a_2 chain) throws IOException {
        okhttp3.y request = chain.a();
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

            okhttp3.y redirectRequest = null;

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
                return chain.a(redirectRequest);
            }
        }
        if (FreeDataConfigs.isDebug()) {
            FreeDataConfigs.getLogger()
                    .debug("FreeDataNetInterceptor", "skip interceptor : " + request.a().toString());
        }
        return chain.a(request);
    }

}
