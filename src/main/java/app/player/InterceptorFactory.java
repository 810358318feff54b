package app.player;

import android.content.Context;

public interface InterceptorFactory {

    /**
     * Creates a PlayerInterceptor from a context and config.
     */
    PlayerInterceptor createInterceptor(Context context, InterceptorConfig config);
}
