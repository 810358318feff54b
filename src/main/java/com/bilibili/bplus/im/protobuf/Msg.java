/*
 * Defines the Msg protobuf message as an immutable Wire message: twelve fields, all optional
 * singular values except two repeated UINT64 lists. The nested Builder collects values;
 * ProtoAdapter_Msg in ADAPTER sizes, writes, reads and redacts them. Singular fields that are null
 * are left out of the encoding entirely. The two lists are never null on a built message, because
 * the constructor turns them into immutable copies. Decoding fills a Builder tag by tag, appending
 * one element per list occurrence, and keeps unrecognised tags as unknown fields. Those unknown
 * fields are re-emitted on encode. build() has no required-field check.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class Msg extends Message<Msg, Msg.Builder> {
    /**
     * Shared adapter; the constructor passes it to Message, so encoding any Msg goes through
     * ProtoAdapter_Msg.
     */
    public static final ProtoAdapter<Msg> ADAPTER = new ProtoAdapter_Msg();

    public static final Long DEFAULT_SENDER_UID = 0L;

    public static final Integer DEFAULT_RECEIVER_TYPE = 0;

    public static final Long DEFAULT_RECEIVER_ID = 0L;

    public static final Long DEFAULT_CLI_MSG_ID = 0L;

    public static final Integer DEFAULT_MSG_TYPE = 0;

    public static final String DEFAULT_CONTENT = "";

    public static final Long DEFAULT_MSG_SEQNO = 0L;

    public static final Long DEFAULT_TIMESTAMP = 0L;

    public static final Long DEFAULT_MSG_KEY = 0L;

    public static final Integer DEFAULT_MSG_STATUS = 0;

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long sender_uid;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer receiver_type;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long receiver_id;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long cli_msg_id;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer msg_type;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String content;

    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long msg_seqno;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long timestamp;

    /**
     * Repeated fields are always non-null lists on a built message; an empty list means the field
     * is absent.
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REPEATED
    )
    public final List<Long> at_uids;

    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REPEATED
    )
    public final List<Long> recver_ids;

    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long msg_key;

    /**
     * Encoded as an unsigned 32-bit varint, so a negative Integer here encodes in 5 bytes. A
     * negative INT32 such as msg_type takes 10.
     */
    @WireField(
            tag = 12,
            adapter = "com.squareup.wire.ProtoAdapter#UINT32"
    )
    public final Integer msg_status;

    /**
     * Convenience form for messages without unknown fields. Both lists must be non-null with no
     * null elements, because the delegated constructor copies them.
     */
    public Msg(Long sender_uid, Integer receiver_type, Long receiver_id, Long cli_msg_id, Integer msg_type, String content, Long msg_seqno, Long timestamp, List<Long> at_uids, List<Long> recver_ids, Long msg_key, Integer msg_status) {
        this(sender_uid, receiver_type, receiver_id, cli_msg_id, msg_type, content, msg_seqno, timestamp, at_uids, recver_ids, msg_key, msg_status, ByteString.EMPTY);
    }

    public Msg(Long sender_uid, Integer receiver_type, Long receiver_id, Long cli_msg_id, Integer msg_type, String content, Long msg_seqno, Long timestamp, List<Long> at_uids, List<Long> recver_ids, Long msg_key, Integer msg_status, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.sender_uid = sender_uid;
        this.receiver_type = receiver_type;
        this.receiver_id = receiver_id;
        this.cli_msg_id = cli_msg_id;
        this.msg_type = msg_type;
        this.content = content;
        this.msg_seqno = msg_seqno;
        this.timestamp = timestamp;
        // immutableCopyOf rejects a null list or null elements and stores an unmodifiable copy.
        // Later changes to the caller's list, such as the builder's, do not reach this message.
        this.at_uids = Internal.immutableCopyOf("at_uids", at_uids);
        this.recver_ids = Internal.immutableCopyOf("recver_ids", recver_ids);
        this.msg_key = msg_key;
        this.msg_status = msg_status;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.sender_uid = sender_uid;
        builder.receiver_type = receiver_type;
        builder.receiver_id = receiver_id;
        builder.cli_msg_id = cli_msg_id;
        builder.msg_type = msg_type;
        builder.content = content;
        builder.msg_seqno = msg_seqno;
        builder.timestamp = timestamp;
        // The builder gets its own mutable lists, so adding to builder.at_uids or
        // builder.recver_ids after newBuilder() leaves this message unchanged.
        builder.at_uids = Internal.copyOf("at_uids", at_uids);
        builder.recver_ids = Internal.copyOf("recver_ids", recver_ids);
        builder.msg_key = msg_key;
        builder.msg_status = msg_status;
        // Keeping unknown fields lets a message edited through the builder still re-emit them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Msg)) return false;
        Msg o = (Msg) other;
        // Singular fields may be null and use the null-safe Internal.equals; the lists are
        // compared with List.equals, which is order-sensitive, so [1, 2] and [2, 1] differ.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(sender_uid, o.sender_uid)
                && Internal.equals(receiver_type, o.receiver_type)
                && Internal.equals(receiver_id, o.receiver_id)
                && Internal.equals(cli_msg_id, o.cli_msg_id)
                && Internal.equals(msg_type, o.msg_type)
                && Internal.equals(content, o.content)
                && Internal.equals(msg_seqno, o.msg_seqno)
                && Internal.equals(timestamp, o.timestamp)
                && at_uids.equals(o.at_uids)
                && recver_ids.equals(o.recver_ids)
                && Internal.equals(msg_key, o.msg_key)
                && Internal.equals(msg_status, o.msg_status);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. A
        // message whose hash works out to 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (sender_uid != null ? sender_uid.hashCode() : 0);
            result = result * 37 + (receiver_type != null ? receiver_type.hashCode() : 0);
            result = result * 37 + (receiver_id != null ? receiver_id.hashCode() : 0);
            result = result * 37 + (cli_msg_id != null ? cli_msg_id.hashCode() : 0);
            result = result * 37 + (msg_type != null ? msg_type.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (msg_seqno != null ? msg_seqno.hashCode() : 0);
            result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
            result = result * 37 + at_uids.hashCode();
            result = result * 37 + recver_ids.hashCode();
            result = result * 37 + (msg_key != null ? msg_key.hashCode() : 0);
            result = result * 37 + (msg_status != null ? msg_status.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each present field adds ", name=value"; null singular fields and empty lists are
        // skipped.
        if (sender_uid != null) builder.append(", sender_uid=").append(sender_uid);
        if (receiver_type != null) builder.append(", receiver_type=").append(receiver_type);
        if (receiver_id != null) builder.append(", receiver_id=").append(receiver_id);
        if (cli_msg_id != null) builder.append(", cli_msg_id=").append(cli_msg_id);
        if (msg_type != null) builder.append(", msg_type=").append(msg_type);
        if (content != null) builder.append(", content=").append(content);
        if (msg_seqno != null) builder.append(", msg_seqno=").append(msg_seqno);
        if (timestamp != null) builder.append(", timestamp=").append(timestamp);
        if (!at_uids.isEmpty()) builder.append(", at_uids=").append(at_uids);
        if (!recver_ids.isEmpty()) builder.append(", recver_ids=").append(recver_ids);
        if (msg_key != null) builder.append(", msg_key=").append(msg_key);
        if (msg_status != null) builder.append(", msg_status=").append(msg_status);
        // The replace turns the leading ", " into the prefix. With nothing appended the buffer is
        // empty, and replace clamps the end, so the result is "Msg{}".
        return builder.replace(0, 2, "Msg{").append('}').toString();
    }

    private static final class ProtoAdapter_Msg extends ProtoAdapter<Msg> {
        ProtoAdapter_Msg() {
            super(FieldEncoding.LENGTH_DELIMITED, Msg.class);
        }

        @Override
        public int encodedSize(Msg value) {
            // Each term must match what encode() writes, including the null skips. Example:
            // sender_uid=5 and at_uids=[1, 2] with nothing else gives 2 bytes for tag 1 plus 2
            // bytes per list element, 6 bytes in all.
            return (value.sender_uid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.sender_uid) : 0)
                    + (value.receiver_type != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.receiver_type) : 0)
                    + (value.receiver_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.receiver_id) : 0)
                    + (value.cli_msg_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.cli_msg_id) : 0)
                    + (value.msg_type != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.msg_type) : 0)
                    + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.content) : 0)
                    + (value.msg_seqno != null ? ProtoAdapter.UINT64.encodedSizeWithTag(7, value.msg_seqno) : 0)
                    + (value.timestamp != null ? ProtoAdapter.UINT64.encodedSizeWithTag(8, value.timestamp) : 0)
                    + ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(9, value.at_uids)
                    + ProtoAdapter.UINT64.asRepeated().encodedSizeWithTag(10, value.recver_ids)
                    + (value.msg_key != null ? ProtoAdapter.UINT64.encodedSizeWithTag(11, value.msg_key) : 0)
                    + (value.msg_status != null ? ProtoAdapter.UINT32.encodedSizeWithTag(12, value.msg_status) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Msg value) throws IOException {
            if (value.sender_uid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.sender_uid);
            if (value.receiver_type != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.receiver_type);
            if (value.receiver_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.receiver_id);
            if (value.cli_msg_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.cli_msg_id);
            if (value.msg_type != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.msg_type);
            if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.content);
            if (value.msg_seqno != null) ProtoAdapter.UINT64.encodeWithTag(writer, 7, value.msg_seqno);
            if (value.timestamp != null) ProtoAdapter.UINT64.encodeWithTag(writer, 8, value.timestamp);
            // asRepeated writes one tag/value pair per element in list order, and nothing for an
            // empty list.
            ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 9, value.at_uids);
            ProtoAdapter.UINT64.asRepeated().encodeWithTag(writer, 10, value.recver_ids);
            if (value.msg_key != null) ProtoAdapter.UINT64.encodeWithTag(writer, 11, value.msg_key);
            if (value.msg_status != null) ProtoAdapter.UINT32.encodeWithTag(writer, 12, value.msg_status);
            // Unknown fields go last, after all known tags.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Msg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token returned by beginMessage delimits this message and must be passed to
            // endMessage once all tags are read.
            long token = reader.beginMessage();
            // Loop ends when nextTag returns -1. A repeated singular tag overwrites the earlier
            // value, while each occurrence of tag 9 or 10 appends one element.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.sender_uid(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.receiver_type(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.receiver_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.cli_msg_id(ProtoAdapter.UINT64.decode(reader)); break;
                    case 5: builder.msg_type(ProtoAdapter.INT32.decode(reader)); break;
                    case 6: builder.content(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.msg_seqno(ProtoAdapter.UINT64.decode(reader)); break;
                    case 8: builder.timestamp(ProtoAdapter.UINT64.decode(reader)); break;
                    // Appends straight to the builder's list, which the Builder constructor has
                    // already created, so there is no null check.
                    case 9: builder.at_uids.add(ProtoAdapter.UINT64.decode(reader)); break;
                    case 10: builder.recver_ids.add(ProtoAdapter.UINT64.decode(reader)); break;
                    case 11: builder.msg_key(ProtoAdapter.UINT64.decode(reader)); break;
                    case 12: builder.msg_status(ProtoAdapter.UINT32.decode(reader)); break;
                    default: {
                        // Unrecognised tags are read in their raw wire encoding and kept so they
                        // can be re-encoded unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Never fails for missing fields, because no field of Msg is required.
            return builder.build();
        }

        @Override
        public Msg redact(Msg value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<Msg, Builder> {
        public Long sender_uid;

        public Integer receiver_type;

        public Long receiver_id;

        public Long cli_msg_id;

        public Integer msg_type;

        public String content;

        public Long msg_seqno;

        public Long timestamp;

        /**
         * These list fields are public and assignable directly. A null assigned that way is not
         * caught until build(), where the constructor's copy rejects it.
         */
        public List<Long> at_uids;

        public List<Long> recver_ids;

        public Long msg_key;

        public Integer msg_status;

        /**
         * Starts both lists empty and mutable, so decode() and callers can append without first
         * setting a list.
         */
        public Builder() {
            at_uids = Internal.newMutableList();
            recver_ids = Internal.newMutableList();
        }

        public Builder sender_uid(Long sender_uid) {
            this.sender_uid = sender_uid;
            return this;
        }

        public Builder receiver_type(Integer receiver_type) {
            this.receiver_type = receiver_type;
            return this;
        }

        public Builder receiver_id(Long receiver_id) {
            this.receiver_id = receiver_id;
            return this;
        }

        public Builder cli_msg_id(Long cli_msg_id) {
            this.cli_msg_id = cli_msg_id;
            return this;
        }

        public Builder msg_type(Integer msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder msg_seqno(Long msg_seqno) {
            this.msg_seqno = msg_seqno;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Rejects a null list or a null element up front. The list itself is stored without
         * copying, so changes the caller makes to it before build() show up in the built message.
         */
        public Builder at_uids(List<Long> at_uids) {
            Internal.checkElementsNotNull(at_uids);
            this.at_uids = at_uids;
            return this;
        }

        public Builder recver_ids(List<Long> recver_ids) {
            Internal.checkElementsNotNull(recver_ids);
            this.recver_ids = recver_ids;
            return this;
        }

        public Builder msg_key(Long msg_key) {
            this.msg_key = msg_key;
            return this;
        }

        public Builder msg_status(Integer msg_status) {
            this.msg_status = msg_status;
            return this;
        }

        @Override
        public Msg build() {
            // Unknown fields collected by addUnknownField or addUnknownFields are turned into
            // bytes here. The constructor then copies both lists, so the builder can be reused
            // without affecting this result.
            return new Msg(sender_uid, receiver_type, receiver_id, cli_msg_id, msg_type, content, msg_seqno, timestamp, at_uids, recver_ids, msg_key, msg_status, super.buildUnknownFields());
        }
    }
}
