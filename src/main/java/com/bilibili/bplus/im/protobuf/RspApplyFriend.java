/*
 * Carries an optional unsigned 64-bit apply_id in a protobuf message serialized with Wire. A null
 * apply_id leaves tag 1 out of both size and output. Decoding such bytes returns a null apply_id,
 * not DEFAULT_APPLY_ID. Unknown tags pass through the Builder and are written after apply_id.
 * newBuilder() seeds a Builder with the current values, so a copy can be changed without touching
 * the immutable original.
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

/**
 * 申请好友 响应
 */
public final class RspApplyFriend extends Message<RspApplyFriend, RspApplyFriend.Builder> {
  public static final ProtoAdapter<RspApplyFriend> ADAPTER = new ProtoAdapter_RspApplyFriend();

  private static final long serialVersionUID = 0L;

  /**
   * build() never substitutes this zero for a missing apply_id, so readers see null.
   */
  public static final Long DEFAULT_APPLY_ID = 0L;

  /**
   * 申请ID
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      tag = 1
  )
  public final Long apply_id;

  public RspApplyFriend(Long apply_id) {
    this(apply_id, ByteString.EMPTY);
  }

  public RspApplyFriend(Long apply_id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.apply_id = apply_id;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.apply_id = apply_id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspApplyFriend)) return false;
    RspApplyFriend o = (RspApplyFriend) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(apply_id, o.apply_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (apply_id != null ? apply_id.hashCode() : 0);
      // Zero in the cache means not yet computed, and a null apply_id adds 0 to the sum.
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // An apply_id of 7 gives ", apply_id=7", which becomes "RspApplyFriend{apply_id=7}". A null
    // gives "RspApplyFriend{}".
    if (apply_id != null) builder.append(", apply_id=").append(apply_id);
    return builder.replace(0, 2, "RspApplyFriend{").append('}').toString();
  }

  private static final class ProtoAdapter_RspApplyFriend extends ProtoAdapter<RspApplyFriend> {
    ProtoAdapter_RspApplyFriend() {
      super(FieldEncoding.LENGTH_DELIMITED, RspApplyFriend.class);
    }

    @Override
    public int encodedSize(RspApplyFriend value) {
      // For apply_id 1 the field costs 2 bytes: one key byte and one varint byte. Null costs
      // nothing.
      return (value.apply_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.apply_id) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspApplyFriend value) throws IOException {
      if (value.apply_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.apply_id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspApplyFriend decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A later tag 1 overwrites the earlier value.
          case 1: builder.apply_id(ProtoAdapter.UINT64.decode(reader)); break;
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
    public RspApplyFriend redact(RspApplyFriend value) {
      Builder builder = value.newBuilder();
      // apply_id has no redaction mark and is kept; only unknown fields are dropped.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RspApplyFriend, Builder> {
    public Long apply_id;

    public Builder() {
    }

    /**
     * 申请ID
     */
    public Builder apply_id(Long apply_id) {
      this.apply_id = apply_id;
      return this;
    }

    @Override
    public RspApplyFriend build() {
      // There are no required fields, so build() succeeds even when nothing is set.
      return new RspApplyFriend(apply_id, super.buildUnknownFields());
    }
  }
}
