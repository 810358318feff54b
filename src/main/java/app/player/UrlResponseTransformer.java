package app.player;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UrlResponseTransformer extends BaseHeaderInterceptor {

    /**
     * Left empty so this hook adds nothing; the URL is rewritten in intercept instead.
     */
    @Override
    protected final void addHeaders(HttpUrl url, RequestBody body, Request.Builder builder) {
    }

    @Override
    public final Request intercept(final Request request) {
        // Headers and the URL rewrite go onto the same builder, with headers first.
        final Request.Builder builder = request.newBuilder();
        addHeaders(builder);
        addHeaders(request.url(), builder);
        return builder.build();
    }

}
