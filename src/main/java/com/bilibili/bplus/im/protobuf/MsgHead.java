/*
 * Two-field protobuf message on the Wire runtime in which len and crc are both required fixed32
 * values. Builder.build rejects a Builder missing either field, and decode ends in build, so input
 * lacking either tag fails to decode. The adapter always writes both fields, each as a tag plus
 * four bytes, followed by any unknown fields kept from decoding.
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

public final class MsgHead extends Message<MsgHead, MsgHead.Builder> {
  public static final ProtoAdapter<MsgHead> ADAPTER = new ProtoAdapter_MsgHead();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_LEN = Integer.valueOf(0);

  public static final Integer DEFAULT_CRC = Integer.valueOf(0);

  /**
   * FIXED32 stores the raw 32 bits in a signed Integer, so values of 2^31 and above read back as
   * negative; crc follows the same rule.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED32",
      label = WireField.Label.REQUIRED
  )
  public final Integer len;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED32",
      label = WireField.Label.REQUIRED
  )
  public final Integer crc;

  /**
   * Callers must pass non-null values, because equals and hashCode call methods on len and crc
   * without null checks.
   */
  public MsgHead(Integer len, Integer crc) {
    this(len, crc, ByteString.EMPTY);
  }

  public MsgHead(Integer len, Integer crc, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.len = len;
    this.crc = crc;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.len = len;
    builder.crc = crc;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MsgHead)) return false;
    MsgHead o = (MsgHead) other;
    // Unknown fields take part in equality, so heads with equal len and crc but different extra
    // tags are unequal.
    return unknownFields().equals(o.unknownFields())
        && len.equals(o.len)
        && crc.equals(o.crc);
  }

  @Override
  public int hashCode() {
    // Same cached-hash scheme as other Wire messages: the inherited field holds 0 until the first
    // call computes and stores the hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + len.hashCode();
      result = result * 37 + crc.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", len=").append(len);
    builder.append(", crc=").append(crc);
    return builder.replace(0, 2, "MsgHead{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MsgHead, Builder> {
    public Integer len;

    public Integer crc;

    public Builder() {
    }

    public Builder len(Integer len) {
      this.len = len;
      return this;
    }

    public Builder crc(Integer crc) {
      this.crc = crc;
      return this;
    }

    @Override
    public MsgHead build() {
      // The exception names only the fields that are null; for example, an unset crc alone yields
      // a message naming just crc.
      if (len == null
          || crc == null) {
        throw Internal.missingRequiredFields(len, "len",
            crc, "crc");
      }
      return new MsgHead(len, crc, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MsgHead extends ProtoAdapter<MsgHead> {
    ProtoAdapter_MsgHead() {
      super(FieldEncoding.LENGTH_DELIMITED, MsgHead.class);
    }

    @Override
    public int encodedSize(MsgHead value) {
      // FIXED32 size never depends on the value: one tag byte plus four data bytes per field, so
      // the result is always 5 + 5 = 10 bytes plus the unknown-field bytes.
      return ProtoAdapter.FIXED32.encodedSizeWithTag(1, value.len)
          + ProtoAdapter.FIXED32.encodedSizeWithTag(2, value.crc)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MsgHead value) throws IOException {
      ProtoAdapter.FIXED32.encodeWithTag(writer, 1, value.len);
      ProtoAdapter.FIXED32.encodeWithTag(writer, 2, value.crc);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MsgHead decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value, so the last one wins; tags other than 1
          // and 2 are kept raw through the default branch.
          case 1: builder.len(ProtoAdapter.FIXED32.decode(reader)); break;
          case 2: builder.crc(ProtoAdapter.FIXED32.decode(reader)); break;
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
    public MsgHead redact(MsgHead value) {
      // Keeps len and crc and drops only the unknown fields; build checks the required fields
      // again.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
