/*
 * Immutable record of one request: engine type, the URL with its parsed scheme, host and path,
 * start and end times, status code, an optional error and optional connect metrics.
 * BrpcRequestInfoBuilder gathers the values, requiring engine type and URL up front and leaving
 * the rest optional. The private constructor then copies them out once.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.brpc.model.EngineType;

public class BrpcRequestInfo {
    public final EngineType engineType;
    public final String url; // 原始 URL
    public final String scheme;
    public final String host;
    public final String path;
    public final long startTime;
    public final long endTime;
    public final int statusCode;
    @Nullable
    public final Throwable error;

    @Nullable
    public final ConnectMetrics callback;

    private BrpcRequestInfo(BrpcRequestInfoBuilder builder) {
        this.engineType = builder.engineType;
        this.url = builder.url;
        // Parsing happens once at construction, so scheme, host and path always match url; parts
        // absent from the URL come back null from Uri.
        Uri srcUri = Uri.parse(this.url);
        this.scheme = srcUri.getScheme();
        this.host = srcUri.getHost();
        this.path = srcUri.getPath();
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.statusCode = builder.statusCode;
        this.error = builder.error;
        this.callback = builder.callback;
    }

    public static class BrpcRequestInfoBuilder {
        private EngineType engineType;
        private String url;
        /**
         * Times and the status code that are never set keep Java's default of 0.
         */
        private long startTime;
        private long endTime;
        private int statusCode;
        @Nullable
        private Throwable error;

        @Nullable
        private ConnectMetrics callback;

        /**
         * Latches true on the first build, so a builder yields at most one BrpcRequestInfo; a
         * second record needs a new builder.
         */
        private boolean built;

        public BrpcRequestInfoBuilder(@NonNull EngineType engineType, @NonNull String url) {
            this.engineType = engineType;
            this.url = url;
        }

        public BrpcRequestInfoBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public BrpcRequestInfoBuilder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public BrpcRequestInfoBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public BrpcRequestInfoBuilder setError(@Nullable Throwable error) {
            this.error = error;
            return this;
        }

        public BrpcRequestInfoBuilder setCallback(@Nullable ConnectMetrics callback) {
            this.callback = callback;
            return this;
        }

        // Builds only once; later calls return null
        @Nullable
        public BrpcRequestInfo build() {
            if (!this.built) {
                this.built = true;
                return new BrpcRequestInfo(this);
            }
            return null;
        }
    }
}
