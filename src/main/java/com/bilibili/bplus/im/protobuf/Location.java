/*
 * Defines the Location protobuf message as an immutable Wire message with three required fields
 * (uid, fd, code) and two optional ones (ip, port). Values are built through the nested Builder.
 * The build() call enforces the required fields. Encoding and decoding both run through the
 * private ProtoAdapter_Location held in ADAPTER. The decoder feeds each field into a Builder and
 * then calls build(), so bytes that lack any required tag fail to decode. Fields with tags this
 * class does not know are kept in unknownFields and written back on encode, so a
 * decode-then-encode round trip keeps them.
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

public final class Location extends Message<Location, Location.Builder> {
    /**
     * Single shared adapter; the constructor hands it to Message, so encoding of any Location goes
     * through ProtoAdapter_Location below.
     */
    public static final ProtoAdapter<Location> ADAPTER = new ProtoAdapter_Location();

    public static final Long DEFAULT_UID = 0L;

    public static final Integer DEFAULT_FD = 0;

    public static final Long DEFAULT_CODE = 0L;

    public static final String DEFAULT_IP = "";

    public static final Integer DEFAULT_PORT = 0;

    private static final long serialVersionUID = 0L;

    /**
     * Tags 1 to 3 are marked required: build() rejects null for them, and equals, hashCode,
     * encodedSize and encode use them without a null check, so the public constructors must also
     * be given non-null values here.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED
    )
    public final Long uid;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer fd;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED
    )
    public final Long code;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String ip;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer port;

    /**
     * Convenience form for messages that carry no unknown fields; it passes an empty ByteString.
     */
    public Location(Long uid, Integer fd, Long code, String ip, Integer port) {
        this(uid, fd, code, ip, port, ByteString.EMPTY);
    }

    public Location(Long uid, Integer fd, Long code, String ip, Integer port, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.fd = fd;
        this.code = code;
        this.ip = ip;
        this.port = port;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.uid = uid;
        builder.fd = fd;
        builder.code = code;
        builder.ip = ip;
        builder.port = port;
        // Carrying the unknown fields into the builder means a message rebuilt from it still
        // re-emits them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Location)) return false;
        Location o = (Location) other;
        // The required fields are compared with equals() directly, while ip and port go through
        // the null-safe Internal.equals because they may be absent.
        return unknownFields().equals(o.unknownFields())
                && uid.equals(o.uid)
                && fd.equals(o.fd)
                && code.equals(o.code)
                && Internal.equals(ip, o.ip)
                && Internal.equals(port, o.port);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field. Zero means "not yet computed", so
        // a message whose hash really is 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + uid.hashCode();
            result = result * 37 + fd.hashCode();
            result = result * 37 + code.hashCode();
            result = result * 37 + (ip != null ? ip.hashCode() : 0);
            result = result * 37 + (port != null ? port.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part starts with ", "; the replace at the end swaps the first two characters for
        // the prefix, e.g. uid=5, fd=3, code=7 gives "Location{uid=5, fd=3, code=7}".
        builder.append(", uid=").append(uid);
        builder.append(", fd=").append(fd);
        builder.append(", code=").append(code);
        if (ip != null) builder.append(", ip=").append(ip);
        if (port != null) builder.append(", port=").append(port);
        return builder.replace(0, 2, "Location{").append('}').toString();
    }

    private static final class ProtoAdapter_Location extends ProtoAdapter<Location> {
        ProtoAdapter_Location() {
            super(FieldEncoding.LENGTH_DELIMITED, Location.class);
        }

        @Override
        public int encodedSize(Location value) {
            // Must agree byte for byte with encode(). Example: uid=5, fd=3, code=7, no ip or port
            // and no unknown fields needs 1 tag byte plus 1 varint byte per field, 6 bytes in all.
            // A negative fd counts as a 10-byte INT32 varint, so fd=-1 alone takes 11.
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.fd)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(3, value.code)
                    + (value.ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.ip) : 0)
                    + (value.port != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.port) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Location value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.fd);
            ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.code);
            if (value.ip != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.ip);
            if (value.port != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.port);
            // Unknown fields are appended after the known tags, so unrecognised data survives
            // re-encoding.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Location decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token marks this message's bounds and must be handed back to endMessage. Without
            // that, nested or length-delimited reads would lose their position.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of the message. If a tag appears twice, the later
            // value overwrites the earlier one in the builder.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.uid(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.fd(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.code(ProtoAdapter.UINT64.decode(reader)); break;
                    case 4: builder.ip(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: builder.port(ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        // An unrecognised tag is read as raw data in its wire encoding and stored
                        // so it is not lost.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws when tag 1, 2 or 3 never appeared in the input.
            return builder.build();
        }

        @Override
        public Location redact(Location value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<Location, Builder> {
        public Long uid;

        public Integer fd;

        public Long code;

        public String ip;

        public Integer port;

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder fd(Integer fd) {
            this.fd = fd;
            return this;
        }

        public Builder code(Long code) {
            this.code = code;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder port(Integer port) {
            this.port = port;
            return this;
        }

        @Override
        public Location build() {
            // Any null required field makes this throw an exception built from the name/value
            // pairs, which names the missing ones.
            if (uid == null
                    || fd == null
                    || code == null) {
                throw Internal.missingRequiredFields(uid, "uid",
                        fd, "fd", code, "code");
            }
            return new Location(uid, fd, code, ip, port, super.buildUnknownFields());
        }
    }
}
