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
 * The reply to a sync acknowledgement: it carries nothing. Every field is optional: null means absent.
 */
public final class RspSyncAck extends Message<RspSyncAck, RspSyncAck.Builder> {
    public static final ProtoAdapter<RspSyncAck> ADAPTER = new ProtoAdapter_RspSyncAck();
    private static final long serialVersionUID = 0L;

    public RspSyncAck(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RspSyncAck)) {
            return false;
        }
        RspSyncAck o = (RspSyncAck) other;
        return unknownFields().equals(o.unknownFields());
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.replace(0, Math.min(2, builder.length()), "RspSyncAck{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RspSyncAck, Builder> {

        @Override
        public RspSyncAck build() {
            return new RspSyncAck(super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RspSyncAck extends ProtoAdapter<RspSyncAck> {
        ProtoAdapter_RspSyncAck() {
            super(FieldEncoding.LENGTH_DELIMITED, RspSyncAck.class);
        }

        @Override
        public int encodedSize(RspSyncAck value) {
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RspSyncAck value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RspSyncAck decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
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
        public RspSyncAck redact(RspSyncAck value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
