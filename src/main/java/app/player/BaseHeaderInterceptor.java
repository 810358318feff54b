package app.player;

import com.bilibili.api.BiliConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Adds the app's common headers and parameters to a request. Named on an API method or service by
 * {@link com.bilibili.okretro.anno.RequestInterceptor}; subclasses add their own headers and
 * parameters. Parameters go into the query of a bodyless request and into the form of a form
 * request; other bodies are left as they are.
 */
public class BaseHeaderInterceptor {

    public Request intercept(Request request) {
        Request.Builder builder = request.newBuilder();
        addHeaders(builder);
        addHeaders(request.url(), request.body(), builder);
        return builder.build();
    }

    /** {@link #intercept} under the name that some interceptors override. */
    public Request interceptRequest(Request request) {
        return intercept(request);
    }

    protected void addHeaders(Request.Builder builder) {
        Map<String, String> headers = new HashMap<>();
        addHeaders(headers);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    protected void addHeaders(Map<String, String> headers) {
    }

    protected void addHeaders(HttpUrl url, RequestBody body, Request.Builder builder) {
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < form.size(); i++) {
                params.put(form.name(i), form.value(i));
            }
            addParams(params);
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    formBuilder.add(param.getKey(), param.getValue());
                }
            }
            builder.method("POST", formBuilder.build());
        } else if (body == null) {
            addHeaders(url, builder);
        }
    }

    protected void addHeaders(HttpUrl url, Request.Builder builder) {
        Map<String, String> params = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        addParams(params);
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                urlBuilder.setQueryParameter(param.getKey(), param.getValue());
            }
        }
        builder.url(urlBuilder.build());
    }

    protected void addParams(Map<String, String> params) {
        addCommonParams(params);
    }

    protected void addCommonParams(Map<String, String> params) {
        params.put("platform", "android");
        params.put("mobi_app", "android");
        params.put("appkey", BiliConfig.getAppKey());
        params.put("build", String.valueOf(BiliConfig.getBuildNumber()));
        params.put("channel", BiliConfig.getChannel());
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        Map<String, String> extra = BiliConfig.getExtraParams();
        if (extra != null) {
            params.putAll(extra);
        }
    }
}
