/*
 * Wraps a single optional nested MssItem in a protobuf message and serializes it with Wire. When
 * item is null, the ADAPTER leaves tag 1 out of both size and output. Otherwise it hands the
 * nested bytes to MssItem.ADAPTER and appends unknown fields after them. Decoding sends tag 1 back
 * through MssItem.ADAPTER and keeps every other tag as an unknown field. build() never rejects
 * input, so an empty payload decodes to a message with a null item.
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

public final class ReqUpdateMss extends Message<ReqUpdateMss, ReqUpdateMss.Builder> {
  public static final ProtoAdapter<ReqUpdateMss> ADAPTER = new ProtoAdapter_ReqUpdateMss();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "blink.MssItem#ADAPTER"
  )
  public final MssItem item;

  public ReqUpdateMss(MssItem item) {
    this(item, ByteString.EMPTY);
  }

  public ReqUpdateMss(MssItem item, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.item = item;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.item = item;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqUpdateMss)) return false;
    ReqUpdateMss o = (ReqUpdateMss) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(item, o.item);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null item contributes 0, so equal messages get equal hashes whether or not item is set.
      result = result * 37 + (item != null ? item.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (item != null) builder.append(", item=").append(item);
    // With a null item the builder is empty, and replace clamps its range to that length, giving
    // "ReqUpdateMss{}".
    return builder.replace(0, 2, "ReqUpdateMss{").append('}').toString();
  }

  private static final class ProtoAdapter_ReqUpdateMss extends ProtoAdapter<ReqUpdateMss> {
    ProtoAdapter_ReqUpdateMss() {
      super(FieldEncoding.LENGTH_DELIMITED, ReqUpdateMss.class);
    }

    @Override
    public int encodedSize(ReqUpdateMss value) {
      // The nested cost covers the tag, the length prefix and the MssItem body. A null item adds
      // nothing.
      return (value.item != null ? MssItem.ADAPTER.encodedSizeWithTag(1, value.item) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ReqUpdateMss value) throws IOException {
      if (value.item != null) MssItem.ADAPTER.encodeWithTag(writer, 1, value.item);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ReqUpdateMss decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A second tag 1 replaces the item already in the builder instead of merging with it.
          case 1: builder.item(MssItem.ADAPTER.decode(reader)); break;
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
    public ReqUpdateMss redact(ReqUpdateMss value) {
      Builder builder = value.newBuilder();
      // Redaction recurses into the nested item, so the item's own marked fields are stripped too.
      if (builder.item != null) builder.item = MssItem.ADAPTER.redact(builder.item);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ReqUpdateMss, Builder> {
    public MssItem item;

    public Builder() {
    }

    public Builder item(MssItem item) {
      this.item = item;
      return this;
    }

    @Override
    public ReqUpdateMss build() {
      return new ReqUpdateMss(item, super.buildUnknownFields());
    }
  }
}
