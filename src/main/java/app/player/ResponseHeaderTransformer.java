/*
 * Rebuilds each request with headers added by the inherited addHeaders(builder), leaving the
 * original request unchanged.
 */
package app.player;

import okhttp3.Request;

public class ResponseHeaderTransformer extends BaseHeaderInterceptor {

    @Override
    public final Request intercept(Request request) {
        final Request.Builder builder = request.newBuilder();
        addHeaders(builder);
        return builder.build();
    }

}
