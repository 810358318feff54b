/*
 * Represents a server kick-off notice as an immutable protobuf value with four optional fields: a
 * login IP string, an int32 device type, a device id string and an unsigned 64-bit login time, at
 * tags 1 to 4. ADAPTER.decode fills a Builder tag by tag and calls build. ADAPTER.encode writes
 * the non-null fields back in tag order, followed by any unknown-tag bytes kept from decoding.
 * With no required field, build performs no check, and an empty payload decodes to a message whose
 * fields are all null.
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

import okio.ByteString;

public final class ReqServerKickOff extends Message<ReqServerKickOff, ReqServerKickOff.Builder> {
    public static final ProtoAdapter<ReqServerKickOff> ADAPTER = new ProtoAdapter_ReqServerKickOff();

    /**
     * Protobuf default values; nothing in this class puts them in place of null, so an absent
     * field stays null rather than becoming "" or 0.
     */
    public static final String DEFAULT_LOGIN_IP = "";

    public static final Integer DEFAULT_DEV_TYPE = 0;

    public static final String DEFAULT_DEV_ID = "";

    public static final Long DEFAULT_LOGIN_TIME = 0L;

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String login_ip;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer dev_type;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String dev_id;

    /**
     * UINT64 is held in a signed Java Long, so a wire value above Long.MAX_VALUE reads back here
     * as a negative number, and encode writes the same 64 bits out again.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long login_time;

    public ReqServerKickOff(String login_ip, Integer dev_type, String dev_id, Long login_time) {
        this(login_ip, dev_type, dev_id, login_time, ByteString.EMPTY);
    }

    /**
     * Builder.build and decode both construct through this constructor; the short constructor
     * passes ByteString.EMPTY for no unknown fields, and no value is checked or defaulted.
     */
    public ReqServerKickOff(String login_ip, Integer dev_type, String dev_id, Long login_time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.login_ip = login_ip;
        this.dev_type = dev_type;
        this.dev_id = dev_id;
        this.login_time = login_time;
    }

    @Override
    public Builder newBuilder() {
        // Copies all four fields and the unknown bytes, so the returned Builder can change a copy
        // while this instance stays immutable.
        Builder builder = new Builder();
        builder.login_ip = login_ip;
        builder.dev_type = dev_type;
        builder.dev_id = dev_id;
        builder.login_time = login_time;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqServerKickOff)) return false;
        ReqServerKickOff o = (ReqServerKickOff) other;
        // Every field is optional, so each goes through Internal.equals, where two nulls match;
        // differing unknown bytes alone make two messages unequal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(login_ip, o.login_ip)
                && Internal.equals(dev_type, o.dev_type)
                && Internal.equals(dev_id, o.dev_id)
                && Internal.equals(login_time, o.login_time);
    }

    @Override
    public int hashCode() {
        // Caches into the inherited hashCode field with 0 as the not-yet-computed marker, so a
        // true hash of 0 is recomputed each call. Each field folds in as result*37 plus its hash,
        // null adding 0: a running 3 and then a field hash of 4 give 3*37+4=115.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (login_ip != null ? login_ip.hashCode() : 0);
            result = result * 37 + (dev_type != null ? dev_type.hashCode() : 0);
            result = result * 37 + (dev_id != null ? dev_id.hashCode() : 0);
            result = result * 37 + (login_time != null ? login_time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each part begins with ", " and replace(0, 2, ...) turns that into the class name; with
        // every field null the buffer is empty, replace clamps its end to length 0, and the result
        // is "ReqServerKickOff{}".
        if (login_ip != null) builder.append(", login_ip=").append(login_ip);
        if (dev_type != null) builder.append(", dev_type=").append(dev_type);
        if (dev_id != null) builder.append(", dev_id=").append(dev_id);
        if (login_time != null) builder.append(", login_time=").append(login_time);
        return builder.replace(0, 2, "ReqServerKickOff{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqServerKickOff, Builder> {
        public String login_ip;

        public Integer dev_type;

        public String dev_id;

        public Long login_time;

        public Builder() {
        }

        public Builder login_ip(String login_ip) {
            this.login_ip = login_ip;
            return this;
        }

        public Builder dev_type(Integer dev_type) {
            this.dev_type = dev_type;
            return this;
        }

        public Builder dev_id(String dev_id) {
            this.dev_id = dev_id;
            return this;
        }

        public Builder login_time(Long login_time) {
            this.login_time = login_time;
            return this;
        }

        @Override
        public ReqServerKickOff build() {
            // No field is required, so any combination of nulls builds.
            return new ReqServerKickOff(login_ip, dev_type, dev_id, login_time, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqServerKickOff extends ProtoAdapter<ReqServerKickOff> {
        ProtoAdapter_ReqServerKickOff() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqServerKickOff.class);
        }

        @Override
        public int encodedSize(ReqServerKickOff value) {
            // Has to agree field for field with encode, because the length prefix of this
            // length-delimited message is taken from this size; an empty message with no unknown
            // bytes has size 0.
            return (value.login_ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.login_ip) : 0)
                    + (value.dev_type != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.dev_type) : 0)
                    + (value.dev_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.dev_id) : 0)
                    + (value.login_time != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.login_time) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqServerKickOff value) throws IOException {
            // Null fields are left out entirely; present ones are written in tag order and the
            // kept unknown bytes go last.
            if (value.login_ip != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.login_ip);
            }
            if (value.dev_type != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.dev_type);
            }
            if (value.dev_id != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.dev_id);
            }
            if (value.login_time != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.login_time);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqServerKickOff decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Loops until nextTag returns -1 at the end of this message; a repeated tag overwrites
            // the builder field, so the last value read wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.login_ip(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.dev_type(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.dev_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        // Read as UINT64 to match how encode writes tag 4; decoding it with
                        // another integer adapter would produce different values for the same
                        // bytes.
                        builder.login_time(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        // Unknown tags are decoded with the raw adapter for their wire type and
                        // kept on the builder, so re-encoding preserves them.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ReqServerKickOff redact(ReqServerKickOff value) {
            // Redaction only drops unknown fields here; the IP, device and time values are copied
            // unchanged.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
