/*
 * Holds one send-message request as an immutable protobuf value: a required nested Msg at tag 1,
 * then an optional instant flag, two cookie strings and two int32 codes at tags 2 to 6. Instances
 * come from the Builder or from ADAPTER.decode, which fills a Builder tag by tag and then calls
 * build. ADAPTER.encode writes the fields back in tag order. Tags the class does not know are kept
 * as raw unknownFields bytes, so a decode followed by an encode carries them through unchanged. A
 * null field means absent: encode and toString skip it, and hashCode counts it as 0.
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

public final class ReqSendMsg extends Message<ReqSendMsg, ReqSendMsg.Builder> {
    /**
     * Shared codec for this type; the superclass constructor also receives it, so serialization
     * through the Message base uses the same encodedSize, encode and decode below.
     */
    public static final ProtoAdapter<ReqSendMsg> ADAPTER = new ProtoAdapter_ReqSendMsg();

    /**
     * Protobuf default values for the optional fields; nothing in this class puts them in place of
     * null, so a field left unset stays null after build and after decode.
     */
    public static final Boolean DEFAULT_INSTANT = false;

    public static final String DEFAULT_COOKIE = "";

    public static final String DEFAULT_COOKIE2 = "";

    public static final Integer DEFAULT_OFFICIAL_MSG = 0;

    public static final Integer DEFAULT_ERROR_CODE = 0;

    private static final long serialVersionUID = 0L;

    /**
     * REQUIRED: Builder.build throws when it is null, and equals, hashCode, encodedSize and encode
     * all use it without a null check.
     */
    @WireField(
            tag = 1,
            adapter = "Msg#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final Msg msg;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean instant;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String cookie;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String cookie2;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer official_msg;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer error_code;

    public ReqSendMsg(Msg msg, Boolean instant, String cookie, String cookie2, Integer official_msg, Integer error_code) {
        this(msg, instant, cookie, cookie2, official_msg, error_code, ByteString.EMPTY);
    }

    /**
     * Builder.build and decode both construct through this constructor, and the short constructor
     * passes ByteString.EMPTY to mean no unknown fields; values are stored as given, with none of
     * the required-field check that Builder.build performs.
     */
    public ReqSendMsg(Msg msg, Boolean instant, String cookie, String cookie2, Integer official_msg, Integer error_code, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg = msg;
        this.instant = instant;
        this.cookie = cookie;
        this.cookie2 = cookie2;
        this.official_msg = official_msg;
        this.error_code = error_code;
    }

    @Override
    public Builder newBuilder() {
        // Copies every field and the unknown bytes into a fresh Builder, so a changed copy can be
        // built without touching this immutable instance.
        Builder builder = new Builder();
        builder.msg = msg;
        builder.instant = instant;
        builder.cookie = cookie;
        builder.cookie2 = cookie2;
        builder.official_msg = official_msg;
        builder.error_code = error_code;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ReqSendMsg)) return false;
        ReqSendMsg o = (ReqSendMsg) other;
        // Unknown fields count toward equality, so two messages with the same known values but
        // different unrecognised tags are not equal; msg is compared directly because it is
        // required, the rest through Internal.equals so two nulls match.
        return unknownFields().equals(o.unknownFields())
                && msg.equals(o.msg)
                && Internal.equals(instant, o.instant)
                && Internal.equals(cookie, o.cookie)
                && Internal.equals(cookie2, o.cookie2)
                && Internal.equals(official_msg, o.official_msg)
                && Internal.equals(error_code, o.error_code);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed,
        // so a message whose hash is really 0 is recomputed on each call. Each step multiplies by
        // 37 and adds the next field's hash, for example 2 then 5 gives 2*37+5=79.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + msg.hashCode();
            result = result * 37 + (instant != null ? instant.hashCode() : 0);
            result = result * 37 + (cookie != null ? cookie.hashCode() : 0);
            result = result * 37 + (cookie2 != null ? cookie2.hashCode() : 0);
            result = result * 37 + (official_msg != null ? official_msg.hashCode() : 0);
            result = result * 37 + (error_code != null ? error_code.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every appended part starts with ", ", and the final replace swaps those first two
        // characters for the class name: ", msg=M, instant=true" becomes "ReqSendMsg{msg=M,
        // instant=true}".
        builder.append(", msg=").append(msg);
        if (instant != null) builder.append(", instant=").append(instant);
        if (cookie != null) builder.append(", cookie=").append(cookie);
        if (cookie2 != null) builder.append(", cookie2=").append(cookie2);
        if (official_msg != null) builder.append(", official_msg=").append(official_msg);
        if (error_code != null) builder.append(", error_code=").append(error_code);
        return builder.replace(0, 2, "ReqSendMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqSendMsg, Builder> {
        public Msg msg;

        public Boolean instant;

        public String cookie;

        public String cookie2;

        public Integer official_msg;

        public Integer error_code;

        public Builder() {
        }

        public Builder msg(Msg msg) {
            this.msg = msg;
            return this;
        }

        public Builder instant(Boolean instant) {
            this.instant = instant;
            return this;
        }

        public Builder cookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        public Builder cookie2(String cookie2) {
            this.cookie2 = cookie2;
            return this;
        }

        public Builder official_msg(Integer official_msg) {
            this.official_msg = official_msg;
            return this;
        }

        public Builder error_code(Integer error_code) {
            this.error_code = error_code;
            return this;
        }

        @Override
        public ReqSendMsg build() {
            // Enforces the required tag 1, so a decoded payload that never contained tag 1 fails
            // here and never yields a message with a null msg.
            if (msg == null) {
                throw Internal.missingRequiredFields(msg, "msg");
            }
            return new ReqSendMsg(msg, instant, cookie, cookie2, official_msg, error_code, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqSendMsg extends ProtoAdapter<ReqSendMsg> {
        ProtoAdapter_ReqSendMsg() {
            // LENGTH_DELIMITED means a nested ReqSendMsg is written as a length prefix followed by
            // the bytes counted by encodedSize.
            super(FieldEncoding.LENGTH_DELIMITED, ReqSendMsg.class);
        }

        @Override
        public int encodedSize(ReqSendMsg value) {
            // Must count exactly what encode writes, with the same null checks per field, because
            // the length prefix comes from this size; a field added to one method needs the same
            // change in the other.
            return Msg.ADAPTER.encodedSizeWithTag(1, value.msg)
                    + (value.instant != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.instant) : 0)
                    + (value.cookie != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.cookie) : 0)
                    + (value.cookie2 != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.cookie2) : 0)
                    + (value.official_msg != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.official_msg) : 0)
                    + (value.error_code != null ? ProtoAdapter.INT32.encodedSizeWithTag(6, value.error_code) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqSendMsg value) throws IOException {
            // Fields go out in ascending tag order, optional ones only when non-null, then the
            // unknown bytes verbatim at the end.
            Msg.ADAPTER.encodeWithTag(writer, 1, value.msg);
            if (value.instant != null) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.instant);
            }
            if (value.cookie != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.cookie);
            }
            if (value.cookie2 != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.cookie2);
            }
            if (value.official_msg != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 5, value.official_msg);
            }
            if (value.error_code != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 6, value.error_code);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqSendMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 once the bytes bounded by beginMessage are used up, which ends
            // the loop.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // If a tag appears more than once, each occurrence overwrites the builder
                        // field, so the last value read wins; for msg the earlier nested message
                        // is replaced, not merged.
                        builder.msg(Msg.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.instant(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 3:
                        builder.cookie(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.cookie2(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.official_msg(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 6:
                        builder.error_code(ProtoAdapter.INT32.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire type and
                        // stored on the builder, which lets encode write them back later.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Must come after the loop, using the token from beginMessage, so the reader returns
            // to the enclosing message's limit.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ReqSendMsg redact(ReqSendMsg value) {
            // Builds a copy with the nested msg passed through Msg's own redact and all unknown
            // fields dropped; the other fields are kept unchanged.
            Builder builder = value.newBuilder();
            builder.msg = Msg.ADAPTER.redact(builder.msg);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
