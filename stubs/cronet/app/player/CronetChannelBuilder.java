/*
 * Stand-in for gRPC's Cronet transport (grpc-cronet's channel builder, which no registry serves),
 * where the brpc engines name it. With no native Cronet stack, a channel sends each call as one
 * gRPC request (a POST of the framed message to /<service>/<method>, the call's metadata as
 * headers) through the app's OkHttp client, and hands the framed reply and its grpc-status back
 * to the call.
 */
package app.player;

import android.util.Base64;

import org.chromium.net.CronetEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import io.grpc.CallOptions;
import io.grpc.ClientCall;
import io.grpc.Deadline;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class CronetChannelBuilder {
    private final String host;
    private final int port;
    private final CronetEngine engine;

    private CronetChannelBuilder(String host, int port, CronetEngine engine) {
        this.host = host;
        this.port = port;
        this.engine = engine;
    }

    public static CronetChannelBuilder forAddress(String host, int port, CronetEngine engine) {
        return new CronetChannelBuilder(host, port, engine);
    }

    public ManagedChannel build() {
        return new CronetChannel(host + ":" + port, port == 80 ? "http" : "https", engine);
    }

    private static final class CronetChannel extends ManagedChannel {
        private final String authority;
        private final String scheme;
        private final CronetEngine engine;
        private volatile boolean shutdown;

        CronetChannel(String authority, String scheme, CronetEngine engine) {
            this.authority = authority;
            this.scheme = scheme;
            this.engine = engine;
        }

        @Override
        public <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions options) {
            return new UnaryCall<>(this, method, options);
        }

        @Override
        public String authority() {
            return authority;
        }

        @Override
        public ManagedChannel shutdown() {
            shutdown = true;
            return this;
        }

        @Override
        public boolean isShutdown() {
            return shutdown;
        }

        @Override
        public boolean isTerminated() {
            return shutdown;
        }

        @Override
        public ManagedChannel shutdownNow() {
            return shutdown();
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return shutdown;
        }
    }

    private static final class UnaryCall<ReqT, RespT> extends ClientCall<ReqT, RespT> {
        private final CronetChannel channel;
        private final MethodDescriptor<ReqT, RespT> method;
        private final CallOptions options;
        private Listener<RespT> listener;
        private Metadata headers;
        private ReqT message;
        private boolean cancelled;

        UnaryCall(CronetChannel channel, MethodDescriptor<ReqT, RespT> method, CallOptions options) {
            this.channel = channel;
            this.method = method;
            this.options = options;
        }

        @Override
        public void start(Listener<RespT> listener, Metadata headers) {
            this.listener = listener;
            this.headers = headers;
        }

        @Override
        public void request(int numMessages) {
        }

        @Override
        public void cancel(String message, Throwable cause) {
            if (!cancelled) {
                cancelled = true;
                deliver(null, Status.CANCELLED.withDescription(message).withCause(cause));
            }
        }

        @Override
        public void sendMessage(ReqT message) {
            this.message = message;
        }

        @Override
        public void halfClose() {
            if (cancelled) {
                return;
            }
            if (channel.isShutdown()) {
                deliver(null, Status.UNAVAILABLE.withDescription("channel shut down"));
                return;
            }
            try {
                exchange();
            } catch (IOException e) {
                deliver(null, Status.UNAVAILABLE.withDescription(e.getMessage()).withCause(e));
            }
        }

        private void exchange() throws IOException {
            OkHttpClient client = HttpClientHolder.getInstance().getClient();
            Deadline deadline = options.getDeadline();
            if (deadline != null) {
                client = client.newBuilder()
                        .callTimeout(Math.max(1, deadline.timeRemaining(TimeUnit.MILLISECONDS)), TimeUnit.MILLISECONDS)
                        .build();
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(frame);
            byte[] payload = readAll(method.streamRequest(message));
            out.writeByte(0);
            out.writeInt(payload.length);
            out.write(payload);
            Request.Builder request = new Request.Builder()
                    .url(channel.scheme + "://" + channel.authority + "/" + method.getFullMethodName())
                    .post(RequestBody.create(MediaType.get("application/grpc"), frame.toByteArray()))
                    .header("TE", "trailers");
            for (String key : headers.keys()) {
                if (key.endsWith(Metadata.BINARY_HEADER_SUFFIX)) {
                    for (byte[] value : headers.getAll(Metadata.Key.of(key, Metadata.BINARY_BYTE_MARSHALLER))) {
                        request.addHeader(key, Base64.encodeToString(value, Base64.NO_WRAP | Base64.NO_PADDING));
                    }
                } else {
                    for (String value : headers.getAll(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER))) {
                        request.addHeader(key, value);
                    }
                }
            }
            try (Response response = client.newCall(request.build()).execute()) {
                if (response.code() != 200) {
                    deliver(null, Status.UNAVAILABLE.withDescription("HTTP status " + response.code()));
                    return;
                }
                String grpcStatus = response.header("grpc-status");
                if (grpcStatus != null && !"0".equals(grpcStatus)) {
                    deliver(null, Status.fromCodeValue(Integer.parseInt(grpcStatus.trim()))
                            .withDescription(response.header("grpc-message")));
                    return;
                }
                byte[] body = response.body().bytes();
                if (body.length < 5) {
                    deliver(null, Status.INTERNAL.withDescription("no message in the reply"));
                    return;
                }
                deliver(method.parseResponse(new ByteArrayInputStream(body, 5, body.length - 5)), Status.OK);
            }
        }

        private void deliver(final RespT response, final Status status) {
            Runnable result = new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        listener.onHeaders(new Metadata());
                        listener.onMessage(response);
                    }
                    listener.onClose(status, new Metadata());
                }
            };
            Executor executor = options.getExecutor();
            if (executor != null) {
                executor.execute(result);
            } else {
                result.run();
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
    }
}
