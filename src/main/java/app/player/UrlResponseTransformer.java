package app.player;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class UrlResponseTransformer extends BaseHeaderInterceptor {

    /**
     * Left empty so this hook adds nothing; the URL is rewritten in transform instead.
     */
    @Override
    protected final void applyUrl(HttpUrl url, okhttp3.z body, Request.Builder builder) {
    }

    @Override
    public final Request transform(final Request request) {
        // Headers and the URL rewrite go onto the same builder, with headers first.
        final Request.Builder builder = request.newBuilder();
        applyHeaders(builder);
        rewriteUrl(request.url(), builder);
        return builder.build();
    }

}
