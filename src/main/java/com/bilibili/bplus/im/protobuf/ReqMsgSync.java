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
 * The message sync request: the messages after the client's last seqno, at most msg_count, the account's own included when has_self. Every field is optional: null means absent.
 */
public final class ReqMsgSync extends Message<ReqMsgSync, ReqMsgSync.Builder> {
    public static final ProtoAdapter<ReqMsgSync> ADAPTER = new ProtoAdapter_ReqMsgSync();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_CLIENT_SEQNO = 0L;
    public static final Integer DEFAULT_MSG_COUNT = 0;
    public static final Long DEFAULT_UID = 0L;
    public static final Boolean DEFAULT_HAS_SELF = false;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long client_seqno;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT32")
    public final Integer msg_count;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long uid;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#BOOL")
    public final Boolean has_self;

    public ReqMsgSync(Long client_seqno, Integer msg_count, Long uid, Boolean has_self, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.client_seqno = client_seqno;
        this.msg_count = msg_count;
        this.uid = uid;
        this.has_self = has_self;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.client_seqno = client_seqno;
        builder.msg_count = msg_count;
        builder.uid = uid;
        builder.has_self = has_self;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqMsgSync)) {
            return false;
        }
        ReqMsgSync o = (ReqMsgSync) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(client_seqno, o.client_seqno)
                && Internal.equals(msg_count, o.msg_count)
                && Internal.equals(uid, o.uid)
                && Internal.equals(has_self, o.has_self);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (client_seqno != null ? client_seqno.hashCode() : 0);
            result = result * 37 + (msg_count != null ? msg_count.hashCode() : 0);
            result = result * 37 + (uid != null ? uid.hashCode() : 0);
            result = result * 37 + (has_self != null ? has_self.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (client_seqno != null) builder.append(", client_seqno=").append(client_seqno);
        if (msg_count != null) builder.append(", msg_count=").append(msg_count);
        if (uid != null) builder.append(", uid=").append(uid);
        if (has_self != null) builder.append(", has_self=").append(has_self);
        return builder.replace(0, Math.min(2, builder.length()), "ReqMsgSync{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqMsgSync, Builder> {
        public Long client_seqno;
        public Integer msg_count;
        public Long uid;
        public Boolean has_self;

        public Builder client_seqno(Long client_seqno) {
            this.client_seqno = client_seqno;
            return this;
        }

        public Builder msg_count(Integer msg_count) {
            this.msg_count = msg_count;
            return this;
        }

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder has_self(Boolean has_self) {
            this.has_self = has_self;
            return this;
        }

        @Override
        public ReqMsgSync build() {
            return new ReqMsgSync(client_seqno, msg_count, uid, has_self, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqMsgSync extends ProtoAdapter<ReqMsgSync> {
        ProtoAdapter_ReqMsgSync() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqMsgSync.class);
        }

        @Override
        public int encodedSize(ReqMsgSync value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.client_seqno)
                    + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.msg_count)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.uid)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.has_self)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqMsgSync value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.client_seqno);
            ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.msg_count);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.uid);
            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.has_self);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqMsgSync decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.client_seqno(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.msg_count(ProtoAdapter.UINT32.decode(reader)); break;
                    case 3: builder.uid(ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.has_self(ProtoAdapter.BOOL.decode(reader)); break;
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
        public ReqMsgSync redact(ReqMsgSync value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
