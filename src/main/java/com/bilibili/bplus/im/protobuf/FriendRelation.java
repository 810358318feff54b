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
 * A friend of the account. Every field is optional: null means absent.
 */
public final class FriendRelation extends Message<FriendRelation, FriendRelation.Builder> {
    public static final ProtoAdapter<FriendRelation> ADAPTER = new ProtoAdapter_FriendRelation();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_UID = 0L;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long uid;

    public FriendRelation(Long uid, ByteString unknownFields) {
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
        if (!(other instanceof FriendRelation)) {
            return false;
        }
        FriendRelation o = (FriendRelation) other;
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
        return builder.replace(0, Math.min(2, builder.length()), "FriendRelation{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<FriendRelation, Builder> {
        public Long uid;

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public FriendRelation build() {
            return new FriendRelation(uid, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_FriendRelation extends ProtoAdapter<FriendRelation> {
        ProtoAdapter_FriendRelation() {
            super(FieldEncoding.LENGTH_DELIMITED, FriendRelation.class);
        }

        @Override
        public int encodedSize(FriendRelation value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, FriendRelation value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public FriendRelation decode(ProtoReader reader) throws IOException {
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
        public FriendRelation redact(FriendRelation value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
