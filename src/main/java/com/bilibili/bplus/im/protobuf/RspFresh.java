/*
 * Defines a protobuf message that declares no fields, so every byte it receives becomes an unknown
 * field held on the instance. The ADAPTER's decode loop routes each tag into the Builder's unknown
 * fields, build() wraps them, and encode writes the same bytes back. The payload therefore passes
 * through unchanged, and equality and hash depend on those bytes alone.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class RspFresh extends Message<RspFresh, RspFresh.Builder> {
  public static final ProtoAdapter<RspFresh> ADAPTER = new ProtoAdapter_RspFresh();

  private static final long serialVersionUID = 0L;

  public RspFresh() {
    this(ByteString.EMPTY);
  }

  public RspFresh(ByteString unknownFields) {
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
    // Two instances compare equal when their unknown fields match.
    return other instanceof RspFresh
        && unknownFields().equals(((RspFresh) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // Recomputed on each call rather than stored in the inherited cache field.
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Always prints "RspFresh{}", since no field text is appended and unknown fields are not
    // shown.
    return builder.replace(0, 2, "RspFresh{").append('}').toString();
  }

  private static final class ProtoAdapter_RspFresh extends ProtoAdapter<RspFresh> {
    ProtoAdapter_RspFresh() {
      super(FieldEncoding.LENGTH_DELIMITED, RspFresh.class);
    }

    @Override
    public int encodedSize(RspFresh value) {
      // Zero for an instance built without unknown fields.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspFresh value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspFresh decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Each value is read using only its wire type, since no schema for it exists here.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public RspFresh redact(RspFresh value) {
      Builder builder = value.newBuilder();
      // Redaction removes all content and yields a message equal to new RspFresh().
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RspFresh, Builder> {
    public Builder() {
    }

    @Override
    public RspFresh build() {
      return new RspFresh(super.buildUnknownFields());
    }
  }
}
