/*
 * Holds a caller's context as an immutable protobuf message. The uid, client address, connection
 * address and port are required; the device and trace fields are optional, and a repeated list
 * holds TracePoint records. The Builder collects values, and its build() throws if any of the four
 * required fields is null; newBuilder() reverses that. The nested adapter writes required fields
 * unconditionally, optional ones only when non-null, hands each list entry to TracePoint.ADAPTER
 * under tag 8, and preserves unrecognised tags as unknown fields. equals, hashCode and toString
 * call methods on the required fields and the list without null checks.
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

public final class UserContext extends Message<UserContext, UserContext.Builder> {
    private static final long serialVersionUID = 0L;
    /**
     * The single shared codec is passed to Message by the constructor, so encoding any instance
     * goes through ProtoAdapter_UserContext.
     */
    public static final ProtoAdapter<UserContext> ADAPTER = new ProtoAdapter_UserContext();
    /**
     * No code in this class reads these defaults. An absent optional field stays null and is left
     * out of encoding and toString.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final String DEFAULT_CLI_IP = "";
    public static final String DEFAULT_CONN_IP = "";
    public static final Integer DEFAULT_CONN_PORT = 0;
    public static final Integer DEFAULT_DEV_TYPE = 0;
    public static final Long DEFAULT_SS_TRACE_ID = 0L;
    public static final Integer DEFAULT_DEV_CRC32 = 0;
    public static final String DEFAULT_SS_TRACE_ID_S = "";
    public static final Integer DEFAULT_FLAG_TEST = 0;

    /**
     * The REQUIRED label is enforced by Builder.build(), which refuses a null here. Tags 1 to 4
     * all carry this label.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED
    )
    public final Long uid;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String cli_ip;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String conn_ip;
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer conn_port;
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer dev_type;
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long ss_trace_id;
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer dev_crc32;
    /**
     * Each element is written as its own tag-8 entry, and decoding appends one element per entry
     * in arrival order.
     */
    @WireField(
            tag = 8,
            adapter = "blink.TracePoint#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<TracePoint> trace_points;
    /**
     * Tags 9 and 6 are separate fields, and nothing in this class keeps them in agreement.
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String ss_trace_id_s;
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer flag_test;

    public UserContext(Long uid, String cli_ip, String conn_ip, Integer conn_port, Integer dev_type, Long ss_trace_id, Integer dev_crc32, List<TracePoint> trace_points, String ss_trace_id_s, Integer flag_test) {
        this(uid, cli_ip, conn_ip, conn_port, dev_type, ss_trace_id, dev_crc32, trace_points, ss_trace_id_s, flag_test, ByteString.EMPTY);
    }

    /**
     * build() uses this constructor; unknownFields holds the raw bytes of tags this class does not
     * recognise.
     */
    public UserContext(Long uid, String cli_ip, String conn_ip, Integer conn_port, Integer dev_type, Long ss_trace_id, Integer dev_crc32, List<TracePoint> trace_points, String ss_trace_id_s, Integer flag_test, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.cli_ip = cli_ip;
        this.conn_ip = conn_ip;
        this.conn_port = conn_port;
        this.dev_type = dev_type;
        this.ss_trace_id = ss_trace_id;
        this.dev_crc32 = dev_crc32;
        // equals, hashCode and toString call methods on this list directly, so it must be
        // non-null.
        this.trace_points = Internal.immutableCopyOf("trace_points", trace_points);
        this.ss_trace_id_s = ss_trace_id_s;
        this.flag_test = flag_test;
    }

    public UserContext.Builder newBuilder() {
        UserContext.Builder builder = new UserContext.Builder();
        builder.uid = this.uid;
        builder.cli_ip = this.cli_ip;
        builder.conn_ip = this.conn_ip;
        builder.conn_port = this.conn_port;
        builder.dev_type = this.dev_type;
        builder.ss_trace_id = this.ss_trace_id;
        builder.dev_crc32 = this.dev_crc32;
        // The builder's list comes from Internal.copyOf rather than being the message's own list,
        // so redact can rewrite its elements in place.
        builder.trace_points = Internal.copyOf("trace_points", this.trace_points);
        builder.ss_trace_id_s = this.ss_trace_id_s;
        builder.flag_test = this.flag_test;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof UserContext)) {
            return false;
        } else {
            UserContext o = (UserContext) other;
            // The required fields and the list are compared with plain equals, which needs them
            // non-null on this instance. Optional fields go through the null-tolerant
            // Internal.equals, and unknown fields also count toward equality.
            return this.unknownFields().equals(o.unknownFields()) && this.uid.equals(o.uid) && this.cli_ip.equals(o.cli_ip) && this.conn_ip.equals(o.conn_ip) && this.conn_port.equals(o.conn_port) && Internal.equals(this.dev_type, o.dev_type) && Internal.equals(this.ss_trace_id, o.ss_trace_id) && Internal.equals(this.dev_crc32, o.dev_crc32) && this.trace_points.equals(o.trace_points) && Internal.equals(this.ss_trace_id_s, o.ss_trace_id_s) && Internal.equals(this.flag_test, o.flag_test);
        }
    }

    public int hashCode() {
        // The hash is memoised in the inherited field, with 0 meaning not yet computed. Required
        // fields and the list are hashed without a null guard, each step multiplying by 37 before
        // adding.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.uid.hashCode();
            result = result * 37 + this.cli_ip.hashCode();
            result = result * 37 + this.conn_ip.hashCode();
            result = result * 37 + this.conn_port.hashCode();
            result = result * 37 + (this.dev_type != null ? this.dev_type.hashCode() : 0);
            result = result * 37 + (this.ss_trace_id != null ? this.ss_trace_id.hashCode() : 0);
            result = result * 37 + (this.dev_crc32 != null ? this.dev_crc32.hashCode() : 0);
            result = result * 37 + this.trace_points.hashCode();
            result = result * 37 + (this.ss_trace_id_s != null ? this.ss_trace_id_s.hashCode() : 0);
            result = result * 37 + (this.flag_test != null ? this.flag_test.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Required fields are always printed, even when null; optional fields appear only when
        // set, and the list only when non-empty. With uid=7, cli_ip "a", conn_ip "b", conn_port=80
        // and nothing else, the result is "UserContext{uid=7, cli_ip=a, conn_ip=b, conn_port=80}".
        builder.append(", uid=").append(this.uid);
        builder.append(", cli_ip=").append(this.cli_ip);
        builder.append(", conn_ip=").append(this.conn_ip);
        builder.append(", conn_port=").append(this.conn_port);
        if (this.dev_type != null) {
            builder.append(", dev_type=").append(this.dev_type);
        }

        if (this.ss_trace_id != null) {
            builder.append(", ss_trace_id=").append(this.ss_trace_id);
        }

        if (this.dev_crc32 != null) {
            builder.append(", dev_crc32=").append(this.dev_crc32);
        }

        if (!this.trace_points.isEmpty()) {
            builder.append(", trace_points=").append(this.trace_points);
        }

        if (this.ss_trace_id_s != null) {
            builder.append(", ss_trace_id_s=").append(this.ss_trace_id_s);
        }

        if (this.flag_test != null) {
            builder.append(", flag_test=").append(this.flag_test);
        }

        // Replaces the leading comma and space of the first part with the type name and opening
        // brace.
        return builder.replace(0, 2, "UserContext{").append('}').toString();
    }

    private static final class ProtoAdapter_UserContext extends ProtoAdapter<UserContext> {
        ProtoAdapter_UserContext() {
            super(FieldEncoding.LENGTH_DELIMITED, UserContext.class);
        }

        public int encodedSize(UserContext value) {
            // Sums the tagged size of each written field plus the raw unknown bytes. The list term
            // covers every element framed under tag 8 and is 0 for an empty list. It must track
            // encode exactly, because an embedding message sizes its length prefix from it.
            return UINT64.encodedSizeWithTag(1, value.uid) + STRING.encodedSizeWithTag(2, value.cli_ip) + STRING.encodedSizeWithTag(3, value.conn_ip) + INT32.encodedSizeWithTag(4, value.conn_port) + (value.dev_type != null ? INT32.encodedSizeWithTag(5, value.dev_type) : 0) + (value.ss_trace_id != null ? UINT64.encodedSizeWithTag(6, value.ss_trace_id) : 0) + (value.dev_crc32 != null ? INT32.encodedSizeWithTag(7, value.dev_crc32) : 0) + TracePoint.ADAPTER.asRepeated().encodedSizeWithTag(8, value.trace_points) + (value.ss_trace_id_s != null ? STRING.encodedSizeWithTag(9, value.ss_trace_id_s) : 0) + (value.flag_test != null ? INT32.encodedSizeWithTag(10, value.flag_test) : 0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, UserContext value) throws IOException {
            // Tags 1 to 4 are written without a null check, so they must be set; build()
            // guarantees this for messages made by a builder.
            UINT64.encodeWithTag(writer, 1, value.uid);
            STRING.encodeWithTag(writer, 2, value.cli_ip);
            STRING.encodeWithTag(writer, 3, value.conn_ip);
            INT32.encodeWithTag(writer, 4, value.conn_port);
            if (value.dev_type != null) {
                INT32.encodeWithTag(writer, 5, value.dev_type);
            }

            if (value.ss_trace_id != null) {
                UINT64.encodeWithTag(writer, 6, value.ss_trace_id);
            }

            if (value.dev_crc32 != null) {
                INT32.encodeWithTag(writer, 7, value.dev_crc32);
            }

            // Writes every trace point as its own length-delimited tag-8 record; an empty list
            // writes nothing.
            TracePoint.ADAPTER.asRepeated().encodeWithTag(writer, 8, value.trace_points);
            if (value.ss_trace_id_s != null) {
                STRING.encodeWithTag(writer, 9, value.ss_trace_id_s);
            }

            if (value.flag_test != null) {
                INT32.encodeWithTag(writer, 10, value.flag_test);
            }

            writer.writeBytes(value.unknownFields());
        }

        public UserContext decode(ProtoReader reader) throws IOException {
            UserContext.Builder builder = new UserContext.Builder();
            long token = reader.beginMessage();

            int tag;
            // Loops until nextTag signals the end of this message. A repeated scalar tag keeps its
            // last value, while tag 8 accumulates.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.uid(UINT64.decode(reader));
                        break;
                    case 2:
                        builder.cli_ip(STRING.decode(reader));
                        break;
                    case 3:
                        builder.conn_ip(STRING.decode(reader));
                        break;
                    case 4:
                        builder.conn_port(INT32.decode(reader));
                        break;
                    case 5:
                        builder.dev_type(INT32.decode(reader));
                        break;
                    case 6:
                        builder.ss_trace_id(UINT64.decode(reader));
                        break;
                    case 7:
                        builder.dev_crc32(INT32.decode(reader));
                        break;
                    case 8:
                        // Appends straight to the builder's list, which starts as a fresh mutable
                        // list. Two tag-8 entries therefore yield a two-element list, with the
                        // first entry first.
                        builder.trace_points.add(TracePoint.ADAPTER.decode(reader));
                        break;
                    case 9:
                        builder.ss_trace_id_s(STRING.decode(reader));
                        break;
                    case 10:
                        builder.flag_test(INT32.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is read in its own wire encoding and kept, so it is
                        // written out again when this message is re-encoded.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }

            reader.endMessage(token);
            // If the bytes lacked any of tags 1 to 4, build() throws here, so decoding incomplete
            // input fails instead of returning a partial message.
            return builder.build();
        }

        /**
         * Each trace point is redacted by TracePoint.ADAPTER, which drops that point's unknown
         * bytes. This message's scalar fields are kept and only its own unknown fields are
         * cleared.
         */
        public UserContext redact(UserContext value) {
            UserContext.Builder builder = value.newBuilder();
            Internal.redactElements(builder.trace_points, TracePoint.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<UserContext, UserContext.Builder> {
        public Long uid;
        public String cli_ip;
        public String conn_ip;
        public Integer conn_port;
        public Integer dev_type;
        public Long ss_trace_id;
        public Integer dev_crc32;
        /**
         * The list starts non-null and mutable so that decode can add to it without calling the
         * setter.
         */
        public List<TracePoint> trace_points = Internal.newMutableList();
        public String ss_trace_id_s;
        public Integer flag_test;

        public Builder() {
        }

        public UserContext.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public UserContext.Builder cli_ip(String cli_ip) {
            this.cli_ip = cli_ip;
            return this;
        }

        public UserContext.Builder conn_ip(String conn_ip) {
            this.conn_ip = conn_ip;
            return this;
        }

        public UserContext.Builder conn_port(Integer conn_port) {
            this.conn_port = conn_port;
            return this;
        }

        public UserContext.Builder dev_type(Integer dev_type) {
            this.dev_type = dev_type;
            return this;
        }

        public UserContext.Builder ss_trace_id(Long ss_trace_id) {
            this.ss_trace_id = ss_trace_id;
            return this;
        }

        public UserContext.Builder dev_crc32(Integer dev_crc32) {
            this.dev_crc32 = dev_crc32;
            return this;
        }

        /**
         * Rejects a list that holds null elements, then stores the given list itself as the
         * builder's list; the constructor derives the message's list from it at build time.
         */
        public UserContext.Builder trace_points(List<TracePoint> trace_points) {
            Internal.checkElementsNotNull(trace_points);
            this.trace_points = trace_points;
            return this;
        }

        public UserContext.Builder ss_trace_id_s(String ss_trace_id_s) {
            this.ss_trace_id_s = ss_trace_id_s;
            return this;
        }

        public UserContext.Builder flag_test(Integer flag_test) {
            this.flag_test = flag_test;
            return this;
        }

        public UserContext build() {
            // If any of the four required fields is still null, the build aborts.
            // missingRequiredFields receives each value paired with its name, so the exception can
            // name what is missing. With only uid and cli_ip set, conn_ip and conn_port are null
            // and the build throws.
            if (this.uid == null || this.cli_ip == null || this.conn_ip == null || this.conn_port == null) {
                throw Internal.missingRequiredFields(this.uid, "uid", this.cli_ip, "cli_ip", this.conn_ip, "conn_ip", this.conn_port, "conn_port");
            } else {
                return new UserContext(this.uid, this.cli_ip, this.conn_ip, this.conn_port, this.dev_type, this.ss_trace_id, this.dev_crc32, this.trace_points, this.ss_trace_id_s, this.flag_test, super.buildUnknownFields());
            }
        }
    }
}
