/*
 * Describes one HTTP call and is assembled through Builder, which supplies default headers,
 * timeouts and a fallback User-Agent. The constructor copies the builder's header and param maps,
 * so reusing the builder does not change a built request. toBuilder copies everything back, which
 * lets a variant such as the http retry be derived. Params reach the wire only through the
 * queryEncoder: appended to the query by getFullUrl for GET, or returned by getEncodedParams as
 * the POST body. Without an encoder, params are dropped.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * HttpRequest
 */
public class Request {

    private String url;
    private Class<? extends HttpResponse> responseClass;
    /**
     * Derived in setUrl from the URL prefix; it cannot be set on its own.
     */
    private boolean secure;
    private boolean downgradeAllowed;

    // http/https options
    private int connectTimeout;
    private int readTimeout;
    private boolean followRedirects;

    // http/https headers & params
    private String cachedUrl;
    private Map<String, String> headers;
    private Map<String, String> params;
    private ParamEncoder queryEncoder;

    private Request(Builder builder) {
        url = builder.url;
        responseClass = builder.responseClass;
        secure = builder.secure;
        downgradeAllowed = builder.allowDowngrade;
        followRedirects = builder.followRedirects;
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        queryEncoder = builder.queryEncoder;

        Set<String> headerKey = builder.headers.keySet();
        headers = new HashMap<>();
        for (String key : headerKey) {
            headers.put(key, builder.headers.get(key));
        }

        Set<String> paramKey = builder.params.keySet();
        params = new HashMap<>();
        for (String key : paramKey) {
            params.put(key, builder.params.get(key));
        }
    }

    /**
     * cachedUrl is not copied, so a request built from this builder recomputes its full URL from
     * the new url. The secure flag is copied here and only recomputed if setUrl is called, as
     * toHttpRedirect does.
     */
    public Builder toBuilder() {
        Builder builder = new Builder(responseClass);
        builder.url = url;
        builder.secure = secure;
        builder.allowDowngrade = downgradeAllowed;
        builder.followRedirects = followRedirects;
        builder.readTimeout = readTimeout;
        builder.connectTimeout = connectTimeout;
        builder.queryEncoder = queryEncoder;

        builder.headers = new HashMap<>();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                builder.headers.put(key, headers.get(key));
            }
        }
        builder.params = new HashMap<>();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                builder.params.put(key, params.get(key));
            }
        }
        return builder;
    }

    public Class<? extends HttpResponse> getResponseClass() {
        return responseClass;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isDowngradeAllowed() {
        return downgradeAllowed;
    }

    /**
     * Returns the request's own map, not a copy.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public String getFullUrl() {
        if (TextUtils.isEmpty(cachedUrl)) {
            StringBuilder urlBuilder = new StringBuilder(url);
            if (params != null && params.size() > 0) {
                Uri uri = Uri.parse(url);
                if (queryEncoder != null) {
                    if (TextUtils.isEmpty(uri.getQuery())) {
                        urlBuilder.append("?");
                    } else {
                        urlBuilder.append("&");
                    }
                    urlBuilder.append(queryEncoder.encode(params));
                }
            }
            cachedUrl = urlBuilder.toString();
        }
        return cachedUrl;
    }

    /**
     * Returns an empty string when there is no encoder or no params, and POST then writes an empty
     * body.
     */
    public String getEncodedParams() {
        StringBuilder params = new StringBuilder();
        if (queryEncoder != null && this.params != null && this.params.size() > 0) {
            params.append(queryEncoder.encode(this.params));
        }
        return params.toString();
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {

        private String url;
        private Class<? extends HttpResponse> responseClass;
        private boolean secure;
        private boolean allowDowngrade;

        // http/https options
        private int connectTimeout = 5000;
        /**
         * Timeouts are in milliseconds and go straight to HttpURLConnection: 5000 for connect and
         * 8000 for read.
         */
        private int readTimeout = 8000;
        private boolean followRedirects = true;

        // http/https headers & params
        private Map<String, String> headers;
        private Map<String, String> params;

        // query string params encoding
        private ParamEncoder queryEncoder;

        /**
         * a new http response object will be create according this class
         *
         * @param responseClass HttpResponse
         */
        public Builder(@NonNull Class<? extends HttpResponse> responseClass) {
            // User-Agent is deliberately left unset here, so build can tell whether one was
            // supplied.
            this.responseClass = responseClass;
            params = new HashMap<>();
            headers = new HashMap<>();
            headers.put("Accept", "*/*");
            headers.put("Accept-Language", "zh-CN,zh;q=0.8");
            headers.put("Connection", "Keep-Alive");
        }

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            secure = url.startsWith("https://");
            return this;
        }

        public Builder setAllowDowngrade(boolean allowDowngrade) {
            this.allowDowngrade = allowDowngrade;
            return this;
        }

        /**
         * An empty value removes any User-Agent, and build then inserts its default one. Otherwise
         * the value is sanitized before it is stored.
         */
        public Builder setUserAgent(String userAgent) {
            if (TextUtils.isEmpty(userAgent)) {
                if (headers.containsKey("User-Agent")) {
                    headers.remove("User-Agent");
                }
            } else {
                String safedUserAgent = sanitizeHeader(userAgent);
                if (!TextUtils.isEmpty(safedUserAgent)) {
                    headers.put("User-Agent", safedUserAgent);
                } else {
                    if (headers.containsKey("User-Agent")) {
                        headers.remove("User-Agent");
                    }
                }
            }
            return this;
        }

        /**
         * Pairs with an empty key or an empty value are silently dropped, and a repeated key
         * overwrites the earlier value.
         */
        public Builder addParam(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
            return this;
        }

        /**
         * Sanitizes a string before it is used as a value for an HTTP request property:
         * every control character below SP (0x20), DEL (0x7F) and every character above
         * is replaced with '?'.
         */
        @VisibleForTesting
        public String sanitizeHeader(String value) {
            // The first loop only looks for an offending char. A string with none is returned
            // unchanged and nothing is copied. Otherwise the clean prefix is copied and the rest
            // is rebuilt: "ab\ncd" becomes "ab?cd". The scan works on UTF-16 chars, so "é" becomes
            // one '?' and a surrogate pair becomes "??".
            if (TextUtils.isEmpty(value)) {
                return value;
            }
            final int length = value.length();
            for (int i = 0; i < length; i++) {
                final char charAtIndex = value.charAt(i);
                if (charAtIndex <= 31 || charAtIndex >= 127) {
                    StringBuilder buffer = new StringBuilder(value.substring(0, i));
                    for (int j = i; j < length; j++) {
                        final char charAtIndex2 = value.charAt(j);
                        if (charAtIndex2 <= 31 || charAtIndex2 >= 127) {
                            buffer.append('?');
                        } else {
                            buffer.append(charAtIndex2);
                        }
                    }
                    value = buffer.toString();
                    break;
                }
            }
            return value;
        }

        public Builder setQueryEncoder(ParamEncoder queryEncoder) {
            this.queryEncoder = queryEncoder;
            return this;
        }

        /**
         * Each call produces a new Request with its own copies of the maps. The fixed
         * desktop-browser User-Agent applies only when none was set.
         */
        public Request build() {
            if (!headers.containsKey("User-Agent")) {
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.116 Safari/537.36");
            }
            Request request = new Request(this);
            return request;
        }
    }
}
