/*
 * Models a protobuf message with no declared fields, so its whole content is whatever unknown
 * fields arrived on the wire. Decoding stores every tag as an unknown field, and encoding writes
 * those bytes back unchanged. Equality and hashing look only at those bytes, so an empty payload
 * yields an instance equal to new RspAckApplyFriend().
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class RspAckApplyFriend extends Message<RspAckApplyFriend, RspAckApplyFriend.Builder> {
  public static final ProtoAdapter<RspAckApplyFriend> ADAPTER = new ProtoAdapter_RspAckApplyFriend();

  private static final long serialVersionUID = 0L;

  public RspAckApplyFriend() {
    this(ByteString.EMPTY);
  }

  public RspAckApplyFriend(ByteString unknownFields) {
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
    return other instanceof RspAckApplyFriend
        && unknownFields().equals(((RspAckApplyFriend) other).unknownFields());
  }

  @Override
  public int hashCode() {
    // Unlike the field-bearing messages, the hash is not cached and is computed from the unknown
    // bytes on each call.
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The builder is empty, and replace clamps its end to the length. The result is therefore
    // always "RspAckApplyFriend{}", whatever unknown fields are held.
    return builder.replace(0, 2, "RspAckApplyFriend{").append('}').toString();
  }

  private static final class ProtoAdapter_RspAckApplyFriend extends ProtoAdapter<RspAckApplyFriend> {
    ProtoAdapter_RspAckApplyFriend() {
      super(FieldEncoding.LENGTH_DELIMITED, RspAckApplyFriend.class);
    }

    @Override
    public int encodedSize(RspAckApplyFriend value) {
      // The size equals the raw unknown bytes, which is zero for a default instance.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspAckApplyFriend value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspAckApplyFriend decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // No tag is known, so the switch sends every field to the default branch.
        switch (tag) {
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public RspAckApplyFriend redact(RspAckApplyFriend value) {
      Builder builder = value.newBuilder();
      // After unknown fields are cleared nothing remains, so redaction always yields an empty
      // message.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RspAckApplyFriend, Builder> {
    public Builder() {
    }

    @Override
    public RspAckApplyFriend build() {
      return new RspAckApplyFriend(super.buildUnknownFields());
    }
  }
}
