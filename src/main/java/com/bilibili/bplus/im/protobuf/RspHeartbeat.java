/*
 * Holds a heartbeat reply with two required numbers, latest_seqno as unsigned 64-bit tag 1 and
 * heartbeat_timeout as unsigned 32-bit tag 2, and maps it to and from protobuf bytes through the
 * nested Wire adapter. Decode gathers fields into a Builder and ends in build, which throws when
 * either field never arrived, so every instance produced by a Builder has both set. Encode writes
 * both fields without null checks, then any unknown fields kept from decoding.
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

public final class RspHeartbeat extends Message<RspHeartbeat, RspHeartbeat.Builder> {
  public static final ProtoAdapter<RspHeartbeat> ADAPTER = new ProtoAdapter_RspHeartbeat();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_LATEST_SEQNO = 0L;

  public static final Integer DEFAULT_HEARTBEAT_TIMEOUT = 0;

  /**
   * 当前服务器最新 seqno
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64",
      label = WireField.Label.REQUIRED
  )
  public final Long latest_seqno;

  /**
   * heartbeat超时时间
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer heartbeat_timeout;

  public RspHeartbeat(Long latest_seqno, Integer heartbeat_timeout) {
    this(latest_seqno, heartbeat_timeout, ByteString.EMPTY);
  }

  public RspHeartbeat(Long latest_seqno, Integer heartbeat_timeout, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.latest_seqno = latest_seqno;
    this.heartbeat_timeout = heartbeat_timeout;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.latest_seqno = latest_seqno;
    builder.heartbeat_timeout = heartbeat_timeout;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspHeartbeat)) return false;
    RspHeartbeat o = (RspHeartbeat) other;
    // Both fields are compared with equals directly, not with the null-tolerant Internal.equals
    // used for optional fields, because build never lets either be null.
    return unknownFields().equals(o.unknownFields())
        && latest_seqno.equals(o.latest_seqno)
        && heartbeat_timeout.equals(o.heartbeat_timeout);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // This uses the same cached-hash scheme, where 0 means not yet computed, and the two fields
      // are folded in with multiplier 37 in declaration order.
      result = result * 37 + latest_seqno.hashCode();
      result = result * 37 + heartbeat_timeout.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Both fields are always printed, even when null, and the leading ", " is replaced, so the
    // output reads like "RspHeartbeat{latest_seqno=5, heartbeat_timeout=30}".
    builder.append(", latest_seqno=").append(latest_seqno);
    builder.append(", heartbeat_timeout=").append(heartbeat_timeout);
    return builder.replace(0, 2, "RspHeartbeat{").append('}').toString();
  }

  private static final class ProtoAdapter_RspHeartbeat extends ProtoAdapter<RspHeartbeat> {
    ProtoAdapter_RspHeartbeat() {
      super(FieldEncoding.LENGTH_DELIMITED, RspHeartbeat.class);
    }

    @Override
    public int encodedSize(RspHeartbeat value) {
      // Varint sizes work like this: latest_seqno 300 needs a 1-byte key plus 2 value bytes, and
      // heartbeat_timeout 30 needs 1 plus 1, so 5 bytes in total before unknown fields.
      return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.latest_seqno)
          + ProtoAdapter.UINT32.encodedSizeWithTag(2, value.heartbeat_timeout)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspHeartbeat value) throws IOException {
      ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.latest_seqno);
      ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.heartbeat_timeout);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspHeartbeat decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value, and tags other than 1 and 2 fall through
          // to the unknown-field path below.
          case 1: builder.latest_seqno(ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.heartbeat_timeout(ProtoAdapter.UINT32.decode(reader)); break;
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
    public RspHeartbeat redact(RspHeartbeat value) {
      Builder builder = value.newBuilder();
      // Redaction only strips unknown fields; both required values are copied over, so build here
      // sees them set whenever the source came from a Builder.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

public static final class Builder extends Message.Builder<RspHeartbeat, Builder> {
  public Long latest_seqno;

    public Integer heartbeat_timeout;

    /**
     * 当前服务器最新 seqno
     */
    public Builder latest_seqno(Long latest_seqno) {
      this.latest_seqno = latest_seqno;
      return this;
    }

    /**
     * heartbeat超时时间
     */
    public Builder heartbeat_timeout(Integer heartbeat_timeout) {
      this.heartbeat_timeout = heartbeat_timeout;
      return this;
    }

    @Override
    public RspHeartbeat build() {
      if (latest_seqno == null
          || heartbeat_timeout == null) {
        // missingRequiredFields builds an exception naming whichever fields are still null, so
        // bytes that lack tag 1 or tag 2 fail at this point instead of producing a partial
        // message.
        throw Internal.missingRequiredFields(latest_seqno, "latest_seqno",
            heartbeat_timeout, "heartbeat_timeout");
      }
      return new RspHeartbeat(latest_seqno, heartbeat_timeout, super.buildUnknownFields());
    }
  }
}
