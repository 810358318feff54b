/*
 * Defines the logout request as a Wire protobuf message carrying three required fields, uid,
 * dev_type and dev_id, plus any unrecognised fields kept as raw bytes. Messages are built through
 * Builder, whose build() throws if any of the three is null. ProtoAdapter_ReqLogout.decode fills a
 * Builder tag by tag before calling build(), so a decoded logout always has all three. encode
 * writes the three tags in order and then the unknown bytes, and encodedSize sums the same parts.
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

public final class ReqLogout extends Message<ReqLogout, ReqLogout.Builder> {
    public static final ProtoAdapter<ReqLogout> ADAPTER = new ProtoAdapter_ReqLogout();
    /**
     * required
     */
    public static final Long DEFAULT_UID = 0L;
    /**
     * required
     */
    public static final Integer DEFAULT_DEV_TYPE = 0;
    /**
     * required
     */
    public static final String DEFAULT_DEV_ID = "";
    private static final long serialVersionUID = 0L;
    /**
     * Unsigned 64-bit on the wire but a signed Long here, so uids above Long.MAX_VALUE read back
     * as negative.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long uid;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Integer dev_type;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 3
    )
    public final String dev_id;

    public ReqLogout(Long uid, Integer dev_type, String dev_id) {
        this(uid, dev_type, dev_id, ByteString.EMPTY);
    }

    /**
     * No null checks here; equals and hashCode call methods on all three fields, so they must be
     * non-null, which Builder.build ensures for messages made through it.
     */
    public ReqLogout(Long uid, Integer dev_type, String dev_id, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.dev_type = dev_type;
        this.dev_id = dev_id;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.uid = uid;
        builder.dev_type = dev_type;
        builder.dev_id = dev_id;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqLogout)) {
            return false;
        }
        ReqLogout o = (ReqLogout) other;
        // Unknown bytes are compared too, so two logouts for the same uid and device are unequal
        // if only one carried unrecognised fields.
        return unknownFields().equals(o.unknownFields())
                && uid.equals(o.uid)
                && dev_type.equals(o.dev_type) && dev_id.equals(o.dev_id);
    }

    public int hashCode() {
        // Computed once and cached in the inherited hashCode field, where 0 means not yet
        // computed.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = (result * 37) + uid.hashCode();
            result = (result * 37) + dev_type.hashCode();
            result = (result * 37) + dev_id.hashCode();
            hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", uid=").append(uid);
        builder.append(", dev_type=").append(dev_type);
        builder.append(", dev_id=").append(dev_id);
        // Cuts the leading ", " off the uid part, giving for example ReqLogout{uid=7, dev_type=1,
        // dev_id=x}.
        return builder.replace(0, 2, "ReqLogout{").append('}').toString();
    }

    private static final class ProtoAdapter_ReqLogout extends ProtoAdapter<ReqLogout> {
        ProtoAdapter_ReqLogout() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqLogout.class);
        }

        public int encodedSize(ReqLogout value) {
            // Sums tag and value sizes; for uid=7, dev_type=1, dev_id="x" it is 2+2+3 = 7 bytes
            // plus any unknown bytes, and it must match what encode writes.
            return ProtoAdapter.UINT64
                    .encodedSizeWithTag(1, value.uid) + ProtoAdapter.INT32
                    .encodedSizeWithTag(2, value.dev_type) + ProtoAdapter.STRING
                    .encodedSizeWithTag(3, value.dev_id) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, ReqLogout value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.dev_type);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.dev_id);
            // Unknown fields go after the known ones, so they survive a decode and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        public ReqLogout decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // Fields may come in any order and a repeated tag overwrites the earlier value; any
            // tag outside 1 to 3 is kept as an unknown field rather than rejected.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.uid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.dev_type(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.dev_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding,
                                fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws when a required tag was absent from the input, so incomplete logout bytes
            // fail to decode.
            return builder.build();
        }

        /**
         * With no nested messages, redaction only drops unknown fields; uid, dev_type and dev_id
         * are copied unchanged.
         */
        public ReqLogout redact(ReqLogout value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ReqLogout, Builder> {
        /**
         * required
         */
        public Long uid;

        /**
         * required
         */
        public Integer dev_type;

        /**
         * required
         */
        public String dev_id;

        /**
         * Setters assign without validation and return this for chaining; a null shows up only as
         * a failure in build().
         */
        public Builder uid(Long uid) {
            this.uid = uid;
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

        public ReqLogout build() {
            if (uid == null || dev_type == null || dev_id == null) {
                throw Internal.missingRequiredFields(uid, "uid", dev_type, "dev_type", dev_id, "dev_id");
            }
            // Unknown fields added to the Builder, for example by decode or newBuilder, are
            // carried into the new message here.
            return new ReqLogout(uid, dev_type, dev_id, super.buildUnknownFields());
        }
    }
}
