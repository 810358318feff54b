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
 * A chat group the account belongs to, as the relation sync lists it. Every field is optional: null means absent.
 */
public final class GroupRelation extends Message<GroupRelation, GroupRelation.Builder> {
    public static final ProtoAdapter<GroupRelation> ADAPTER = new ProtoAdapter_GroupRelation();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_GROUP_ID = 0L;
    public static final Integer DEFAULT_GROUP_TYPE = 0;
    public static final String DEFAULT_GROUP_NAME = "";
    public static final String DEFAULT_GROUP_COVER = "";
    public static final Integer DEFAULT_STATUS = 0;
    public static final Long DEFAULT_OWNER_UID = 0L;
    public static final Long DEFAULT_ROOM_ID = 0L;
    public static final String DEFAULT_GROUP_NOTICE = "";
    public static final String DEFAULT_FANS_MEDAL_NAME = "";
    public static final Integer DEFAULT_MEMBER_ROLE = 0;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long group_id;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer group_type;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String group_name;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String group_cover;
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer status;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long owner_uid;
    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long room_id;
    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String group_notice;
    @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String fans_medal_name;
    @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer member_role;

    public GroupRelation(Long group_id, Integer group_type, String group_name, String group_cover, Integer status, Long owner_uid, Long room_id, String group_notice, String fans_medal_name, Integer member_role, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.group_id = group_id;
        this.group_type = group_type;
        this.group_name = group_name;
        this.group_cover = group_cover;
        this.status = status;
        this.owner_uid = owner_uid;
        this.room_id = room_id;
        this.group_notice = group_notice;
        this.fans_medal_name = fans_medal_name;
        this.member_role = member_role;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.group_id = group_id;
        builder.group_type = group_type;
        builder.group_name = group_name;
        builder.group_cover = group_cover;
        builder.status = status;
        builder.owner_uid = owner_uid;
        builder.room_id = room_id;
        builder.group_notice = group_notice;
        builder.fans_medal_name = fans_medal_name;
        builder.member_role = member_role;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GroupRelation)) {
            return false;
        }
        GroupRelation o = (GroupRelation) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(group_id, o.group_id)
                && Internal.equals(group_type, o.group_type)
                && Internal.equals(group_name, o.group_name)
                && Internal.equals(group_cover, o.group_cover)
                && Internal.equals(status, o.status)
                && Internal.equals(owner_uid, o.owner_uid)
                && Internal.equals(room_id, o.room_id)
                && Internal.equals(group_notice, o.group_notice)
                && Internal.equals(fans_medal_name, o.fans_medal_name)
                && Internal.equals(member_role, o.member_role);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (group_id != null ? group_id.hashCode() : 0);
            result = result * 37 + (group_type != null ? group_type.hashCode() : 0);
            result = result * 37 + (group_name != null ? group_name.hashCode() : 0);
            result = result * 37 + (group_cover != null ? group_cover.hashCode() : 0);
            result = result * 37 + (status != null ? status.hashCode() : 0);
            result = result * 37 + (owner_uid != null ? owner_uid.hashCode() : 0);
            result = result * 37 + (room_id != null ? room_id.hashCode() : 0);
            result = result * 37 + (group_notice != null ? group_notice.hashCode() : 0);
            result = result * 37 + (fans_medal_name != null ? fans_medal_name.hashCode() : 0);
            result = result * 37 + (member_role != null ? member_role.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (group_id != null) builder.append(", group_id=").append(group_id);
        if (group_type != null) builder.append(", group_type=").append(group_type);
        if (group_name != null) builder.append(", group_name=").append(group_name);
        if (group_cover != null) builder.append(", group_cover=").append(group_cover);
        if (status != null) builder.append(", status=").append(status);
        if (owner_uid != null) builder.append(", owner_uid=").append(owner_uid);
        if (room_id != null) builder.append(", room_id=").append(room_id);
        if (group_notice != null) builder.append(", group_notice=").append(group_notice);
        if (fans_medal_name != null) builder.append(", fans_medal_name=").append(fans_medal_name);
        if (member_role != null) builder.append(", member_role=").append(member_role);
        return builder.replace(0, Math.min(2, builder.length()), "GroupRelation{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<GroupRelation, Builder> {
        public Long group_id;
        public Integer group_type;
        public String group_name;
        public String group_cover;
        public Integer status;
        public Long owner_uid;
        public Long room_id;
        public String group_notice;
        public String fans_medal_name;
        public Integer member_role;

        public Builder group_id(Long group_id) {
            this.group_id = group_id;
            return this;
        }

        public Builder group_type(Integer group_type) {
            this.group_type = group_type;
            return this;
        }

        public Builder group_name(String group_name) {
            this.group_name = group_name;
            return this;
        }

        public Builder group_cover(String group_cover) {
            this.group_cover = group_cover;
            return this;
        }

        public Builder status(Integer status) {
            this.status = status;
            return this;
        }

        public Builder owner_uid(Long owner_uid) {
            this.owner_uid = owner_uid;
            return this;
        }

        public Builder room_id(Long room_id) {
            this.room_id = room_id;
            return this;
        }

        public Builder group_notice(String group_notice) {
            this.group_notice = group_notice;
            return this;
        }

        public Builder fans_medal_name(String fans_medal_name) {
            this.fans_medal_name = fans_medal_name;
            return this;
        }

        public Builder member_role(Integer member_role) {
            this.member_role = member_role;
            return this;
        }

        @Override
        public GroupRelation build() {
            return new GroupRelation(group_id, group_type, group_name, group_cover, status, owner_uid, room_id, group_notice, fans_medal_name, member_role, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GroupRelation extends ProtoAdapter<GroupRelation> {
        ProtoAdapter_GroupRelation() {
            super(FieldEncoding.LENGTH_DELIMITED, GroupRelation.class);
        }

        @Override
        public int encodedSize(GroupRelation value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.group_id)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.group_type)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.group_name)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.group_cover)
                    + ProtoAdapter.INT32.encodedSizeWithTag(5, value.status)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(6, value.owner_uid)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(7, value.room_id)
                    + ProtoAdapter.STRING.encodedSizeWithTag(8, value.group_notice)
                    + ProtoAdapter.STRING.encodedSizeWithTag(9, value.fans_medal_name)
                    + ProtoAdapter.INT32.encodedSizeWithTag(10, value.member_role)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GroupRelation value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.group_id);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.group_type);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.group_name);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.group_cover);
            ProtoAdapter.INT32.encodeWithTag(writer, 5, value.status);
            ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.owner_uid);
            ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.room_id);
            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.group_notice);
            ProtoAdapter.STRING.encodeWithTag(writer, 9, value.fans_medal_name);
            ProtoAdapter.INT32.encodeWithTag(writer, 10, value.member_role);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GroupRelation decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.group_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.group_type(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.group_name(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.group_cover(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.status(ProtoAdapter.INT32.decode(reader)); break;
                    case 6: builder.owner_uid(ProtoAdapter.UINT64.decode(reader)); break;
                    case 7: builder.room_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 8: builder.group_notice(ProtoAdapter.STRING.decode(reader)); break;
                    case 9: builder.fans_medal_name(ProtoAdapter.STRING.decode(reader)); break;
                    case 10: builder.member_role(ProtoAdapter.INT32.decode(reader)); break;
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
        public GroupRelation redact(GroupRelation value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
