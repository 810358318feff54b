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
 * The reply to a sent message: the key the server gave it. Every field is optional: null means absent.
 */
public final class RspSendMsg extends Message<RspSendMsg, RspSendMsg.Builder> {
    public static final ProtoAdapter<RspSendMsg> ADAPTER = new ProtoAdapter_RspSendMsg();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_MSG_KEY = 0L;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long msg_key;

    public RspSendMsg(Long msg_key, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg_key = msg_key;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msg_key = msg_key;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RspSendMsg)) {
            return false;
        }
        RspSendMsg o = (RspSendMsg) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(msg_key, o.msg_key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (msg_key != null ? msg_key.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (msg_key != null) builder.append(", msg_key=").append(msg_key);
        return builder.replace(0, Math.min(2, builder.length()), "RspSendMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RspSendMsg, Builder> {
        public Long msg_key;

        public Builder msg_key(Long msg_key) {
            this.msg_key = msg_key;
            return this;
        }

        @Override
        public RspSendMsg build() {
            return new RspSendMsg(msg_key, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RspSendMsg extends ProtoAdapter<RspSendMsg> {
        ProtoAdapter_RspSendMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, RspSendMsg.class);
        }

        @Override
        public int encodedSize(RspSendMsg value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.msg_key)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RspSendMsg value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.msg_key);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RspSendMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.msg_key(ProtoAdapter.UINT64.decode(reader)); break;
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
        public RspSendMsg redact(RspSendMsg value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
