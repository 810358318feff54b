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
 * The app-open report: it carries nothing. Every field is optional: null means absent.
 */
public final class ReqFresh extends Message<ReqFresh, ReqFresh.Builder> {
    public static final ProtoAdapter<ReqFresh> ADAPTER = new ProtoAdapter_ReqFresh();
    private static final long serialVersionUID = 0L;

    public ReqFresh(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReqFresh)) {
            return false;
        }
        ReqFresh o = (ReqFresh) other;
        return unknownFields().equals(o.unknownFields());
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.replace(0, Math.min(2, builder.length()), "ReqFresh{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<ReqFresh, Builder> {

        @Override
        public ReqFresh build() {
            return new ReqFresh(super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ReqFresh extends ProtoAdapter<ReqFresh> {
        ProtoAdapter_ReqFresh() {
            super(FieldEncoding.LENGTH_DELIMITED, ReqFresh.class);
        }

        @Override
        public int encodedSize(ReqFresh value) {
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReqFresh value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReqFresh decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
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
        public ReqFresh redact(ReqFresh value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
