package app.player;

import com.bilibili.nativelibrary.LibBili;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The interceptor of the signed link services (painting, IM uploads, clip covers): a bodyless
 * request's query gets the common parameters and is then signed (LibBili.signQuery).
 */
public class ImSignInterceptor extends BaseHeaderInterceptor {

    @Override
    protected void addHeaders(HttpUrl url, Request.Builder builder) {
        Map<String, String> params = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        addParams(params);
        builder.url(url.newBuilder().encodedQuery(LibBili.signQuery(params).toString()).build());
    }
}
