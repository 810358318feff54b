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
 * The group relation sync request: the last relation log seqno the client holds. Every field is optional: null means absent.
 */
public final class ReqRelationSync extends Message<ReqRelationSync, ReqRelationSync.Builder> {
    public static final ProtoAdapter<ReqRelationSync> ADAPTER = new ProtoAdapter_ReqRelationSync();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_CLIENT_RELATION_OPLOG_SEQNO = 0L;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long client_relation_oplog_seqno;

    public ReqRelationSync(Long client_relation_oplog_seqno, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.client_relation_oplog_seqno = client_relation_oplog_seqno;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.client_relation_oplog_seqno = client_relation_oplog_seqno;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqRelationSync)) {
            return false;
        }
        ReqRelationSync o = (ReqRelationSync) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(client_relation_oplog_seqno, o.client_relation_oplog_seqno);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (client_relation_oplog_seqno != null ? client_relation_oplog_seqno.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (client_relation_oplog_seqno != null) builder.append(", client_relation_oplog_seqno=").append(client_relation_oplog_seqno);
        return builder.replace(0, Math.min(2, builder.length()), "ReqRelationSync{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqRelationSync, Builder> {
        public Long client_relation_oplog_seqno;

        public Builder client_relation_oplog_seqno(Long client_relation_oplog_seqno) {
            this.client_relation_oplog_seqno = client_relation_oplog_seqno;
            return this;
        }

        @Override
        public ReqRelationSync build() {
            return new ReqRelationSync(client_relation_oplog_seqno, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqRelationSync extends ProtoAdapter<ReqRelationSync> {
        ProtoAdapter_ReqRelationSync() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqRelationSync.class);
        }

        @Override
        public int encodedSize(ReqRelationSync value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.client_relation_oplog_seqno)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqRelationSync value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.client_relation_oplog_seqno);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqRelationSync decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.client_relation_oplog_seqno(ProtoAdapter.UINT64.decode(reader)); break;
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
        public ReqRelationSync redact(ReqRelationSync value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
