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
 * The handshake request: the account's uid, sent in plain form; its reply carries the session key. Every field is optional: null means absent.
 */
public final class ReqHands extends Message<ReqHands, ReqHands.Builder> {
    public static final ProtoAdapter<ReqHands> ADAPTER = new ProtoAdapter_ReqHands();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long uid;

    public ReqHands(Long uid, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.uid = uid;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqHands)) {
            return false;
        }
        ReqHands o = (ReqHands) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(uid, o.uid);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (uid != null) builder.append(", uid=").append(uid);
        return builder.replace(0, Math.min(2, builder.length()), "ReqHands{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqHands, Builder> {
        public Long uid;

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public ReqHands build() {
            return new ReqHands(uid, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqHands extends ProtoAdapter<ReqHands> {
        ProtoAdapter_ReqHands() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqHands.class);
        }

        @Override
        public int encodedSize(ReqHands value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqHands value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqHands decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.uid(ProtoAdapter.UINT64.decode(reader)); break;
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
        public ReqHands redact(ReqHands value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
