/*
 * Defines the login request as a Wire protobuf message with ten tagged fields, four of them
 * required, plus any unrecognised fields kept as raw bytes. Instances are immutable. They are made
 * either through Builder, whose build() rejects a missing required field, or by
 * ProtoAdapter_ReqLogin.decode, which feeds each wire field into a Builder and then calls build().
 * Encoding runs the other way: encodedSize and encode walk the same tags in order, always writing
 * the required fields, writing optional ones only when non-null, and then the unknown bytes.
 * newBuilder copies a message back into a Builder, and redact starts from that copy.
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

public final class ReqLogin extends Message<ReqLogin, ReqLogin.Builder> {
    /**
     * Single shared adapter; it is handed to the Message superclass in the constructor, and every
     * encode, decode and redact of this type goes through it.
     */
    public static final ProtoAdapter<ReqLogin> ADAPTER = new ProtoAdapter_ReqLogin();
    public static final String DEFAULT_VERSION = "";
    public static final String DEFAULT_FAST_TOKEN = "";
    /**
     * required
     */
    public static final Long DEFAULT_UID = 0L;
    /**
     * required
     */
    public static final Integer DEFAULT_DEV_TYPE = 0;
    /**
     * optional
     */
    public static final Double DEFAULT_LONGITUDE = 0.0D;
    /**
     * optional
     */
    public static final Double DEFAULT_LATITUDE = 0.0D;
    public static final String DEFAULT_ACCESS_KEY = "";
    /**
     * required
     */
    public static final String DEFAULT_DEV_ID = "";
    /**
     * optional
     */
    public static final Integer DEFAULT_AUTO_LOGIN = 0;
    private static final long serialVersionUID = 0L;
    /**
     * Tag 1 is an unsigned 64-bit varint held in a signed Long, so values above Long.MAX_VALUE
     * read back as negative numbers; a uid of 1 costs two bytes on the wire, one for the tag and
     * one for the value.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long uid;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final String access_key;

    /**
     * INT32 is a plain varint, so a negative dev_type is sign-extended and costs ten value bytes
     * instead of one.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED,
            tag = 3
    )
    public final Integer dev_type;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 4
    )
    public final String dev_id;

    /**
     * Nested message written length-delimited through Location's own adapter; when it is null
     * nothing is written for tag 5.
     */
    @WireField(
            adapter = "Location#ADAPTER",
            tag = 5
    )
    public final Location location;

    /**
     * A DOUBLE is fixed width, so a present longitude always costs nine bytes: one tag byte and
     * eight value bytes.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
            tag = 6
    )
    public final Double longitude;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
            tag = 7
    )
    public final Double latitude;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 8
    )
    public final String version;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 9
    )
    public final String fast_token;

    /**
     * Unsigned 32-bit on the wire but held in a signed Integer, so values above Integer.MAX_VALUE
     * come back negative.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT32",
            tag = 10
    )
    public final Integer auto_login;

    public ReqLogin(Long uid, String access_key, Integer dev_type, String dev_id, Location location,
                    Double longitude, Double latitude, String version, String fast_token,
                    Integer auto_login) {
        // Convenience form with no unrecognised fields; Builder.build uses the other constructor
        // so it can pass the collected unknown bytes.
        this(uid, access_key, dev_type, dev_id, location, longitude, latitude, version, fast_token,
                auto_login, ByteString.EMPTY);
    }

    /**
     * Precondition: uid, access_key, dev_type and dev_id must be non-null, because equals and
     * hashCode call methods on them directly; this constructor does not check them, while
     * Builder.build does.
     */
    public ReqLogin(Long uid, String access_key, Integer dev_type, String dev_id, Location location,
                    Double longitude, Double latitude, String version, String fast_token,
                    Integer auto_login, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.access_key = access_key;
        this.dev_type = dev_type;
        this.dev_id = dev_id;
        this.location = location;
        this.longitude = longitude;
        this.latitude = latitude;
        this.version = version;
        this.fast_token = fast_token;
        this.auto_login = auto_login;
    }

    /**
     * Copies every field and the unknown bytes, so build() on an unchanged Builder yields a
     * message equal to this one; setters on the Builder leave this message untouched.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.uid = uid;
        builder.access_key = access_key;
        builder.dev_type = dev_type;
        builder.dev_id = dev_id;
        builder.location = location;
        builder.longitude = longitude;
        builder.latitude = latitude;
        builder.version = version;
        builder.fast_token = fast_token;
        builder.auto_login = auto_login;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqLogin)) {
            return false;
        }
        ReqLogin o = (ReqLogin) other;
        // Unknown fields take part, so two messages with identical known fields but different
        // unrecognised bytes are not equal; the required fields are compared with a direct equals
        // call, the optional ones through Internal.equals so that nulls compare without throwing.
        return unknownFields().equals(o.unknownFields())
                && uid.equals(o.uid)
                && access_key.equals(o.access_key)
                && dev_type.equals(o.dev_type) && dev_id.equals(o.dev_id) && Internal
                .equals(location, o.location) && Internal
                .equals(longitude, o.longitude) && Internal
                .equals(latitude, o.latitude) && Internal
                .equals(version, o.version) && Internal
                .equals(fast_token, o.fast_token) && Internal
                .equals(auto_login, o.auto_login);
    }

    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed; a
        // message whose hash really works out to 0 is therefore recomputed on every call, which
        // gives the same value each time because the fields are final.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field, with 0 standing for an absent
            // optional field, so position matters: swapping the values of version and fast_token
            // changes the hash.
            result = (result * 37) + uid.hashCode();
            result = (result * 37) + access_key.hashCode();
            result = (result * 37) + dev_type.hashCode();
            result = (result * 37) + dev_id.hashCode();
            result = (result * 37) + (location != null ? location.hashCode() : 0);
            result = (result * 37) + (longitude != null ? longitude.hashCode() : 0);
            result = (result * 37) + (latitude != null ? latitude.hashCode() : 0);
            result = (result * 37) + (version != null ? version.hashCode() : 0);
            result = (result * 37) + (fast_token != null ? fast_token.hashCode() : 0);
            result = (result * 37) + (auto_login != null ? auto_login.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part begins with ", " so the separator in front of the first part can be cut off
        // at the end; absent optional fields are left out entirely.
        builder.append(", uid=").append(uid);
        builder.append(", access_key=").append(access_key);
        builder.append(", dev_type=").append(dev_type);
        builder.append(", dev_id=").append(dev_id);
        if (location != null) {
            builder.append(", location=").append(location);
        }
        if (longitude != null) {
            builder.append(", longitude=").append(longitude);
        }
        if (latitude != null) {
            builder.append(", latitude=").append(latitude);
        }
        if (version != null) {
            builder.append(", version=").append(version);
        }
        if (fast_token != null) {
            builder.append(", fast_token=").append(fast_token);
        }
        if (auto_login != null) {
            builder.append(", auto_login=").append(auto_login);
        }
        // Overwrites the first two characters, the ", " before uid, with the type name and brace,
        // so uid=5, access_key=k, dev_type=1, dev_id=d comes out as ReqLogin{uid=5, access_key=k,
        // dev_type=1, dev_id=d}.
        return builder.replace(0, 2, "ReqLogin{").append('}').toString();
    }

    /**
     * Translates between ReqLogin and protobuf bytes; LENGTH_DELIMITED is the wire type used when
     * this message is nested inside another.
     */
    private static final class ProtoAdapter_ReqLogin extends ProtoAdapter<ReqLogin> {
        ProtoAdapter_ReqLogin() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqLogin.class);
        }

        public int encodedSize(ReqLogin value) {
            // Must agree byte for byte with encode, because the length prefix written for this
            // message when it is nested comes from this sum; for uid=1, access_key="abc",
            // dev_type=1, dev_id="d" and nothing else it gives 2+5+2+3 = 12 bytes.
            return ProtoAdapter.UINT64
                    .encodedSizeWithTag(1, value.uid) + ProtoAdapter.STRING
                    .encodedSizeWithTag(2, value.access_key) + ProtoAdapter.INT32
                    .encodedSizeWithTag(3, value.dev_type) + ProtoAdapter.STRING
                    .encodedSizeWithTag(4, value.dev_id) + (
                    value.location != null ?
                            Location.ADAPTER.encodedSizeWithTag(5, value.location) : 0) + (
                    value.longitude != null ?
                            ProtoAdapter.DOUBLE.encodedSizeWithTag(6, value.longitude) : 0) + (
                    value.latitude != null ?
                            ProtoAdapter.DOUBLE.encodedSizeWithTag(7, value.latitude) : 0) + (
                    value.version != null ?
                            ProtoAdapter.STRING.encodedSizeWithTag(8, value.version) : 0) + (
                    value.fast_token != null ?
                            ProtoAdapter.STRING.encodedSizeWithTag(9, value.fast_token) : 0) + (
                    value.auto_login != null ?
                            ProtoAdapter.UINT32.encodedSizeWithTag(10, value.auto_login) : 0) + value
                    .unknownFields().size();
        }

        public void encode(ProtoWriter writer, ReqLogin value) throws IOException {
            // The four required fields are written without a null check and in tag order, relying
            // on Builder.build having rejected null for them.
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.access_key);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.dev_type);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.dev_id);
            if (value.location != null) {
                Location.ADAPTER.encodeWithTag(writer, 5, value.location);
            }
            if (value.longitude != null) {
                ProtoAdapter.DOUBLE.encodeWithTag(writer, 6, value.longitude);
            }
            if (value.latitude != null) {
                ProtoAdapter.DOUBLE.encodeWithTag(writer, 7, value.latitude);
            }
            if (value.version != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.version);
            }
            if (value.fast_token != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.fast_token);
            }
            if (value.auto_login != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 10, value.auto_login);
            }
            // Unrecognised fields captured by decode are appended last, so they survive a decode
            // and re-encode round trip, though they move after the known fields.
            writer.writeBytes(value.unknownFields());
        }

        public ReqLogin decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage is handed back to endMessage after the loop, so the
            // reader finishes exactly this message's bytes and returns to any enclosing message.
            long token = reader.beginMessage();
            int tag;
            // nextTag returns -1 once the message's bytes are used up; fields may arrive in any
            // order, and a tag seen twice overwrites the earlier value through the setter, so a
            // repeated location is replaced rather than merged.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.uid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.access_key(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.dev_type(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.dev_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.location(Location.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.longitude(ProtoAdapter.DOUBLE.decode(reader));
                        break;
                    case 7:
                        builder.latitude(ProtoAdapter.DOUBLE.decode(reader));
                        break;
                    case 8:
                        builder.version(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 9:
                        builder.fast_token(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 10:
                        builder.auto_login(ProtoAdapter.UINT32.decode(reader));
                        break;
                    default:
                        // Any tag other than 1 to 10 is read with the raw adapter for its wire
                        // type and kept in the Builder, so it is neither lost nor treated as an
                        // error.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding,
                                fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws if any of the four required tags never appeared, so a partial login request
            // fails to decode instead of producing a message with null required fields.
            return builder.build();
        }

        /**
         * Returns a copy with the nested location also redacted and all unknown bytes dropped; the
         * other nine fields are copied unchanged.
         */
        public ReqLogin redact(ReqLogin value) {
            Builder builder = value.newBuilder();
            if (builder.location != null) {
                builder.location = Location.ADAPTER.redact(builder.location);
            }
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable staging area whose fields can be set directly or through the chaining setters below;
     * nothing is checked until build().
     */
    public static final class Builder extends Message.Builder<ReqLogin, Builder> {
        /**
         * required
         */
        public Long uid;

        /**
         * required
         */
        public String access_key;

        /**
         * required
         */
        public Integer dev_type;
        /**
         * Required as well: build() throws while this is still null.
         */
        public String dev_id;

        /**
         * optional
         */
        public Location location;

        /**
         * optional
         */
        public Double longitude;

        /**
         * optional
         */
        public Double latitude;

        public String version;

        public String fast_token;

        public Integer auto_login;

        /**
         * Each setter only assigns and returns this for chaining; passing null clears the field,
         * which for the four required fields makes the next build() throw.
         */
        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder access_key(String access_key) {
            this.access_key = access_key;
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

        public Builder location(Location location) {
            this.location = location;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder fast_token(String fast_token) {
            this.fast_token = fast_token;
            return this;
        }

        public Builder auto_login(Integer auto_login) {
            this.auto_login = auto_login;
            return this;
        }

        public ReqLogin build() {
            // Only these four are checked, and the exception names each one that is missing;
            // optional fields may stay null, and encode then omits them.
            if (uid == null || access_key == null || dev_type == null || dev_id == null) {
                throw Internal.missingRequiredFields(uid, "uid", access_key, "access_key", dev_type,
                        "dev_type", dev_id, "dev_id");
            }
            // Unknown fields gathered by addUnknownField or addUnknownFields are attached here, so
            // a Builder filled by newBuilder or decode keeps them.
            return new ReqLogin(uid, access_key, dev_type, dev_id, location, longitude,
                    latitude, version, fast_token, auto_login, super.buildUnknownFields());
        }
    }
}
