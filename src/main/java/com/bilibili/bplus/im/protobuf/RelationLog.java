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
 * One change of the account's relations: its type (RelationLogType) and the group or friend it concerns. Every field is optional: null means absent.
 */
public final class RelationLog extends Message<RelationLog, RelationLog.Builder> {
    public static final ProtoAdapter<RelationLog> ADAPTER = new ProtoAdapter_RelationLog();
    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_LOG_TYPE = 0;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer log_type;
    @WireField(tag = 2, adapter = "GroupRelation#ADAPTER")
    public final GroupRelation group_relation;
    @WireField(tag = 3, adapter = "FriendRelation#ADAPTER")
    public final FriendRelation friend_relation;

    public RelationLog(Integer log_type, GroupRelation group_relation, FriendRelation friend_relation, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.log_type = log_type;
        this.group_relation = group_relation;
        this.friend_relation = friend_relation;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.log_type = log_type;
        builder.group_relation = group_relation;
        builder.friend_relation = friend_relation;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RelationLog)) {
            return false;
        }
        RelationLog o = (RelationLog) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(log_type, o.log_type)
                && Internal.equals(group_relation, o.group_relation)
                && Internal.equals(friend_relation, o.friend_relation);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (log_type != null ? log_type.hashCode() : 0);
            result = result * 37 + (group_relation != null ? group_relation.hashCode() : 0);
            result = result * 37 + (friend_relation != null ? friend_relation.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (log_type != null) builder.append(", log_type=").append(log_type);
        if (group_relation != null) builder.append(", group_relation=").append(group_relation);
        if (friend_relation != null) builder.append(", friend_relation=").append(friend_relation);
        return builder.replace(0, Math.min(2, builder.length()), "RelationLog{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RelationLog, Builder> {
        public Integer log_type;
        public GroupRelation group_relation;
        public FriendRelation friend_relation;

        public Builder log_type(Integer log_type) {
            this.log_type = log_type;
            return this;
        }

        public Builder group_relation(GroupRelation group_relation) {
            this.group_relation = group_relation;
            return this;
        }

        public Builder friend_relation(FriendRelation friend_relation) {
            this.friend_relation = friend_relation;
            return this;
        }

        @Override
        public RelationLog build() {
            return new RelationLog(log_type, group_relation, friend_relation, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RelationLog extends ProtoAdapter<RelationLog> {
        ProtoAdapter_RelationLog() {
            super(FieldEncoding.LENGTH_DELIMITED, RelationLog.class);
        }

        @Override
        public int encodedSize(RelationLog value) {
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.log_type)
                    + GroupRelation.ADAPTER.encodedSizeWithTag(2, value.group_relation)
                    + FriendRelation.ADAPTER.encodedSizeWithTag(3, value.friend_relation)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RelationLog value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.log_type);
            GroupRelation.ADAPTER.encodeWithTag(writer, 2, value.group_relation);
            FriendRelation.ADAPTER.encodeWithTag(writer, 3, value.friend_relation);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RelationLog decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.log_type(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.group_relation(GroupRelation.ADAPTER.decode(reader)); break;
                    case 3: builder.friend_relation(FriendRelation.ADAPTER.decode(reader)); break;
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
        public RelationLog redact(RelationLog value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
