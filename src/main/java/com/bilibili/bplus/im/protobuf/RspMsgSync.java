/*
 * Holds a sync reply made of a required has_more flag, an optional unsigned sequence number and a
 * list of Msg entries, and turns it into protocol buffer bytes and back with the Wire library.
 * decode fills a fresh Builder one tag at a time and then calls build, which enforces the required
 * field. encode writes tags 1 to 3 in order and then the unrecognized fields kept from decoding,
 * so unknown data survives a decode and re-encode.
 */
package com.bilibili.bplus.im.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.WireField.Label;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class RspMsgSync extends Message<RspMsgSync, RspMsgSync.Builder> {
  public static final ProtoAdapter<RspMsgSync> ADAPTER = new ProtoAdapter_RspMsgSync();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_HAS_MORE = false;

  public static final Long DEFAULT_MAX_SEQNO = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = Label.REQUIRED
  )
  public final Boolean has_more;

  /**
   * Optional uint64 held in a signed Long, so values above Long.MAX_VALUE read back as negative;
   * null means absent and is skipped by encodedSize, encode and toString alike.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long max_seqno;

  /**
   * Tag 3 can occur many times on the wire; decode appends one Msg per occurrence in wire order.
   */
  @WireField(
      tag = 3,
      adapter = "Msg#ADAPTER",
      label = Label.REPEATED
  )
  public final List<Msg> messages;

  public RspMsgSync(Boolean has_more, Long max_seqno, List<Msg> messages) {
    this(has_more, max_seqno, messages, ByteString.EMPTY);
  }

  public RspMsgSync(Boolean has_more, Long max_seqno, List<Msg> messages,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.has_more = has_more;
    this.max_seqno = max_seqno;
    this.messages = Internal.immutableCopyOf("messages", messages);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.has_more = has_more;
    builder.max_seqno = max_seqno;
    builder.messages = Internal.copyOf("messages", messages);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspMsgSync)) return false;
    RspMsgSync o = (RspMsgSync) other;
    // has_more is compared directly because build rejects null for it, while the optional
    // max_seqno goes through Internal.equals; unknown fields count too, so messages differing only
    // in unrecognized data are unequal.
    return unknownFields().equals(o.unknownFields())
        && has_more.equals(o.has_more)
        && Internal.equals(max_seqno, o.max_seqno)
        && messages.equals(o.messages);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field with 0 meaning not yet computed, so a real hash of 0
    // is just recomputed each call; fields fold in as result * 37 + fieldHash, with 0 for a null
    // max_seqno.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + has_more.hashCode();
      result = result * 37 + (max_seqno != null ? max_seqno.hashCode() : 0);
      result = result * 37 + messages.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and replace(0, 2, ...) swaps the first two characters for the
    // prefix: has_more=true, max_seqno=300, no messages gives "RspMsgSync{has_more=true,
    // max_seqno=300}".
    builder.append(", has_more=").append(has_more);
    if (max_seqno != null) builder.append(", max_seqno=").append(max_seqno);
    if (!messages.isEmpty()) builder.append(", messages=").append(messages);
    return builder.replace(0, 2, "RspMsgSync{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RspMsgSync, Builder> {
    public Boolean has_more;

    public Long max_seqno;

    public List<Msg> messages;

    public Builder() {
      messages = Internal.newMutableList();
    }

    public Builder has_more(Boolean has_more) {
      this.has_more = has_more;
      return this;
    }

    public Builder max_seqno(Long max_seqno) {
      this.max_seqno = max_seqno;
      return this;
    }

    public Builder messages(List<Msg> messages) {
      Internal.checkElementsNotNull(messages);
      this.messages = messages;
      return this;
    }

    @Override
    public RspMsgSync build() {
      // has_more is the one required field, so input that never carries tag 1 fails here instead
      // of yielding a message.
      if (has_more == null) {
        throw Internal.missingRequiredFields(has_more, "has_more");
      }
      return new RspMsgSync(has_more, max_seqno, messages, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RspMsgSync extends ProtoAdapter<RspMsgSync> {
    ProtoAdapter_RspMsgSync() {
      super(FieldEncoding.LENGTH_DELIMITED, RspMsgSync.class);
    }

    @Override
    public int encodedSize(RspMsgSync value) {
      // Must equal the bytes encode writes: for has_more=true, max_seqno=300, no messages and no
      // unknown fields, tag 1 takes 2 bytes, tag 2 takes 3 (key plus two-byte varint of 300) and
      // the empty list 0, so 5.
      return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.has_more)
          + (value.max_seqno != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.max_seqno) : 0)
          + Msg.ADAPTER.asRepeated().encodedSizeWithTag(3, value.messages)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspMsgSync value) throws IOException {
      ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.has_more);
      if (value.max_seqno != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.max_seqno);
      Msg.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.messages);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspMsgSync decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; a scalar tag seen twice keeps its last
      // value through the setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.has_more(ProtoAdapter.BOOL.decode(reader)); break;
          case 2: builder.max_seqno(ProtoAdapter.UINT64.decode(reader)); break;
          case 3: builder.messages.add(Msg.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read by their wire type and stored so encode can write them
            // back.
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
    public RspMsgSync redact(RspMsgSync value) {
      // Keeps the two scalar fields, redacts each Msg through its own adapter and drops unknown
      // fields before rebuilding.
      Builder builder = value.newBuilder();
      Internal.redactElements(builder.messages, Msg.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
