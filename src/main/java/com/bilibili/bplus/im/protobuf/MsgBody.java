/*
 * Immutable protobuf message with eleven optional fields, built on the Wire runtime. Values are
 * set on a Builder, frozen by build(), and turned to and from bytes by the nested ADAPTER. A null
 * field means the field is absent: encodedSize, encode, hashCode and toString skip it, and decode
 * leaves it null when its tag never appears. Tags the adapter does not recognise are carried in
 * unknownFields from decode through newBuilder and build back out on encode, so such data survives
 * a round trip, while redact drops them. The uctx field is a nested UserContext handled by that
 * type's own ADAPTER.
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

public final class MsgBody extends Message<MsgBody, MsgBody.Builder> {
  /**
   * Shared, stateless codec used for every MsgBody; the constructor hands it to Message, which
   * lets Message-level calls such as encode() reach it.
   */
  public static final ProtoAdapter<MsgBody> ADAPTER = new ProtoAdapter_MsgBody();

  private static final long serialVersionUID = 0L;

  /**
   * The constructor, Builder and decode never substitute these constants, so a field absent from
   * the wire stays null and a caller wanting the default value must apply it itself.
   */
  public static final Integer DEFAULT_CMD = Integer.valueOf(0);

  public static final Long DEFAULT_CLI_REQ_ID = Long.valueOf(0L);

  public static final Integer DEFAULT_CALL_TYPE = Integer.valueOf(0);

  public static final Long DEFAULT_SESSION_CODE = Long.valueOf(0L);

  public static final Long DEFAULT_SS_REQ_ID = Long.valueOf(0L);

  public static final String DEFAULT_SERVICE = "";

  public static final Integer DEFAULT_METHOD = Integer.valueOf(0);

  public static final Integer DEFAULT_ERR_CODE = Integer.valueOf(0);

  public static final ByteString DEFAULT_PAYLOAD = ByteString.EMPTY;

  public static final String DEFAULT_ERR_MSG = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer cmd;

  /**
   * UINT64 is carried in a signed Long, so wire values of 2^63 and above read back as negative
   * numbers; session_code and ss_req_id behave the same way.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long cli_req_id;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer call_type;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long session_code;

  @WireField(
      tag = 5,
      adapter = "UserContext#ADAPTER"
  )
  public final UserContext uctx;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long ss_req_id;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String service;

  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer method;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer err_code;

  /**
   * Opaque bytes that this class never parses, so their layout is set by whoever fills and reads
   * the field.
   */
  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString payload;

  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String err_msg;

  /**
   * Convenience form for a message with no unknown fields; it delegates with ByteString.EMPTY.
   */
  public MsgBody(Integer cmd, Long cli_req_id, Integer call_type, Long session_code, UserContext uctx, Long ss_req_id, String service, Integer method, Integer err_code, ByteString payload, String err_msg) {
    this(cmd, cli_req_id, call_type, session_code, uctx, ss_req_id, service, method, err_code, payload, err_msg, ByteString.EMPTY);
  }

  public MsgBody(Integer cmd, Long cli_req_id, Integer call_type, Long session_code, UserContext uctx, Long ss_req_id, String service, Integer method, Integer err_code, ByteString payload, String err_msg, ByteString unknownFields) {
    // Fields are stored exactly as given, with no null checks and no defaults applied.
    super(ADAPTER, unknownFields);
    this.cmd = cmd;
    this.cli_req_id = cli_req_id;
    this.call_type = call_type;
    this.session_code = session_code;
    this.uctx = uctx;
    this.ss_req_id = ss_req_id;
    this.service = service;
    this.method = method;
    this.err_code = err_code;
    this.payload = payload;
    this.err_msg = err_msg;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.cmd = cmd;
    builder.cli_req_id = cli_req_id;
    builder.call_type = call_type;
    builder.session_code = session_code;
    builder.uctx = uctx;
    builder.ss_req_id = ss_req_id;
    builder.service = service;
    builder.method = method;
    builder.err_code = err_code;
    builder.payload = payload;
    builder.err_msg = err_msg;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MsgBody)) return false;
    MsgBody o = (MsgBody) other;
    // Unknown fields take part in equality, so two messages with the same known values but
    // different extra tags are unequal. Internal.equals treats two nulls as equal and a null
    // against a value as unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(cmd, o.cmd)
        && Internal.equals(cli_req_id, o.cli_req_id)
        && Internal.equals(call_type, o.call_type)
        && Internal.equals(session_code, o.session_code)
        && Internal.equals(uctx, o.uctx)
        && Internal.equals(ss_req_id, o.ss_req_id)
        && Internal.equals(service, o.service)
        && Internal.equals(method, o.method)
        && Internal.equals(err_code, o.err_code)
        && Internal.equals(payload, o.payload)
        && Internal.equals(err_msg, o.err_msg);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message, where 0 means not yet computed, so the
    // hash is built once and reused; a message whose hash really comes out as 0 recomputes it on
    // each call. Each step multiplies by 37 before adding, so field order matters: with a running
    // value R and cmd = 5, the cmd step gives R*37 + 5.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (cmd != null ? cmd.hashCode() : 0);
      result = result * 37 + (cli_req_id != null ? cli_req_id.hashCode() : 0);
      result = result * 37 + (call_type != null ? call_type.hashCode() : 0);
      result = result * 37 + (session_code != null ? session_code.hashCode() : 0);
      result = result * 37 + (uctx != null ? uctx.hashCode() : 0);
      result = result * 37 + (ss_req_id != null ? ss_req_id.hashCode() : 0);
      result = result * 37 + (service != null ? service.hashCode() : 0);
      result = result * 37 + (method != null ? method.hashCode() : 0);
      result = result * 37 + (err_code != null ? err_code.hashCode() : 0);
      result = result * 37 + (payload != null ? payload.hashCode() : 0);
      result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (cmd != null) builder.append(", cmd=").append(cmd);
    if (cli_req_id != null) builder.append(", cli_req_id=").append(cli_req_id);
    if (call_type != null) builder.append(", call_type=").append(call_type);
    if (session_code != null) builder.append(", session_code=").append(session_code);
    if (uctx != null) builder.append(", uctx=").append(uctx);
    if (ss_req_id != null) builder.append(", ss_req_id=").append(ss_req_id);
    if (service != null) builder.append(", service=").append(service);
    if (method != null) builder.append(", method=").append(method);
    if (err_code != null) builder.append(", err_code=").append(err_code);
    if (payload != null) builder.append(", payload=").append(payload);
    if (err_msg != null) builder.append(", err_msg=").append(err_msg);
    // Every present field was appended with a leading ", ", and replace(0, 2, ...) swaps the first
    // of these for the class prefix. For example, cmd=3 and service=x give ", cmd=3, service=x",
    // which becomes "MsgBody{cmd=3, service=x}". With every field null the builder is empty,
    // replace clips its range, and the result is "MsgBody{}".
    return builder.replace(0, 2, "MsgBody{").append('}').toString();
  }

  /**
   * Mutable holder of the same eleven fields with no validation; setters overwrite the field and
   * return this for chaining, and decode fills it one tag at a time.
   */
  public static final class Builder extends Message.Builder<MsgBody, Builder> {
    public Integer cmd;

    public Long cli_req_id;

    public Integer call_type;

    public Long session_code;

    public UserContext uctx;

    public Long ss_req_id;

    public String service;

    public Integer method;

    public Integer err_code;

    public ByteString payload;

    public String err_msg;

    public Builder() {
    }

    public Builder cmd(Integer cmd) {
      this.cmd = cmd;
      return this;
    }

    public Builder cli_req_id(Long cli_req_id) {
      this.cli_req_id = cli_req_id;
      return this;
    }

    public Builder call_type(Integer call_type) {
      this.call_type = call_type;
      return this;
    }

    public Builder session_code(Long session_code) {
      this.session_code = session_code;
      return this;
    }

    public Builder uctx(UserContext uctx) {
      this.uctx = uctx;
      return this;
    }

    public Builder ss_req_id(Long ss_req_id) {
      this.ss_req_id = ss_req_id;
      return this;
    }

    public Builder service(String service) {
      this.service = service;
      return this;
    }

    public Builder method(Integer method) {
      this.method = method;
      return this;
    }

    public Builder err_code(Integer err_code) {
      this.err_code = err_code;
      return this;
    }

    public Builder payload(ByteString payload) {
      this.payload = payload;
      return this;
    }

    public Builder err_msg(String err_msg) {
      this.err_msg = err_msg;
      return this;
    }

    @Override
    public MsgBody build() {
      // No field is required, so build never rejects a Builder; buildUnknownFields gathers
      // whatever was passed to addUnknownField or addUnknownFields.
      return new MsgBody(cmd, cli_req_id, call_type, session_code, uctx, ss_req_id, service, method, err_code, payload, err_msg, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MsgBody extends ProtoAdapter<MsgBody> {
    ProtoAdapter_MsgBody() {
      // LENGTH_DELIMITED lets a MsgBody be embedded in another message as a length-prefixed field.
      super(FieldEncoding.LENGTH_DELIMITED, MsgBody.class);
    }

    @Override
    public int encodedSize(MsgBody value) {
      // Must equal the number of bytes encode writes, because writers use it for length prefixes.
      // It adds each present field's tag-plus-value size to the raw length of unknownFields, which
      // are already encoded bytes.
      return (value.cmd != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.cmd) : 0)
          + (value.cli_req_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.cli_req_id) : 0)
          + (value.call_type != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.call_type) : 0)
          + (value.session_code != null ? ProtoAdapter.UINT64.encodedSizeWithTag(4, value.session_code) : 0)
          + (value.uctx != null ? UserContext.ADAPTER.encodedSizeWithTag(5, value.uctx) : 0)
          + (value.ss_req_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(6, value.ss_req_id) : 0)
          + (value.service != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.service) : 0)
          + (value.method != null ? ProtoAdapter.INT32.encodedSizeWithTag(8, value.method) : 0)
          + (value.err_code != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.err_code) : 0)
          + (value.payload != null ? ProtoAdapter.BYTES.encodedSizeWithTag(10, value.payload) : 0)
          + (value.err_msg != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.err_msg) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MsgBody value) throws IOException {
      // Fields go out in tag order 1 to 11, each only when non-null, followed by the unknown
      // fields copied verbatim.
      if (value.cmd != null) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.cmd);
      if (value.cli_req_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.cli_req_id);
      if (value.call_type != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.call_type);
      if (value.session_code != null) ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.session_code);
      if (value.uctx != null) UserContext.ADAPTER.encodeWithTag(writer, 5, value.uctx);
      if (value.ss_req_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 6, value.ss_req_id);
      if (value.service != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.service);
      if (value.method != null) ProtoAdapter.INT32.encodeWithTag(writer, 8, value.method);
      if (value.err_code != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.err_code);
      if (value.payload != null) ProtoAdapter.BYTES.encodeWithTag(writer, 10, value.payload);
      if (value.err_msg != null) ProtoAdapter.STRING.encodeWithTag(writer, 11, value.err_msg);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MsgBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token pairs beginMessage with endMessage so that nextTag stops at the end of this
      // message's bytes and returns -1.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag seen more than once overwrites the earlier value, so the last occurrence wins.
          case 1: builder.cmd(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.cli_req_id(ProtoAdapter.UINT64.decode(reader)); break;
          case 3: builder.call_type(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.session_code(ProtoAdapter.UINT64.decode(reader)); break;
          case 5: builder.uctx(UserContext.ADAPTER.decode(reader)); break;
          case 6: builder.ss_req_id(ProtoAdapter.UINT64.decode(reader)); break;
          case 7: builder.service(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.method(ProtoAdapter.INT32.decode(reader)); break;
          case 9: builder.err_code(ProtoAdapter.INT32.decode(reader)); break;
          case 10: builder.payload(ProtoAdapter.BYTES.decode(reader)); break;
          case 11: builder.err_msg(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // An unrecognised tag is read raw according to its wire encoding and kept, so
            // re-encoding this message does not lose it.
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
    public MsgBody redact(MsgBody value) {
      Builder builder = value.newBuilder();
      // Only the nested UserContext goes through its own redactor, and the other fields are copied
      // unchanged. Unknown fields are dropped because their contents cannot be inspected.
      if (builder.uctx != null) builder.uctx = UserContext.ADAPTER.redact(builder.uctx);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
