/*
 * Represents a reply that defines no fields at all, so its whole content is whatever unrecognized
 * data arrived on the wire. Every tag read by decode lands in the default branch and is kept as an
 * unknown field, encode writes just those bytes back, and equals and hashCode look at nothing
 * else.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class RspRemoveFriend extends Message<RspRemoveFriend, RspRemoveFriend.Builder> {
  public static final ProtoAdapter<RspRemoveFriend> ADAPTER = new ProtoAdapter_RspRemoveFriend();

  private static final long serialVersionUID = 0L;

  public RspRemoveFriend() {
    this(ByteString.EMPTY);
  }

  public RspRemoveFriend(ByteString unknownFields) {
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
    // With no declared fields, two messages are equal exactly when their unknown-field bytes
    // match, so two messages decoded from empty input are equal.
    return other instanceof RspRemoveFriend
        && unknownFields().equals(((RspRemoveFriend) other).unknownFields());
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
    // The builder is empty, and StringBuilder.replace clamps the end index to the length, so
    // replace(0, 2, ...) just inserts the prefix and the result is "RspRemoveFriend{}".
    return builder.replace(0, 2, "RspRemoveFriend{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RspRemoveFriend, Builder> {
    @Override
    public RspRemoveFriend build() {
      return new RspRemoveFriend(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RspRemoveFriend extends ProtoAdapter<RspRemoveFriend> {
    ProtoAdapter_RspRemoveFriend() {
      super(FieldEncoding.LENGTH_DELIMITED, RspRemoveFriend.class);
    }

    @Override
    public int encodedSize(RspRemoveFriend value) {
      // The encoded size is only the preserved unknown bytes, so an instance built with
      // ByteString.EMPTY encodes to zero bytes.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspRemoveFriend value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspRemoveFriend decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The switch holds only a default branch, so each tag up to the -1 end marker is stored as
      // an unknown field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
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
    public RspRemoveFriend redact(RspRemoveFriend value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
