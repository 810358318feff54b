/*
 * Holds a repeated list of MssItem entries in a protobuf message serialized with Wire. The message
 * keeps an immutable copy of the list, while the Builder works on a mutable one. Decode appends
 * each tag 1 occurrence to the Builder's list, and build() copies that list into the message.
 * newBuilder() hands out a fresh mutable copy, which redact() edits in place before rebuilding.
 * Unknown tags are kept and written after the items.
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
import java.util.List;

import okio.ByteString;

/**
 * 拉取Mss集合 响应
 */
public final class RspGetMss extends Message<RspGetMss, RspGetMss.Builder> {
  public static final ProtoAdapter<RspGetMss> ADAPTER = new ProtoAdapter_RspGetMss();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "MssItem#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<MssItem> item;

  public RspGetMss(List<MssItem> item) {
    this(item, ByteString.EMPTY);
  }

  public RspGetMss(List<MssItem> item, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Because the list is copied here, later changes to the caller's list do not reach the
    // message.
    this.item = Internal.immutableCopyOf("item", item);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // A mutable copy, so edits made through the builder leave this message's list untouched.
    builder.item = Internal.copyOf("item", item);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspGetMss)) return false;
    RspGetMss o = (RspGetMss) other;
    return unknownFields().equals(o.unknownFields())
        && item.equals(o.item);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The list is never null here, so its order-sensitive hashCode feeds the sum directly.
      result = result * 37 + item.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list prints as "RspGetMss{}"; otherwise the elements appear in list order.
    if (!item.isEmpty()) builder.append(", item=").append(item);
    return builder.replace(0, 2, "RspGetMss{").append('}').toString();
  }

  private static final class ProtoAdapter_RspGetMss extends ProtoAdapter<RspGetMss> {
    ProtoAdapter_RspGetMss() {
      super(FieldEncoding.LENGTH_DELIMITED, RspGetMss.class);
    }

    @Override
    public int encodedSize(RspGetMss value) {
      // Each element is sized as its own tag-1 record, and an empty list contributes 0.
      return MssItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspGetMss value) throws IOException {
      MssItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspGetMss decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag 1 appends one element, so input order is kept: items A, B and C on the wire
          // come back as a three-element list in that order.
          case 1: builder.item.add(MssItem.ADAPTER.decode(reader)); break;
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
    public RspGetMss redact(RspGetMss value) {
      Builder builder = value.newBuilder();
      // Replaces each element of the builder's mutable copy with its redacted form.
      Internal.redactElements(builder.item, MssItem.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RspGetMss, Builder> {
    public List<MssItem> item;

    public Builder() {
      // Starts empty so decode() can append without a null check.
      item = Internal.newMutableList();
    }

    public Builder item(List<MssItem> item) {
      // Rejects a list containing null elements. The list itself is stored without copying, so
      // caller changes made before build() still show up.
      Internal.checkElementsNotNull(item);
      this.item = item;
      return this;
    }

    @Override
    public RspGetMss build() {
      return new RspGetMss(item, super.buildUnknownFields());
    }
  }
}
