/*
 * Holds the gRPC descriptor for the unary Suggest3 call, which sends one SuggestRequest and gets
 * back one SuggestReply. Both are encoded with protobuf-lite marshallers built from their default
 * instances.
 */
package app.player;

import io.grpc.MethodDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;

public final class SuggestGrpc {
    private static volatile MethodDescriptor<app.player.SuggestRequest, app.player.SuggestReply>
            suggest3Method;

    private SuggestGrpc() {
    }

    public static MethodDescriptor<app.player.SuggestRequest, app.player.SuggestReply> getSuggest3Method() {
        // Double-checked lazy init. The volatile field is read once into a local, and only when it
        // is null does the code lock the class and read it again. Concurrent first callers
        // therefore build at most one descriptor, and every caller sees the published one.
        MethodDescriptor<app.player.SuggestRequest, app.player.SuggestReply> getSuggest3Method = suggest3Method;
        if (getSuggest3Method == null) {
            synchronized (SuggestGrpc.class) {
                getSuggest3Method = suggest3Method;
                if (getSuggest3Method == null) {
                    getSuggest3Method = MethodDescriptor.<app.player.SuggestRequest, app.player.SuggestReply>newBuilder()
                            .setType(MethodDescriptor.MethodType.UNARY).setFullMethodName(MethodDescriptor.generateFullMethodName(
                            "bilibili.app.interface.v1.Search", "Suggest3")).setSampledToLocalTracing(true).setRequestMarshaller(
                            ProtoLiteUtils.marshaller(app.player.SuggestRequest.defaultInstance())).setResponseMarshaller(
                            ProtoLiteUtils.marshaller(app.player.SuggestReply.defaultInstance())).build();
                    suggest3Method = getSuggest3Method;
                }
            }
        }
        return getSuggest3Method;
    }
}
