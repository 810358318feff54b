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
 * The heartbeat: the client's message and relation seqnos and whether the app is in the background (1). Every field is optional: null means absent.
 */
public final class ReqHeartbeat extends Message<ReqHeartbeat, ReqHeartbeat.Builder> {
    public static final ProtoAdapter<ReqHeartbeat> ADAPTER = new ProtoAdapter_ReqHeartbeat();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_MSG_SEQNO = 0L;
    public static final Long DEFAULT_OP_SEQNO = 0L;
    public static final Integer DEFAULT_BACKGROUND = 0;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long msg_seqno;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long op_seqno;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer background;

    public ReqHeartbeat(Long msg_seqno, Long op_seqno, Integer background, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg_seqno = msg_seqno;
        this.op_seqno = op_seqno;
        this.background = background;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msg_seqno = msg_seqno;
        builder.op_seqno = op_seqno;
        builder.background = background;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqHeartbeat)) {
            return false;
        }
        ReqHeartbeat o = (ReqHeartbeat) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(msg_seqno, o.msg_seqno)
                && Internal.equals(op_seqno, o.op_seqno)
                && Internal.equals(background, o.background);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (msg_seqno != null ? msg_seqno.hashCode() : 0);
            result = result * 37 + (op_seqno != null ? op_seqno.hashCode() : 0);
            result = result * 37 + (background != null ? background.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (msg_seqno != null) builder.append(", msg_seqno=").append(msg_seqno);
        if (op_seqno != null) builder.append(", op_seqno=").append(op_seqno);
        if (background != null) builder.append(", background=").append(background);
        return builder.replace(0, Math.min(2, builder.length()), "ReqHeartbeat{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqHeartbeat, Builder> {
        public Long msg_seqno;
        public Long op_seqno;
        public Integer background;

        public Builder msg_seqno(Long msg_seqno) {
            this.msg_seqno = msg_seqno;
            return this;
        }

        public Builder op_seqno(Long op_seqno) {
            this.op_seqno = op_seqno;
            return this;
        }

        public Builder background(Integer background) {
            this.background = background;
            return this;
        }

        @Override
        public ReqHeartbeat build() {
            return new ReqHeartbeat(msg_seqno, op_seqno, background, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqHeartbeat extends ProtoAdapter<ReqHeartbeat> {
        ProtoAdapter_ReqHeartbeat() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqHeartbeat.class);
        }

        @Override
        public int encodedSize(ReqHeartbeat value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.msg_seqno)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.op_seqno)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.background)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqHeartbeat value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.msg_seqno);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.op_seqno);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.background);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqHeartbeat decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.msg_seqno(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.op_seqno(ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.background(ProtoAdapter.INT32.decode(reader)); break;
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
        public ReqHeartbeat redact(ReqHeartbeat value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
