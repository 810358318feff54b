/*
 * Represents a login reply with four optional fields, a string token at tag 1 and three unsigned
 * 64-bit numbers at tags 2 to 4, and serializes it with a nested Wire adapter. Any field may be
 * null, meaning absent: encode and encodedSize skip null fields, equals and hashCode treat null as
 * a value, and toString omits them. Decode reads tags into a Builder and keeps unrecognized ones
 * as unknown fields, which encode later writes back after the known ones. build accepts any
 * combination of fields, including none.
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

public final class RspLogin extends Message<RspLogin, RspLogin.Builder> {
  public static final ProtoAdapter<RspLogin> ADAPTER = new ProtoAdapter_RspLogin();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_NEXT_TOKEN = "";

  public static final Long DEFAULT_SERVER_LATEST_SEQNO = 0L;

  public static final Long DEFAULT_UID = 0L;

  public static final Long DEFAULT_LATEST_MSS_TS = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String next_token;

  /**
   * 当前服务器最新 seqno
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long server_latest_seqno;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long uid;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long latest_mss_ts;

  /**
   * Any argument may be null, which leaves that field out of the encoding.
   */
  public RspLogin(String next_token, Long server_latest_seqno, Long uid, Long latest_mss_ts) {
    this(next_token, server_latest_seqno, uid, latest_mss_ts, ByteString.EMPTY);
  }

  public RspLogin(String next_token, Long server_latest_seqno, Long uid, Long latest_mss_ts,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.next_token = next_token;
    this.server_latest_seqno = server_latest_seqno;
    this.uid = uid;
    this.latest_mss_ts = latest_mss_ts;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.next_token = next_token;
    builder.server_latest_seqno = server_latest_seqno;
    builder.uid = uid;
    builder.latest_mss_ts = latest_mss_ts;
    // Unknown fields are carried into the builder, so a rebuilt message still writes them out.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RspLogin)) return false;
    RspLogin o = (RspLogin) other;
    // Unknown fields are compared first as raw bytes, then each field with Internal.equals, under
    // which two nulls match.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(next_token, o.next_token)
        && Internal.equals(server_latest_seqno, o.server_latest_seqno)
        && Internal.equals(uid, o.uid)
        && Internal.equals(latest_mss_ts, o.latest_mss_ts);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null field contributes 0 before the next multiplication by 37.
      result = result * 37 + (next_token != null ? next_token.hashCode() : 0);
      result = result * 37 + (server_latest_seqno != null ? server_latest_seqno.hashCode() : 0);
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (latest_mss_ts != null ? latest_mss_ts.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Only non-null fields are printed; with uid 7 alone the buffer holds ", uid=7" and the result
    // is "RspLogin{uid=7}".
    if (next_token != null) builder.append(", next_token=").append(next_token);
    if (server_latest_seqno != null) builder.append(", server_latest_seqno=").append(server_latest_seqno);
    if (uid != null) builder.append(", uid=").append(uid);
    if (latest_mss_ts != null) builder.append(", latest_mss_ts=").append(latest_mss_ts);
    return builder.replace(0, 2, "RspLogin{").append('}').toString();
  }

  private static final class ProtoAdapter_RspLogin extends ProtoAdapter<RspLogin> {
    ProtoAdapter_RspLogin() {
      super(FieldEncoding.LENGTH_DELIMITED, RspLogin.class);
    }

    @Override
    public int encodedSize(RspLogin value) {
      // Each present field adds its key byte plus its value size: next_token "abc" costs 1 + 1 + 3
      // = 5 and uid 7 costs 1 + 1 = 2, so those two together give 7 bytes.
      return (value.next_token != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.next_token) : 0)
          + (value.server_latest_seqno != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.server_latest_seqno) : 0)
          + (value.uid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(3, value.uid) : 0)
          + (value.latest_mss_ts != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.latest_mss_ts) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RspLogin value) throws IOException {
      // Fields go out in tag order 1 to 4 and the unknown bytes follow, so unknown tags that
      // arrived between known ones move to the end when re-encoded.
      if (value.next_token != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.next_token);
      if (value.server_latest_seqno != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.server_latest_seqno);
      if (value.uid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.uid);
      if (value.latest_mss_ts != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.latest_mss_ts);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RspLogin decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop stops when nextTag returns -1 at the end of the message, and a tag seen twice
      // keeps its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.next_token(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.server_latest_seqno(ProtoAdapter.UINT64.decode(reader)); break;
          case 3: builder.uid(ProtoAdapter.UINT64.decode(reader)); break;
          case 4: builder.latest_mss_ts(ProtoAdapter.UINT64.decode(reader)); break;
          default: {
            // peekFieldEncoding reads the wire type of the unknown tag, so the matching raw
            // adapter consumes exactly that field's bytes.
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
    public RspLogin redact(RspLogin value) {
      // Nothing here is marked redacted, so redaction keeps all four values and only drops unknown
      // fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

public static final class Builder extends Message.Builder<RspLogin, Builder> {
  public String next_token;

    public Long server_latest_seqno;

    public Long uid;

    public Long latest_mss_ts;

    public Builder next_token(String next_token) {
      this.next_token = next_token;
      return this;
    }

    /**
     * 当前服务器最新 seqno
     */
    public Builder server_latest_seqno(Long server_latest_seqno) {
      this.server_latest_seqno = server_latest_seqno;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder latest_mss_ts(Long latest_mss_ts) {
      this.latest_mss_ts = latest_mss_ts;
      return this;
    }

    @Override
    public RspLogin build() {
      // There is no required check, so a builder with nothing set yields a message whose four
      // fields are all null and which encodes to just its unknown fields.
      return new RspLogin(next_token, server_latest_seqno, uid, latest_mss_ts, super.buildUnknownFields());
    }
  }
}
