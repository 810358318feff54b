/*
 * Holds one trace record as an immutable protobuf message: a timestamp, two names, a content
 * string and a cost in milliseconds, all optional. Values are gathered on the nested Builder and
 * frozen by build(), and newBuilder() turns an instance back into a builder for edits. The nested
 * adapter converts instances to protobuf bytes and back. It skips null fields on write and keeps
 * unrecognised tags as unknown fields, so those tags survive a decode-then-encode round trip.
 * equals, hashCode and toString all treat a null field as absent, and unknown fields take part in
 * equality and hashing.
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

public final class TracePoint extends Message<TracePoint, TracePoint.Builder> {
    private static final long serialVersionUID = 0L;
    /**
     * The single shared codec is handed to Message by the constructor, so encoding an instance
     * goes through ProtoAdapter_TracePoint.
     */
    public static final ProtoAdapter<TracePoint> ADAPTER = new ProtoAdapter_TracePoint();
    /**
     * No code in this class reads these defaults. A null field stays null, and readers must apply
     * a default themselves when a field is absent.
     */
    public static final Long DEFAULT_TIMESTAMP = 0L;
    public static final String DEFAULT_SERVICE = "";
    public static final String DEFAULT_METHOD = "";
    public static final String DEFAULT_CONTENT = "";
    public static final Integer DEFAULT_MILLI_COST = 0;

    /**
     * Tag 1 is written as an unsigned 64-bit varint, so a negative Java Long lands in the upper
     * half of the unsigned range.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64"
    )
    public final Long timestamp;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String service;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String method;
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String content;
    /**
     * Tag 5 is a signed 32-bit value; INT32 sign-extends, so a negative cost takes ten bytes on
     * the wire.
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer milli_cost;

    /**
     * This form takes no unknown fields, for messages built in code rather than decoded from
     * bytes.
     */
    public TracePoint(Long timestamp, String service, String method, String content, Integer milli_cost) {
        this(timestamp, service, method, content, milli_cost, ByteString.EMPTY);
    }

    public TracePoint(Long timestamp, String service, String method, String content, Integer milli_cost, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.timestamp = timestamp;
        this.service = service;
        this.method = method;
        this.content = content;
        this.milli_cost = milli_cost;
    }

    /**
     * Copies every field and the unknown bytes into a fresh builder, so a changed copy can be
     * built while this instance stays as it is.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.timestamp = this.timestamp;
        builder.service = this.service;
        builder.method = this.method;
        builder.content = this.content;
        builder.milli_cost = this.milli_cost;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof TracePoint)) {
            return false;
        } else {
            TracePoint o = (TracePoint) other;
            // Unknown fields are compared first, then each declared field through the
            // null-tolerant Internal.equals. Two messages that differ only in an unrecognised tag
            // are therefore not equal.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.timestamp, o.timestamp) && Internal.equals(this.service, o.service) && Internal.equals(this.method, o.method) && Internal.equals(this.content, o.content) && Internal.equals(this.milli_cost, o.milli_cost);
        }
    }

    public int hashCode() {
        // The hash is memoised in the inherited hashCode field, with 0 meaning not yet computed,
        // so a message whose real hash is 0 recomputes it on each call. Each step multiplies by 37
        // and adds the next field's hash, with null counting as 0.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.timestamp != null ? this.timestamp.hashCode() : 0);
            result = result * 37 + (this.service != null ? this.service.hashCode() : 0);
            result = result * 37 + (this.method != null ? this.method.hashCode() : 0);
            result = result * 37 + (this.content != null ? this.content.hashCode() : 0);
            result = result * 37 + (this.milli_cost != null ? this.milli_cost.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.timestamp != null) {
            builder.append(", timestamp=").append(this.timestamp);
        }

        if (this.service != null) {
            builder.append(", service=").append(this.service);
        }

        if (this.method != null) {
            builder.append(", method=").append(this.method);
        }

        if (this.content != null) {
            builder.append(", content=").append(this.content);
        }

        if (this.milli_cost != null) {
            builder.append(", milli_cost=").append(this.milli_cost);
        }

        // Every part is appended with a leading comma and space, and this call swaps those first
        // two characters for the type name. With only timestamp=5 set, ", timestamp=5" becomes
        // "TracePoint{timestamp=5}". With every field null the buffer is empty and the result is
        // "TracePoint{}".
        return builder.replace(0, 2, "TracePoint{").append('}').toString();
    }

    private static final class ProtoAdapter_TracePoint extends ProtoAdapter<TracePoint> {
        ProtoAdapter_TracePoint() {
            // The encoding is length-delimited because an embedded message is framed by its byte
            // length, as UserContext does under tag 8.
            super(FieldEncoding.LENGTH_DELIMITED, TracePoint.class);
        }

        public int encodedSize(TracePoint value) {
            // This must match encode exactly, with the same null checks and tags, because the
            // length prefix of an embedding message is sized from it. Unknown bytes add their raw
            // size.
            return (value.timestamp != null ? UINT64.encodedSizeWithTag(1, value.timestamp) : 0) + (value.service != null ? STRING.encodedSizeWithTag(2, value.service) : 0) + (value.method != null ? STRING.encodedSizeWithTag(3, value.method) : 0) + (value.content != null ? STRING.encodedSizeWithTag(4, value.content) : 0) + (value.milli_cost != null ? INT32.encodedSizeWithTag(5, value.milli_cost) : 0) + value.unknownFields().size();
        }

        /**
         * Writes the present fields in tag order 1 to 5, then appends the preserved unknown bytes
         * unchanged.
         */
        public void encode(ProtoWriter writer, TracePoint value) throws IOException {
            if (value.timestamp != null) {
                UINT64.encodeWithTag(writer, 1, value.timestamp);
            }

            if (value.service != null) {
                STRING.encodeWithTag(writer, 2, value.service);
            }

            if (value.method != null) {
                STRING.encodeWithTag(writer, 3, value.method);
            }

            if (value.content != null) {
                STRING.encodeWithTag(writer, 4, value.content);
            }

            if (value.milli_cost != null) {
                INT32.encodeWithTag(writer, 5, value.milli_cost);
            }

            writer.writeBytes(value.unknownFields());
        }

        public TracePoint decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();

            long token = reader.beginMessage();
            int tag;
            // nextTag returns -1 at the end of this message's bytes. When a known tag appears
            // twice, the later value overwrites the earlier one, so the last occurrence wins.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.timestamp(UINT64.decode(reader));
                        break;
                    case 2:
                        builder.service(STRING.decode(reader));
                        break;
                    case 3:
                        builder.method(STRING.decode(reader));
                        break;
                    case 4:
                        builder.content(STRING.decode(reader));
                        break;
                    case 5:
                        builder.milli_cost(INT32.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is read in its own wire encoding and kept on the
                        // builder, so it is written out again when the message is re-encoded.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }

            // Closes the region opened by beginMessage; the two calls must pair up around the tag
            // loop.
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * No field here is marked for redaction, so redact keeps every declared value and drops
         * only the unknown fields.
         */
        public TracePoint redact(TracePoint value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable staging area with public fields. build() accepts any mix of nulls because no field
     * is required.
     */
    public static final class Builder extends Message.Builder<TracePoint, Builder> {
        public Long timestamp;
        public String service;
        public String method;
        public String content;
        public Integer milli_cost;

        public Builder() {
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder milli_cost(Integer milli_cost) {
            this.milli_cost = milli_cost;
            return this;
        }

        public TracePoint build() {
            return new TracePoint(this.timestamp, this.service, this.method, this.content, this.milli_cost, super.buildUnknownFields());
        }
    }
}
