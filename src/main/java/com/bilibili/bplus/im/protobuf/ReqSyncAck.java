/*
 * Holds a protobuf message with one required unsigned 64-bit sequence number and converts it to
 * and from the wire format through Wire. The static ADAPTER computes size, encodes, decodes and
 * redacts. Decoding fills a Builder tag by tag and ends with build(), which rejects input where
 * client_seqno never arrived. Unknown tags are kept and written back after client_seqno, so their
 * bytes survive a decode and re-encode.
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

public final class ReqSyncAck extends Message<ReqSyncAck, ReqSyncAck.Builder> {
  public static final ProtoAdapter<ReqSyncAck> ADAPTER = new ProtoAdapter_ReqSyncAck();

  private static final long serialVersionUID = 0L;

  /**
   * Zero as a Long. build() never falls back to it, so an unset client_seqno still fails.
   */
  public static final Long DEFAULT_CLIENT_SEQNO = 0L;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long client_seqno;

  public ReqSyncAck(Long client_seqno) {
    this(client_seqno, ByteString.EMPTY);
  }

  public ReqSyncAck(Long client_seqno, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.client_seqno = client_seqno;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.client_seqno = client_seqno;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReqSyncAck)) return false;
    ReqSyncAck o = (ReqSyncAck) other;
    return unknownFields().equals(o.unknownFields())
        && client_seqno.equals(o.client_seqno);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where zero means not yet computed. A
    // message whose real hash is zero is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + client_seqno.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", client_seqno=").append(client_seqno);
    // The text begins as ", client_seqno=…". Replacing its first two characters turns a value of 5
    // into "ReqSyncAck{client_seqno=5}".
    return builder.replace(0, 2, "ReqSyncAck{").append('}').toString();
  }

  private static final class ProtoAdapter_ReqSyncAck extends ProtoAdapter<ReqSyncAck> {
    ProtoAdapter_ReqSyncAck() {
      super(FieldEncoding.LENGTH_DELIMITED, ReqSyncAck.class);
    }

    @Override
    public int encodedSize(ReqSyncAck value) {
      // The key for tag 1 takes one byte, followed by the varint. For 300 that is 1 + 2 = 3 bytes.
      // UINT64 reads the Long as unsigned, so -1 needs ten varint bytes.
      return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.client_seqno)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ReqSyncAck value) throws IOException {
      ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.client_seqno);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ReqSyncAck decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last occurrence wins.
          case 1: builder.client_seqno(ProtoAdapter.UINT64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // The value is decoded by wire type alone so it can be stored raw and re-emitted
            // unchanged.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public ReqSyncAck redact(ReqSyncAck value) {
      Builder builder = value.newBuilder();
      // client_seqno carries no redaction mark, so only the unknown fields are dropped.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ReqSyncAck, Builder> {
    public Long client_seqno;

    public Builder() {
    }

    public Builder client_seqno(Long client_seqno) {
      this.client_seqno = client_seqno;
      return this;
    }

    @Override
    public ReqSyncAck build() {
      // Decoded bytes lacking tag 1 also end up here, so decode() throws instead of returning a
      // partial message.
      if (client_seqno == null) {
        throw Internal.missingRequiredFields(client_seqno, "client_seqno");
      }
      return new ReqSyncAck(client_seqno, super.buildUnknownFields());
    }
  }
}
