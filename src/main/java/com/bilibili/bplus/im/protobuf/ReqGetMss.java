package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * The request for the conversations' read positions changed since ts. Every field is optional: null means absent.
 */
public final class ReqGetMss extends Message<ReqGetMss, ReqGetMss.Builder> {
    public static final ProtoAdapter<ReqGetMss> ADAPTER = new ProtoAdapter_ReqGetMss();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_TS = 0L;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long ts;

    public ReqGetMss(Long ts, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.ts = ts;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.ts = ts;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqGetMss)) {
            return false;
        }
        ReqGetMss o = (ReqGetMss) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(ts, o.ts);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (ts != null ? ts.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (ts != null) builder.append(", ts=").append(ts);
        return builder.replace(0, Math.min(2, builder.length()), "ReqGetMss{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqGetMss, Builder> {
        public Long ts;

        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        @Override
        public ReqGetMss build() {
            return new ReqGetMss(ts, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqGetMss extends ProtoAdapter<ReqGetMss> {
        ProtoAdapter_ReqGetMss() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqGetMss.class);
        }

        @Override
        public int encodedSize(ReqGetMss value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.ts)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqGetMss value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.ts);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqGetMss decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.ts(ProtoAdapter.UINT64.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ReqGetMss redact(ReqGetMss value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
