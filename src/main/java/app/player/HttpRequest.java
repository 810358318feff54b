/*
 * Describes one HTTP request: its URL, an optional byte range, and header pairs, assembled through
 * Builder. Builder keeps headers in a map, checks the URL, strips non-printable characters from
 * the user agent, and keeps the Range header and range fields in step. build flattens the headers
 * into a name/value array that HttpRequester copies onto the connection. newBuilder turns a built
 * request back into a Builder, so range or headers can be changed for a new request.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpRequest {

    private URL url;
    private long rangeStart;
    private long rangeEnd;
    private boolean https;
    private String[] headers;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.rangeStart = builder.rangeStart;
        this.rangeEnd = builder.rangeEnd;
        // build requires setUrl to have been called first, since the URL's protocol is read here.
        this.https = "https".equals(builder.url.getProtocol());
        Set<String> keys = builder.headers.keySet();

        // flattened as name, value, name, value, ...
        this.headers = new String[keys.size() << 1];
        int i = 0;
        for (String key : keys) {
            this.headers[i++] = key;
            this.headers[i++] = builder.headers.get(key);
        }
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = this.url;
        builder.rangeStart = this.rangeStart;
        builder.rangeEnd = this.rangeEnd;
        // A fresh map is used so that edits to the new builder do not touch this request's array.
        builder.headers = new HashMap<>();

        int len = headers != null ? headers.length : 0;
        if (len > 0 && len % 2 == 0) {
            for (int i = 0; i < len; i += 2) {
                builder.headers.put(headers[i], headers[i + 1]);
            }
        }
        return builder;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean hasRange() {
        // A range counts as present only for a non-zero start; setRange never stores a zero start
        // with a Range header.
        return this.rangeStart != 0;
    }

    public long getRangeStart() {
        return this.rangeStart;
    }

    public long getRangeEnd() {
        return this.rangeEnd;
    }

    public String[] getHeaders() {
        return headers;
    }

    public URL getUrl() {
        return url;
    }

    public static class Builder {
        @Nullable
        private URL url;
        private long rangeStart;
        private long rangeEnd;
        private Map<String, String> headers = new HashMap<>();

        public Builder setUrl(@NonNull String url) {
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("invalid url '" + url);
            }
            if (TextUtils.isEmpty(this.url.getProtocol()) || TextUtils.isEmpty(this.url.getHost())) {
                throw new IllegalArgumentException("invalid url '" + url);
            }
            return this;
        }

        public Builder setKeepAlive(boolean keepAlive) {
            this.headers.put("Connection", keepAlive ? "Keep-Alive" : "Close");
            return this;
        }

        public Builder setUserAgent(String ua) {
            // An empty user agent removes any existing User-Agent header instead of sending an
            // empty one.
            if (TextUtils.isEmpty(ua)) {
                if (headers.containsKey("User-Agent")) headers.remove("User-Agent");
            } else {
                ua = sanitizeHeaderValue(ua);
                if (!TextUtils.isEmpty(ua)) {
                    headers.put("User-Agent", ua);
                } else {
                    if (headers.containsKey("User-Agent")) headers.remove("User-Agent");
                }
            }
            return this;
        }

        public Builder setRangeStart(long start) {
            // An end of -1 makes the range open-ended, so 100 gives "bytes=100-".
            return setRange(start, -1);
        }

        public Builder setRange(long start, long end) {
            // A negative start clears the range only if a Range header exists. A start of 0 leaves
            // the builder unchanged.
            if (start < 0) {
                // means unset
                if (headers.containsKey("Range")) {
                    headers.remove("Range");
                    rangeStart = rangeEnd = 0;
                }
            } else if (start > 0) {
                // setRange(100, 199) gives "bytes=100-199" with rangeEnd 199. setRange(100, 50)
                // gives "bytes=100-" with rangeEnd 0.
                headers.put("Range", "bytes=" + start + "-" + (start < end ? end : ""));
                this.rangeStart = start;
                this.rangeEnd = start < end ? end : 0;
            }
            return this;
        }

        public Builder removeHeader(String key) {
            if (!TextUtils.isEmpty(key) && headers.containsKey(key)) {
                headers.remove(key);
                // Removing Range this way also zeroes the range fields, so hasRange on the built
                // request returns false.
                if ("Range".equals(key)) {
                    rangeStart = rangeEnd = 0;
                }
            }
            return this;
        }

        // replaces every char outside printable ASCII with '?'
        @VisibleForTesting
        public String sanitizeHeaderValue(String value) {
            if (TextUtils.isEmpty(value)) return value;
            final int length = value.length();
            char ch;
            for (int i = 0; i < length; i++) {
                ch = value.charAt(i);
                if (ch <= 31 || ch >= 127) {
                    StringBuilder builder = new StringBuilder(value.substring(0, i));
                    for (; i < length; i++) {
                        ch = value.charAt(i);
                        builder.append(ch > 31 && ch < 127 ? ch : "?");
                    }
                    value = builder.toString();
                    break;
                }
            }
            return value;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }

    }
}
