/*
 * Carries a server notification as an immutable protobuf value: a required unsigned 64-bit
 * sequence number at tag 1 and an optional nested Msg at tag 2. ADAPTER.decode fills a Builder and
 * calls build, which rejects input without tag 1. ADAPTER.encode writes tag 1, then tag 2 only
 * when present, then any unknown-tag bytes kept from decoding.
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

public final class ReqServerNotify extends Message<ReqServerNotify, ReqServerNotify.Builder> {
    public static final ProtoAdapter<ReqServerNotify> ADAPTER = new ProtoAdapter_ReqServerNotify();

    /**
     * Protobuf default value; a payload missing tag 1 fails in build and does not fall back to
     * this value.
     */
    public static final Long DEFAULT_LASTEST_SEQNO = 0L;

    private static final long serialVersionUID = 0L;

    /**
     * REQUIRED: build throws when it is null, and equals, hashCode, encodedSize and encode use it
     * without a null check. UINT64 values above Long.MAX_VALUE appear here as negative Longs.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            label = WireField.Label.REQUIRED
    )
    public final Long lastest_seqno;

    @WireField(
            tag = 2,
            adapter = "Msg#ADAPTER"
    )
    public final Msg instant_msg;

    public ReqServerNotify(Long lastest_seqno, Msg instant_msg) {
        this(lastest_seqno, instant_msg, ByteString.EMPTY);
    }

    /**
     * Builder.build and decode both construct through this constructor; unlike Builder.build, it
     * does not check that lastest_seqno is non-null.
     */
    public ReqServerNotify(Long lastest_seqno, Msg instant_msg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.lastest_seqno = lastest_seqno;
        this.instant_msg = instant_msg;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.lastest_seqno = lastest_seqno;
        builder.instant_msg = instant_msg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqServerNotify)) return false;
        ReqServerNotify o = (ReqServerNotify) other;
        // lastest_seqno is compared directly because it is required; instant_msg may be null and
        // goes through Internal.equals.
        return unknownFields().equals(o.unknownFields())
                && lastest_seqno.equals(o.lastest_seqno)
                && Internal.equals(instant_msg, o.instant_msg);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Cached in the inherited hashCode field, 0 meaning not yet computed; for example a
        // running 1 and a sequence-number hash of 9 give 1*37+9=46 before instant_msg is folded
        // in.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + lastest_seqno.hashCode();
            result = result * 37 + (instant_msg != null ? instant_msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Always appended because it is required, so the buffer starts with ", " that replace
        // turns into "ReqServerNotify{".
        builder.append(", lastest_seqno=").append(lastest_seqno);
        if (instant_msg != null) builder.append(", instant_msg=").append(instant_msg);
        return builder.replace(0, 2, "ReqServerNotify{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqServerNotify, Builder> {
        public Long lastest_seqno;

        public Msg instant_msg;

        public Builder() {
        }

        public Builder lastest_seqno(Long lastest_seqno) {
            this.lastest_seqno = lastest_seqno;
            return this;
        }

        public Builder instant_msg(Msg instant_msg) {
            this.instant_msg = instant_msg;
            return this;
        }

        @Override
        public ReqServerNotify build() {
            // Enforces tag 1, so a notification decoded without a sequence number throws here
            // instead of producing a message.
            if (lastest_seqno == null) {
                throw Internal.missingRequiredFields(lastest_seqno, "lastest_seqno");
            }
            return new ReqServerNotify(lastest_seqno, instant_msg, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqServerNotify extends ProtoAdapter<ReqServerNotify> {
        ProtoAdapter_ReqServerNotify() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqServerNotify.class);
        }

        @Override
        public int encodedSize(ReqServerNotify value) {
            // Tag 1 is always counted and tag 2 only when non-null, matching encode exactly; the
            // writer uses this size for the length prefix.
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.lastest_seqno)
                    + (value.instant_msg != null ? Msg.ADAPTER.encodedSizeWithTag(2, value.instant_msg) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqServerNotify value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.lastest_seqno);
            if (value.instant_msg != null) {
                Msg.ADAPTER.encodeWithTag(writer, 2, value.instant_msg);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqServerNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads until nextTag returns -1; a repeated tag overwrites the builder field, and a
            // second tag 2 replaces the earlier nested Msg rather than merging with it.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.lastest_seqno(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.instant_msg(Msg.ADAPTER.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are kept as raw values by wire type so encode can
                        // write them back unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ReqServerNotify redact(ReqServerNotify value) {
            Builder builder = value.newBuilder();
            // The nested message is passed through Msg's redact only when present, and unknown
            // bytes are cleared; lastest_seqno is kept as is.
            if (builder.instant_msg != null) builder.instant_msg = Msg.ADAPTER.redact(builder.instant_msg);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
