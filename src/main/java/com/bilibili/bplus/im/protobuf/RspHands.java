/*
 * Wraps a single optional string, skey, as a Wire protobuf message stored at tag 1. The nested
 * adapter does the byte work: decode fills a Builder tag by tag and ends with build, and encode
 * writes skey and then any unknown fields kept from decoding. Because of that, decoding and then
 * encoding keeps tags this class does not know. Instances are immutable, and newBuilder copies one
 * into a mutable Builder for edits.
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

public final class RspHands extends Message<RspHands, RspHands.Builder> {
  public static final ProtoAdapter<RspHands> ADAPTER = new ProtoAdapter_RspHands();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_SKEY = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String skey;

  public RspHands(String skey) {
    this(skey, ByteString.EMPTY);
  }

  public RspHands(String skey, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.skey = skey;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.skey = skey;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspHands)) return false;
    RspHands o = (RspHands) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(skey, o.skey);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the base class, and 0 means it has not been computed yet, so a hash
    // that truly comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (skey != null ? skey.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (skey != null) builder.append(", skey=").append(skey);
    // Each field appends a leading ", " and replace swaps those first two characters for the
    // prefix: skey "ab" gives "RspHands{skey=ab}", and a null skey leaves the buffer empty, so the
    // result is "RspHands{}".
    return builder.replace(0, 2, "RspHands{").append('}').toString();
  }

  private static final class ProtoAdapter_RspHands extends ProtoAdapter<RspHands> {
    ProtoAdapter_RspHands() {
      super(FieldEncoding.LENGTH_DELIMITED, RspHands.class);
    }

    @Override
    public int encodedSize(RspHands value) {
      // A present skey costs its key byte, its length prefix and its UTF-8 bytes, so "ab" costs 1
      // + 1 + 2 = 4 bytes, plus the raw unknown-field bytes.
      return (value.skey != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.skey) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspHands value) throws IOException {
      if (value.skey != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.skey);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspHands decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; if tag 1 appears twice, the later value
      // overwrites the earlier one.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.skey(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // An unknown tag is read with the encoding found on the wire and kept, so encode can
            // write it back unchanged.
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
    public RspHands redact(RspHands value) {
      // No field is marked redacted, so only unknown fields are dropped and skey survives.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

public static final class Builder extends Message.Builder<RspHands, Builder> {
  public String skey;

    public Builder skey(String skey) {
      this.skey = skey;
      return this;
    }

    @Override
    public RspHands build() {
      return new RspHands(skey, super.buildUnknownFields());
    }
  }
}
